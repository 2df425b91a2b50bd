/*
 * Renders the albums tab as a column: a header showing the album count, with a grid/list toggle
 * laid over its end, then either an empty-state message or the album body. It keeps no state of
 * its own. The album list and grid flag come from LibraryUiState. A tap only reports the inverted
 * flag through onSetAlbumsAsGrid, so the view changes once the caller passes a new state.
 */
package com.ralmelin.musicplayer.ui.library

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ralmelin.musicplayer.R
import com.ralmelin.musicplayer.ui.components.EmptyState
import com.ralmelin.musicplayer.ui.components.ScreenHeader

/**
 * Albums tab — header + a list or grid of albums.
 */
@Composable
fun AlbumsScreen(
    state: LibraryUiState,
    contentPadding: PaddingValues,
    onOpenAlbum: (Long) -> Unit,
    onSetAlbumsAsGrid: (Boolean) -> Unit,
) {
    Column(modifier = Modifier.fillMaxSize()) {
        // The Box lets the toggle overlay the header. Both take the same top content padding, so
        // the button stays level with the header text.
        Box(modifier = Modifier.fillMaxWidth()) {
            // The album count is passed twice: once to pick the plural form and once as the format
            // argument. For example, 1 selects the singular text and 12 fills in "12".
            ScreenHeader(
                title = stringResource(R.string.tab_albums),
                subtitle = pluralStringResource(
                    R.plurals.albums_count,
                    state.albums.size,
                    state.albums.size,
                ),
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(top = contentPadding.calculateTopPadding()),
            )
            // Grid/list toggle, aligned at the end of the header.
            IconButton(
                onClick = { onSetAlbumsAsGrid(!state.albumsAsGrid) },
                modifier =
                    Modifier
                        .align(Alignment.CenterEnd)
                        .padding(end = 12.dp, top = contentPadding.calculateTopPadding()),
            ) {
                // The icon shows the mode a tap would switch to: the list icon in grid mode,
                // otherwise the grid icon. The content description follows the same choice.
                Icon(
                    painter = painterResource(
                        if (state.albumsAsGrid) R.drawable.ic_view_list else R.drawable.ic_grid_view,
                    ),
                    contentDescription = stringResource(
                        if (state.albumsAsGrid) R.string.action_view_as_list else R.string.action_view_as_grid,
                    ),
                )
            }
        }

        // With no albums, the empty state replaces the body entirely.
        if (state.albums.isEmpty()) {
            EmptyState(
                title = stringResource(R.string.library_empty_title),
                body = stringResource(R.string.library_empty_body),
                icon = R.drawable.ic_album,
            )
        } else {
            // Only the bottom padding is forwarded here, because the header has already applied
            // the top padding.
            AlbumsListBody(
                state,
                PaddingValues(bottom = contentPadding.calculateBottomPadding()),
                onOpenAlbum,
            )
        }
    }
}
