/*
 * Draws a one-row home-screen player widget from Glance's stored preferences. provideGlance reads
 * the current preferences and converts them with toWidgetState. It loads the artwork for that
 * state and then composes WidgetBody inside GlanceTheme. The body shows the artwork and the title
 * and artist, both of which open MainActivity when tapped. It then shows transport controls, plus
 * a favorite button on wide layouts, or a single shuffle-all button when there is no item.
 */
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
import androidx.glance.LocalSize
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
import androidx.glance.layout.padding
import androidx.glance.layout.width
import androidx.glance.state.GlanceStateDefinition
import androidx.glance.state.PreferencesGlanceStateDefinition
import com.ralmelin.musicplayer.MainActivity
import com.ralmelin.musicplayer.R

class CompactWidget : GlanceAppWidget() {

    override val stateDefinition: GlanceStateDefinition<Preferences> = PreferencesGlanceStateDefinition

    /**
     * With responsive mode, Glance composes the content once for each of these three sizes and the
     * launcher shows the closest fit. So LocalSize in WidgetBody reports one of these sizes, not
     * the exact widget size.
     */
    override val sizeMode = SizeMode.Responsive(setOf(COMPACT, MEDIUM, EXPANDED))

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        provideContent {
            val view = currentState<Preferences>().toWidgetState()
            // Keying remember on the artwork URI reloads the bitmap only when that URI changes.
            // Other state updates reuse the loaded bitmap.
            val artwork = remember(view.artworkUri) { loadWidgetArtwork(context, view.artworkUri) }
            GlanceTheme { WidgetBody(view, artwork) }
        }
    }

    @Composable
    private fun WidgetBody(
        view: WidgetPlaybackState,
        artwork: Bitmap?,
    ) {
        val context = LocalContext.current
        // Of the declared widths 180, 250 and 320dp, only the 320dp EXPANDED layout reaches 260dp.
        // So only that layout shows the heart button.
        val width = LocalSize.current.width
        // Wide enough to fit the favorite button next to the transport controls
        val showNext = width >= 260.dp
        val openPlayer = GlanceModifier.clickable(actionStartActivity<MainActivity>())
        Row(
            modifier = GlanceModifier
                .fillMaxSize()
                .background(GlanceTheme.colors.widgetBackground)
                .cornerRadius(28.dp)
                .padding(horizontal = 10.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            WidgetArtwork(artwork = artwork, size = 52.dp, modifier = openPlayer)
            Spacer(GlanceModifier.width(12.dp))
            // defaultWeight lets the text column take whatever width is left, which pushes the
            // buttons to the right edge.
            Column(
                modifier = GlanceModifier
                    .defaultWeight()
                    .clickable(actionStartActivity<MainActivity>()),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                WidgetTitleArtist(
                    title = view.title,
                    artist = view.artist,
                    emptyText = context.getString(R.string.nothing_playing),
                )
            }
            Spacer(GlanceModifier.width(6.dp))
            // Without an item there is nothing to control. A single emphasised button then starts
            // ShuffleAllAction through a callback instead.
            if (view.hasItem) {
                if (showNext) {
                    // Favorite to the left of the transport controls.
                    WidgetHeartButton(isFavorite = view.isFavorite)
                    Spacer(GlanceModifier.width(4.dp))
                }
                // Shuffle and repeat are left out of this row.
                WidgetTransportRow(state = view, withShuffleRepeat = false)
            } else {
                WidgetControlButton(
                    icon = R.drawable.ic_shuffle,
                    description = context.getString(R.string.shuffle_all),
                    onClick = actionRunCallback<ShuffleAllAction>(),
                    emphasised = true,
                )
            }
        }
    }

    companion object {
        /**
         * All three sizes share the same 60dp height and differ only in width.
         */
        val COMPACT = DpSize(180.dp, 60.dp)
        val MEDIUM = DpSize(250.dp, 60.dp)
        val EXPANDED = DpSize(320.dp, 60.dp)
    }
}
