package com.ralmelin.musicplayer.playback

import androidx.media3.common.Player
import com.ralmelin.musicplayer.domain.model.Song

/** What the connected player is doing; [hasSession] is false until the controller connects. */
data class PlayerUiState(
    val currentSong: Song? = null,
    val isPlaying: Boolean = false,
    val positionMs: Long = 0L,
    val durationMs: Long = 0L,
    val bufferedMs: Long = 0L,
    val shuffleEnabled: Boolean = false,
    val repeatMode: Int = Player.REPEAT_MODE_OFF,
    val queue: List<Song> = emptyList(),
    val currentIndex: Int = -1,
    val speed: Float = 1f,
    val hasSession: Boolean = false,
)

data class SleepTimerState(
    val active: Boolean = false,
    val remainingMs: Long = 0L,
    /** When the countdown ends, the current song plays to its end before pausing. */
    val finishTrack: Boolean = false,
)
