/*
 * Builds the pieces of the music player's Glance app widgets: album artwork, round control
 * buttons, the transport row, a segmented progress bar and the title and artist block.
 * loadWidgetArtwork decodes a downsampled Bitmap from a content URI, and WidgetArtwork displays
 * that bitmap or a note icon when it is null. Every button goes through WidgetControlButton, which
 * attaches an actionRunCallback for the matching action class, so a tap runs that callback. The
 * transport row and progress bar get their icons, tints and labels from WidgetPlaybackState fields
 * such as isPlaying, shuffleEnabled, repeatMode, progress, positionMs and durationMs.
 */
package com.ralmelin.musicplayer.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.annotation.DrawableRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.ColorFilter
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.LocalContext
import androidx.glance.action.Action
import androidx.glance.action.actionParametersOf
import androidx.glance.action.clickable
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.appwidget.cornerRadius
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.ContentScale
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxHeight
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.size
import androidx.glance.layout.width
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.media3.common.Player
import com.ralmelin.musicplayer.R
import com.ralmelin.musicplayer.ui.components.formatDuration
import kotlin.math.max

/** Target decode size for artwork bitmaps shown inside widgets. */
private const val ARTWORK_TARGET_PX = 256

/** Number of segments used to paint the Glance-safe progress bar. */
private const val PROGRESS_SEGMENTS = 10

/**
 * Resolves the widget's album artwork.
 *
 * The image at [uriString] is decoded into a [Bitmap] downsampled to roughly
 * [ARTWORK_TARGET_PX] pixels wide; returns null when it can't be read.
 */
internal fun loadWidgetArtwork(context: Context, uriString: String?): Bitmap? {
    // Null, empty or whitespace-only strings return null before any stream is opened; any other
    // string is parsed as a Uri.
    val uri = uriString?.takeIf { it.isNotBlank() }?.let(Uri::parse) ?: return null
    // runCatching turns any exception from opening or decoding, such as a missing file or a denied
    // permission, into null through getOrNull. The inner return null exits the whole function
    // because runCatching is inline.
    return runCatching {
        val resolver = context.contentResolver

        // The first pass sets inJustDecodeBounds, so it only fills outWidth and outHeight without
        // allocating pixels, and the real width can choose the sample factor.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        // A bounds-only decode yields no bitmap; a missing size means the image couldn't be read.
        if (bounds.outWidth <= 0) return null

        val options = BitmapFactory.Options().apply {
            // Integer division picks the factor, and BitmapFactory rounds it down to a power of
            // two. A 1024px-wide image gives 4, decoding at 256px. A 1000px image gives 3, used as
            // 2, so it decodes at 500px. Widths under 512 give 0 or 1 and are coerced to 1, so no
            // downsampling happens.
            inSampleSize = max(1, bounds.outWidth / ARTWORK_TARGET_PX)
        }
        // A second stream is opened because the bounds pass consumed and closed the first one.
        // Only the width sets the factor, so a tall, narrow image is not reduced by its height.
        // The result is null if the stream can't be reopened or the decode fails.
        resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
    }.getOrNull()
}

/** Square (or fixed-size) 12dp-rounded artwork tile, with a music-note fallback. */
@Composable
internal fun WidgetArtwork(
    artwork: Bitmap?,
    size: Dp,
    modifier: GlanceModifier = GlanceModifier,
) {
    // The container colour shows behind the fallback icon. The caller's modifier comes first in
    // the chain, and this fixed size and rounding are applied after it.
    val artModifier = GlanceModifier
        .size(size)
        .cornerRadius(12.dp)
        .background(GlanceTheme.colors.secondaryContainer)
    Box(modifier = modifier.then(artModifier), contentAlignment = Alignment.Center) {
        if (artwork != null) {
            // Crop fills the tile without distortion. The 12dp radius is repeated on the image so
            // the bitmap's corners match the tile.
            Image(
                provider = ImageProvider(artwork),
                contentDescription = null,
                modifier = GlanceModifier
                    .fillMaxWidth()
                    .height(size)
                    .cornerRadius(12.dp),
                contentScale = ContentScale.Crop,
            )
        } else {
            // The fallback note is half the tile size and is tinted onSecondaryContainer so it
            // contrasts with the tile background.
            Image(
                provider = ImageProvider(R.drawable.ic_music_note),
                contentDescription = null,
                modifier = GlanceModifier.size(size / 2),
                colorFilter = ColorFilter.tint(GlanceTheme.colors.onSecondaryContainer),
            )
        }
    }
}

/**
 * A round, clickable control button. [emphasised] renders the primary-filled Play/Pause
 * button; [tinted] colours the icon with the primary colour (e.g. an active shuffle).
 */
@Composable
internal fun WidgetControlButton(
    @DrawableRes icon: Int,
    description: String,
    onClick: Action,
    emphasised: Boolean = false,
    tinted: Boolean = false,
) {
    // A radius of half the size makes the box a circle: 44dp for the emphasised Play/Pause button
    // and 36dp for the others.
    val size = if (emphasised) 44.dp else 36.dp
    // Only emphasised buttons get a fill. The others are transparent circles that show just the
    // icon.
    val bg = when {
        emphasised -> GlanceModifier.background(GlanceTheme.colors.primary)
        else -> GlanceModifier
    }
    Box(
        modifier = GlanceModifier
            .size(size)
            .cornerRadius(size / 2)
            .then(bg)
            .clickable(onClick),
        contentAlignment = Alignment.Center,
    ) {
        // Emphasised takes precedence over tinted. A button with both flags uses onPrimary so the
        // icon stays visible on the primary fill.
        val tint = when {
            emphasised -> GlanceTheme.colors.onPrimary
            tinted -> GlanceTheme.colors.primary
            else -> GlanceTheme.colors.onSurfaceVariant
        }
        Image(
            provider = ImageProvider(icon),
            contentDescription = description,
            modifier = GlanceModifier.size(if (emphasised) 22.dp else 18.dp),
            colorFilter = ColorFilter.tint(tint),
        )
    }
}

/** The saved-to-favourites heart toggle. */
@Composable
internal fun WidgetHeartButton(isFavorite: Boolean) {
    val context = LocalContext.current
    // A favourite shows the filled heart tinted primary, otherwise the outline. A tap runs
    // ToggleFavoriteAction with no parameters.
    WidgetControlButton(
        icon = if (isFavorite) R.drawable.ic_favorite else R.drawable.ic_favorite_border,
        description = context.getString(R.string.favorite),
        onClick = actionRunCallback<ToggleFavoriteAction>(actionParametersOf()),
        tinted = isFavorite,
    )
}

/**
 * The transport row (Previous / Play-Pause / Next). When [withShuffleRepeat] is true,
 * shuffle and repeat bracket the row.
 */
@Composable
internal fun WidgetTransportRow(
    state: WidgetPlaybackState,
    withShuffleRepeat: Boolean,
) {
    val context = LocalContext.current
    // Buttons are separated by 6dp spacers. The row has five buttons when shuffle and repeat are
    // included and three without them.
    Row(verticalAlignment = Alignment.CenterVertically) {
        if (withShuffleRepeat) {
            WidgetControlButton(
                icon = R.drawable.ic_shuffle,
                description = context.getString(R.string.shuffle),
                onClick = actionRunCallback<ToggleShuffleAction>(actionParametersOf()),
                tinted = state.shuffleEnabled,
            )
            Spacer(GlanceModifier.width(6.dp))
        }
        WidgetControlButton(
            icon = R.drawable.ic_skip_previous,
            description = context.getString(R.string.previous),
            onClick = actionRunCallback<PreviousAction>(actionParametersOf()),
        )
        Spacer(GlanceModifier.width(6.dp))
        // The icon and description follow isPlaying, so the pause icon shows while playing. The
        // same PlayPauseAction is attached in both states.
        WidgetControlButton(
            icon = if (state.isPlaying) R.drawable.ic_pause else R.drawable.ic_play,
            description = context.getString(
                if (state.isPlaying) R.string.pause else R.string.play
            ),
            onClick = actionRunCallback<PlayPauseAction>(actionParametersOf()),
            emphasised = true,
        )
        Spacer(GlanceModifier.width(6.dp))
        WidgetControlButton(
            icon = R.drawable.ic_skip_next,
            description = context.getString(R.string.next),
            onClick = actionRunCallback<NextAction>(actionParametersOf()),
        )
        if (withShuffleRepeat) {
            Spacer(GlanceModifier.width(6.dp))
            // Only REPEAT_MODE_ONE shows the repeat-one icon. The tint is on for every mode except
            // off, so REPEAT_MODE_ALL shows the plain repeat icon tinted primary.
            WidgetControlButton(
                icon = if (state.repeatMode == Player.REPEAT_MODE_ONE) {
                    R.drawable.ic_repeat_one
                } else {
                    R.drawable.ic_repeat
                },
                description = context.getString(R.string.repeat),
                onClick = actionRunCallback<CycleRepeatAction>(actionParametersOf()),
                tinted = state.repeatMode != Player.REPEAT_MODE_OFF,
            )
        }
    }
}

/**
 * A Glance-safe progress bar: a row of [PROGRESS_SEGMENTS] weighted segments, the
 * leading "played" ones filled in the primary colour, with timing labels beneath.
 */
@Composable
internal fun WidgetProgressBar(state: WidgetPlaybackState) {
    // progress is read as a fraction of the track. For example, 0.47 × 10 = 4.7 truncates to 4
    // filled segments, so a segment fills only after it has been fully passed. Values below 0 or
    // above 1 are clamped to 0 or 10 segments.
    val filled = (state.progress * PROGRESS_SEGMENTS).toInt().coerceIn(0, PROGRESS_SEGMENTS)
    Column(modifier = GlanceModifier.fillMaxWidth()) {
        Row(modifier = GlanceModifier.fillMaxWidth().height(4.dp)) {
            // Every segment uses defaultWeight, so the ten boxes share the row width equally.
            // Segments before filled get the primary colour and the rest get surfaceVariant.
            for (i in 0 until PROGRESS_SEGMENTS) {
                val color = if (i < filled) GlanceTheme.colors.primary
                else GlanceTheme.colors.surfaceVariant
                Box(
                    modifier = GlanceModifier
                        .defaultWeight()
                        .fillMaxHeight()
                        .cornerRadius(2.dp)
                        .background(color),
                ) {}
            }
        }
        Spacer(GlanceModifier.height(4.dp))
        // The elapsed time sits on the left and the duration on the right. The weighted spacer
        // between them takes up all the leftover width.
        Row(modifier = GlanceModifier.fillMaxWidth()) {
            Text(
                text = formatDuration(state.positionMs),
                style = TextStyle(
                    color = GlanceTheme.colors.onSurfaceVariant,
                    fontSize = 11.sp,
                ),
            )
            Spacer(GlanceModifier.defaultWeight())
            Text(
                text = formatDuration(state.durationMs),
                style = TextStyle(
                    color = GlanceTheme.colors.onSurfaceVariant,
                    fontSize = 11.sp,
                ),
            )
        }
    }
}

/** Title + optional artist block with the empty-state fallback. */
@Composable
internal fun WidgetTitleArtist(title: String, artist: String, emptyText: String) {
    val context = LocalContext.current
    Column {
        // A blank title is replaced by emptyText and kept to one line.
        Text(
            text = title.ifBlank { emptyText },
            style = TextStyle(
                color = GlanceTheme.colors.onSurface,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
            ),
            maxLines = 1,
        )
        // A blank artist drops both the artist line and its 2dp gap, so the block shrinks to the
        // title alone.
        if (artist.isNotBlank()) {
            Spacer(GlanceModifier.height(2.dp))
            Text(
                text = artist,
                style = TextStyle(
                    color = GlanceTheme.colors.onSurfaceVariant,
                    fontSize = 12.sp,
                ),
                maxLines = 1,
            )
        }
    }
}
