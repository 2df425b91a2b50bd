package com.ralmelin.musicplayer.ui.player

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralmelin.musicplayer.data.repository.MusicRepository
import com.ralmelin.musicplayer.playback.PlayerConnection
import com.ralmelin.musicplayer.playback.PlayerUiState
import com.ralmelin.musicplayer.playback.SleepTimerState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** Mini player and Now Playing: each command forwards to [PlayerConnection], favourites to [MusicRepository]. */
@HiltViewModel
class PlayerViewModel @Inject constructor(
    private val player: PlayerConnection,
    private val repository: MusicRepository,
) : ViewModel() {

    val state: StateFlow<PlayerUiState> = player.state
    val sleepTimer: StateFlow<SleepTimerState> = player.sleepTimer
    val favoriteIds: StateFlow<Set<Long>> = repository.favoriteIds

    fun playPause() = player.playPause()
    fun next() = player.next()
    fun previous() = player.previous()
    fun seekTo(positionMs: Long) = player.seekTo(positionMs)
    fun toggleShuffle() = player.toggleShuffle()
    fun cycleRepeat() = player.cycleRepeat()
    fun setSpeed(speed: Float) = player.setSpeed(speed)
    fun skipToQueueIndex(index: Int) = player.skipToQueueIndex(index)
    fun removeFromQueue(index: Int) = player.removeFromQueue(index)
    fun moveQueueItem(from: Int, to: Int) = player.moveQueueItem(from, to)
    fun startSleepTimer(durationMs: Long, finishTrack: Boolean) = player.startSleepTimer(durationMs, finishTrack)
    fun cancelSleepTimer() = player.cancelSleepTimer()

    fun toggleFavorite(songId: Long) {
        viewModelScope.launch { repository.toggleFavorite(songId) }
    }
}
