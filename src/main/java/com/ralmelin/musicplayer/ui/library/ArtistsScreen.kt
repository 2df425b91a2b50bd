/*
 * Renders the artists tab of the library from a LibraryUiState. It shows a header whose subtitle
 * counts the artists, then either an empty-state placeholder or the artist list. The caller's
 * content padding is split: its top goes to the header and its bottom to the list body. Taps reach
 * onOpenArtist, which takes a Long, through ArtistsListBody.
 */
package com.ralmelin.musicplayer.ui.library

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource

import com.ralmelin.musicplayer.R
import com.ralmelin.musicplayer.ui.components.EmptyState
import com.ralmelin.musicplayer.ui.components.ScreenHeader

@Composable
fun ArtistsScreen(
    state: LibraryUiState,
    contentPadding: PaddingValues,
    onOpenArtist: (Long) -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        ScreenHeader(
            title = stringResource(R.string.tab_artists),
            subtitle = pluralStringResource(
                R.plurals.artists_count,
                state.artists.size,
                state.artists.size,
            ),
            modifier = Modifier.padding(top = contentPadding.calculateTopPadding()),
        )
        // With no artists the header still shows, with a count of zero, and the placeholder
        // replaces the list.
        if (state.artists.isEmpty()) {
            EmptyState(
                title = stringResource(R.string.library_empty_title),
                body = stringResource(R.string.library_empty_body),
                icon = R.drawable.ic_artist,
            )
        } else {
            // Only the bottom inset is passed on because the header has already applied the top
            // one, so the list does not get a second top gap.
            ArtistsListBody(
                state = state,
                contentPadding = PaddingValues(bottom = contentPadding.calculateBottomPadding()),
                onOpenArtist = onOpenArtist,
            )
        }
    }
}
