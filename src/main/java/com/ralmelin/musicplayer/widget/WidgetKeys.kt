/*
 * Declares the typed keys under which widget fields are stored in DataStore Preferences; each key
 * fixes both the stored name and the value type, so writers and readers must use the same key
 * object.
 */
package com.ralmelin.musicplayer.widget

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

/**
 * DataStore Preferences keys shared across the home-screen widgets and the
 * code that reads/writes widget state.
 *
 * All keys are prefixed with "w_".
 */
object WidgetKeys {
    /**
     * Changing a key's name string makes values saved under the old name unreachable, since
     * lookups go by name and type.
     */
    val SONG_ID = longPreferencesKey("w_song_id")
    val TITLE = stringPreferencesKey("w_title")
    val ARTIST = stringPreferencesKey("w_artist")
    val ARTWORK = stringPreferencesKey("w_artwork")
    val IS_PLAYING = booleanPreferencesKey("w_is_playing")
    val HAS_ITEM = booleanPreferencesKey("w_has_item")
    val POSITION_MS = longPreferencesKey("w_position_ms")
    val DURATION_MS = longPreferencesKey("w_duration_ms")
    val SHUFFLE = booleanPreferencesKey("w_shuffle")
    val REPEAT_MODE = intPreferencesKey("w_repeat_mode")
    val IS_FAVORITE = booleanPreferencesKey("w_is_favorite")
    val NEXT_TITLE = stringPreferencesKey("w_next_title")
    val NEXT_ARTIST = stringPreferencesKey("w_next_artist")
}
