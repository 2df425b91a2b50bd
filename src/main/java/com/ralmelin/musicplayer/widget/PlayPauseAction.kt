package com.ralmelin.musicplayer.widget

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback

class PlayPauseAction : ActionCallback {
    override suspend fun onAction(
        context: Context,
        glanceId: GlanceId,
        parameters: ActionParameters,
    ) {
        val ctx = context.applicationContext
        // Captured before the flip; this is the state restored if the command fails.
        val before = WidgetSync.currentState(ctx)

        // Optimistic flip: the icon responds on tap, before the command runs.
        WidgetSync.updateOptimistically(ctx) { it.copy(isPlaying = !it.isPlaying) }

        // Toggles from the player's own isPlaying, not the widget state, so a stale icon still
        // gets the right command.
        val applied = WidgetCommands.run(ctx) { player ->
            if (player.isPlaying) player.pause() else player.play()
        }
        // Command could not be applied — put the snapshot back.
        if (!applied) WidgetSync.push(ctx, before)
    }
}
