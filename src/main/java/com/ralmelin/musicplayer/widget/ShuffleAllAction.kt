package com.ralmelin.musicplayer.widget

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import androidx.media3.common.Player
import com.ralmelin.musicplayer.playback.toMediaItems
import dagger.hilt.android.EntryPointAccessors

/** Shuffle the whole library. Reads the library straight from the repository,
 *  scanning first when nothing has been loaded yet. */
class ShuffleAllAction : ActionCallback {
    override suspend fun onAction(
        context: Context,
        glanceId: GlanceId,
        parameters: ActionParameters,
    ) {
        val ctx = context.applicationContext
        // Repository comes from the Hilt entry point on the application context.
        val repository = EntryPointAccessors.fromApplication(ctx, WidgetEntryPoint::class.java)
            .musicRepository()

        if (repository.library.value.songs.isEmpty()) {
            // Nothing scanned yet — wait for a scan before building the queue.
            repository.refreshNow()
        }

        val queue = repository.library.value.songs.shuffled()
        // The library can still be empty after a scan; then the player is left untouched.
        if (queue.isEmpty()) return

        WidgetCommands.run(ctx) { player ->
            player.shuffleModeEnabled = true
            player.repeatMode = Player.REPEAT_MODE_ALL
            // Start at index 0, position 0 ms of the already shuffled list.
            player.setMediaItems(queue.toMediaItems(), 0, 0L)
            player.prepare()
            player.play()
        }
    }
}
