package com.ralmelin.musicplayer.ui.search

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ralmelin.musicplayer.R
import com.ralmelin.musicplayer.data.repository.SearchResults
import com.ralmelin.musicplayer.domain.model.Song
import com.ralmelin.musicplayer.ui.components.SongRow
import com.ralmelin.musicplayer.ui.components.rowHorizontalPadding

/** A found song; a tap plays the found songs from this one. */
@Composable
internal fun SongItem(
    index: Int,
    song: Song,
    favoriteIds: Set<Long>,
    onPlayAt: (List<Song>, Int) -> Unit,
    results: SearchResults,
) {
    SongRow(song = song, isFavorite = song.id in favoriteIds, onClick = { onPlayAt(results.songs, index) })
}

@Composable
internal fun BackIcon() {
    Icon(painterResource(R.drawable.ic_arrow_back), stringResource(R.string.action_back))
}

@Composable
internal fun SearchIcon() {
    Icon(painterResource(R.drawable.ic_search), null)
}

@Composable
internal fun ClearIcon() {
    Icon(painterResource(R.drawable.ic_close), stringResource(R.string.action_close))
}

@Composable
internal fun SearchPlaceholder() {
    Text(stringResource(R.string.search_hint))
}

@Composable
internal fun ArtistsHeader() = SectionHeader(stringResource(R.string.tab_artists))

@Composable
internal fun AlbumsHeader() = SectionHeader(stringResource(R.string.tab_albums))

@Composable
internal fun SongsHeader() = SectionHeader(stringResource(R.string.tab_songs))

@Composable
private fun SectionHeader(text: String) {
    Text(
        text,
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(horizontal = rowHorizontalPadding, vertical = 8.dp),
    )
}
