/*
 * Keeps the fixed slot content for the now-playing screen as single shared composable lambdas: the
 * control icons, two plain labels, and the body of the equalizer sheet. Each lambda resolves its
 * drawable and string resources only when it is composed, so labels follow the current locale.
 * Tinted icons read their color from the current MaterialTheme at that same moment.
 */
package com.ralmelin.musicplayer.ui.player

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ralmelin.musicplayer.R

internal object ComposableSingletonsNowPlayingScreenKt {
    /**
     * Draws the expand-more drawable but uses the close-action string as its content description,
     * so accessibility services announce an action rather than the shape.
     */
    @JvmField
    public val closeIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_expand_more),
            contentDescription = stringResource(R.string.action_close)
        )
    }

    // Content of the equalizer bottom sheet
    @JvmField
    public val equalizerSheetContent: @Composable ColumnScope.() -> Unit = {
        EqualizerSheet()
    }

    /**
     * Fixed at 34 dp, the same size as skipNextIcon, so both skip buttons match. The mini player's
     * skip-next icon sets no size.
     */
    @JvmField
    public val skipPreviousIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_skip_previous),
            contentDescription = stringResource(R.string.previous),
            modifier = Modifier.size(34.dp)
        )
    }

    @JvmField
    public val skipNextIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_skip_next),
            contentDescription = stringResource(R.string.next),
            modifier = Modifier.size(34.dp)
        )
    }

    /**
     * At 18 dp it is smaller than the skip icons. It has no tint, so it takes the content color of
     * the place where it is shown.
     */
    @JvmField
    public val speedIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_speed),
            contentDescription = stringResource(R.string.playback_speed),
            modifier = Modifier.size(18.dp)
        )
    }

    /**
     * Tinted onSurfaceVariant and read from the theme when composed, so it follows the active
     * color scheme. queueIcon and removeIcon use the same tint.
     */
    @JvmField
    public val equalizerIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_equalizer),
            contentDescription = stringResource(R.string.equalizer),
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }

    @JvmField
    public val queueIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_queue_music),
            contentDescription = stringResource(R.string.queue),
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }

    /**
     * Uses the close drawable with the remove-action label. closeIcon, by contrast, uses
     * expand-more with the close-action label.
     */
    @JvmField
    public val removeIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_close),
            contentDescription = stringResource(R.string.action_remove),
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }

    /**
     * A plain Text with no style of its own, so it inherits the surrounding text style.
     */
    @JvmField
    public val sleepTimerEndOfTrackText: @Composable () -> Unit = {
        Text(stringResource(R.string.sleep_timer_end_of_track))
    }

    /**
     * Supplies only the label; the cancel behavior comes from whatever control places it.
     */
    @JvmField
    public val cancelText: @Composable () -> Unit = {
        Text(stringResource(R.string.action_cancel))
    }
}
