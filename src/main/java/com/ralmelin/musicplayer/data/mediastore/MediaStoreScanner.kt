/*
 * Turns MediaStore's audio rows into a LibrarySnapshot and signals when those rows change. scan
 * queries music rows at or above a minimum duration, sorted by title without regard to case. It
 * maps each cursor row to a Song and drops songs in excluded folders. It then derives albums,
 * artists and folders from the songs that remain. scan blocks and does all of this on the calling
 * thread. observeChanges is a conflated flow that fires once when collected and after each content
 * change; its emissions carry no data, so a collector has to call scan again to see what changed.
 */
package com.ralmelin.musicplayer.data.mediastore

import android.content.Context
import android.database.ContentObserver
import android.database.Cursor
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import com.ralmelin.musicplayer.domain.model.Album
import com.ralmelin.musicplayer.domain.model.Artist
import com.ralmelin.musicplayer.domain.model.MusicFolder
import com.ralmelin.musicplayer.domain.model.Song
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.conflate

/** Reads the audio table of MediaStore and groups it into albums, artists and folders. */
@Singleton
class MediaStoreScanner @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    /**
     * Music only; songs shorter than [minDurationMs] and songs in one of [excludedFolders] (or below
     * it) are left out.
     */
    fun scan(minDurationMs: Long, excludedFolders: Set<String>): LibrarySnapshot {
        // The duration limit is bound as a query argument, and a null cursor gives an empty list.
        // The exclusion test needs the slash: excluding "/music/podcasts" drops "/music/podcasts"
        // and "/music/podcasts/old" but keeps "/music/podcasts2".
        val songs = context.contentResolver.query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            PROJECTION,
            "${MediaStore.Audio.Media.IS_MUSIC} != 0 AND ${MediaStore.Audio.Media.DURATION} >= ?",
            arrayOf(minDurationMs.toString()),
            "${MediaStore.Audio.Media.TITLE} COLLATE NOCASE ASC",
        )?.use { it.toSongs() }.orEmpty()
            .filterNot { song -> excludedFolders.any { song.folderPath == it || song.folderPath.startsWith("$it/") } }
        // Each album takes its title and artist from the first song of its group, which is the
        // first in title order; each artist counts its songs. A folder path without '/' is used
        // whole as its name. All three lists are sorted in lowercase.
        return LibrarySnapshot(
            songs = songs,
            albums = songs.groupBy { it.albumId }.map { (id, list) ->
                Album(id, list.first().albumOrUnknown, list.first().artistOrUnknown)
            }.sortedBy { it.title.lowercase() },
            artists = songs.groupBy { it.artistId }.map { (id, list) ->
                Artist(id, list.first().artistOrUnknown, list.size)
            }.sortedBy { it.name.lowercase() },
            folders = songs.map { it.folderPath }.distinct().map { path ->
                MusicFolder(path, path.substringAfterLast('/', path))
            }.sortedBy { it.path.lowercase() },
        )
    }

    /** Emits once at once, then each time MediaStore's audio content changes. */
    fun observeChanges(): Flow<Unit> = callbackFlow {
        // The main-looper handler delivers onChange on the main thread; trySend never suspends,
        // and conflate keeps only the latest signal, so a burst of changes collapses into one
        // rescan trigger.
        val observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
            override fun onChange(selfChange: Boolean) {
                trySend(Unit)
            }
        }
        // true means notifyForDescendants, so changes to individual song URIs under the audio
        // table also fire.
        context.contentResolver.registerContentObserver(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, observer,
        )
        // This first emission lets a collector scan straight away instead of waiting for a change.
        trySend(Unit)
        // Suspends until collection is cancelled, then unregisters the observer so the resolver no
        // longer holds it.
        awaitClose { context.contentResolver.unregisterContentObserver(observer) }
    }.conflate()

    /**
     * Column indices are looked up once before the loop, and getColumnIndexOrThrow throws if
     * PROJECTION lacks one; null text columns become "" so every Song field is non-null.
     */
    private fun Cursor.toSongs(): List<Song> {
        val id = getColumnIndexOrThrow(MediaStore.Audio.Media._ID)
        val title = getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)
        val artist = getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)
        val artistId = getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST_ID)
        val album = getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM)
        val albumId = getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)
        val duration = getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)
        val track = getColumnIndexOrThrow(MediaStore.Audio.Media.TRACK)
        val year = getColumnIndexOrThrow(MediaStore.Audio.Media.YEAR)
        val dateAdded = getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED)
        val size = getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE)
        val data = getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)
        val displayName = getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)
        val mimeType = getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE)
        // count presizes the list to the number of cursor rows.
        val songs = ArrayList<Song>(count)
        while (moveToNext()) {
            songs += Song(
                id = getLong(id),
                title = getString(title).orEmpty(),
                artist = getString(artist).orEmpty(),
                artistId = getLong(artistId),
                album = getString(album).orEmpty(),
                albumId = getLong(albumId),
                duration = getLong(duration),
                // MediaStore keeps the disc number in the thousands: 2003 is disc 2, track 3.
                trackNumber = getInt(track) % 1000,
                year = getInt(year),
                dateAdded = getLong(dateAdded),
                size = getLong(size),
                path = getString(data).orEmpty(),
                displayName = getString(displayName).orEmpty(),
                mimeType = getString(mimeType).orEmpty(),
            )
        }
        return songs
    }

    /**
     * PROJECTION must name every column toSongs reads; DATA supplies the file path on which
     * folderPath and the exclusion check depend.
     */
    private companion object {
        val PROJECTION = arrayOf(
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.TRACK,
            MediaStore.Audio.Media.YEAR,
            MediaStore.Audio.Media.DATE_ADDED,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.MIME_TYPE,
        )
    }
}
