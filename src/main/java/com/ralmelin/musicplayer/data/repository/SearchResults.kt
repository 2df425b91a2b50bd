/*
 * Songs, albums and artists that match one search, each empty by default; isEmpty is true only
 * when all three lists are empty.
 */
package com.ralmelin.musicplayer.data.repository

import com.ralmelin.musicplayer.domain.model.Album
import com.ralmelin.musicplayer.domain.model.Artist
import com.ralmelin.musicplayer.domain.model.Song

data class SearchResults(
    val songs: List<Song> = emptyList(),
    val albums: List<Album> = emptyList(),
    val artists: List<Artist> = emptyList(),
) {
    val isEmpty: Boolean get() = songs.isEmpty() && albums.isEmpty() && artists.isEmpty()
}
