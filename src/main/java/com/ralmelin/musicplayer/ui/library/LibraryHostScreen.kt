package com.ralmelin.musicplayer.ui.library

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ralmelin.musicplayer.R
import com.ralmelin.musicplayer.domain.model.Playlist
import com.ralmelin.musicplayer.domain.model.Song
import com.ralmelin.musicplayer.domain.model.SortOrder
import com.ralmelin.musicplayer.ui.detail.ComposableSingletonsDetailScreenKt

private val Tabs = listOf(R.string.tab_songs, R.string.tab_albums, R.string.tab_artists, R.string.tab_playlists)

/** Songs, Albums, Artists and Playlists tabs; the folder icon opens Folders. */
@Composable
fun LibraryScreen(
    state: LibraryUiState,
    currentSongId: Long?,
    contentPadding: PaddingValues,
    onBack: () -> Unit,
    onOpenFolders: () -> Unit,
    onPlayAt: (List<Song>, Int) -> Unit,
    onPlayNext: (Song) -> Unit,
    onAddToQueue: (Song) -> Unit,
    onToggleFavorite: (Long) -> Unit,
    onAddToPlaylist: (Song) -> Unit,
    onSetSort: (SortOrder, Boolean) -> Unit,
    onOpenAlbum: (Long) -> Unit,
    onSetAlbumsAsGrid: (Boolean) -> Unit,
    onOpenArtist: (Long) -> Unit,
    onOpenPlaylist: (Long) -> Unit,
    onOpenSmartPlaylist: (SmartPlaylist) -> Unit,
    onCreatePlaylist: () -> Unit,
    onDeletePlaylist: (Playlist) -> Unit,
) {
    var tab by rememberSaveable { mutableIntStateOf(0) }
    val inner = PaddingValues(bottom = contentPadding.calculateBottomPadding())
    Column(Modifier.fillMaxSize().padding(top = contentPadding.calculateTopPadding())) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack, content = ComposableSingletonsDetailScreenKt.backIcon)
            Text(stringResource(R.string.nav_library), style = MaterialTheme.typography.titleLarge)
            Spacer(Modifier.weight(1f))
            IconButton(onClick = onOpenFolders) {
                Icon(painterResource(R.drawable.ic_folder), stringResource(R.string.tab_folders))
            }
        }
        ScrollableTabRow(selectedTabIndex = tab, edgePadding = 8.dp) {
            Tabs.forEachIndexed { index, label ->
                Tab(selected = tab == index, onClick = { tab = index }, text = { Text(stringResource(label)) })
            }
        }
        when (tab) {
            0 -> SongsScreen(
                state, currentSongId, inner, onPlayAt, onPlayNext, onAddToQueue, onToggleFavorite, onAddToPlaylist, onSetSort,
            )
            1 -> AlbumsScreen(state, inner, onOpenAlbum, onSetAlbumsAsGrid)
            2 -> ArtistsScreen(state, inner, onOpenArtist)
            else -> PlaylistsScreen(state, inner, onOpenPlaylist, onOpenSmartPlaylist, onCreatePlaylist, onDeletePlaylist)
        }
    }
}
