/*
 * Widget tap callback that asks the player, through WidgetCommands.run, to skip to the next media
 * item, with no optimistic widget update and no check of the result.
 */
package com.ralmelin.musicplayer.widget

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback

class NextAction : ActionCallback {
    override suspend fun onAction(
        context: Context,
        glanceId: GlanceId,
        parameters: ActionParameters,
    ) {
        WidgetCommands.run(context.applicationContext) {
            it.seekToNextMediaItem()
        }
    }
}
