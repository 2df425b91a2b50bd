package com.ralmelin.musicplayer.ui.detail

import com.ralmelin.musicplayer.domain.model.Song

/** UI model for the detail screen. */
data class DetailUiState(
    val title: String = "",
    val subtitle: String = "",
    /** Artwork model of any type; null when there is none. */
    val artworkModel: Any? = null,
    val songs: List<Song> = emptyList(),
    val favoriteIds: Set<Long> = emptySet(),
    val isPlaylist: Boolean = false,
    val playlistId: Long = -1L,
)
