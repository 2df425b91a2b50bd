package com.ralmelin.musicplayer.data.prefs

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** The app's one Preferences file, read and written by [SettingsRepository]. */
internal val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")
