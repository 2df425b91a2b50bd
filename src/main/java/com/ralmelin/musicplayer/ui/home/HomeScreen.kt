package com.ralmelin.musicplayer.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ralmelin.musicplayer.R
import com.ralmelin.musicplayer.domain.model.Song
import com.ralmelin.musicplayer.ui.components.rowHorizontalPadding
import com.ralmelin.musicplayer.ui.library.LibraryUiState
import com.ralmelin.musicplayer.ui.library.SongsListItem
import com.ralmelin.musicplayer.ui.theme.GradientTokens
import java.util.Calendar

/** Start screen: greeting, shuffle-all card and the songs; the menu leads to the other screens. */
@Composable
fun HomeScreen(
    state: LibraryUiState,
    currentSongId: Long?,
    contentPadding: PaddingValues,
    onShuffleAll: () -> Unit,
    onPlayAt: (List<Song>, Int) -> Unit,
    onPlayNext: (Song) -> Unit,
    onAddToQueue: (Song) -> Unit,
    onToggleFavorite: (Long) -> Unit,
    onAddToPlaylist: (Song) -> Unit,
    onOpenLibrary: () -> Unit,
    onOpenSearch: () -> Unit,
    onOpenSettings: () -> Unit,
) {
    var menuOpen by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxSize().padding(top = contentPadding.calculateTopPadding())) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            Box {
                IconButton(onClick = { menuOpen = true }, content = ComposableSingletonsHomeScreenKt.menuIcon)
                DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                    listOf(
                        R.string.nav_library to onOpenLibrary,
                        R.string.nav_search to onOpenSearch,
                        R.string.nav_settings to onOpenSettings,
                    ).forEach { (label, open) ->
                        DropdownMenuItem(text = { Text(stringResource(label)) }, onClick = { menuOpen = false; open() })
                    }
                }
            }
            Spacer(Modifier.weight(1f))
            IconButton(onClick = onOpenSearch, content = ComposableSingletonsHomeScreenKt.searchIcon)
        }
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(bottom = contentPadding.calculateBottomPadding()),
        ) {
            item(content = ComposableSingletonsHomeScreenKt.greetingItem)
            item { ShuffleAllCard(songCount = state.songs.size, onShuffleAll = onShuffleAll) }
            item(content = ComposableSingletonsHomeScreenKt.songsHeaderItem)
            itemsIndexed(state.songs, key = { _, song -> song.id }) { index, song ->
                SongsListItem(
                    index = index, song = song, songs = state.songs,
                    currentSongId = currentSongId, favoriteIds = state.favoriteIds,
                    onPlayAt = onPlayAt, onPlayNext = onPlayNext,
                    onAddToQueue = onAddToQueue, onToggleFavorite = onToggleFavorite,
                    onAddToPlaylist = onAddToPlaylist,
                )
            }
        }
    }
}

/** "Good morning" before noon, "Good afternoon" until six, then "Good evening". */
@Composable
internal fun GreetingBlock() {
    val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
    val greeting = when {
        hour < 12 -> "Good morning"
        hour < 18 -> "Good afternoon"
        else -> "Good evening"
    }
    Column(Modifier.padding(horizontal = rowHorizontalPadding, vertical = 8.dp)) {
        Text(greeting, style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.ExtraBold)
        Text(
            stringResource(R.string.app_name),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

@Composable
private fun ShuffleAllCard(songCount: Int, onShuffleAll: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = rowHorizontalPadding, vertical = 8.dp)
            .clip(RoundedCornerShape(24.dp))
            .background(GradientTokens.heroCardBrush())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            pluralStringResource(R.plurals.songs_count, songCount, songCount),
            style = MaterialTheme.typography.titleLarge,
            color = Color.White,
        )
        Row(
            modifier = Modifier
                .clip(CircleShape)
                .background(GradientTokens.shufflePillBrush())
                .clickable(enabled = songCount > 0, onClick = onShuffleAll)
                .padding(horizontal = 18.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(painterResource(R.drawable.ic_shuffle), null, Modifier.size(18.dp), tint = MaterialTheme.colorScheme.onPrimary)
            Spacer(Modifier.width(8.dp))
            Text(stringResource(R.string.shuffle_all), color = MaterialTheme.colorScheme.onPrimary)
        }
    }
}
