package com.ralmelin.musicplayer.domain.model

import android.content.ContentUris
import android.net.Uri
import android.provider.MediaStore

/** One audio row of MediaStore. [duration] is in ms, [dateAdded] in seconds since the epoch. */
data class Song(
    val id: Long,
    val title: String,
    val artist: String,
    val artistId: Long,
    val album: String,
    val albumId: Long,
    val duration: Long,
    val trackNumber: Int,
    val year: Int,
    val dateAdded: Long,
    val size: Long,
    val path: String,
    val displayName: String,
    val mimeType: String,
) {
    /** The content URI the player opens. */
    val uri: Uri get() = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id)

    /** The folder holding the file: "/music/rock/a.mp3" gives "/music/rock". */
    val folderPath: String get() = path.substringBeforeLast('/', "")

    /** The album's cover, as MediaStore serves it; null for a song without an album. */
    val artworkUri: Uri? get() = albumArtUri(albumId)

    val albumOrUnknown: String get() = album.ifUnknown(UNKNOWN_ALBUM)
    val artistOrUnknown: String get() = artist.ifUnknown(UNKNOWN_ARTIST)

    companion object {
        const val UNKNOWN_ALBUM = "Unknown album"
        const val UNKNOWN_ARTIST = "Unknown artist"
    }
}

/** MediaStore writes "<unknown>" where a tag is missing. */
internal fun String.ifUnknown(fallback: String): String =
    if (isBlank() || this == MediaStore.UNKNOWN_STRING) fallback else this

private val ALBUM_ART: Uri = Uri.parse("content://media/external/audio/albumart")

fun albumArtUri(albumId: Long): Uri? =
    if (albumId > 0) ContentUris.withAppendedId(ALBUM_ART, albumId) else null
