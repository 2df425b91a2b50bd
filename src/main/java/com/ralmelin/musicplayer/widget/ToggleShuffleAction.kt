/*
 * Handles a widget tap that flips shuffle. The widget shows the new mode at once,
 * WidgetCommands.run then applies the flip through a MediaController, and the earlier widget state
 * returns if run reports false.
 */
package com.ralmelin.musicplayer.widget

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import androidx.media3.session.MediaController

class ToggleShuffleAction : ActionCallback {
    override suspend fun onAction(context: Context, glanceId: GlanceId, parameters: ActionParameters) {
        val appContext = context.applicationContext
        // Captured before the optimistic change so it can be pushed back on failure.
        val before = WidgetSync.currentState(appContext)

        WidgetSync.updateOptimistically(appContext) { current ->
            current.copy(shuffleEnabled = !current.shuffleEnabled)
        }

        val applied = WidgetCommands.run(appContext) { controller: MediaController ->
            controller.shuffleModeEnabled = !controller.shuffleModeEnabled
        }
        // Restore the previous widget state when the player command could not be run.
        if (!applied) {
            WidgetSync.push(appContext, before)
        }
    }
}
