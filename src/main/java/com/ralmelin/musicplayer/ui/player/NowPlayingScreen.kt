package com.ralmelin.musicplayer.ui.player

import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.media3.common.Player
import com.ralmelin.musicplayer.R
import com.ralmelin.musicplayer.playback.PlayerUiState
import com.ralmelin.musicplayer.playback.SleepTimerState
import com.ralmelin.musicplayer.ui.components.Artwork
import com.ralmelin.musicplayer.ui.components.formatDuration
import com.ralmelin.musicplayer.ui.components.rowHorizontalPadding
import kotlin.math.roundToInt

private val Speeds = listOf(0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f)
private val SleepMinutes = listOf(5, 15, 30, 60)

/** The playing song with every control; the queue, the sleep timer and the equalizer open over it. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NowPlayingScreen(
    state: PlayerUiState,
    sleepTimer: SleepTimerState,
    favoriteIds: Set<Long>,
    contentPadding: PaddingValues,
    onClose: () -> Unit,
    onPlayPause: () -> Unit,
    onNext: () -> Unit,
    onPrevious: () -> Unit,
    onSeek: (Long) -> Unit,
    onToggleShuffle: () -> Unit,
    onCycleRepeat: () -> Unit,
    onSetSpeed: (Float) -> Unit,
    onSkipTo: (Int) -> Unit,
    onToggleFavorite: (Long) -> Unit,
    onCancelSleepTimer: () -> Unit,
    onStartSleepTimer: (Long, Boolean) -> Unit,
    onRemoveFromQueue: (Int) -> Unit,
    onMoveQueueItem: (Int, Int) -> Unit,
) {
    var showQueue by remember { mutableStateOf(false) }
    var showEqualizer by remember { mutableStateOf(false) }
    var showSleepTimer by remember { mutableStateOf(false) }
    var speedMenu by remember { mutableStateOf(false) }
    // While the thumb is dragged the slider shows the drag; the seek is sent when it is let go.
    var dragPosition by remember { mutableStateOf<Float?>(null) }
    val song = state.currentSong
    val accent = MaterialTheme.colorScheme.primary

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(contentPadding)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = rowHorizontalPadding),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onClose, content = ComposableSingletonsNowPlayingScreenKt.closeIcon)
            Text(stringResource(R.string.now_playing), Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
            IconButton(onClick = { showEqualizer = true }, content = ComposableSingletonsNowPlayingScreenKt.equalizerIcon)
            IconButton(onClick = { showQueue = true }, content = ComposableSingletonsNowPlayingScreenKt.queueIcon)
        }
        Spacer(Modifier.height(16.dp))
        Artwork(song?.artworkUri, Modifier.fillMaxWidth(0.8f).aspectRatio(1f), cornerRadius = 24.dp)
        Spacer(Modifier.height(24.dp))
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(
                    song?.title ?: stringResource(R.string.nothing_playing),
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(song?.artistOrUnknown.orEmpty(), color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1)
            }
            if (song != null) {
                val favorite = song.id in favoriteIds
                IconButton(onClick = { onToggleFavorite(song.id) }) {
                    Icon(
                        painterResource(if (favorite) R.drawable.ic_favorite else R.drawable.ic_favorite_border),
                        stringResource(R.string.favorite),
                        tint = if (favorite) accent else LocalContentColor.current,
                    )
                }
            }
        }
        val duration = state.durationMs.coerceAtLeast(1L).toFloat()
        Slider(
            value = (dragPosition ?: state.positionMs.toFloat()).coerceIn(0f, duration),
            onValueChange = { dragPosition = it },
            onValueChangeFinished = {
                dragPosition?.let { onSeek(it.toLong()) }
                dragPosition = null
            },
            valueRange = 0f..duration,
            enabled = song != null,
        )
        Row(Modifier.fillMaxWidth()) {
            Text(formatDuration(dragPosition?.toLong() ?: state.positionMs), style = MaterialTheme.typography.bodySmall)
            Spacer(Modifier.weight(1f))
            Text(formatDuration(state.durationMs), style = MaterialTheme.typography.bodySmall)
        }
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onToggleShuffle) {
                Icon(
                    painterResource(R.drawable.ic_shuffle),
                    stringResource(R.string.shuffle),
                    tint = if (state.shuffleEnabled) accent else LocalContentColor.current,
                )
            }
            IconButton(onClick = onPrevious, content = ComposableSingletonsNowPlayingScreenKt.skipPreviousIcon)
            IconButton(onClick = onPlayPause, modifier = Modifier.size(72.dp)) {
                Icon(
                    painterResource(if (state.isPlaying) R.drawable.ic_pause else R.drawable.ic_play),
                    stringResource(if (state.isPlaying) R.string.pause else R.string.play),
                    modifier = Modifier.size(48.dp),
                )
            }
            IconButton(onClick = onNext, content = ComposableSingletonsNowPlayingScreenKt.skipNextIcon)
            IconButton(onClick = onCycleRepeat) {
                Icon(
                    painterResource(
                        if (state.repeatMode == Player.REPEAT_MODE_ONE) R.drawable.ic_repeat_one else R.drawable.ic_repeat,
                    ),
                    stringResource(R.string.repeat),
                    tint = if (state.repeatMode != Player.REPEAT_MODE_OFF) accent else LocalContentColor.current,
                )
            }
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Box {
                TextButton(onClick = { speedMenu = true }) {
                    ComposableSingletonsNowPlayingScreenKt.speedIcon()
                    Text("${state.speed}x", Modifier.padding(start = 4.dp))
                }
                DropdownMenu(expanded = speedMenu, onDismissRequest = { speedMenu = false }) {
                    Speeds.forEach { speed ->
                        DropdownMenuItem(text = { Text("${speed}x") }, onClick = { speedMenu = false; onSetSpeed(speed) })
                    }
                }
            }
            TextButton(onClick = { showSleepTimer = true }) {
                Icon(painterResource(R.drawable.ic_timer), null, Modifier.size(18.dp))
                Text(
                    if (sleepTimer.active) {
                        stringResource(R.string.sleep_timer_active, formatDuration(sleepTimer.remainingMs))
                    } else {
                        stringResource(R.string.sleep_timer)
                    },
                    Modifier.padding(start = 4.dp),
                )
            }
        }
    }

    if (showSleepTimer) {
        SleepTimerDialog(
            active = sleepTimer.active,
            onDismiss = { showSleepTimer = false },
            onStart = { ms, finishTrack -> showSleepTimer = false; onStartSleepTimer(ms, finishTrack) },
            onCancelTimer = { showSleepTimer = false; onCancelSleepTimer() },
        )
    }
    if (showQueue) {
        ModalBottomSheet(onDismissRequest = { showQueue = false }) {
            QueueSheet(state, onSkipTo, onRemoveFromQueue, onMoveQueueItem)
        }
    }
    if (showEqualizer) {
        ModalBottomSheet(
            onDismissRequest = { showEqualizer = false },
            content = ComposableSingletonsNowPlayingScreenKt.equalizerSheetContent,
        )
    }
}

@Composable
private fun SleepTimerDialog(
    active: Boolean,
    onDismiss: () -> Unit,
    onStart: (Long, Boolean) -> Unit,
    onCancelTimer: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.sleep_timer)) },
        text = {
            Column {
                SleepMinutes.forEach { minutes ->
                    Text(
                        "$minutes min",
                        Modifier.fillMaxWidth().clickable { onStart(minutes * 60_000L, false) }.padding(vertical = 12.dp),
                    )
                }
                Box(Modifier.fillMaxWidth().clickable { onStart(0L, true) }.padding(vertical = 12.dp)) {
                    ComposableSingletonsNowPlayingScreenKt.sleepTimerEndOfTrackText()
                }
            }
        },
        confirmButton = {
            if (active) {
                TextButton(onClick = onCancelTimer, content = { ComposableSingletonsNowPlayingScreenKt.cancelText() })
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.action_close)) } },
    )
}

/** The queue with the current item marked; a tap skips to an item, the handle drags it to another place. */
@Composable
private fun QueueSheet(
    state: PlayerUiState,
    onSkipTo: (Int) -> Unit,
    onRemove: (Int) -> Unit,
    onMove: (Int, Int) -> Unit,
) {
    Column(Modifier.padding(horizontal = rowHorizontalPadding)) {
        Text(stringResource(R.string.queue), style = MaterialTheme.typography.titleLarge)
        if (state.queue.isEmpty()) {
            Text(stringResource(R.string.queue_empty), Modifier.padding(vertical = 24.dp))
            return
        }
        Text(stringResource(R.string.up_next), color = MaterialTheme.colorScheme.onSurfaceVariant)
        var rowHeight by remember { mutableIntStateOf(1) }
        LazyColumn {
            itemsIndexed(state.queue, key = { index, song -> "$index-${song.id}" }) { index, song ->
                val current = index == state.currentIndex
                var drag by remember { mutableFloatStateOf(0f) }
                Row(
                    Modifier.fillMaxWidth().onSizeChanged { rowHeight = it.height.coerceAtLeast(1) }
                        .clickable { onSkipTo(index) }.padding(vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        painterResource(R.drawable.ic_drag_handle),
                        stringResource(R.string.reorder),
                        Modifier.size(40.dp).padding(8.dp).pointerInput(index, state.queue.size) {
                            detectVerticalDragGestures(
                                onDragStart = { drag = 0f },
                                onDragEnd = {
                                    val target = (index + (drag / rowHeight).roundToInt()).coerceIn(state.queue.indices)
                                    if (target != index) onMove(index, target)
                                },
                            ) { _, amount -> drag += amount }
                        },
                    )
                    Column(Modifier.weight(1f)) {
                        Text(
                            song.title,
                            fontWeight = if (current) FontWeight.Bold else null,
                            color = if (current) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        Text(song.artistOrUnknown, style = MaterialTheme.typography.bodySmall, maxLines = 1)
                    }
                    IconButton(onClick = { onRemove(index) }, content = ComposableSingletonsNowPlayingScreenKt.removeIcon)
                }
            }
        }
    }
}
