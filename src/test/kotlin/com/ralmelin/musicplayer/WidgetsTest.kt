/*
 * Binds the compact, full player and up-next widgets as a launcher would before the app starts. It
 * then checks that the playback service's pushes render current state into their views, and that
 * tapping those views drives the player. Views come from the Robolectric widget manager's shadow
 * and are walked as a tree. A tap climbs from the matching view to the nearest ancestor with a
 * click listener. WidgetSync.currentState gives the state last handed to the widgets, which is
 * used to check shuffle order, repeat, favourite and the rollback after a command times out.
 */
package com.ralmelin.musicplayer

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.os.Binder
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.ShuffleOrder.DefaultShuffleOrder
import com.ralmelin.musicplayer.playback.PlaybackService
import com.ralmelin.musicplayer.widget.CompactWidgetReceiver
import com.ralmelin.musicplayer.widget.FullPlayerWidgetReceiver
import com.ralmelin.musicplayer.widget.UpNextWidgetReceiver
import com.ralmelin.musicplayer.widget.WidgetCommands
import com.ralmelin.musicplayer.widget.WidgetSync
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The three widgets bound as a launcher binds them, showing and driving the running service. */
class WidgetsTest : AppTest() {
    private val manager = AppWidgetManager.getInstance(app)
    /**
     * Widget ids chosen by the test, each bound to one receiver in beforeStart.
     */
    private val compact = 31
    private val full = 32
    private val upNext = 33

    /** Widgets a launcher bound earlier; the service's first push renders them. */
    override fun beforeStart() {
        val shadow = shadowOf(manager)
        shadow.setAllowedToBindAppWidgets(true)
        // The launcher builds each update's views anew (Robolectric's reapply keeps the old tree).
        shadow.setAlwaysRecreateViewsDuringUpdate(true)
        // Each provider is installed with a fixed minimum size and bound under its id, and binding
        // must succeed.
        mapOf(compact to CompactWidgetReceiver::class.java, full to FullPlayerWidgetReceiver::class.java, upNext to UpNextWidgetReceiver::class.java)
            .forEach { (id, receiver) ->
                val provider = ComponentName(app, receiver)
                shadow.addInstalledProvider(AppWidgetProviderInfo().apply { this.provider = provider; minWidth = 320; minHeight = 220 })
                assertTrue(manager.bindAppWidgetIdIfAllowed(id, provider))
            }
    }

    @Before
    fun songs() {
        listOf("Alpha", "Bravo", "Charlie").forEach { song(it) }
    }

    private fun views(id: Int): List<View> {
        // Depth-first list of the view and all its descendants.
        fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
        // An id with no views yet gives an empty list, so waits can poll before the first push.
        return shadowOf(manager).getViewFor(id)?.let(::all) ?: emptyList()
    }

    private fun texts(id: Int) = views(id).filterIsInstance<TextView>().map { it.text.toString() }

    /** Taps the control labelled [description] (or showing that text) as a launcher user would. */
    private fun tap(id: Int, description: String) {
        // Matches by content description or by a TextView's text.
        fun target() = views(id).firstOrNull { it.contentDescription == description || (it as? TextView)?.text?.toString() == description }
        waitFor("$description on the widget") { target() != null }
        var view: View? = target()
        // A label may sit inside the clickable control, so the loop climbs to the first ancestor
        // with a click listener.
        while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
        view!!.performClick()
    }

    private fun state() = runBlocking { WidgetSync.currentState(app) }

    @Test
    fun widgetsShowThePushedStateAndDriveThePlayer() {
        launch()
        // The compact widget's Shuffle all control marks the first push.
        waitFor("first views") { "Shuffle all" in views(compact).map { it.contentDescription } }
        tap(compact, "Shuffle all")
        waitFor("shuffle-all playing") { player.state.value.isPlaying && player.state.value.shuffleEnabled }
        // Shuffle all also sets repeat all.
        assertEquals(Player.REPEAT_MODE_ALL, player.state.value.repeatMode)
        // Shuffle goes off, repeat cycles from all to one, and playback restarts at queue index 0.
        player.toggleShuffle()
        player.cycleRepeat()
        player.skipToQueueIndex(0)
        waitFor("widgets show the song") {
            val song = current()
            song != null && song in texts(compact) && song in texts(full) && "Up next" in texts(upNext) && "Pause" in views(full).map { it.contentDescription }
        }
        assertTrue("Artist A" in texts(full) && "Up next" in texts(upNext))
        // Exactly two m:ss texts appear on the full widget.
        assertEquals(2, texts(full).count { Regex("\\d+:\\d\\d").matches(it) })
        assertTrue(views(full).any { it.contentDescription == "Favourite" })

        tap(full, "Pause")
        waitFor("paused from the widget") { !player.state.value.isPlaying }
        tap(compact, "Play")
        waitFor("playing from the widget") { player.state.value.isPlaying }
        // Next and then Previous must come back to this song.
        val first = current()
        tap(full, "Next")
        waitFor("next from the widget") { current() != first }
        tap(full, "Previous")
        waitFor("previous from the widget") { current() == first }
        // A known shuffled order (the first song, the third, the second): Up next follows it, and Next plays it.
        val queue = player.state.value.queue.map { it.title }
        (host.service.sessions.single().player as ExoPlayer).setShuffleOrder(DefaultShuffleOrder(intArrayOf(0, 2, 1), 0))
        // With the order 0, 2, 1 set just before, turning shuffle on makes queue[2] the next
        // title.
        tap(full, "Shuffle")
        waitFor("shuffle from the widget") { player.state.value.shuffleEnabled }
        waitFor("up next in shuffled order") { state().nextTitle == queue[2] && texts(upNext).any { it.startsWith(queue[2]) } }
        tap(full, "Next")
        // After Next, queue[2] plays and queue[1] follows, as the last item in that order.
        waitFor("next in shuffled order") { current() == queue[2] && state().nextTitle == queue[1] }
        // The widget's own read of the player after a command (here none) follows the same order.
        val read = CoroutineScope(Dispatchers.Main).async { WidgetCommands.run(app) {} }
        // The empty command runs on the main dispatcher, and the wait steps the clock until it
        // completes.
        waitFor("widget read") { read.isCompleted }
        // That read keeps the shuffled next title.
        assertEquals(queue[1], state().nextTitle)
        // The widget shows repeat one (set above); its tap moves on to off.
        waitFor("widget shows repeat one") { state().repeatMode == Player.REPEAT_MODE_ONE }
        // Repeat one moves to off.
        tap(full, "Repeat")
        waitFor("repeat from the widget") { player.state.value.repeatMode == Player.REPEAT_MODE_OFF }
        val songId = player.state.value.currentSong!!.id
        tap(full, "Favourite")
        // Both the repository's favourite ids and the widget state must reflect the tap.
        waitFor("favourite from the widget") { songId in repository.favoriteIds.value && state().isFavorite }

        // Tapping the song title opens MainActivity instead of sending a player command.
        tap(compact, queue[2])
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)

        // With the service gone and its binder silent, the command times out, and the optimistic flip is taken back.
        waitFor("widget shows playing") { state().isPlaying }
        // After the service is destroyed, a bind returns a plain Binder that never replies.
        host.stop()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PlaybackService::class.java), Binder())
        tap(compact, "Pause")
        // The widget shows paused at once, before any reply.
        waitFor("optimistic pause") { !state().isPlaying }
        // After nine seconds with no reply, the state returns to playing and the Pause control
        // shows again.
        host.advance(9_000)
        waitFor("old state back") { state().isPlaying && views(compact).any { it.contentDescription == "Pause" } }
    }
}
