/*
 * Walks through the Settings screen and checks, for each control, both the value saved in
 * SettingsRepository and its effect on the running app. The effects covered are theme colours on
 * screen, ExoPlayer's skip-silence and headphone-disconnect handling, the library scan filters,
 * and the privacy note. Three songs of 40, 20 and 50 in two folders give the scan filters
 * something to exclude. Background colours are found by walking every semantics node's modifiers
 * and reading their inspector info, which must be enabled before launch.
 */
package com.ralmelin.musicplayer

import android.content.Intent
import android.media.AudioManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.InspectableValue
import androidx.compose.ui.platform.isDebugInspectorInfoEnabled
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.media3.exoplayer.ExoPlayer
import com.ralmelin.musicplayer.domain.model.ThemeMode
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SettingsTest : AppTest() {
    /**
     * Reads the settings once, so waits that call it see each newly saved value.
     */
    private fun saved() = runBlocking { settingsRepository.settings.first() }

    /** Colours of every background modifier on screen, read from the modifiers' inspector info. */
    private fun backgrounds(): Set<Color> {
        // Keeps modifiers named background or carrying a color element, reads every color element
        // as a Color, then recurses into the children.
        fun walk(node: SemanticsNode): List<Color> = node.layoutInfo.getModifierInfo()
            .mapNotNull { info -> (info.modifier as? InspectableValue)?.takeIf { it.nameFallback == "background" || it.inspectableElements.any { e -> e.name == "color" } } }
            .flatMap { v -> v.inspectableElements.filter { it.name == "color" }.map { it.value as Color } } + node.children.flatMap(::walk)
        // Uses the unmerged tree of every root on screen.
        return rule.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().flatMap(::walk).toSet()
    }

    @Test
    fun eachSettingIsSavedAndTakesEffect() {
        // Without this, modifiers expose no inspectable elements and no colours are found.
        isDebugInspectorInfoEnabled = true
        song("Long rock", 40.0, folder = "Music/Rock")
        song("Short jazz", 20.0, folder = "Music/Jazz")
        song("Long jazz", 50.0, folder = "Music/Jazz")
        launch()
        // Playing Long jazz gives the player something to pause later; the first node with that
        // text is used.
        rule.onAllNodesWithText("Long jazz")[0].performClick()
        clickIcon("Menu")
        click("Settings")

        // Dynamic colour is switched off, which the next wait confirms, before Black is chosen.
        click("Dynamic colour")
        click("Black")
        waitFor("black theme") { saved().themeMode == ThemeMode.BLACK && !saved().dynamicColor && Color.Black in backgrounds() }
        click("Light")
        // The light background colour replaces black.
        waitFor("light theme") { Color(0xFFFCFBFF) in backgrounds() && Color.Black !in backgrounds() }

        // The service's first session player, so settings can be checked on playback itself.
        val exo = host.service.sessions.first().player as ExoPlayer
        click("Skip silence")
        waitFor("skip silence on the player") { saved().skipSilence && exo.skipSilenceEnabled }

        val noisy = Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
        click("Pause when headphones disconnect")
        waitFor("saved") { !saved().pauseOnDisconnect }
        waitFor("playing") { exo.isPlaying }
        // With the setting off, a noisy broadcast after half a second of playback must leave
        // playWhenReady true.
        host.advance(500)
        app.sendBroadcast(noisy)
        host.advance(200)
        assertTrue(exo.playWhenReady)
        click("Pause when headphones disconnect")
        waitFor("saved") { saved().pauseOnDisconnect }
        // The service applies the setting when it sees the change; headphones come out until it has.
        waitFor("paused on disconnect") { app.sendBroadcast(noisy); !exo.playWhenReady }

        click("Resume on start")
        waitFor("resume off") { !saved().resumeOnStart }

        click("0 s")
        // The Rock folder is listed by its full path under filesDir, and tapping it excludes it.
        click(app.filesDir.path + "/Music/Rock")
        waitFor("saved") { saved().minDurationSeconds == 0 && saved().excludedFolders.size == 1 }
        click("Rescan library")
        // With a 0 s minimum and Rock excluded, the rescan keeps both Jazz songs, including the 20
        // s one.
        waitFor("rescan") { repository.library.value.songs.map { it.title } == listOf("Long jazz", "Short jazz") }
        click("60 s")
        waitFor("saved") { saved().minDurationSeconds == 60 }
        click("Rescan library")
        // At a 60 s minimum, all three songs (50 s at most) are filtered out.
        waitFor("rescan") { repository.library.value.songs.isEmpty() }

        click("Your music stays on this device")
        assertTrue(shows("Music Player reads the audio files on this device and keeps your playlists, favourites and play counts on this device only. Nothing is sent anywhere."))
        click("Close")
        assertTrue(shows("1.0"))
        // The values set earlier are still saved at the end.
        assertFalse(saved().resumeOnStart)
        assertEquals(60, saved().minDurationSeconds)
    }
}
