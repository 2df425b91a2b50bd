package com.ralmelin.musicplayer.domain.model

data class Playlist(
    val id: Long,
    val name: String,
    val songCount: Int,
    val createdAt: Long,
    /** Album of the first song that is still in the library, for the cover; null when there is none. */
    val coverAlbumId: Long?,
)
