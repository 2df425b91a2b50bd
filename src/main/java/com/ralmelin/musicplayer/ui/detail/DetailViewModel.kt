/*
 * Builds the state of one detail screen from two navigation arguments, a type and a URL-encoded
 * id, which are read once at construction. The type picks which repository song stream feeds
 * songsFlow. uiState combines that stream with favorites, the library and playlists to derive the
 * title, subtitle and artwork. The playback and edit methods read the latest uiState.value
 * snapshot, so before the first emission they act on the default empty state.
 */
package com.ralmelin.musicplayer.ui.detail

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralmelin.musicplayer.data.repository.MusicRepository
import com.ralmelin.musicplayer.domain.model.Song
import com.ralmelin.musicplayer.playback.PlayerConnection
import com.ralmelin.musicplayer.ui.library.SmartPlaylist
import dagger.hilt.android.lifecycle.HiltViewModel
import java.net.URLDecoder
import javax.inject.Inject
import kotlin.text.Charsets
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Generic detail screen: resolves content per `type` (album / artist / folder /
 * playlist / smart) from the saved-state args.
 */
@HiltViewModel
class DetailViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: MusicRepository,
    private val player: PlayerConnection,
) : ViewModel() {

    private val type: String = savedStateHandle[ARG_TYPE] ?: ""
    private val rawId: String = savedStateHandle[ARG_ID] ?: ""
    /**
     * Falls back to the raw string when decoding throws, for example on a lone "%" in a folder
     * path.
     */
    private val decodedId: String =
        runCatching { URLDecoder.decode(rawId, Charsets.UTF_8.name()) }.getOrDefault(rawId)

    /**
     * For album, artist and folder, library only serves as a trigger: its value is ignored, and
     * the songs are fetched again on each emission. An id that is not a number becomes -1, and an
     * unknown type yields an empty list.
     */
    private val songsFlow: Flow<List<Song>> = when (type) {
        TYPE_ALBUM -> repository.library.map { repository.songsOf(decodedId.toLongOrNull() ?: -1L) }
        TYPE_ARTIST -> repository.library.map { repository.songsOfArtist(decodedId.toLongOrNull() ?: -1L) }
        TYPE_FOLDER -> repository.library.map { repository.songsInFolder(decodedId) }
        TYPE_PLAYLIST -> repository.observePlaylistSongs(decodedId.toLongOrNull() ?: -1L)
        // valueOf throws for any name outside the enum, and runCatching turns that into null, so
        // an unrecognised smart name shows an empty list.
        TYPE_SMART -> when (runCatching { SmartPlaylist.valueOf(decodedId) }.getOrNull()) {
            SmartPlaylist.FAVORITES -> repository.favoriteSongs
            SmartPlaylist.RECENTLY_ADDED -> repository.recentlyAdded
            SmartPlaylist.MOST_PLAYED -> repository.mostPlayed
            SmartPlaylist.RECENTLY_PLAYED -> repository.recentlyPlayed
            null -> flowOf(emptyList())
        }
        else -> flowOf(emptyList())
    }

    val uiState: StateFlow<DetailUiState> = combine(
        songsFlow,
        repository.favoriteIds,
        repository.library,
        repository.playlists,
    ) { songs, favoriteIds, library, playlists ->
        // Numeric id of the album / artist / playlist, -1 when the id is not a number
        val id = decodedId.toLongOrNull() ?: -1L
        val title: String
        val subtitle: String
        when (type) {
            TYPE_ALBUM -> {
                title = library.albums.firstOrNull { it.id == id }?.title ?: ""
                subtitle = library.albums.firstOrNull { it.id == id }?.artist ?: ""
            }
            TYPE_SMART -> {
                // Turns the enum name into a label, for example "RECENTLY_ADDED" becomes "Recently
                // added".
                title = decodedId.lowercase().replace('_', ' ')
                    .replaceFirstChar { it.uppercase() }
                subtitle = ""
            }
            TYPE_ARTIST -> {
                title = library.artists.firstOrNull { it.id == id }?.name ?: ""
                // Counts the distinct albumId values among this artist's songs, so five songs
                // spread over two albums give "2 albums".
                subtitle = "${songs.distinctBy { it.albumId }.size} albums"
            }
            TYPE_FOLDER -> {
                // The title is the last path segment, so "/music/rock" gives "rock". An id with no
                // slash is used whole.
                title = decodedId.substringAfterLast('/', decodedId)
                subtitle = decodedId
            }
            TYPE_PLAYLIST -> {
                title = playlists.firstOrNull { it.id == id }?.name ?: ""
                subtitle = ""
            }
            else -> {
                title = ""
                subtitle = ""
            }
        }
        // Artwork comes from the first song and is null when the list is empty.
        DetailUiState(
            title = title,
            subtitle = subtitle,
            artworkModel = songs.firstOrNull()?.artworkUri,
            songs = songs,
            favoriteIds = favoriteIds,
            isPlaylist = type == TYPE_PLAYLIST,
            playlistId = if (type == TYPE_PLAYLIST) id else -1L,
        )
    }.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5_000),
        DetailUiState(),
    )

    fun playAt(index: Int) { player.playSongs(uiState.value.songs, index) }
    fun shuffle() { player.shuffleAll(uiState.value.songs) }
    fun playAll() { player.playSongs(uiState.value.songs, 0) }

    fun playNext(song: Song) { player.playNext(song) }
    fun addToQueue(song: Song) { player.addToQueue(listOf(song)) }
    fun toggleFavorite(songId: Long) {
        viewModelScope.launch { repository.toggleFavorite(songId) }
    }

    fun addToPlaylist(playlistId: Long, songIds: List<Long>) {
        viewModelScope.launch { repository.addToPlaylist(playlistId, songIds) }
    }

    /**
     * playlistId stays -1 on screens that are not playlists and before the first emission. The pid
     * > 0 check skips the removal in both cases.
     */
    fun removeFromPlaylist(songId: Long) {
        val pid = uiState.value.playlistId
        if (pid > 0) viewModelScope.launch { repository.removeFromPlaylist(pid, songId) }
    }

    companion object {
        const val TYPE_ALBUM = "album"
        const val TYPE_ARTIST = "artist"
        const val TYPE_FOLDER = "folder"
        const val TYPE_PLAYLIST = "playlist"
        const val TYPE_SMART = "smart"
        const val ARG_TYPE = "type"
        const val ARG_ID = "id"
    }
}
