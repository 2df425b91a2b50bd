/*
 * Renders the library tab bodies (songs, albums, artists, folders and playlists) as lazy lists, or
 * a grid for albums. Every user action leaves through a callback, so none of these functions
 * changes library data itself. Each song row receives the whole song list and its own index,
 * letting a tap start playback from that position. The only state held here is UI-local: whether a
 * song's overflow menu is open, and which playlist is awaiting delete confirmation. The two
 * SmartPlaylist extensions map each entry to a matching pair of theme container and content
 * colors.
 */
package com.ralmelin.musicplayer.ui.library

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ralmelin.musicplayer.R
import com.ralmelin.musicplayer.domain.model.Playlist
import com.ralmelin.musicplayer.domain.model.Song
import com.ralmelin.musicplayer.ui.components.OverflowButton
import com.ralmelin.musicplayer.ui.components.rowHorizontalPadding

/**
 * Each row is given the full songs list plus its index rather than just its song, so the row can
 * hand both to onPlayAt; for example, the third row receives index 2 and the same list instance as
 * every other row.
 */
@Composable
fun SongsListBody(
    songs: List<Song>,
    favoriteIds: Set<Long>,
    currentSongId: Long?,
    contentPadding: PaddingValues,
    onPlayAt: (List<Song>, Int) -> Unit,
    onPlayNext: (Song) -> Unit,
    onAddToQueue: (Song) -> Unit,
    onToggleFavorite: (Long) -> Unit,
    onAddToPlaylist: (Song) -> Unit,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = contentPadding,
    ) {
        // Keys use song.id so rows keep their identity and state when the list is reordered or
        // filtered; Compose lazy lists require unique keys, so two songs sharing an id would fail
        // at runtime.
        itemsIndexed(songs, key = { _, song -> song.id }) { index, song ->
            SongsListItem(
                index = index, song = song, songs = songs,
                currentSongId = currentSongId, favoriteIds = favoriteIds,
                onPlayAt = onPlayAt, onPlayNext = onPlayNext,
                onAddToQueue = onAddToQueue, onToggleFavorite = onToggleFavorite,
                onAddToPlaylist = onAddToPlaylist,
            )
        }
    }
}

/**
 * Whether the menu is open lives only in this composable, so each song row owns an independent
 * menu; every item runs its callback and then closes the menu.
 */
@Composable
fun SongOverflowMenu(
    song: Song,
    isFavorite: Boolean,
    onPlayNext: (Song) -> Unit,
    onAddToQueue: (Song) -> Unit,
    onToggleFavorite: (Long) -> Unit,
    onAddToPlaylist: (Song) -> Unit,
) {
    // Because this is remembered rather than hoisted, an open menu resets to closed if the row
    // leaves composition, for example when scrolled far off screen.
    var expanded by remember { mutableStateOf(false) }
    // Wrapping the button and menu in one Box anchors the dropdown to the button's position.
    Box(contentAlignment = Alignment.TopStart) {
        OverflowButton(onClick = { expanded = true })
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // The callback runs before expanded is cleared, so the action is dispatched even
            // though the menu closes in the same click.
            DropdownMenuItem(
                text = { Text(stringResource(R.string.action_play_next)) },
                leadingIcon = { Icon(painterResource(R.drawable.ic_chevron_right), contentDescription = null) },
                onClick = { onPlayNext(song); expanded = false },
            )
            DropdownMenuItem(
                text = { Text(stringResource(R.string.action_add_to_queue)) },
                leadingIcon = { Icon(painterResource(R.drawable.ic_playlist_play), contentDescription = null) },
                onClick = { onAddToQueue(song); expanded = false },
            )
            DropdownMenuItem(
                text = { Text(stringResource(R.string.action_add_to_playlist)) },
                leadingIcon = { Icon(painterResource(R.drawable.ic_playlist_add), contentDescription = null) },
                onClick = { onAddToPlaylist(song); expanded = false },
            )
            // The icon comes from the isFavorite argument, not from local state, so it only flips
            // after the caller's favorite set updates and recomposes this menu with the new value.
            DropdownMenuItem(
                text = { Text(stringResource(R.string.favorite)) },
                leadingIcon = {
                    Icon(
                        painterResource(if (isFavorite) R.drawable.ic_favorite else R.drawable.ic_favorite_border),
                        contentDescription = null,
                    )
                },
                onClick = { onToggleFavorite(song.id); expanded = false },
            )
        }
    }
}

/**
 * Switches between a grid and a single-column list based on state.albumsAsGrid; both render the
 * same AlbumItem keyed by album id.
 */
@Composable
fun AlbumsListBody(
    state: LibraryUiState,
    contentPadding: PaddingValues,
    onOpenAlbum: (Long) -> Unit,
) {
    if (state.albumsAsGrid) {
        // Adaptive fits as many columns of at least 160dp as the width allows. On a 400dp screen,
        // 384dp remain after the 8dp side padding, so 384/160 gives 2 columns of 192dp. Only the
        // bottom of contentPadding is reused; top and sides are fixed at 8dp, so any top inset
        // passed in is ignored in grid mode.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(minSize = 160.dp),
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(
                start = 8.dp, top = 8.dp, end = 8.dp,
                bottom = contentPadding.calculateBottomPadding(),
            ),
        ) {
            items(state.albums, key = { it.id }) { album -> AlbumItem(album = album, onClick = onOpenAlbum) }
        }
    } else {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = contentPadding,
        ) {
            items(state.albums, key = { it.id }) { album -> AlbumItem(album = album, onClick = onOpenAlbum) }
        }
    }
}

@Composable
fun ArtistsListBody(
    state: LibraryUiState,
    contentPadding: PaddingValues,
    onOpenArtist: (Long) -> Unit,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = contentPadding,
    ) {
        items(state.artists, key = { it.id }) { artist -> ArtistItem(artist = artist, onClick = onOpenArtist) }
    }
}

@Composable
fun FoldersListBody(
    state: LibraryUiState,
    contentPadding: PaddingValues,
    onOpenFolder: (String) -> Unit,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = contentPadding,
    ) {
        // Folders are keyed by path rather than an id, so two folder entries with the same path
        // would collide.
        items(state.folders, key = { it.path }) { folder -> FolderItem(folder = folder, onClick = onOpenFolder) }
    }
}

/**
 * Lays out, in order, every smart playlist, a New playlist button, then either an empty message or
 * the user's playlists. Deletion is never immediate: it goes through a confirmation dialog.
 */
@Composable
fun PlaylistsListBody(
    state: LibraryUiState,
    contentPadding: PaddingValues,
    onOpenPlaylist: (Long) -> Unit,
    onOpenSmartPlaylist: (SmartPlaylist) -> Unit,
    onCreatePlaylist: () -> Unit,
    onDeletePlaylist: (Playlist) -> Unit,
) {
    // A non-null value means a delete confirmation is showing for that playlist; null means no
    // dialog.
    var pendingDelete by remember { mutableStateOf<Playlist?>(null) }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = contentPadding,
    ) {
        // All enum entries are always listed in declaration order, keyed by their names,
        // regardless of whether they have content.
        items(SmartPlaylist.entries.toList(), key = { it.name }) { smart ->
            SmartPlaylistItem(smart, state, onOpenSmartPlaylist)
        }
        item {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = rowHorizontalPadding, vertical = 16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                FilledTonalButton(onClick = onCreatePlaylist) {
                    Icon(
                        painterResource(R.drawable.ic_add), contentDescription = null,
                        modifier = Modifier.size(18.dp),
                    )
                    Text(stringResource(R.string.new_playlist))
                }
            }
        }
        // The empty message replaces only the user playlists; the smart playlists and the create
        // button still appear above it.
        if (state.playlists.isEmpty()) {
            item { LibraryEmptyState(stringResource(R.string.playlists_empty_title)) }
        }
        // The trailing callback only records the playlist as pending, which opens the dialog below
        // instead of deleting.
        items(state.playlists, key = { it.id }) { playlist ->
            PlaylistItem(playlist, onOpenPlaylist) { pendingDelete = playlist }
        }
    }

    // The dialog sits outside the LazyColumn, so it does not scroll with the list. Confirm calls
    // onDeletePlaylist and then clears the pending value; dismissing or cancelling only clears it.
    pendingDelete?.let { playlist ->
        AlertDialog(
            onDismissRequest = { pendingDelete = null },
            title = { Text(stringResource(R.string.delete_playlist_title)) },
            text = { Text(stringResource(R.string.delete_playlist_body, playlist.name)) },
            confirmButton = {
                TextButton(onClick = {
                    onDeletePlaylist(playlist)
                    pendingDelete = null
                }) { Text(stringResource(R.string.action_delete)) }
            },
            dismissButton = {
                TextButton(onClick = { pendingDelete = null }) {
                    Text(stringResource(R.string.action_cancel))
                }
            },
        )
    }
}

/**
 * The when has no else branch, so adding a SmartPlaylist entry will not compile until it is given
 * a color here and in iconTint.
 */
@Composable
fun SmartPlaylist.containerColor(): Color = when (this) {
    SmartPlaylist.FAVORITES -> MaterialTheme.colorScheme.errorContainer
    SmartPlaylist.RECENTLY_ADDED -> MaterialTheme.colorScheme.primaryContainer
    SmartPlaylist.MOST_PLAYED -> MaterialTheme.colorScheme.tertiaryContainer
    SmartPlaylist.RECENTLY_PLAYED -> MaterialTheme.colorScheme.secondaryContainer
}

/**
 * Each tint is the "on" color of the container role chosen in containerColor, such as
 * errorContainer paired with onErrorContainer for FAVORITES, keeping icons legible on their
 * backgrounds.
 */
@Composable
fun SmartPlaylist.iconTint(): Color = when (this) {
    SmartPlaylist.FAVORITES -> MaterialTheme.colorScheme.onErrorContainer
    SmartPlaylist.RECENTLY_ADDED -> MaterialTheme.colorScheme.onPrimaryContainer
    SmartPlaylist.MOST_PLAYED -> MaterialTheme.colorScheme.onTertiaryContainer
    SmartPlaylist.RECENTLY_PLAYED -> MaterialTheme.colorScheme.onSecondaryContainer
}
