package com.ralmelin.musicplayer

import android.app.Application
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.ralmelin.musicplayer.data.prefs.SettingsRepository
import com.ralmelin.musicplayer.host.AndroidHost
import com.ralmelin.musicplayer.host.MediaStoreProvider
import com.ralmelin.musicplayer.host.PacedAudioTrack
import com.ralmelin.musicplayer.ui.player.PlayerViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The app on the Robolectric host: MediaStore stand-in, bound service, audio at the sample rate. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PacedAudioTrack::class], instrumentedPackages = ["androidx.media3"])
abstract class AppTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    protected val app: Application = ApplicationProvider.getApplicationContext()
    protected val host = AndroidHost(app, rule)
    protected val component get() = (app as MusicPlayerApp).component
    protected val repository get() = component.musicRepository()
    /** The app's settings store, read and written as the app's SettingsRepository does. */
    protected val settingsRepository get() = SettingsRepository(app)
    protected lateinit var activity: MainActivity
    protected val player: PlayerViewModel
        get() = ViewModelProvider(activity, component.viewModelFactory)[PlayerViewModel::class.java]

    @Before
    fun startHost() {
        freshDataStore()
        beforeStart()
        host.start()
    }

    /** What the device holds before the app's service starts. */
    protected open fun beforeStart() {}

    @After
    fun stopHost() = host.stop()

    /**
     * DataStore singletons outlive a test in Robolectric's sandbox, still bound to the files of an
     * earlier test's application: each test starts with none, as a new process does.
     */
    private fun freshDataStore() {
        fun clearDelegate(owner: Class<*>, field: String) {
            val delegate = owner.getDeclaredField(field).apply { isAccessible = true }.get(null)
            delegate.javaClass.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(delegate, null)
        }
        clearDelegate(Class.forName("com.ralmelin.musicplayer.data.prefs.SettingsDataStoreKt"), "dataStore\$delegate")
        clearDelegate(GlanceAppWidgetManager::class.java, "appManagerDataStore\$delegate")
        GlanceAppWidgetManager::class.java.getDeclaredField("dataStoreSingleton").apply { isAccessible = true }.set(null, null)
    }

    protected fun song(title: String, seconds: Double = 40.0, artist: String = "Artist A", album: String = "Album A", folder: String = "Music", track: Int = 0) =
        MediaStoreProvider.addSong(app, title, seconds, artist, album, folder, track)

    protected fun settings(block: suspend SettingsRepository.() -> Unit) = runBlocking { settingsRepository.block() }

    /** Starts the app as a user with the permission granted and waits for Home with the library and the player. */
    protected fun launch(): MainActivity {
        host.grantAudioPermission()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("library and player") { player.state.value.hasSession && repository.hasScannedOnce.value }
        return activity
    }

    protected fun waitFor(what: String, condition: () -> Boolean) = host.runUntil(what, condition = condition)

    protected fun click(text: String) {
        // Below the fold on Robolectric's small default screen: scroll there first, as a user would.
        rule.onNodeWithText(text).apply { runCatching { performScrollTo() } }.performClick()
        rule.waitForIdle()
    }

    protected fun clickIcon(description: String, index: Int = 0) {
        rule.onAllNodesWithContentDescription(description)[index].apply { runCatching { performScrollTo() } }.performClick()
        rule.waitForIdle()
    }

    protected fun shows(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    protected fun current() = player.state.value.currentSong?.title
}
