package com.ralmelin.musicplayer.widget

import android.content.ComponentName
import android.content.Context
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.google.common.util.concurrent.MoreExecutors
import com.ralmelin.musicplayer.playback.PlaybackService
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Connects to the [PlaybackService] session, runs a single command, reads
 * back the resulting player state and publishes it to the widget DataStore.
 * The Media3 MediaController is released after each command.
 */
object WidgetCommands {

    /**
     * The timeout covers connecting, the command and publishing together, since all three run
     * inside withTimeoutOrNull.
     */
    private const val CONNECT_TIMEOUT_MS = 8_000L

    /**
     * Runs on the main thread without being cancellable. Runs the given
     * [block] on the connected controller, then publishes the updated widget
     * state. Returns true on success, false if the controller failed to
     * connect, the block or the publishing threw, or the timeout elapsed.
     */
    suspend fun run(context: Context, block: (MediaController) -> Unit): Boolean {
        val appContext = context.applicationContext
        // NonCancellable stops the caller's cancellation from skipping release; the timeout can
        // still cancel. MediaController calls must stay on its looper's thread, the main thread by
        // default.
        return withContext(NonCancellable + Dispatchers.Main) {
            withTimeoutOrNull(CONNECT_TIMEOUT_MS) {
                val token = SessionToken(
                    appContext,
                    ComponentName(appContext, PlaybackService::class.java)
                )
                // A failed connection yields false here with no controller to release.
                val controller = awaitController(appContext, token) ?: return@withTimeoutOrNull false
                try {
                    // Any throw from the command, the state read or the push becomes false rather
                    // than escaping.
                    runCatching {
                        block(controller)
                        // The state is read after the command, so the published state reflects the
                        // command as the controller sees it.
                        val state = controller.toWidgetState(appContext)
                        WidgetSync.push(appContext, state)
                    }.isSuccess
                } finally {
                    // This also runs when the timeout cancels, so the controller is never leaked.
                    controller.release()
                }
            } ?: false
        }
    }

    /** Resumes with the connected controller, or null if building it failed. */
    private suspend fun awaitController(
        context: Context,
        token: SessionToken
    ): MediaController? = suspendCancellableCoroutine { cont ->
        val future = MediaController.Builder(context, token).buildAsync()
        future.addListener(
            {
                // A failed or cancelled build resumes with null instead of throwing.
                val controller = runCatching { future.get() }.getOrNull()
                cont.resume(controller)
            },
            MoreExecutors.directExecutor()
        )
        // On timeout, the pending connection is abandoned.
        cont.invokeOnCancellation { future.cancel(true) }
    }

    private suspend fun MediaController.toWidgetState(context: Context): WidgetPlaybackState {
        val item = currentMediaItem
        if (item == null) {
            return WidgetPlaybackState()
        }
        // The stored state is read only to carry the favourite flag forward.
        val current = WidgetSync.currentState(context)
            // The next item follows the play order (shuffled or not) with no wrap-around, so on the
            // last item the next fields stay empty.
            val nextIndex = currentTimeline.getNextWindowIndex(currentMediaItemIndex, Player.REPEAT_MODE_OFF, shuffleModeEnabled)
            val nextItem = if (nextIndex in 0 until mediaItemCount) {
                getMediaItemAt(nextIndex)
            } else null
            // An unknown duration, which is negative, is stored as 0. A non-numeric mediaId gives
            // songId -1.
            return WidgetPlaybackState(
                hasItem = true,
                songId = item.mediaId.toLongOrNull() ?: -1L,
                title = item.mediaMetadata.title?.toString().orEmpty(),
                artist = item.mediaMetadata.artist?.toString().orEmpty(),
                artworkUri = item.mediaMetadata.artworkUri?.toString(),
                isPlaying = playWhenReady,
                positionMs = currentPosition,
                durationMs = duration.coerceAtLeast(0L),
                shuffleEnabled = shuffleModeEnabled,
                repeatMode = repeatMode,
                // The stored favourite flag only applies while the same song is current.
                isFavorite = item.mediaId.toLongOrNull()?.let { it == current.songId } ?: false && current.isFavorite,
                nextTitle = nextItem?.mediaMetadata?.title?.toString().orEmpty(),
                nextArtist = nextItem?.mediaMetadata?.artist?.toString().orEmpty()
            )
    }
}
