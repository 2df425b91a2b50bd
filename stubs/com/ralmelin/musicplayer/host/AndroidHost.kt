/*
 * The part of Android that a device would play for the app under Robolectric: the MediaStore
 * stand-in, PlaybackService created and handed to bindService as the system does, the audio
 * permission, WorkManager (androidx.startup does not run here) and a clock that moves in small
 * steps while ExoPlayer's playback thread catches up.
 */
package com.ralmelin.musicplayer.host

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.os.SystemClock
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.media3.session.MediaSessionService
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.ralmelin.musicplayer.playback.PlaybackService
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.android.controller.ServiceController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock

class AndroidHost(private val app: Application, private val compose: ComposeTestRule? = null) {
    private var serviceController: ServiceController<PlaybackService>? = null
    val service: PlaybackService get() = serviceController!!.get()

    /** Call before the app starts. */
    fun start() {
        // ExoPlayer's position tracker expects a device-like uptime, not Robolectric's near-zero start.
        if (SystemClock.uptimeMillis() < 10_000) ShadowSystemClock.advanceBy(Duration.ofSeconds(10))
        MediaStoreProvider.install()
        // A WorkManager of an earlier run in this sandbox would still hold that run's application.
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        WorkManagerImpl.setDelegate(null)
        // Android's package manager names the process after the package when the manifest does not;
        // WorkManager only runs work in that default process.
        app.applicationInfo.processName = app.packageName
        WorkManager.initialize(app, Configuration.Builder().build())
        // The system creates the service, and a MediaController's bind (action SERVICE_INTERFACE) reaches it.
        val created = Robolectric.buildService(PlaybackService::class.java).create()
        serviceController = created
        val bind = Intent(MediaSessionService.SERVICE_INTERFACE).setClass(app, PlaybackService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PlaybackService::class.java), created.get().onBind(bind))
    }

    /** Ends the run as the end of the process would: the service is destroyed, its session released. */
    fun stop() {
        serviceController?.destroy()
        serviceController = null
        settle()
    }

    fun grantAudioPermission() = shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)

    /** The user's answer to the activity's last permission request, delivered as the system delivers it. */
    fun answerPermissionRequest(activity: Activity, grant: Boolean) {
        val request = shadowOf(activity).lastRequestedPermission ?: throw AssertionError("no permission was requested")
        if (grant) shadowOf(app).grantPermissions(*request.requestedPermissions)
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { result },
        )
    }

    /** Runs what is due on the main looper and on ExoPlayer's playback thread. */
    fun settle() {
        repeat(3) {
            shadowOf(Looper.getMainLooper()).idle()
            ShadowLooper.getAllLoopers()
                .filter { it != Looper.getMainLooper() && it.thread.name == "ExoPlayer:Playback" && it.thread.isAlive }
                .forEach { runCatching { shadowOf(it).idle() } }
        }
    }

    /** Moves the clock by [ms] in 10 ms steps, letting each step's work run. */
    fun advance(ms: Long) {
        var done = 0L
        while (done < ms) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10))
            settle()
            done += 10
        }
    }

    /** Steps the clock until [condition] holds; plain threads (Room, DataStore, IO) get real time too. */
    fun runUntil(what: String, timeoutMs: Long = 20_000, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting for $what")
            advance(10)
            // The compose test rule's clock drives recomposition and effects.
            compose?.waitForIdle()
            Thread.sleep(2)
        }
    }

    /** Every text on screen, in layout order. */
    fun screenTexts(rule: ComposeTestRule = compose!!): List<String> {
        fun texts(node: SemanticsNode): List<String> =
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap(::texts)
        return rule.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().flatMap(::texts)
    }
}
