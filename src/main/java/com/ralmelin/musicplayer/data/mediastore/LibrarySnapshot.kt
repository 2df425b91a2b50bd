package com.ralmelin.musicplayer.data.mediastore

import com.ralmelin.musicplayer.domain.model.Album
import com.ralmelin.musicplayer.domain.model.Artist
import com.ralmelin.musicplayer.domain.model.MusicFolder
import com.ralmelin.musicplayer.domain.model.Song

/** Everything one scan of MediaStore found. */
data class LibrarySnapshot(
    val songs: List<Song> = emptyList(),
    val albums: List<Album> = emptyList(),
    val artists: List<Artist> = emptyList(),
    val folders: List<MusicFolder> = emptyList(),
)
