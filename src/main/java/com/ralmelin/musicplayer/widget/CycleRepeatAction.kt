/*
 * Handles a widget tap that cycles repeat mode off, then all, then one, then back to off. The
 * widget state is updated first, and the earlier snapshot is restored if the player command is not
 * applied.
 */
package com.ralmelin.musicplayer.widget

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import androidx.media3.common.Player

class CycleRepeatAction : ActionCallback {
    override suspend fun onAction(
        context: Context,
        glanceId: GlanceId,
        parameters: ActionParameters,
    ) {
        val ctx = context.applicationContext
        val previous = WidgetSync.currentState(ctx)
        val next = when (previous.repeatMode) {
            Player.REPEAT_MODE_OFF -> Player.REPEAT_MODE_ALL
            Player.REPEAT_MODE_ALL -> Player.REPEAT_MODE_ONE
            else -> Player.REPEAT_MODE_OFF
        }

        WidgetSync.updateOptimistically(ctx) { it.copy(repeatMode = next) }

        val applied = WidgetCommands.run(ctx) { it.repeatMode = next }
        // Puts back the state read before the optimistic update when run returns false.
        if (!applied) WidgetSync.push(ctx, previous)
    }
}
