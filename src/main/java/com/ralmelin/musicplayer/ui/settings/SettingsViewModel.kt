package com.ralmelin.musicplayer.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralmelin.musicplayer.data.prefs.SettingsRepository
import com.ralmelin.musicplayer.data.prefs.UserSettings
import com.ralmelin.musicplayer.data.repository.MusicRepository
import com.ralmelin.musicplayer.domain.model.ThemeMode
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val settings: SettingsRepository,
    private val repository: MusicRepository,
) : ViewModel() {

    /** Null until the stored settings have been read once. */
    val state: StateFlow<UserSettings?> = settings.settings
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /** The library's folders plus the excluded ones, which a scan no longer finds. */
    val folders: StateFlow<List<String>> = combine(repository.library, settings.settings) { library, prefs ->
        (library.folders.map { it.path } + prefs.excludedFolders).distinct().sorted()
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    fun setThemeMode(mode: ThemeMode) = launch { settings.setThemeMode(mode) }
    fun setDynamicColor(enabled: Boolean) = launch { settings.setDynamicColor(enabled) }
    fun setSkipSilence(enabled: Boolean) = launch { settings.setSkipSilence(enabled) }
    fun setResumeOnStart(enabled: Boolean) = launch { settings.setResumeOnStart(enabled) }
    fun setPauseOnDisconnect(enabled: Boolean) = launch { settings.setPauseOnDisconnect(enabled) }
    fun setMinDurationSeconds(seconds: Int) = launch { settings.setMinDurationSeconds(seconds) }
    fun toggleExcludedFolder(path: String) = launch { settings.toggleExcludedFolder(path) }

    fun rescan() = repository.refresh()

    private fun launch(block: suspend () -> Unit) {
        viewModelScope.launch { block() }
    }
}
