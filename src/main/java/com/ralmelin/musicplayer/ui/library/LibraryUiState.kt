/*
 * Holds the immutable snapshot a library screen renders: scanned songs, albums, artists, folders
 * and playlists, favorite song IDs, scan flags, and sort and layout choices. Its defaults describe
 * a library not yet scanned.
 */
package com.ralmelin.musicplayer.ui.library

import com.ralmelin.musicplayer.domain.model.Album
import com.ralmelin.musicplayer.domain.model.Artist
import com.ralmelin.musicplayer.domain.model.MusicFolder
import com.ralmelin.musicplayer.domain.model.Playlist
import com.ralmelin.musicplayer.domain.model.Song
import com.ralmelin.musicplayer.domain.model.SortOrder

data class LibraryUiState(
    val songs: List<Song> = emptyList(),
    val albums: List<Album> = emptyList(),
    val artists: List<Artist> = emptyList(),
    val folders: List<MusicFolder> = emptyList(),
    val playlists: List<Playlist> = emptyList(),
    /** IDs of songs marked as favorites. */
    val favoriteIds: Set<Long> = emptySet(),
    val isScanning: Boolean = false,
    val hasScanned: Boolean = false,
    val sortOrder: SortOrder = SortOrder.TITLE,
    val sortAscending: Boolean = true,
    val albumsAsGrid: Boolean = true
) {
    /**
     * True only after a finished scan found no songs, so an unscanned or still-scanning library
     * never shows as empty.
     */
    val isEmpty: Boolean get() = hasScanned && !isScanning && songs.isEmpty()
}
