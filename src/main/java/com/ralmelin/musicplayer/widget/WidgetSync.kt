package com.ralmelin.musicplayer.widget

import android.content.Context
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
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
        return WidgetPlaybackState()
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

/**
 * Any key not yet written falls back to a default: songId -1, hasItem false, empty texts, and zero
 * position, duration and repeatMode.
 */
fun Preferences.toWidgetState(): WidgetPlaybackState {
    return WidgetPlaybackState(
        songId = this[WidgetKeys.SONG_ID] ?: -1L,
        title = this[WidgetKeys.TITLE] ?: "",
        artist = this[WidgetKeys.ARTIST] ?: "",
        artworkUri = this[WidgetKeys.ARTWORK]?.takeIf { it.isNotBlank() },
        isPlaying = this[WidgetKeys.IS_PLAYING] ?: false,
        hasItem = this[WidgetKeys.HAS_ITEM] ?: false,
        positionMs = this[WidgetKeys.POSITION_MS] ?: 0L,
        durationMs = this[WidgetKeys.DURATION_MS] ?: 0L,
        shuffleEnabled = this[WidgetKeys.SHUFFLE] ?: false,
        repeatMode = this[WidgetKeys.REPEAT_MODE] ?: 0,
        isFavorite = this[WidgetKeys.IS_FAVORITE] ?: false,
        nextTitle = this[WidgetKeys.NEXT_TITLE] ?: "",
        nextArtist = this[WidgetKeys.NEXT_ARTIST] ?: ""
    )
}

/**
 * Every key is overwritten, so no field from an earlier state survives.
 */
private fun MutablePreferences.writeState(state: WidgetPlaybackState) {
    this[WidgetKeys.SONG_ID] = state.songId
    this[WidgetKeys.TITLE] = state.title
    this[WidgetKeys.ARTIST] = state.artist
    // Preference values cannot be null, so missing artwork is stored as an empty string.
    // toWidgetState turns any blank value back into null.
    this[WidgetKeys.ARTWORK] = state.artworkUri ?: ""
    this[WidgetKeys.IS_PLAYING] = state.isPlaying
    this[WidgetKeys.HAS_ITEM] = state.hasItem
    this[WidgetKeys.POSITION_MS] = state.positionMs
    this[WidgetKeys.DURATION_MS] = state.durationMs
    this[WidgetKeys.SHUFFLE] = state.shuffleEnabled
    this[WidgetKeys.REPEAT_MODE] = state.repeatMode
    this[WidgetKeys.IS_FAVORITE] = state.isFavorite
    this[WidgetKeys.NEXT_TITLE] = state.nextTitle
    this[WidgetKeys.NEXT_ARTIST] = state.nextArtist
}
