/*
 * Handles a widget tap that flips the current song's favorite flag. The widget shows the new flag
 * first, then the repository toggle runs, and the saved earlier state is pushed back if that call
 * throws.
 */
package com.ralmelin.musicplayer.widget

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import dagger.hilt.android.EntryPointAccessors

class ToggleFavoriteAction : ActionCallback {
    override suspend fun onAction(context: Context, glanceId: GlanceId, parameters: ActionParameters) {
        val appContext = context.applicationContext
        val before = WidgetSync.currentState(appContext)
        // A songId of zero or below means there is no song to toggle, so the widget is left
        // unchanged.
        if (before.songId <= 0L) return

        WidgetSync.updateOptimistically(appContext) { current ->
            current.copy(isFavorite = !current.isFavorite)
        }

        val repository = EntryPointAccessors.fromApplication(appContext, WidgetEntryPoint::class.java).musicRepository()
        // runCatching turns any exception from toggleFavorite into a false result instead of
        // letting it escape the callback.
        val saved = runCatching { repository.toggleFavorite(before.songId) }.isSuccess
        // Restore the previous widget state when the repository call failed.
        if (!saved) {
            WidgetSync.push(appContext, before)
        }
    }
}
