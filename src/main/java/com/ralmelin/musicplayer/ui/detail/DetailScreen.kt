/*
 * Shows one collection of songs from a DetailUiState under a top bar that collapses as the list
 * scrolls. DetailScreen picks between an empty message and a list whose first item is DetailHeader
 * (artwork, title, optional subtitle, song count, play and shuffle buttons), followed by one
 * SongRow per song. The state is only read here. Every action goes out through the callbacks: a
 * row passes its position in state.songs, and the context menu passes the Song or its id.
 */
package com.ralmelin.musicplayer.ui.detail

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.ralmelin.musicplayer.R
import com.ralmelin.musicplayer.domain.model.Song
import com.ralmelin.musicplayer.ui.components.Artwork
import com.ralmelin.musicplayer.ui.components.EmptyState
import com.ralmelin.musicplayer.ui.components.PlainAction
import com.ralmelin.musicplayer.ui.components.rowHorizontalPadding
import com.ralmelin.musicplayer.ui.components.SongContextMenu
import com.ralmelin.musicplayer.ui.components.SongRow

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DetailScreen(
    state: DetailUiState,
    contentPadding: PaddingValues,
    onBack: () -> Unit,
    onPlayAt: (Int) -> Unit,
    onShuffle: () -> Unit,
    onPlayAll: () -> Unit,
    onPlayNext: (Song) -> Unit,
    onAddToQueue: (Song) -> Unit,
    onToggleFavorite: (Long) -> Unit,
    onAddToPlaylist: (Song) -> Unit,
    onRemoveFromPlaylist: (Long) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The same scroll behavior is given to the Scaffold's nestedScroll and to the TopAppBar.
    // Scrolling the list then collapses the bar. Without the nestedScroll connection, the bar
    // would never receive the scroll deltas.
    val scrollBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior()

    Scaffold(
        modifier = modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            TopAppBar(
                title = { Text(state.title, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                navigationIcon = {
                    IconButton(onClick = onBack, content = ComposableSingletonsDetailScreenKt.backIcon)
                },
                scrollBehavior = scrollBehavior,
            )
        },
    ) { inner ->
        if (state.songs.isEmpty()) {
            // A blank title falls back to the generic empty title. The inner padding keeps the
            // message below the top bar.
            EmptyState(
                title = state.title.ifBlank { stringResource(R.string.library_empty_title) },
                body = stringResource(R.string.playlists_empty_body),
                modifier = Modifier.padding(inner),
            )
        } else {
            // Top padding comes from the Scaffold so the first item starts under the bar. Bottom
            // padding comes from the caller's contentPadding plus 16dp, so a 56dp bottom inset
            // becomes 72dp. No horizontal padding is set here, and the Scaffold's own bottom inset
            // is not used.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(
                    top = inner.calculateTopPadding(),
                    bottom = contentPadding.calculateBottomPadding() + 16.dp,
                ),
            ) {
                // The header is a list item, so it scrolls away with the songs. It does not shift
                // song indices, because itemsIndexed counts from 0 over state.songs alone.
                item {
                    DetailHeader(
                        state = state,
                        onShuffle = onShuffle,
                        onPlayAll = onPlayAll,
                    )
                }
                // The key joins position and id, so the same song listed twice still gets distinct
                // keys: id 7 at positions 0 and 3 gives "0-7" and "3-7". LazyColumn rejects
                // duplicate keys. onRemoveFromCurrent is passed only when state.isPlaylist is true
                // and is null otherwise. When it is passed, it sends the song id, not the
                // position.
                itemsIndexed(
                    state.songs,
                    key = { index, song -> "$index-${song.id}" },
                ) { index, song ->
                    SongRow(
                        song = song,
                        isFavorite = song.id in state.favoriteIds,
                        onClick = { onPlayAt(index) },
                        onMoreClick = {
                            SongContextMenu.show(
                                context = it,
                                song = song,
                                isFavorite = song.id in state.favoriteIds,
                                onPlay = { onPlayAt(index) },
                                onPlayNext = { onPlayNext(song) },
                                onAddToQueue = { onAddToQueue(song) },
                                onToggleFavorite = { onToggleFavorite(song.id) },
                                onAddToPlaylist = { onAddToPlaylist(song) },
                                onRemoveFromCurrent = if (state.isPlaylist) { { onRemoveFromPlaylist(song.id) } } else null,
                            )
                        },
                    )
                }
            }
        }
    }
}

/**
 * Header block for the list. DetailScreen only shows it when songs is non-empty, so the enabled
 * checks on both buttons are true whenever it is visible.
 */
@Composable
private fun DetailHeader(
    state: DetailUiState,
    onShuffle: () -> Unit,
    onPlayAll: () -> Unit,
) {
    // Each button gets its own remembered interaction source. Their press states stay separate and
    // survive recomposition.
    val shuffleInteraction = remember { MutableInteractionSource() }
    val playInteraction = remember { MutableInteractionSource() }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = rowHorizontalPadding, vertical = 20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Artwork(
            model = state.artworkModel,
            modifier = Modifier.size(196.dp),
            cornerRadius = 16.dp,
            placeholderRes = R.drawable.ic_album,
        )
        Spacer(modifier = Modifier.height(20.dp))
        Text(
            text = state.title,
            style = MaterialTheme.typography.headlineMedium,
            textAlign = TextAlign.Center,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        // The subtitle and its 4dp spacer are both skipped when it is blank, so no empty gap is
        // left under the title.
        if (state.subtitle.isNotBlank()) {
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = state.subtitle,
                style = MaterialTheme.typography.bodyLarge,
                textAlign = TextAlign.Center,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        Spacer(modifier = Modifier.height(2.dp))
        // The size is passed twice: as count to choose the plural form, and as the format argument
        // to fill in the number. For example, 1 picks the singular form and 12 picks the plural
        // form with 12 filled in.
        Text(
            text = pluralStringResource(
                id = R.plurals.songs_count,
                count = state.songs.size,
                state.songs.size,
            ),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(modifier = Modifier.height(20.dp))
        // The two buttons are spaced 32dp apart and centred by the Column's horizontal alignment.
        Row(horizontalArrangement = Arrangement.spacedBy(32.dp)) {
            PlainAction(
                iconRes = R.drawable.ic_play,
                contentDescription = stringResource(R.string.play_all),
                enabled = state.songs.isNotEmpty(),
                interactionSource = playInteraction,
                onClick = onPlayAll,
            )
            PlainAction(
                iconRes = R.drawable.ic_shuffle,
                contentDescription = stringResource(R.string.shuffle),
                enabled = state.songs.isNotEmpty(),
                interactionSource = shuffleInteraction,
                onClick = onShuffle,
            )
        }
    }
}
