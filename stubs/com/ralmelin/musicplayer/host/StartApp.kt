/*
 * Starts the app under Robolectric, the host, the way a user starts it from the launcher:
 * `mvn -q test -Dtest=StartApp`. The host only does what Android would do: the MediaStore
 * stand-in holds three short WAV songs, PlaybackService is created before MainActivity launches and
 * handed to the app's MediaController when it binds, and the audio permission is granted when the
 * app asks for it. It prints the screen's texts before and after the grant.
 */
package com.ralmelin.musicplayer.host

import android.app.Application
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.ralmelin.musicplayer.MainActivity
import com.ralmelin.musicplayer.MusicPlayerApp
import com.ralmelin.musicplayer.ui.player.PlayerViewModel
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PacedAudioTrack::class], instrumentedPackages = ["androidx.media3"])
class StartApp {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val host = AndroidHost(app, rule)

    @After
    fun tearDown() = host.stop()

    @Test
    fun start() {
        host.start()
        listOf("Morning Light", "Blue Hour", "Night Drive").forEachIndexed { i, title ->
            MediaStoreProvider.addSong(app, title, seconds = 35.0 + 5 * i, artist = "Artist ${i % 2 + 1}", album = "Album ${i % 2 + 1}")
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        rule.waitForIdle()
        println("Before the grant: ${host.screenTexts(rule)}")
        rule.onNodeWithText("Grant access").performClick()
        host.answerPermissionRequest(activity, grant = true)
        val player = ViewModelProvider(activity, (app as MusicPlayerApp).component.viewModelFactory)[PlayerViewModel::class.java]
        host.runUntil("the library and the player") { player.state.value.hasSession && "3 songs" in host.screenTexts() }
        rule.waitForIdle()
        println("After the grant: ${host.screenTexts()}")
        println("Player connected: ${player.state.value.hasSession}")
    }
}
