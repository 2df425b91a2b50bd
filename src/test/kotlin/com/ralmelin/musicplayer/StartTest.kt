/*
 * Starts MainActivity without audio permission and checks both answers to its request. Granting
 * scans the two songs, connects the player session and shows Home. Refusing shows a message and a
 * button that opens the system's app details settings, and leaves the library unscanned.
 */
package com.ralmelin.musicplayer

import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class StartTest : AppTest() {
    @Test
    fun grantScansLibraryConnectsPlayerAndShowsHome() {
        song("Morning Light")
        song("Blue Hour")
        // No permission is granted beforehand, so the access prompt is what shows.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        rule.waitForIdle()
        assertTrue(shows("Allow access to your music") && shows("Grant access"))
        click("Grant access")
        // The answer is delivered to the activity as the system delivers it, granting the
        // requested permissions.
        host.answerPermissionRequest(activity, grant = true)
        waitFor("Home with the songs") { shows("Blue Hour") && shows("Morning Light") && player.state.value.hasSession }
        assertTrue(shows("2 songs"))
        assertEquals(2, repository.library.value.songs.size)
    }

    @Test
    fun refusalOffersTheAppSettings() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        click("Grant access")
        host.answerPermissionRequest(activity, grant = false)
        rule.waitForIdle()
        assertTrue(shows("Access to audio files was denied. You can allow it in the app settings."))
        click("Open settings")
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        // Refusal leaves the library unscanned.
        assertTrue(!repository.hasScannedOnce.value)
    }
}
