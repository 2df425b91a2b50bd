package com.ralmelin.musicplayer

import com.ralmelin.musicplayer.playback.EqualizerController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class EqualizerTest : AppTest() {
    @Test
    fun savedSettingsAreReappliedWhenANewSessionAttaches() {
        val settings = settingsRepository
        val controller = EqualizerController(settings, CoroutineScope(Dispatchers.Default))
        controller.attach(0)
        assertEquals(false, controller.state.value.isAvailable)
        controller.attach(7)
        assertTrue(controller.state.value.isAvailable)
        controller.setEnabled(true)
        controller.setBassBoostStrength(600)
        controller.setLoudnessGainMb(300)
        waitFor("saved") { runBlocking { settings.settings.first().equalizer.let { it.enabled && it.bassBoostStrength == 600 && it.loudnessGainMb == 300 } } }

        val fresh = EqualizerController(settings, CoroutineScope(Dispatchers.Default))
        fresh.attach(8)
        waitFor("re-applied") { fresh.state.value.let { it.enabled && it.bassBoostStrength == 600 && it.loudnessGainMb == 300 } }
        fresh.release()
        assertEquals(false, fresh.state.value.isAvailable)
    }
}
