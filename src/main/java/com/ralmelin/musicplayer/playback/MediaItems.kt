package com.ralmelin.musicplayer.playback

import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import com.ralmelin.musicplayer.domain.model.Song

/** The media id is the song id as text; the URI is the song's MediaStore content URI. */
fun Song.toMediaItem(): MediaItem =
    MediaItem.Builder()
        .setMediaId(id.toString())
        .setUri(uri)
        .setMimeType(mimeType.ifBlank { null })
        .setMediaMetadata(
            MediaMetadata.Builder()
                .setTitle(title)
                .setArtist(artistOrUnknown)
                .setAlbumTitle(albumOrUnknown)
                .setArtworkUri(artworkUri)
                .setDurationMs(duration)
                .setTrackNumber(trackNumber)
                .setIsBrowsable(false)
                .setIsPlayable(true)
                .setMediaType(MediaMetadata.MEDIA_TYPE_MUSIC)
                .build(),
        )
        .build()

fun List<Song>.toMediaItems(): List<MediaItem> = map { it.toMediaItem() }

/** The song id that [toMediaItem] wrote, or -1 for an item that is not a song. */
fun MediaItem.getSongId(): Long = mediaId.toLongOrNull() ?: -1L
