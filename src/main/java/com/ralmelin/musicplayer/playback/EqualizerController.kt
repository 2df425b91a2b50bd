/*
 * Binds Android's Equalizer, BassBoost, Virtualizer and LoudnessEnhancer to one playback audio
 * session and mirrors their configuration into a StateFlow for the UI. attach builds the effects
 * for a new session, publishes the band layout, level range and presets, then reapplies persisted
 * settings in a coroutine. release frees every effect and resets the state. Each setter pushes its
 * value to the live effect when one exists, updates the state, then persists the value through
 * SettingsRepository in a launched coroutine. A companion effect runs only while the master switch
 * is on and its own strength or gain is above zero.
 */
package com.ralmelin.musicplayer.playback

import android.media.audiofx.BassBoost
import android.media.audiofx.Equalizer
import android.media.audiofx.LoudnessEnhancer
import android.media.audiofx.Virtualizer
import android.util.Log
import com.ralmelin.musicplayer.data.prefs.EqualizerSettings
import com.ralmelin.musicplayer.data.prefs.SettingsRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Owns the framework [Equalizer] and companion effects bound to the current audio session.
 */
@Singleton
class EqualizerController @Inject constructor(
    private val settings: SettingsRepository,
    private val scope: CoroutineScope
) {
    private companion object {
        const val TAG = "EqualizerController"
    }

    private var equalizer: Equalizer? = null
    private var bassBoost: BassBoost? = null
    private var virtualizer: Virtualizer? = null
    private var loudnessEnhancer: LoudnessEnhancer? = null
    /**
     * 0 means no session is bound; release resets it to 0, and attach compares against it to skip
     * rebinding the same session.
     */
    private var audioSessionId: Int = 0

    private val _state = MutableStateFlow(EqualizerUiState())
    val state: StateFlow<EqualizerUiState> = _state.asStateFlow()

    /**
     * Attach the effects chain to the given audio session id. A session id of 0, or the
     * one already attached, is ignored. Re-attaches cleanly when the id changes.
     *
     * Any failure while constructing the effects is caught; the controller then reports
     * itself as unavailable instead of crashing.
     */
    fun attach(sessionId: Int) {
        if (sessionId == 0 || sessionId == audioSessionId) return
        // Frees the previous session's effects first; this also resets the state to defaults until
        // the new chain is published.
        release()
        audioSessionId = sessionId
        runCatching {
            // Created disabled so nothing changes the audio until applySaved decides from the
            // stored settings.
            val eq = Equalizer(0, sessionId).apply { enabled = false }
            equalizer = eq

            val bands = (0 until eq.numberOfBands).map { index ->
                EqualizerBand(
                    index = index,
                    centerFrequencyHz = eq.getCenterFreq(index.toShort()) / 1000
                )
            }
            // A two-element array [min, max] in millibels, turned into the IntRange published
            // below.
            val range = eq.bandLevelRange
            val presets = (0 until eq.numberOfPresets).map { eq.getPresetName(it.toShort()) }

            // Each companion effect has its own runCatching, so a failure only leaves that effect
            // null and clears its supported flag, while an Equalizer failure aborts the whole
            // attach.
            bassBoost = runCatching { BassBoost(0, sessionId).apply { enabled = false } }
                .onFailure { error -> Log.w(TAG, "BassBoost unavailable", error) }
                .getOrNull()
            virtualizer = runCatching { Virtualizer(0, sessionId).apply { enabled = false } }
                .onFailure { error -> Log.w(TAG, "Virtualizer unavailable", error) }
                .getOrNull()
            loudnessEnhancer = runCatching { LoudnessEnhancer(sessionId).apply { enabled = false } }
                .onFailure { error -> Log.w(TAG, "LoudnessEnhancer unavailable", error) }
                .getOrNull()

            _state.value = EqualizerUiState(
                isAvailable = true,
                bands = bands,
                levelRangeMb = range[0].toInt()..range[1].toInt(),
                presets = presets,
                bassBoostSupported = bassBoost != null,
                virtualizerSupported = virtualizer != null,
                loudnessSupported = loudnessEnhancer != null
            )
        }.onFailure { error ->
            // The effects could not be constructed on this session/device; report unavailable.
            Log.w(TAG, "Audio effects engine unavailable on this device", error)
            // audioSessionId keeps the new id, so a later attach with the same id returns early
            // instead of retrying.
            _state.value = EqualizerUiState(isAvailable = false)
            return
        }

        // Reapply persisted settings once the effect chain is bound to this session.
        scope.launch {
            // Reads the first stored value asynchronously, so the state briefly shows the chain
            // without saved levels; applySaved uses whatever equalizer is bound when the coroutine
            // runs.
            applySaved(settings.settings.first().equalizer)
        }
    }

    /** Release every effect instance and reset state. */
    fun release() {
        equalizer?.release()
        bassBoost?.release()
        virtualizer?.release()
        loudnessEnhancer?.release()
        equalizer = null
        bassBoost = null
        virtualizer = null
        loudnessEnhancer = null
        audioSessionId = 0
        _state.value = EqualizerUiState()
    }

    private fun applySaved(saved: EqualizerSettings) {
        val eq = equalizer ?: return
        // Saved levels are used only when their count matches this device's bands; otherwise every
        // band is flat, e.g. 10 saved levels on a 5-band device become five zeros.
        val bands = if (saved.bandLevels.size == eq.numberOfBands.toInt()) {
            saved.bandLevels
        } else {
            List(eq.numberOfBands.toInt()) { 0 }
        }
        bands.forEachIndexed { index, levelMb ->
            eq.setBandLevel(index.toShort(), levelMb.toShort())
        }
        // The preset is applied after the bands, so on the device its levels replace the ones just
        // set; -1 or an out-of-range index skips it.
        if (saved.presetIndex in 0 until eq.numberOfPresets) {
            eq.usePreset(saved.presetIndex.toShort())
        }
        eq.enabled = saved.enabled

        bassBoost?.let {
            it.setStrength(saved.bassBoostStrength.toShort())
            // Enabled only when the master switch is on and the strength is positive, so a zero
            // strength keeps the effect bypassed.
            it.enabled = saved.enabled && saved.bassBoostStrength > 0
        }
        virtualizer?.let {
            it.setStrength(saved.virtualizerStrength.toShort())
            it.enabled = saved.enabled && saved.virtualizerStrength > 0
        }
        loudnessEnhancer?.let {
            it.setTargetGain(saved.loudnessGainMb)
            it.enabled = saved.enabled && saved.loudnessGainMb > 0
        }

        // copy keeps the band layout, level range, presets and support flags published by attach.
        _state.value = _state.value.copy(
            enabled = saved.enabled,
            bandLevels = bands,
            presetIndex = saved.presetIndex,
            bassBoostStrength = saved.bassBoostStrength,
            virtualizerStrength = saved.virtualizerStrength,
            loudnessGainMb = saved.loudnessGainMb
        )
    }

    fun setEnabled(enabled: Boolean) {
        equalizer?.enabled = enabled
        // Companion effects read their strengths from the state, so switching the master on
        // re-enables only those with a positive value.
        bassBoost?.enabled = enabled && _state.value.bassBoostStrength > 0
        virtualizer?.enabled = enabled && _state.value.virtualizerStrength > 0
        loudnessEnhancer?.enabled = enabled && _state.value.loudnessGainMb > 0
        _state.value = _state.value.copy(enabled = enabled)
        scope.launch { settings.setEqualizerEnabled(enabled) }
    }

    fun setBandLevel(bandIndex: Int, levelMb: Int) {
        val eq = equalizer ?: return
        eq.setBandLevel(bandIndex.toShort(), levelMb.toShort())
        // An index beyond the state's list leaves the list unchanged even though the device call
        // above was made.
        val updated = _state.value.bandLevels.toMutableList().also { list ->
            if (bandIndex < list.size) list[bandIndex] = levelMb
        }
        // Manual band edit detaches from any preset.
        _state.value = _state.value.copy(bandLevels = updated, presetIndex = -1)
        scope.launch { settings.setEqualizerBandLevels(updated) }
    }

    fun setPreset(presetIndex: Int) {
        val eq = equalizer ?: return
        if (presetIndex !in 0 until eq.numberOfPresets) return
        eq.usePreset(presetIndex.toShort())
        // Reads back the levels the preset wrote so the state and the stored settings match what
        // the device plays.
        val bands = (0 until eq.numberOfBands).map { eq.getBandLevel(it.toShort()).toInt() }
        _state.value = _state.value.copy(bandLevels = bands, presetIndex = presetIndex)
        scope.launch { settings.setEqualizerPreset(presetIndex, bands) }
    }

    /** Bass boost strength in per-mille. */
    fun setBassBoostStrength(strength: Int) {
        bassBoost?.let {
            it.setStrength(strength.toShort())
            // Uses the current master flag, so a strength change while the master is off stores
            // the value without enabling the effect.
            it.enabled = _state.value.enabled && strength > 0
        }
        _state.value = _state.value.copy(bassBoostStrength = strength)
        scope.launch { settings.setBassBoostStrength(strength) }
    }

    /** Virtualizer strength in per-mille. */
    fun setVirtualizerStrength(strength: Int) {
        virtualizer?.let {
            it.setStrength(strength.toShort())
            it.enabled = _state.value.enabled && strength > 0
        }
        _state.value = _state.value.copy(virtualizerStrength = strength)
        scope.launch { settings.setVirtualizerStrength(strength) }
    }

    /** Loudness gain in millibels. */
    fun setLoudnessGainMb(gainMb: Int) {
        loudnessEnhancer?.let {
            // Target gain is in millibels; any positive gain enables the effect, provided the
            // master switch is on.
            it.setTargetGain(gainMb)
            it.enabled = _state.value.enabled && gainMb > 0
        }
        _state.value = _state.value.copy(loudnessGainMb = gainMb)
        scope.launch { settings.setLoudnessGainMb(gainMb) }
    }
}
