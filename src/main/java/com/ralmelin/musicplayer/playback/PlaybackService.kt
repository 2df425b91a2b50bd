/*
 * Hosts playback as a Media3 library service: it builds an ExoPlayer that handles audio focus,
 * becoming-noisy pauses and a local wake lock, then wraps it in a MediaLibrarySession whose
 * callback serves a browsable tree of songs, albums, artists, favourites and playlists. Player
 * listener events, a five-second loop and flows from settings and favourites feed two outputs: a
 * saved bookmark of song id, position, shuffle and repeat, and a widget state pushed through
 * WidgetSync. All coroutines run in one main-dispatcher supervisor scope. onDestroy saves a last
 * bookmark, releases the player and session, nulls them and then cancels that scope.
 */
package com.ralmelin.musicplayer.playback

import android.app.PendingIntent
import android.content.Intent
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.session.LibraryResult
import androidx.media3.session.MediaLibraryService
import androidx.media3.session.MediaSession
import com.google.common.collect.ImmutableList
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture
import com.ralmelin.musicplayer.MainActivity
import com.ralmelin.musicplayer.data.prefs.PlaybackBookmark
import com.ralmelin.musicplayer.data.prefs.SettingsRepository
import com.ralmelin.musicplayer.data.repository.MusicRepository
import com.ralmelin.musicplayer.domain.model.Song
import com.ralmelin.musicplayer.widget.WidgetPlaybackState
import com.ralmelin.musicplayer.widget.WidgetSync
import dagger.hilt.EntryPoints
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

/**
 * The media session host. Owns the ExoPlayer and publishes it as a
 * Media3 MediaLibrarySession, including a browsable library tree.
 */
@AndroidEntryPoint
class PlaybackService : MediaLibraryService() {

    @Inject lateinit var repository: MusicRepository
    @Inject lateinit var settings: SettingsRepository
    @Inject lateinit var equalizerController: EqualizerController

    /**
     * SupervisorJob keeps a failing child, such as one widget push or save, from cancelling its
     * siblings like the settings collector. Dispatchers.Main keeps player reads on the main
     * thread, which is where onCreate builds the player.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Null before onCreate and after onDestroy, so every reader below checks it before touching
     * the player.
     */
    private var player: ExoPlayer? = null
    private var mediaSession: MediaLibrarySession? = null
    /**
     * Holds the periodic save loop so onDestroy can cancel it on its own.
     */
    private var bookmarkJob: Job? = null

    override fun onCreate() {
        // Injects by hand through the generated entry point before super.onCreate, so the @Inject
        // fields are set before the player, session and collectors below read them.
        EntryPoints.get(application, PlaybackService_GeneratedInjector::class.java).injectPlaybackService(this)
        super.onCreate()

        // — local wake mode keeps the CPU awake while the screen sleeps
        val exo = ExoPlayer.Builder(this)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(C.USAGE_MEDIA)
                    .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                    .build(),
                /* handleAudioFocus = */ true,
            )
            .setHandleAudioBecomingNoisy(true)
            .setWakeMode(C.WAKE_MODE_LOCAL)
            .build()
            .also { p ->
                p.addListener(PlayerEvents())
                // — attach the EQ to each session as it becomes known,
                //    not only to the one captured at startup
                p.addAnalyticsListener(object : AnalyticsListener {
                    // Fires whenever the audio session id changes, so the equalizer follows the
                    // player onto each new session.
                    override fun onAudioSessionIdChanged(
                        eventTime: AnalyticsListener.EventTime,
                        audioSessionId: Int,
                    ) = equalizerController.attach(audioSessionId)
                })
            }
        player = exo

        // The startup id is attached only if one is already set; an unset id is left for the
        // listener above to deliver later.
        exo.audioSessionId.takeIf { it != C.AUDIO_SESSION_ID_UNSET }?.let(equalizerController::attach)

        // The session activity is what a controller opens for this session, here the app's
        // launcher activity.
        mediaSession = MediaLibrarySession.Builder(this, exo, LibraryCallback())
            .setSessionActivity(openAppIntent())
            .build()

        // — settings that shape playback are applied live
        serviceScope.launch {
            // Collects for the life of the scope, so each settings change is applied to the
            // running player without a restart.
            settings.settings.collect { s ->
                exo.skipSilenceEnabled = s.skipSilence
                exo.setHandleAudioBecomingNoisy(s.pauseOnDisconnect)
                // Speed is set only when it differs; for example, a current 1.0 and a setting of
                // 1.25 triggers a call, while an equal value makes no call.
                if (exo.playbackParameters.speed != s.playbackSpeed) {
                    exo.setPlaybackSpeed(s.playbackSpeed)
                }
            }
        }

        // — the widget re-renders whenever the favourites change
        serviceScope.launch {
            // Each favourites emission re-pushes the widget state, so its isFavorite flag tracks
            // the set.
            repository.favoriteIds.collect { pushWidgetState() }
        }

        // The loop first saves only after one interval; the immediate push gives the widget an
        // initial state, empty until an item loads.
        startBookmarkLoop()
        pushWidgetState()
    }

    /**
     * Every controller gets the same session, and it is null once onDestroy has run.
     */
    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaLibrarySession? =
        mediaSession

    /** Stops the service when the task is removed and nothing is set to play. */
    override fun onTaskRemoved(rootIntent: Intent?) {
        val p = player
        // Stops when there is no player, nothing is set to play, or the queue is empty; a paused
        // queue of ten items stops, while a playing one keeps the service alive.
        if (p == null || !p.playWhenReady || p.mediaItemCount == 0) stopSelf()
        super.onTaskRemoved(rootIntent)
    }

    override fun onDestroy() {
        // — persist the resume point before teardown
        saveBookmark()
        // The save above is already running, because it starts undispatched, so cancelling the
        // loop here does not cut it off.
        bookmarkJob?.cancel()
        equalizerController.release()
        // Inside run, player is the session's own player, the ExoPlayer; it is released before the
        // session that wraps it.
        mediaSession?.run {
            player.release()
            release()
        }
        mediaSession = null
        player = null
        // Cancelled last; the bookmark write continues regardless because it runs under
        // NonCancellable.
        serviceScope.cancel()
        super.onDestroy()
    }

    // region Player events
    private inner class PlayerEvents : Player.Listener {

        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
            // The widget is updated before the early return, so a transition to a null item or one
            // without a song id still refreshes it.
            pushWidgetState()
            // — each transition to a song is recorded as a play
            val id = mediaItem?.getSongId() ?: return
            // Ids of zero or below are not recorded as plays.
            if (id > 0L) {
                serviceScope.launch { repository.recordPlay(id) }
            }
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            pushWidgetState()
            // — persist the resume point the moment playback stops
            if (!isPlaying) saveBookmark()
        }

        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) = pushWidgetState()
        override fun onPlaybackStateChanged(playbackState: Int) = pushWidgetState()

        override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
            // Shuffle and repeat are bookmark fields, so each change is saved at once rather than
            // waiting for the loop.
            saveBookmark()
            pushWidgetState()
        }

        override fun onRepeatModeChanged(repeatMode: Int) {
            saveBookmark()
            pushWidgetState()
        }
    }
    // endregion

    // region Library tree
    private inner class LibraryCallback : MediaLibrarySession.Callback {

        override fun onGetLibraryRoot(
            session: MediaLibrarySession,
            browser: MediaSession.ControllerInfo,
            params: LibraryParams?,
        ): ListenableFuture<LibraryResult<MediaItem>> =
            Futures.immediateFuture(LibraryResult.ofItem(folderItem(ROOT, "Music Player"), params))

        override fun onGetChildren(
            session: MediaLibrarySession,
            browser: MediaSession.ControllerInfo,
            parentId: String,
            page: Int,
            pageSize: Int,
            params: LibraryParams?,
        ): ListenableFuture<LibraryResult<ImmutableList<MediaItem>>> {
            // A snapshot of the library taken once; page and pageSize are not applied, and each
            // branch returns its whole list.
            val library = repository.library.value

            // — playlist results are delivered from a coroutine through a SettableFuture
            if (parentId == PLAYLISTS && page == 0) {
                val future = SettableFuture.create<LibraryResult<ImmutableList<MediaItem>>>()
                serviceScope.launch {
                    // Reads the current playlists value inside the coroutine and completes the
                    // future on the main dispatcher.
                    val children = repository.playlists.value.map { folderItem("$PLAYLIST_PREFIX${it.id}", it.name) }
                    future.set(LibraryResult.ofItemList(ImmutableList.copyOf(children), params))
                }
                return future
            }
            if (parentId.startsWith(PLAYLIST_PREFIX)) {
                // A non-numeric suffix such as "playlist_abc" gives a null id and so an empty song
                // list.
                val id = parentId.removePrefix(PLAYLIST_PREFIX).toLongOrNull()
                val future = SettableFuture.create<LibraryResult<ImmutableList<MediaItem>>>()
                serviceScope.launch {
                    // first() takes the flow's current emission and stops collecting.
                    val songs = id?.let { repository.observePlaylistSongs(it).first() } ?: emptyList()
                    future.set(songsResult(songs, params))
                }
                return future
            }

            val children = when (parentId) {
                ROOT -> listOf(
                    folderItem(SONGS, "Songs"),
                    folderItem(ALBUMS, "Albums"),
                    folderItem(ARTISTS, "Artists"),
                    folderItem(FAVORITES, "Favourites"),
                    folderItem(PLAYLISTS, "Playlists"),
                )
                SONGS -> return Futures.immediateFuture(songsResult(library.songs, params))
                // — a "playlist" of favourites, synthesised from the favourite ids
                FAVORITES -> return Futures.immediateFuture(
                    songsResult(library.songs.filter { repository.favoriteIds.value.contains(it.id) }, params),
                )
                // Albums and artists sort on the lowercased name, so "abba" and "ABBA" sort
                // together.
                ALBUMS -> library.albums.sortedBy { it.title.lowercase() }.map {
                    folderItem("$ALBUM_PREFIX${it.id}", it.title)
                }
                ARTISTS -> library.artists.sortedBy { it.name.lowercase() }.map {
                    folderItem("$ARTIST_PREFIX${it.id}", it.name)
                }
                else -> when {
                    // "album_12" resolves to songsOf(12); a suffix that is not a number returns an
                    // empty list rather than an error.
                    parentId.startsWith(ALBUM_PREFIX) ->
                        return Futures.immediateFuture(
                            songsResult(
                                parentId.removePrefix(ALBUM_PREFIX).toLongOrNull()?.let(repository::songsOf)
                                    ?: emptyList(),
                                params,
                            ),
                        )
                    parentId.startsWith(ARTIST_PREFIX) ->
                        return Futures.immediateFuture(
                            songsResult(
                                parentId.removePrefix(ARTIST_PREFIX).toLongOrNull()?.let(repository::songsOfArtist)
                                    ?: emptyList(),
                                params,
                            ),
                        )
                    else -> emptyList()
                }
            }
            return Futures.immediateFuture(LibraryResult.ofItemList(ImmutableList.copyOf(children), params))
        }

        override fun onGetItem(
            session: MediaLibrarySession,
            browser: MediaSession.ControllerInfo,
            mediaId: String,
        ): ListenableFuture<LibraryResult<MediaItem>> {
            // Matches the id's decimal string, so folder ids like "album_3" or "songs" never match
            // and get RESULT_ERROR_BAD_VALUE.
            val song = repository.library.value.songs.firstOrNull { it.id.toString() == mediaId }
            return if (song != null) {
                Futures.immediateFuture(LibraryResult.ofItem(song.toMediaItem(), null))
            } else {
                Futures.immediateFuture(LibraryResult.ofError(LibraryResult.RESULT_ERROR_BAD_VALUE))
            }
        }

        private fun songsResult(songs: List<Song>, params: LibraryParams?) =
            LibraryResult.ofItemList(ImmutableList.copyOf(songs.map { it.toMediaItem() }), params)

        /**
         * Folders are browsable but not playable, and mixed-type, so controllers show them as
         * containers.
         */
        private fun folderItem(id: String, title: String): MediaItem =
            MediaItem.Builder()
                .setMediaId(id)
                .setMediaMetadata(
                    MediaMetadata.Builder()
                        .setTitle(title)
                        .setIsBrowsable(true)
                        .setIsPlayable(false)
                        .setMediaType(MediaMetadata.MEDIA_TYPE_FOLDER_MIXED)
                        .build(),
                )
                .build()
    }
    // endregion

    // region Bookmark + widget
    private fun startBookmarkLoop() {
        bookmarkJob = serviceScope.launch {
            // Because delay comes first, the first save lands five seconds after start, and ticks
            // while paused do nothing.
            while (isActive) {
                delay(BOOKMARK_INTERVAL_MS)
                if (player?.isPlaying == true) {
                    saveBookmark()
                    pushWidgetState()   // — keeps the widget's position current while playing
                }
            }
        }
    }

    private fun saveBookmark() {
        // Nothing is saved without a player or when the current item carries no song id.
        val p = player ?: return
        val songId = p.currentMediaItem?.getSongId() ?: return
        val bookmark = PlaybackBookmark(
            songId = songId,
            positionMs = p.currentPosition,
            shuffle = p.shuffleModeEnabled,
            repeatMode = p.repeatMode,
        )
        // Started at once and finished even when onDestroy cancels the scope right after.
        serviceScope.launch(start = CoroutineStart.UNDISPATCHED) { withContext(NonCancellable) { settings.saveBookmark(bookmark) } }
    }

    /**
     * With no player or no current item, it pushes a default WidgetPlaybackState; otherwise it
     * snapshots the player.
     */
    internal fun pushWidgetState() {
        val p = player
        val item = p?.currentMediaItem
        val state = if (p == null || item == null) {
            WidgetPlaybackState()
        } else {
            // "Next" is the following item in play order (shuffled or not), with no wrap-around. The
            // last item yields null, so the next fields become empty strings.
            val nextIndex = p.currentTimeline.getNextWindowIndex(p.currentMediaItemIndex, Player.REPEAT_MODE_OFF, p.shuffleModeEnabled)
            // The range check covers C.INDEX_UNSET (-1), which getNextWindowIndex returns past the
            // last item.
            val next = if (nextIndex in 0 until p.mediaItemCount) p.getMediaItemAt(nextIndex) else null
            // isPlaying reflects playWhenReady, so a buffering player still shows as playing;
            // durationMs is coerced so an unknown, negative C.TIME_UNSET becomes 0.
            WidgetPlaybackState(
                songId = item.getSongId(),
                title = item.mediaMetadata.title?.toString().orEmpty(),
                artist = item.mediaMetadata.artist?.toString().orEmpty(),
                artworkUri = item.mediaMetadata.artworkUri?.toString(),
                isPlaying = p.playWhenReady,
                hasItem = true,
                positionMs = p.currentPosition,
                durationMs = p.duration.coerceAtLeast(0L),
                shuffleEnabled = p.shuffleModeEnabled,
                repeatMode = p.repeatMode,
                isFavorite = repository.favoriteIds.value.contains(item.getSongId()),
                nextTitle = next?.mediaMetadata?.title?.toString().orEmpty(),
                nextArtist = next?.mediaMetadata?.artist?.toString().orEmpty(),
            )
        }
        // The push runs as a separate coroutine; once the scope is cancelled, a newly launched
        // push does not run.
        serviceScope.launch { WidgetSync.push(applicationContext, state) }
    }

    /**
     * Request code 0 and FLAG_UPDATE_CURRENT reuse one PendingIntent, and FLAG_IMMUTABLE keeps
     * holders from filling in its fields.
     */
    private fun openAppIntent(): PendingIntent = PendingIntent.getActivity(
        this,
        0,
        Intent(this, MainActivity::class.java).apply {
            // MAIN plus LAUNCHER gives the intent the same action and category as a launcher start
            // of the activity.
            action = Intent.ACTION_MAIN
            addCategory(Intent.CATEGORY_LAUNCHER)
        },
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
    )
    // endregion

    private companion object {
        // Period of the save-and-push loop while playing.
        const val BOOKMARK_INTERVAL_MS = 5_000L

        // Fixed node ids; the three prefixes below are followed by a numeric entity id, as in
        // "artist_7".
        const val ROOT = "root"
        const val SONGS = "songs"
        const val ALBUMS = "albums"
        const val ARTISTS = "artists"
        const val PLAYLISTS = "playlists"
        const val FAVORITES = "favorites"
        const val ALBUM_PREFIX = "album_"
        const val ARTIST_PREFIX = "artist_"
        const val PLAYLIST_PREFIX = "playlist_"
    }
}
