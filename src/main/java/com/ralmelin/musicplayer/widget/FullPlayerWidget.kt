package com.ralmelin.musicplayer.widget

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.datastore.preferences.core.Preferences
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.LocalContext
import androidx.glance.action.actionParametersOf
import androidx.glance.action.actionStartActivity
import androidx.glance.action.clickable
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.appwidget.cornerRadius
import androidx.glance.appwidget.provideContent
import androidx.glance.background
import androidx.glance.currentState
import androidx.glance.layout.Alignment
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.width
import androidx.glance.state.GlanceStateDefinition
import androidx.glance.state.PreferencesGlanceStateDefinition
import com.ralmelin.musicplayer.MainActivity
import com.ralmelin.musicplayer.R

/**
 * Full player Glance widget: artwork, title/artist and the favorite heart on top;
 * when a track is loaded, a full-width progress bar and a centered transport row
 * below it, otherwise a single Shuffle all button.
 * Sizes are declared via SizeMode.Responsive so the host picks the closest one for
 * its current dimensions.
 */
open class FullPlayerWidget : GlanceAppWidget() {

    /** The widget reads its state from per-instance, Glance-managed Preferences state.
     * The state and the artwork are read inside `provideContent`, so updating the store
     * triggers a re-compose that re-reads both. */
    override val stateDefinition: GlanceStateDefinition<Preferences> = PreferencesGlanceStateDefinition

    /**
     * Both sizes compose the same WidgetBody, which never reads the current size, so the layout
     * stays the same and only the host-chosen dimensions differ between them.
     */
    override val sizeMode: SizeMode.Responsive = SizeMode.Responsive(setOf(SMALL, LARGE))

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        provideContent {
            val state = currentState<Preferences>().toWidgetState()
            // Keyed on the artwork URI, so recompositions that only change progress, title or play
            // state reuse the loaded bitmap; it is loaded again only when the URI itself changes.
            val artwork = remember(state.artworkUri) { loadWidgetArtwork(context, state.artworkUri) }
            GlanceTheme {
                WidgetBody(state, artwork)
            }
        }
    }

    /** Optional content appended below the transport row. Nothing by default;
     * subclasses override it to add their own content. */
    @Composable
    protected open fun ColumnExtraContent(state: WidgetPlaybackState) {}

    @Composable
    private fun WidgetBody(state: WidgetPlaybackState, artwork: Bitmap?) {
        // Resolves the string resources for the placeholder and the content descriptions while
        // composing.
        val context = LocalContext.current
        Column(
            modifier = GlanceModifier
                .fillMaxSize()
                .background(GlanceTheme.colors.widgetBackground)
                .cornerRadius(28.dp)
                .padding(16.dp)
        ) {
            // Info row (tappable -> open player). Artwork is its own tappable area.
            Row(verticalAlignment = Alignment.CenterVertically) {
                WidgetArtwork(
                    artwork = artwork,
                    size = 56.dp,
                    modifier = GlanceModifier.clickable(
                        actionStartActivity<MainActivity>(actionParametersOf())
                    )
                )
                Spacer(GlanceModifier.width(12.dp))
                // defaultWeight gives the text column all the width left after the artwork and
                // spacer, which pushes the heart to the end of the row. Making the column
                // clickable lets a tap on the text open the player too.
                Column(
                    modifier = GlanceModifier.defaultWeight().clickable(
                        actionStartActivity<MainActivity>(actionParametersOf())
                    )
                ) {
                    WidgetTitleArtist(
                        title = state.title,
                        artist = state.artist,
                        emptyText = context.getString(R.string.nothing_playing)
                    )
                }
                // Heart only rendered when a track is loaded (empty state uses the
                // Shuffle all button).
                if (state.hasItem) {
                    WidgetHeartButton(state.isFavorite)
                }
            }

            // The same hasItem check as the heart above, so the progress bar, transport row and
            // extra content show only together with the heart.
            if (state.hasItem) {
                // Progress bar on its own line (full body width), just below the
                // info row.
                Spacer(GlanceModifier.height(10.dp))
                WidgetProgressBar(state)

                // Transport buttons on one horizontally-centered row below the bar,
                // with the accent-filled play/pause.
                Spacer(GlanceModifier.height(10.dp))
                // The row fills the body width so that center alignment places the transport
                // buttons in the middle of the widget rather than at the start.
                Row(
                    modifier = GlanceModifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    WidgetTransportRow(state, withShuffleRepeat = true)
                }

                // Extra content below the transport row: nothing by default.
                ColumnExtraContent(state)
            } else {
                // Nothing loaded yet: no progress/transport to show. Just offer to
                // start playing all songs shuffled.
                Spacer(GlanceModifier.height(10.dp))
                Row(
                    modifier = GlanceModifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    WidgetControlButton(
                        icon = R.drawable.ic_shuffle,
                        description = context.getString(R.string.shuffle_all),
                        onClick = actionRunCallback<ShuffleAllAction>(),
                        emphasised = true
                    )
                }
            }
        }
    }

    /**
     * These two sizes are the only ones offered to the host through sizeMode.
     */
    companion object {
        // Smaller responsive size.
        val SMALL = DpSize(250.dp, 180.dp)
        // Larger responsive size.
        val LARGE = DpSize(320.dp, 220.dp)
    }
}
