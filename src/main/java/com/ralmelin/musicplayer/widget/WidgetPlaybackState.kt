package com.ralmelin.musicplayer.widget

/** What every widget shows; stored per widget instance under [WidgetKeys]. */
data class WidgetPlaybackState(
    val songId: Long = -1L,
    val title: String = "",
    val artist: String = "",
    val artworkUri: String? = null,
    val isPlaying: Boolean = false,
    val hasItem: Boolean = false,
    val positionMs: Long = 0L,
    val durationMs: Long = 0L,
    val shuffleEnabled: Boolean = false,
    val repeatMode: Int = 0,
    val isFavorite: Boolean = false,
    val nextTitle: String = "",
    val nextArtist: String = "",
) {
    val hasNext: Boolean get() = nextTitle.isNotBlank()

    /** Played share of the song, 0 when the duration is unknown. */
    val progress: Float get() = if (durationMs > 0) positionMs.toFloat() / durationMs else 0f
}
