/*
 * Adds an "up next" card below the player widget's content by overriding the ColumnExtraContent
 * hook it inherits from FullPlayerWidget. Each time the widget composes, it reads the
 * WidgetPlaybackState it is given. If a following track exists, it draws a rounded, tinted row
 * with a label and the next title and artist. Tapping the row opens MainActivity.
 */
package com.ralmelin.musicplayer.widget

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.LocalContext
import androidx.glance.action.actionStartActivity
import androidx.glance.action.clickable
import androidx.glance.appwidget.cornerRadius
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.Spacer
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle

import com.ralmelin.musicplayer.MainActivity
import com.ralmelin.musicplayer.R

class UpNextWidget : FullPlayerWidget() {

    @Composable
    override fun ColumnExtraContent(state: WidgetPlaybackState) {
        // Returning here draws nothing, not even the spacer, so the card takes no room when no
        // next track exists.
        if (!state.hasNext) return
        val context = LocalContext.current

        Spacer(GlanceModifier.height(10.dp))

        // Background and click are set before padding, so the padded margin is tinted and tappable
        // too.
        Row(
            modifier = GlanceModifier
                .fillMaxWidth()
                .cornerRadius(16.dp)
                .background(GlanceTheme.colors.surfaceVariant)
                .clickable(actionStartActivity<MainActivity>())
                .padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column {
                Text(
                    text  = context.getString(R.string.up_next),
                    style = TextStyle(
                        color      = GlanceTheme.colors.primary,
                        fontSize   = 12.sp,
                        fontWeight = FontWeight.Medium
                    )
                )
                Spacer(GlanceModifier.height(2.dp))
                // Title and artist are joined with a dash and held to one line, so long names
                // cannot make the card taller.
                Text(
                    text  = "${state.nextTitle} — ${state.nextArtist}",
                    style = TextStyle(
                        color    = GlanceTheme.colors.onSurfaceVariant,
                        fontSize = 13.sp
                    ),
                    maxLines = 1
                )
            }
        }
    }
}
