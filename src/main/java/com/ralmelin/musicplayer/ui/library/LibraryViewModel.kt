/*
 * Exposes the music library, search results and recently played songs to the UI as StateFlows, and
 * forwards user actions to the music repository, the settings store and the player connection.
 * uiState merges library, favorites, playlists, settings and the paired scanning flags into one
 * LibraryUiState, sorting songs again whenever the library or the sort setting changes. Search
 * text goes through a debounced pipeline into repository.search. Settings and repository writes
 * run in viewModelScope coroutines, so they are cancelled when the ViewModel is cleared. Each
 * shared flow stops collecting five seconds after its last subscriber leaves.
 */
package com.ralmelin.musicplayer.ui.library

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralmelin.musicplayer.data.prefs.SettingsRepository
import com.ralmelin.musicplayer.data.prefs.UserSettings
import com.ralmelin.musicplayer.data.repository.MusicRepository
import com.ralmelin.musicplayer.data.repository.SearchResults
import com.ralmelin.musicplayer.domain.model.Song
import com.ralmelin.musicplayer.domain.model.SortOrder
import com.ralmelin.musicplayer.playback.PlayerConnection
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * ViewModel shared by the library screens: sorted library state, search,
 * recently played songs and playlist / favorite / playback actions.
 */
@HiltViewModel
class LibraryViewModel @Inject constructor(
    private val repository: MusicRepository,
    private val settings: SettingsRepository,
    private val player: PlayerConnection,
) : ViewModel() {

    /** Derived UI state; only the song list is sorted here, by the user's sort setting. */
    val uiState: StateFlow<LibraryUiState> = combine(
        repository.library,
        repository.favoriteIds,
        repository.playlists,
        settings.settings,
        repository.isScanning.combine(repository.hasScannedOnce) { scanning, scannedOnce ->
            scanning to scannedOnce
        },
    ) { lib, favs, playlists, prefs, (scanning, scannedOnce) ->
        LibraryUiState(
            songs = lib.songs.sortedWith(comparatorFor(prefs)),
            albums = lib.albums,
            artists = lib.artists,
            folders = lib.folders,
            playlists = playlists,
            favoriteIds = favs,
            isScanning = scanning,
            hasScanned = scannedOnce,
            sortOrder = prefs.songSort,
            sortAscending = prefs.songSortAscending,
            albumsAsGrid = prefs.albumsAsGrid,
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), LibraryUiState())

    // --- Search -------------------------------------------------------------

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    /**
     * Each new query restarts a 180 ms wait, so typing "abc" quickly runs one search for "abc"
     * instead of three. The initial empty query is also searched once after the delay.
     */
    @OptIn(kotlinx.coroutines.FlowPreview::class)
    val searchResults: StateFlow<SearchResults> = _searchQuery
        .debounce(180)
        .map { repository.search(it) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), SearchResults())

    // --- Recently played ----------------------------------------------------

    val recentlyPlayed: StateFlow<List<Song>> = repository.recentlyPlayed
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    // --- Actions ------------------------------------------------------------

    fun onLibraryAccessGranted() {
        repository.startObservingMediaStore()
        player.connect()
    }

    fun refresh() = repository.refresh()

    /**
     * StateFlow ignores a value equal to the current one, so setting the same query again does not
     * start another search.
     */
    fun onSearchQueryChange(query: String) { _searchQuery.value = query }

    fun setSort(order: SortOrder, ascending: Boolean) {
        // The choice is only persisted here; uiState re-sorts when settings.settings emits the new
        // value.
        viewModelScope.launch { settings.setSongSort(order, ascending) }
    }

    fun setAlbumsAsGrid(grid: Boolean) {
        viewModelScope.launch { settings.setAlbumsAsGrid(grid) }
    }

    fun playAt(songs: List<Song>, index: Int) = player.playSongs(songs, index)

    fun shuffle(songs: List<Song>) = player.shuffleAll(songs)

    fun playNext(song: Song) = player.playNext(song)

    /**
     * The player takes a list, so the single song is wrapped.
     */
    fun addToQueue(song: Song) = player.addToQueue(listOf(song))

    fun toggleFavorite(songId: Long) {
        viewModelScope.launch { repository.toggleFavorite(songId) }
    }

    /**
     * Blank or whitespace-only names are ignored, and other names are trimmed, so "  Road trip "
     * becomes "Road trip". Seed songs are added in the same coroutine after creation returns the
     * new id, so they go to that playlist.
     */
    fun createPlaylist(name: String, seedSongIds: List<Long> = emptyList()) {
        if (name.isBlank()) return
        viewModelScope.launch {
            val id = repository.createPlaylist(name.trim())
            if (seedSongIds.isNotEmpty()) repository.addToPlaylist(id, seedSongIds)
        }
    }

    fun addToPlaylist(playlistId: Long, songIds: List<Long>) {
        viewModelScope.launch { repository.addToPlaylist(playlistId, songIds) }
    }

    fun deletePlaylist(id: Long) {
        viewModelScope.launch { repository.deletePlaylist(id) }
    }

    /**
     * Uses the same blank-name check and trimming as createPlaylist.
     */
    fun renamePlaylist(id: Long, name: String) {
        if (name.isBlank()) return
        viewModelScope.launch { repository.renamePlaylist(id, name.trim()) }
    }

    /**
     * Text keys are lowercased, so "abba" and "ABBA" sort together. ARTIST breaks ties by title,
     * ALBUM by track number and TRACK_NUMBER by title.
     */
    private fun comparatorFor(prefs: UserSettings): Comparator<Song> {
        val base: Comparator<Song> = when (prefs.songSort) {
            SortOrder.TITLE -> compareBy { it.title.lowercase() }
            SortOrder.ARTIST -> compareBy({ it.artistOrUnknown.lowercase() }, { it.title.lowercase() })
            SortOrder.ALBUM -> compareBy({ it.albumOrUnknown.lowercase() }, { it.trackNumber })
            SortOrder.DATE_ADDED -> compareBy { it.dateAdded }
            SortOrder.DURATION -> compareBy { it.duration }
            SortOrder.TRACK_NUMBER -> compareBy({ it.trackNumber }, { it.title.lowercase() })
        }
        // reversed() flips every key, including tie-breakers. A descending ARTIST sort therefore
        // also lists each artist's titles from Z to A.
        return if (prefs.songSortAscending) base else base.reversed()
    }
}
