package com.ralmelin.musicplayer.widget

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

/**
 * Any key not yet written falls back to a default: songId -1, hasItem false, empty texts, and zero
 * position, duration and repeatMode.
 */
fun Preferences.toWidgetState(): WidgetPlaybackState {
    return WidgetPlaybackState(
        songId = this[WidgetKeys.SONG_ID] ?: -1L,
        title = this[WidgetKeys.TITLE] ?: "",
        artist = this[WidgetKeys.ARTIST] ?: "",
        artworkUri = this[WidgetKeys.ARTWORK]?.takeIf { it.isNotBlank() },
        isPlaying = this[WidgetKeys.IS_PLAYING] ?: false,
        hasItem = this[WidgetKeys.HAS_ITEM] ?: false,
        positionMs = this[WidgetKeys.POSITION_MS] ?: 0L,
        durationMs = this[WidgetKeys.DURATION_MS] ?: 0L,
        shuffleEnabled = this[WidgetKeys.SHUFFLE] ?: false,
        repeatMode = this[WidgetKeys.REPEAT_MODE] ?: 0,
        isFavorite = this[WidgetKeys.IS_FAVORITE] ?: false,
        nextTitle = this[WidgetKeys.NEXT_TITLE] ?: "",
        nextArtist = this[WidgetKeys.NEXT_ARTIST] ?: ""
    )
}

/**
 * Every key is overwritten, so no field from an earlier state survives.
 */
private fun MutablePreferences.writeState(state: WidgetPlaybackState) {
    this[WidgetKeys.SONG_ID] = state.songId
    this[WidgetKeys.TITLE] = state.title
    this[WidgetKeys.ARTIST] = state.artist
    // Preference values cannot be null, so missing artwork is stored as an empty string.
    // toWidgetState turns any blank value back into null.
    this[WidgetKeys.ARTWORK] = state.artworkUri ?: ""
    this[WidgetKeys.IS_PLAYING] = state.isPlaying
    this[WidgetKeys.HAS_ITEM] = state.hasItem
    this[WidgetKeys.POSITION_MS] = state.positionMs
    this[WidgetKeys.DURATION_MS] = state.durationMs
    this[WidgetKeys.SHUFFLE] = state.shuffleEnabled
    this[WidgetKeys.REPEAT_MODE] = state.repeatMode
    this[WidgetKeys.IS_FAVORITE] = state.isFavorite
    this[WidgetKeys.NEXT_TITLE] = state.nextTitle
    this[WidgetKeys.NEXT_ARTIST] = state.nextArtist
}
