/*
 * Lays out the playlists tab as a header above the playlist list. The shared library state and the
 * open, create and delete callbacks go straight to PlaylistsListBody, which does the rendering.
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
import com.ralmelin.musicplayer.domain.model.Playlist
import com.ralmelin.musicplayer.ui.components.ScreenHeader

@Composable
fun PlaylistsScreen(
    state: LibraryUiState,
    contentPadding: PaddingValues,
    onOpenPlaylist: (Long) -> Unit,
    onOpenSmartPlaylist: (SmartPlaylist) -> Unit,
    onCreatePlaylist: () -> Unit,
    onDeletePlaylist: (Playlist) -> Unit
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The subtitle counts only user playlists. The size is passed twice, once to pick the
        // plural form and once as the format argument. Only this header takes the top inset.
        ScreenHeader(
            title = stringResource(R.string.tab_playlists),
            subtitle = pluralStringResource(
                R.plurals.playlists_count,
                state.playlists.size,
                state.playlists.size
            ),
            modifier = Modifier.padding(top = contentPadding.calculateTopPadding())
        )

        // The list gets only the bottom inset, because the header above already consumes the top
        // one; passing the whole padding here would apply the top inset twice.
        PlaylistsListBody(
            state = state,
            contentPadding = PaddingValues(bottom = contentPadding.calculateBottomPadding()),
            onOpenPlaylist = onOpenPlaylist,
            onOpenSmartPlaylist = onOpenSmartPlaylist,
            onCreatePlaylist = onCreatePlaylist,
            onDeletePlaylist = onDeletePlaylist
        )
    }
}
