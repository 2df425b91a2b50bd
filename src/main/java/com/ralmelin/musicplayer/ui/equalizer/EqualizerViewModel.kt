/*
 * Exposes the equalizer controller's state to the UI and passes each setting change straight to
 * that controller, adding no state or logic of its own; Hilt supplies the controller.
 */
package com.ralmelin.musicplayer.ui.equalizer

import androidx.lifecycle.ViewModel

import com.ralmelin.musicplayer.playback.EqualizerController
import com.ralmelin.musicplayer.playback.EqualizerUiState

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.flow.StateFlow

@HiltViewModel
class EqualizerViewModel @Inject constructor(
    private val controller: EqualizerController,
) : ViewModel() {

    /**
     * This is the controller's own StateFlow, so collectors see each update the controller
     * publishes.
     */
    val state: StateFlow<EqualizerUiState> = controller.state

    fun setEnabled(enabled: Boolean) = controller.setEnabled(enabled)
    /**
     * The band index and level are passed on unchecked here.
     */
    fun setBandLevel(bandIndex: Int, levelMb: Int) = controller.setBandLevel(bandIndex, levelMb)
    fun setPreset(presetIndex: Int) = controller.setPreset(presetIndex)
    /**
     * setBassBoost and setVirtualizer call controller methods with different names, each taking a
     * strength value.
     */
    fun setBassBoost(strength: Int) = controller.setBassBoostStrength(strength)
    fun setVirtualizer(strength: Int) = controller.setVirtualizerStrength(strength)
    fun setLoudness(gainMb: Int) = controller.setLoudnessGainMb(gainMb)
}
