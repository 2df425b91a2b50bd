/*
 * Turns stored preference entries into UserSettings and PlaybackBookmark snapshots, filling in a
 * default for every key that is absent or unreadable. Both flows map the same context.dataStore
 * data, so a write through any setter can cause both to emit again. Every setter goes through the
 * private edit helper, which runs its block inside one DataStore edit transaction, so the keys
 * written together in a setter are committed together. The Keys object holds the on-disk key names
 * shared by the reads and writes.
 */
package com.ralmelin.musicplayer.data.prefs

import android.content.Context

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey

import com.ralmelin.musicplayer.domain.model.SortOrder
import com.ralmelin.musicplayer.domain.model.ThemeMode

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Persists app settings and resume state in DataStore Preferences. Exposes a [settings]
 * flow and a [bookmark] flow. All writes are suspending.
 */
@Singleton
class SettingsRepository @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    /**
     * Each emission rebuilds the whole UserSettings. A stored enum name that no longer matches a
     * ThemeMode or SortOrder constant makes valueOf throw; runCatching turns that into null and
     * the default applies. Band levels are parsed from a comma-joined string, and non-numeric
     * pieces are dropped, so "10,-5,x" yields [10, -5].
     */
    val settings: Flow<UserSettings> = context.dataStore.data.map { p ->
        UserSettings(
            themeMode = p[Keys.THEME_MODE]?.let { runCatching { ThemeMode.valueOf(it) }.getOrNull() }
                ?: ThemeMode.SYSTEM,
            dynamicColor = p[Keys.DYNAMIC_COLOR] ?: true,
            skipSilence = p[Keys.SKIP_SILENCE] ?: false,
            resumeOnStart = p[Keys.RESUME_ON_START] ?: true,
            pauseOnDisconnect = p[Keys.PAUSE_ON_DISCONNECT] ?: true,
            minDurationSeconds = p[Keys.MIN_DURATION] ?: 30,
            excludedFolders = p[Keys.EXCLUDED_FOLDERS] ?: emptySet(),
            songSort = p[Keys.SONG_SORT]?.let { runCatching { SortOrder.valueOf(it) }.getOrNull() }
                ?: SortOrder.TITLE,
            songSortAscending = p[Keys.SONG_SORT_ASC] ?: true,
            albumsAsGrid = p[Keys.ALBUMS_AS_GRID] ?: true,
            playbackSpeed = p[Keys.PLAYBACK_SPEED] ?: 1f,
            equalizer = EqualizerSettings(
                enabled = p[Keys.EQ_ENABLED] ?: false,
                presetIndex = p[Keys.EQ_PRESET] ?: -1,
                bandLevels = p[Keys.EQ_BANDS]
                    ?.split(',')
                    ?.mapNotNull { it.toIntOrNull() }
                    ?: emptyList(),
                bassBoostStrength = p[Keys.EQ_BASS] ?: 0,
                virtualizerStrength = p[Keys.EQ_VIRTUALIZER] ?: 0,
                loudnessGainMb = p[Keys.EQ_LOUDNESS] ?: 0,
            ),
        )
    }

    /**
     * A songId of -1 means no bookmark has been saved. There is no de-duplication here, so
     * collectors may receive equal bookmarks again when unrelated settings change.
     */
    val bookmark: Flow<PlaybackBookmark> = context.dataStore.data.map { p ->
        PlaybackBookmark(
            songId = p[Keys.LAST_SONG_ID] ?: -1L,
            positionMs = p[Keys.LAST_POSITION] ?: 0L,
            shuffle = p[Keys.LAST_SHUFFLE] ?: false,
            repeatMode = p[Keys.LAST_REPEAT] ?: 0,
        )
    }

    /**
     * Enums are stored by their name, so renaming a constant makes the stored value unreadable and
     * the read falls back to the default.
     */
    suspend fun setThemeMode(mode: ThemeMode) = edit { it[Keys.THEME_MODE] = mode.name }
    suspend fun setDynamicColor(enabled: Boolean) = edit { it[Keys.DYNAMIC_COLOR] = enabled }
    suspend fun setSkipSilence(enabled: Boolean) = edit { it[Keys.SKIP_SILENCE] = enabled }
    suspend fun setResumeOnStart(enabled: Boolean) = edit { it[Keys.RESUME_ON_START] = enabled }
    suspend fun setPauseOnDisconnect(enabled: Boolean) = edit { it[Keys.PAUSE_ON_DISCONNECT] = enabled }
    suspend fun setMinDurationSeconds(seconds: Int) = edit { it[Keys.MIN_DURATION] = seconds }
    suspend fun setAlbumsAsGrid(grid: Boolean) = edit { it[Keys.ALBUMS_AS_GRID] = grid }
    suspend fun setPlaybackSpeed(speed: Float) = edit { it[Keys.PLAYBACK_SPEED] = speed }

    suspend fun setEqualizerEnabled(enabled: Boolean) = edit { it[Keys.EQ_ENABLED] = enabled }

    /** Apply a preset: stores the preset index and its band levels together. */
    suspend fun setEqualizerPreset(presetIndex: Int, bandLevels: List<Int>) = edit {
        // Both keys are written in one transaction, so a reader never sees one preset's index
        // paired with another preset's band levels.
        it[Keys.EQ_PRESET] = presetIndex
        it[Keys.EQ_BANDS] = bandLevels.joinToString(",")
    }

    /** Store custom band levels; switches the preset to "custom" (-1). */
    suspend fun setEqualizerBandLevels(bandLevels: List<Int>) = edit {
        // -1 marks custom levels and matches the default used in settings when no preset is
        // stored.
        it[Keys.EQ_PRESET] = -1
        it[Keys.EQ_BANDS] = bandLevels.joinToString(",")
    }
    suspend fun setBassBoostStrength(strength: Int) = edit { it[Keys.EQ_BASS] = strength }
    suspend fun setVirtualizerStrength(strength: Int) = edit { it[Keys.EQ_VIRTUALIZER] = strength }
    suspend fun setLoudnessGainMb(gainMb: Int) = edit { it[Keys.EQ_LOUDNESS] = gainMb }

    /**
     * Order and direction are committed together so the list is never sorted with a mismatched
     * direction.
     */
    suspend fun setSongSort(order: SortOrder, ascending: Boolean) = edit {
        it[Keys.SONG_SORT] = order.name
        it[Keys.SONG_SORT_ASC] = ascending
    }

    /**
     * The read and the write happen inside the same transaction, so concurrent toggles do not
     * overwrite each other. Toggling "/a" on {"/a"} gives an empty set, while toggling "/b" gives
     * {"/a", "/b"}.
     */
    suspend fun toggleExcludedFolder(path: String) = edit { prefs ->
        val current = prefs[Keys.EXCLUDED_FOLDERS] ?: emptySet()
        prefs[Keys.EXCLUDED_FOLDERS] =
            if (current.contains(path)) current - path else current + path
    }

    /**
     * All four fields are written atomically, so a resumed session never mixes a new song with an
     * old position.
     */
    suspend fun saveBookmark(bookmark: PlaybackBookmark) = edit {
        it[Keys.LAST_SONG_ID] = bookmark.songId
        it[Keys.LAST_POSITION] = bookmark.positionMs
        it[Keys.LAST_SHUFFLE] = bookmark.shuffle
        it[Keys.LAST_REPEAT] = bookmark.repeatMode
    }

    /**
     * The Preferences returned by DataStore edit are discarded, so every setter returns Unit.
     */
    private suspend fun edit(block: (MutablePreferences) -> Unit) {
        context.dataStore.edit { block(it) }
    }

    /**
     * These strings are the names under which values are persisted; changing one orphans the
     * stored value and reads fall back to the default.
     */
    private object Keys {
        val THEME_MODE = stringPreferencesKey("theme_mode")
        val DYNAMIC_COLOR = booleanPreferencesKey("dynamic_color")
        val SKIP_SILENCE = booleanPreferencesKey("skip_silence")
        val RESUME_ON_START = booleanPreferencesKey("resume_on_start")
        val PAUSE_ON_DISCONNECT = booleanPreferencesKey("pause_on_disconnect")
        val MIN_DURATION = intPreferencesKey("min_duration_seconds")
        val EXCLUDED_FOLDERS = stringSetPreferencesKey("excluded_folders")
        val SONG_SORT = stringPreferencesKey("song_sort")
        val SONG_SORT_ASC = booleanPreferencesKey("song_sort_asc")
        val ALBUMS_AS_GRID = booleanPreferencesKey("albums_as_grid")
        val PLAYBACK_SPEED = floatPreferencesKey("playback_speed")
        val EQ_ENABLED = booleanPreferencesKey("eq_enabled")
        val EQ_PRESET = intPreferencesKey("eq_preset")
        /**
         * Stored as one comma-joined string rather than a string set, which keeps band order and
         * allows duplicate levels.
         */
        val EQ_BANDS = stringPreferencesKey("eq_bands")
        val EQ_BASS = intPreferencesKey("eq_bass_strength")
        val EQ_VIRTUALIZER = intPreferencesKey("eq_virtualizer_strength")
        val EQ_LOUDNESS = intPreferencesKey("eq_loudness_gain_mb")
        val LAST_SONG_ID = longPreferencesKey("last_song_id")
        val LAST_POSITION = longPreferencesKey("last_position")
        val LAST_SHUFFLE = booleanPreferencesKey("last_shuffle")
        val LAST_REPEAT = intPreferencesKey("last_repeat")
    }
}
