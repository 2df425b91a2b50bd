package com.ralmelin.musicplayer.widget

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.getAppWidgetState
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.state.PreferencesGlanceStateDefinition

/**
 * Pushes playback state into the glance widget state store so every widget
 * re-renders from a single source of truth. Glance's state API is suspend-based.
 */
object WidgetSync {

    /**
     * List order decides which class currentState reads first. Instances here only supply their
     * class for the id lookup.
     */
    private val widgetClasses: List<GlanceAppWidget> =
        listOf(CompactWidget(), FullPlayerWidget(), UpNextWidget())

    /** Writes the given [WidgetPlaybackState] to every installed widget instance. */
    suspend fun push(context: Context, state: WidgetPlaybackState) {
        forEachWidget(context) { widget, glanceId ->
            updateAppWidgetState(context, glanceId) { prefs ->
                prefs.writeState(state)
            }
            widget.update(context, glanceId)
        }
    }

    /**
     * Applies a transform to each widget's stored state, writes the result
     * back and re-renders the widget immediately.
     */
    suspend fun updateOptimistically(
        context: Context,
        transform: (WidgetPlaybackState) -> WidgetPlaybackState
    ) {
        forEachWidget(context) { widget, glanceId ->
            updateAppWidgetState(context, glanceId) { prefs ->
                val current = prefs.toWidgetState()
                // The transform runs once per instance against that instance's own stored state,
                // so instances holding different states stay different.
                prefs.writeState(transform(current))
            }
            // The state write alone does not redraw, so the widget is re-rendered only after the
            // new state has been stored.
            widget.update(context, glanceId)
        }
    }

    /**
     * Reads the stored state of the first installed widget instance, or
     * returns the default state when no widget is installed.
     */
    suspend fun currentState(context: Context): WidgetPlaybackState {
        var last: WidgetPlaybackState = WidgetPlaybackState()
        // Pick the first widget class that actually has an instance.
        for (cls in widgetClasses) {
            val manager = GlanceAppWidgetManager(context)
            val ids = manager.getGlanceIds(cls.javaClass)
            if (ids.isNotEmpty()) {
                val prefs = getAppWidgetState(
                    context, PreferencesGlanceStateDefinition, ids.first()
                )
                // An earlier class in widgetClasses wins even if later classes have instances.
                return prefs.toWidgetState()
            }
        }
        return last
    }

    private suspend fun forEachWidget(
        context: Context,
        action: suspend (GlanceAppWidget, GlanceId) -> Unit
    ) {
        for (widget in widgetClasses) {
            val manager = GlanceAppWidgetManager(context)
            val ids = manager.getGlanceIds(widget.javaClass)
            // With no installed instances, action never runs and nothing is written.
            ids.forEach { action(widget, it) }
        }
    }
}
