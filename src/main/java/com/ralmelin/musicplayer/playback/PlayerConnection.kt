/*
 * Connects the app to the playback service through a media controller and mirrors the player into
 * two observable state streams: one for playback and queue, one for the sleep timer. connect()
 * builds the controller asynchronously; its callback stores it, attaches a listener that rebuilds
 * the playback state on every player event, starts a position poller and tries once to restore the
 * last saved queue. Every command forwards to the controller and does nothing while no controller
 * is held, so calls before connection completes or after release() are dropped. The queue is saved
 * as song ids when playback starts, and the sleep timer counts down on the main scope before
 * pausing.
 */
package com.ralmelin.musicplayer.playback

import android.content.ComponentName
import android.content.Context
import androidx.core.content.ContextCompat
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.ralmelin.musicplayer.data.prefs.SettingsRepository
import com.ralmelin.musicplayer.data.repository.MusicRepository
import com.ralmelin.musicplayer.domain.model.Song
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first

/**
 * Bridges the UI to the [PlaybackService] through a [MediaController].
 *
 * It also owns the sleep timer and queue persistence.
 */
@Singleton
class PlayerConnection @Inject constructor(
    @ApplicationContext private val context: Context,
    private val repository: MusicRepository,
    private val settings: SettingsRepository,
    private val scope: CoroutineScope,
) {
    /**
     * Main-thread scope for the ticker, sleep timer and restore, so they read the controller on
     * the thread its callback is delivered on; SupervisorJob keeps one failing child from
     * cancelling the others.
     */
    private val mainScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    private val _state = MutableStateFlow(PlayerUiState())
    val state: StateFlow<PlayerUiState> = _state.asStateFlow()

    private val _sleepTimer = MutableStateFlow(SleepTimerState())
    val sleepTimer: StateFlow<SleepTimerState> = _sleepTimer.asStateFlow()

    /**
     * Null until the async build succeeds and again after release(); each command checks it first.
     */
    private var controller: MediaController? = null
    private var positionJob: Job? = null
    private var sleepJob: Job? = null
    /**
     * Restore is tried at most once per instance, even if connect() runs again after a release.
     */
    private var restoreAttempted = false
    private var connecting = false

    /**
     * onEvents receives batched changes, so one full syncState() covers any mix of item,
     * play-state or mode changes.
     */
    private val listener = object : Player.Listener {
        override fun onEvents(player: Player, events: Player.Events) {
            syncState()
        }
    }

    fun connect() {
        // A connection still being built counts, so a second call builds no second controller.
        if (controller != null || connecting) return
        connecting = true
        val token = SessionToken(context, ComponentName(context, PlaybackService::class.java))
        val future = MediaController.Builder(context, token).buildAsync()
        future.addListener({
            connecting = false
            // If the build fails, the controller stays null and syncState() publishes the default
            // empty state; connecting is already cleared, so a later connect() can try again.
            controller = runCatching { future.get() }.getOrNull()?.also { it.addListener(listener) }
            syncState()
            startPositionTicker()
            restoreLastSession()
        }, ContextCompat.getMainExecutor(context))
    }

    /**
     * Clearing the controller lets a later connect() build a fresh one.
     */
    fun release() {
        positionJob?.cancel()
        controller?.removeListener(listener)
        controller?.release()
        controller = null
    }

    // ---------------------------------------------------------------- commands

    fun playPause() {
        val p = controller ?: return
        if (p.isPlaying) p.pause() else p.play()
    }

    fun play() { controller?.play() }
    fun pause() { controller?.pause() }

    fun next() { controller?.seekToNextMediaItem() }

    fun previous() {
        val p = controller ?: return
        // Standard behaviour: restart the track if we're more than 3s in.
        if (p.currentPosition > RESTART_THRESHOLD_MS) p.seekTo(0) else p.seekToPreviousMediaItem()
    }

    /**
     * Syncs at once so the UI shows the new position without waiting for the next poll, which only
     * runs while playing.
     */
    fun seekTo(positionMs: Long) {
        controller?.seekTo(positionMs)
        syncState()
    }

    fun toggleShuffle() {
        val p = controller ?: return
        p.shuffleModeEnabled = !p.shuffleModeEnabled
    }

    /**
     * Cycles OFF to ALL to ONE and back to OFF; any other value falls back to OFF.
     */
    fun cycleRepeat() {
        val p = controller ?: return
        p.repeatMode = when (p.repeatMode) {
            Player.REPEAT_MODE_OFF -> Player.REPEAT_MODE_ALL
            Player.REPEAT_MODE_ALL -> Player.REPEAT_MODE_ONE
            else -> Player.REPEAT_MODE_OFF
        }
    }

    fun setSpeed(speed: Float) {
        controller?.setPlaybackSpeed(speed)
        // The controller gets the speed immediately; saving it to settings runs in the background
        // on the injected scope.
        scope.launch { settings.setPlaybackSpeed(speed) }
    }

    /** Start a fresh playback context, optionally shuffled. */
    fun playSongs(songs: List<Song>, startIndex: Int = 0, shuffle: Boolean = false) {
        val p = controller ?: return
        if (songs.isEmpty()) return
        // Shuffle is set before the items are loaded, so the new queue starts in the chosen mode.
        p.shuffleModeEnabled = shuffle
        // The start index is clamped into range: with 3 songs, 5 becomes 2 and -1 becomes 0;
        // playback starts at position 0.
        p.setMediaItems(songs.toMediaItems(), startIndex.coerceIn(songs.indices), 0L)
        p.prepare()
        p.play()
        persistQueue(songs)
    }

    /** Shuffle-play the given songs from a random point. */
    fun shuffleAll(songs: List<Song>) {
        if (songs.isEmpty()) return
        // Picks a random start song; shuffle order then applies from there.
        val start = songs.indices.random()
        playSongs(songs, start, shuffle = true)
    }

    fun playNext(song: Song) {
        val p = controller ?: return
        // With an empty queue there is nothing to insert after, so the song starts a new playback
        // context instead.
        if (p.mediaItemCount == 0) {
            playSongs(listOf(song)); return
        }
        // Inserted directly after the current item, so it plays next in unshuffled order.
        p.addMediaItem(p.currentMediaItemIndex + 1, song.toMediaItem())
        syncState()
    }

    fun addToQueue(songs: List<Song>) {
        val p = controller ?: return
        if (p.mediaItemCount == 0) {
            playSongs(songs); return
        }
        p.addMediaItems(songs.toMediaItems())
        syncState()
    }

    fun removeFromQueue(index: Int) {
        val p = controller ?: return
        // Out-of-range indices are ignored silently rather than passed to the player.
        if (index in 0 until p.mediaItemCount) {
            p.removeMediaItem(index)
            syncState()
        }
    }

    fun moveQueueItem(from: Int, to: Int) {
        val p = controller ?: return
        if (from in 0 until p.mediaItemCount && to in 0 until p.mediaItemCount) {
            p.moveMediaItem(from, to)
            syncState()
        }
    }

    fun skipToQueueIndex(index: Int) {
        val p = controller ?: return
        if (index in 0 until p.mediaItemCount) {
            p.seekTo(index, 0L)
            p.play()
        }
    }

    fun clearQueue() {
        controller?.clearMediaItems()
        syncState()
    }

    // ------------------------------------------------------------ persistence

    private fun restoreLastSession() {
        if (restoreAttempted) return
        restoreAttempted = true
        mainScope.launch {
            val p = controller ?: return@launch
            // The service may still hold a queue from a running session; restoring would overwrite
            // it.
            if (p.mediaItemCount > 0) return@launch // a queue is already loaded
            val prefs = settings.settings.first()
            if (!prefs.resumeOnStart) return@launch
            // Suspends until the repository reports that a library scan has finished, so the
            // restored ids can be matched to songs.
            repository.hasScannedOnce.first { it }
            val songs = repository.restoreQueue()
            if (songs.isEmpty()) return@launch
            val bookmark = settings.bookmark.first()
            // If the bookmarked song is not in the restored list, indexOfFirst gives -1 and the
            // queue starts at 0.
            val startIndex = songs.indexOfFirst { it.id == bookmark.songId }.coerceAtLeast(0)
            p.setMediaItems(songs.toMediaItems(), startIndex, bookmark.positionMs)
            p.shuffleModeEnabled = bookmark.shuffle
            p.repeatMode = bookmark.repeatMode
            // Prepared but not played, so the restored session waits paused at the bookmark.
            p.prepare()
        }
    }

    // ------------------------------------------------------------ sleep timer

    fun startSleepTimer(durationMs: Long, finishTrack: Boolean) {
        sleepJob?.cancel()
        _sleepTimer.value = SleepTimerState(active = true, remainingMs = durationMs, finishTrack = finishTrack)
        sleepJob = mainScope.launch {
            // Counts down in whole ticks: for 2500 ms the values are 1500, 500, then -500 shown as
            // 0, so the timer fires after 3 s.
            var remaining = durationMs
            while (isActive && remaining > 0) {
                delay(SLEEP_TICK_MS)
                remaining -= SLEEP_TICK_MS
                _sleepTimer.value = _sleepTimer.value.copy(remainingMs = remaining.coerceAtLeast(0))
            }
            // Guards the end actions so a cancelled timer never pauses playback.
            if (!isActive) return@launch
            if (finishTrack) {
                // Let the current song complete, then pause.
                controller?.repeatMode = Player.REPEAT_MODE_OFF
                awaitTrackEndThenPause()
            } else {
                controller?.pause()
            }
            _sleepTimer.value = SleepTimerState()
        }
    }

    fun cancelSleepTimer() {
        sleepJob?.cancel()
        sleepJob = null
        _sleepTimer.value = SleepTimerState()
    }

    private suspend fun awaitTrackEndThenPause() {
        val p = controller ?: return
        // Waits for the time left in the current track: a duration of 180000 at position 150000
        // waits 30000 ms.
        val remaining = (p.duration - p.currentPosition).coerceAtLeast(0)
        delay(remaining)
        p.pause()
    }

    // ------------------------------------------------------------ observation

    private fun startPositionTicker() {
        positionJob?.cancel()
        positionJob = mainScope.launch {
            while (isActive) {
                // Polls only while playing; when paused, the position changes only through
                // syncState() on player events.
                if (_state.value.isPlaying) syncPosition()
                delay(POSITION_TICK_MS)
            }
        }
    }

    /**
     * Updates just the position fields so each poll avoids rebuilding the whole queue.
     */
    private fun syncPosition() {
        val p = controller ?: return
        _state.value = _state.value.copy(
            positionMs = p.currentPosition,
            bufferedMs = p.bufferedPosition,
        )
    }

    private fun syncState() {
        val p = controller ?: run {
            _state.value = PlayerUiState()
            return
        }
        // Library snapshot keyed by song id, used to turn queue items back into full Song models.
        val library = repository.songsById.value
        val queue = (0 until p.mediaItemCount).mapNotNull { i ->
            val item = p.getMediaItemAt(i)
            // Prefer our hydrated model (has path/sizes); fall back to the bare
            // tag metadata if the library has no entry for the item.
            library[item.getSongId()] ?: item.toFallbackSong()
        }
        // When the queue is empty, getOrNull makes currentSong null instead of throwing.
        val index = p.currentMediaItemIndex
        // A negative duration, such as an unknown one, is published as 0.
        _state.value = PlayerUiState(
            currentSong = queue.getOrNull(index),
            isPlaying = p.isPlaying,
            positionMs = p.currentPosition,
            durationMs = p.duration.coerceAtLeast(0),
            bufferedMs = p.bufferedPosition,
            shuffleEnabled = p.shuffleModeEnabled,
            repeatMode = p.repeatMode,
            queue = queue,
            currentIndex = index,
            speed = p.playbackParameters.speed,
            hasSession = true,
        )
    }

    private fun persistQueue(songs: List<Song>) {
        // Only song ids are saved, on the injected scope, so saving continues independently of the
        // main-scope jobs.
        scope.launch { repository.persistQueue(songs.map { it.id }) }
    }

    /** Minimal song reconstruction when the library map has no entry for the item. */
    private fun MediaItem.toFallbackSong() = Song(
        id = getSongId(),
        title = mediaMetadata.title?.toString().orEmpty(),
        artist = mediaMetadata.artist?.toString().orEmpty(),
        artistId = -1,
        album = mediaMetadata.albumTitle?.toString().orEmpty(),
        albumId = -1,
        duration = mediaMetadata.durationMs ?: 0L,
        trackNumber = mediaMetadata.trackNumber ?: 0,
        year = 0, dateAdded = 0, size = 0, path = "", displayName = "", mimeType = "",
    )

    /**
     * POSITION_TICK_MS sets UI position refresh and SLEEP_TICK_MS sets timer granularity;
     * RESTART_THRESHOLD_MS is visible within the module.
     */
    internal companion object {
        private const val POSITION_TICK_MS = 500L
        private const val SLEEP_TICK_MS = 1_000L
        const val RESTART_THRESHOLD_MS = 3_000L
    }
}
