package com.ralmelin.musicplayer

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.lifecycle.ViewModelProvider
import androidx.media3.common.Player
import com.ralmelin.musicplayer.ui.equalizer.EqualizerViewModel
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Mini player and Now Playing with its queue, sleep timer, speed and equalizer, on the bound service. */
class NowPlayingTest : AppTest() {
    @Before
    fun playAlpha() {
        listOf("Alpha", "Bravo", "Charlie").forEach { song(it) }
        launch()
        rule.onAllNodesWithText("Alpha")[0].performClick()
        waitFor("Alpha playing") { current() == "Alpha" && player.state.value.isPlaying }
    }

    /** The mini player sits below the list, so its row is the lowest node with the title. */
    private fun openNowPlaying() {
        val nodes = rule.onAllNodesWithText(current()!!)
        val lowest = nodes.fetchSemanticsNodes().withIndex().maxBy { it.value.boundsInRoot.top }.index
        nodes[lowest].performClick()
        rule.waitForIdle()
        assertTrue(shows("Now playing"))
    }

    private fun seek(ms: Long) {
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(ms.toFloat()) }
        waitFor("seek to $ms") { player.state.value.positionMs in ms..ms + 1500 }
    }

    @Test
    fun miniPlayerShowsTheSongAndControlsIt() {
        assertTrue(shows("Artist A"))
        clickIcon("Pause")
        waitFor("paused") { !player.state.value.isPlaying }
        clickIcon("Play")
        waitFor("playing") { player.state.value.isPlaying }
        clickIcon("Next")
        waitFor("Bravo") { current() == "Bravo" }
        openNowPlaying()
        clickIcon("Close")
        assertFalse(shows("Now playing"))
    }

    @Test
    fun nowPlayingTransportAndModes() {
        openNowPlaying()
        seek(20_000)
        clickIcon("Previous")
        waitFor("restart after 3 s") { current() == "Alpha" && player.state.value.positionMs < 3_000 }
        clickIcon("Next")
        waitFor("next song") { current() == "Bravo" }
        clickIcon("Previous")
        waitFor("previous song within 3 s") { current() == "Alpha" }

        clickIcon("Shuffle")
        waitFor("shuffle on") { player.state.value.shuffleEnabled }
        val modes = (1..3).map {
            clickIcon("Repeat")
            waitFor("repeat changed") { player.state.value.repeatMode != listOf(0, 2, 1, 0)[it - 1] }
            player.state.value.repeatMode
        }
        assertEquals(listOf(Player.REPEAT_MODE_ALL, Player.REPEAT_MODE_ONE, Player.REPEAT_MODE_OFF), modes)

        val alpha = player.state.value.currentSong!!.id
        clickIcon("Favourite")
        waitFor("favourite saved") { alpha in repository.favoriteIds.value }
    }

    @Test
    fun queueSkipRemoveAndMove() {
        openNowPlaying()
        clickIcon("Queue")
        rule.onAllNodesWithText("Charlie").let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
        waitFor("skipped to Charlie") { current() == "Charlie" && player.state.value.currentIndex == 2 }
        clickIcon("Remove", index = 1)
        waitFor("Bravo removed") { player.state.value.queue.map { it.title } == listOf("Alpha", "Charlie") }
        rule.onAllNodesWithContentDescription("Reorder", useUnmergedTree = true)[0].performTouchInput { swipeDown(startY = centerY, endY = centerY + height * 2.5f) }
        waitFor("Alpha moved down") { player.state.value.queue.map { it.title } == listOf("Charlie", "Alpha") }
    }

    @Test
    fun sleepTimerRunsPausesAndCancels() {
        openNowPlaying()
        click("Sleep timer")
        click("5 min")
        waitFor("timer running") { player.sleepTimer.value.active }
        assertTrue(rule.onAllNodesWithText("Stops in", substring = true).fetchSemanticsNodes().isNotEmpty())
        rule.onNodeWithText("Stops in", substring = true).performClick()
        click("Cancel")
        assertFalse(player.sleepTimer.value.active)

        click("Sleep timer")
        click("5 min")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5))
        waitFor("paused by the timer") { !player.state.value.isPlaying && !player.sleepTimer.value.active }

        seek(37_000)
        clickIcon("Play")
        click("Sleep timer")
        click("End of track")
        waitFor("paused at the end of the track") { !player.state.value.isPlaying && !player.sleepTimer.value.active }
    }

    @Test
    fun speedIsAppliedAndSaved() {
        openNowPlaying()
        click("1.0x")
        click("1.5x")
        waitFor("speed 1.5") { player.state.value.speed == 1.5f }
        assertEquals(1.5f, runBlocking { settingsRepository.settings.first().playbackSpeed })
    }

    @Test
    fun equalizerSheetDrivesTheSessionsEffects() {
        openNowPlaying()
        clickIcon("Equalizer")
        val equalizer = ViewModelProvider(activity, component.viewModelFactory)[EqualizerViewModel::class.java]
        rule.onNode(isToggleable()).performClick()
        // Loudness is the sheet's last slider; it follows the switch.
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)).let { it[it.fetchSemanticsNodes().size - 1] }
            .performSemanticsAction(SemanticsActions.SetProgress) { it(300f) }
        waitFor("effects set and saved") {
            equalizer.state.value.let { it.enabled && it.loudnessGainMb == 300 } &&
                runBlocking { settingsRepository.settings.first().equalizer.let { it.enabled && it.loudnessGainMb == 300 } }
        }
    }
}
