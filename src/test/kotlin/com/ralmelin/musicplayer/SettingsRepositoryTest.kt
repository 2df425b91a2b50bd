/*
 * Checks that SettingsRepository falls back when stored preference values no longer parse, and
 * that its setters write values it reads back. Raw strings go straight into the app's DataStore
 * under the repository's keys before the first read.
 */
package com.ralmelin.musicplayer

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.ralmelin.musicplayer.data.prefs.dataStore
import com.ralmelin.musicplayer.domain.model.SortOrder
import com.ralmelin.musicplayer.domain.model.ThemeMode
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class SettingsRepositoryTest : AppTest() {
    @Test
    fun storedValuesThatNoLongerParseFallBack() = runBlocking {
        // Enum names the app doesn't define, and a band list with a non-number, are written as raw
        // strings.
        app.dataStore.edit {
            it[stringPreferencesKey("theme_mode")] = "SEPIA"
            it[stringPreferencesKey("song_sort")] = "RATING"
            it[stringPreferencesKey("eq_bands")] = "300,-150,x"
        }
        val settings = settingsRepository.settings.first()
        // Unknown names fall back: SEPIA becomes the SYSTEM theme and RATING becomes the TITLE
        // sort.
        assertEquals(ThemeMode.SYSTEM, settings.themeMode)
        assertEquals(SortOrder.TITLE, settings.songSort)
        // From 300,-150,x the x is dropped and 300 and -150 are kept.
        assertEquals(listOf(300, -150), settings.equalizer.bandLevels)

        settingsRepository.setEqualizerPreset(2, emptyList())
        settingsRepository.setSongSort(SortOrder.ALBUM, ascending = false)
        val saved = settingsRepository.settings.first()
        // An empty band list reads back as empty, replacing the earlier levels.
        assertEquals(2 to emptyList<Int>(), saved.equalizer.presetIndex to saved.equalizer.bandLevels)
        assertEquals(SortOrder.ALBUM to false, saved.songSort to saved.songSortAscending)
        // With no bookmark saved, its song id reads as -1.
        assertEquals(-1L, settingsRepository.bookmark.first().songId)
    }
}
