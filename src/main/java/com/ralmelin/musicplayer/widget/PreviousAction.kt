/*
 * Widget tap callback for the previous button that uses WidgetCommands.run to either restart the
 * current item or step back one item, based on playback position.
 */
package com.ralmelin.musicplayer.widget

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import com.ralmelin.musicplayer.playback.PlayerConnection

class PreviousAction : ActionCallback {
    override suspend fun onAction(
        context: Context,
        glanceId: GlanceId,
        parameters: ActionParameters,
    ) {
        // More than 3 s in → restart the track, otherwise go back one item.
        WidgetCommands.run(context.applicationContext) { player ->
            if (player.currentPosition > PlayerConnection.RESTART_THRESHOLD_MS) {
                player.seekTo(0)
            } else {
                // A position exactly equal to the threshold is not greater, so it lands here and
                // moves to the previous item.
                player.seekToPreviousMediaItem()
            }
        }
    }
}
