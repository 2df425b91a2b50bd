/*
 * Keeps an in-memory library snapshot produced by the MediaStore scanner and exposes it, along
 * with database-backed favorites, play statistics and playlists, as flows joined against a map of
 * songs by id. Scans run one at a time under a mutex on the io dispatcher, and each reads the
 * current settings first. startObservingMediaStore reruns a scan for every change the scanner
 * reports. Lookups and search read the latest snapshot synchronously, while mutations and queue
 * persistence pass straight through to the DAOs. Derived StateFlows share eagerly in the injected
 * scope, so they compute from construction onward.
 */
package com.ralmelin.musicplayer.data.repository

import com.ralmelin.musicplayer.data.db.FavoriteDao
import com.ralmelin.musicplayer.data.db.PlayStatDao
import com.ralmelin.musicplayer.data.db.PlaylistDao
import com.ralmelin.musicplayer.data.db.PlaylistEntity
import com.ralmelin.musicplayer.data.db.QueueDao
import com.ralmelin.musicplayer.data.mediastore.LibrarySnapshot
import com.ralmelin.musicplayer.data.mediastore.MediaStoreScanner
import com.ralmelin.musicplayer.data.prefs.SettingsRepository
import com.ralmelin.musicplayer.domain.model.Playlist
import com.ralmelin.musicplayer.domain.model.Song
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

@Singleton
class MusicRepository @Inject constructor(
    private val scanner: MediaStoreScanner,
    private val settings: SettingsRepository,
    private val playlistDao: PlaylistDao,
    private val favoriteDao: FavoriteDao,
    private val playStatDao: PlayStatDao,
    private val queueDao: QueueDao,
    private val scope: CoroutineScope,
    private val io: CoroutineDispatcher,
) {
    /**
     * Starts as an empty snapshot and is replaced wholesale by each successful refreshNow; every
     * derived flow, lookup and search reads from it.
     */
    private val _library = MutableStateFlow(LibrarySnapshot())
    val library: StateFlow<LibrarySnapshot> = _library.asStateFlow()

    private val _isScanning = MutableStateFlow(false)
    val isScanning: StateFlow<Boolean> = _isScanning.asStateFlow()

    /** True once the MediaStore has been read at least one time (even if 0 songs). */
    private val _hasScannedOnce = MutableStateFlow(false)
    val hasScannedOnce: StateFlow<Boolean> = _hasScannedOnce.asStateFlow()

    /**
     * Serializes scans, so overlapping refresh calls and change events run one after another
     * instead of racing to overwrite _library.
     */
    private val scanMutex = Mutex()
    /**
     * A plain var that is checked and set without locking, so it only stops repeat calls that do
     * not overlap.
     */
    private var observing = false

    // ---- Derived flows ----

    val songsById: StateFlow<Map<Long, Song>> = _library
        .map { snapshot -> snapshot.songs.associateBy { it.id } }
        .stateIn(scope, SharingStarted.Eagerly, emptyMap())

    /**
     * Holds emptySet until the DAO first emits; after that, each emitted id list is turned into a
     * set.
     */
    val favoriteIds: StateFlow<Set<Long>> = favoriteDao.observeFavoriteIds()
        .map { it.toSet() }
        .stateIn(scope, SharingStarted.Eagerly, emptySet())

    /**
     * Recomputes whenever playlists, any playlist link or the library changes. songCount counts
     * every link, even ones whose song is missing from the library. The cover is the album of the
     * first link, in DAO order, whose song is still present; for example, if the first linked song
     * was removed, the second one's album is used, and the cover is null when none are present.
     */
    val playlists: StateFlow<List<Playlist>> = combine(
        playlistDao.observePlaylists(),
        playlistDao.observeAllPlaylistSongs(),
        songsById,
    ) { lists, allLinks, songMap ->
        val byPlaylist = allLinks.groupBy { it.playlistId }
        lists.map { p ->
            val links = byPlaylist[p.id].orEmpty()
            Playlist(
                id = p.id,
                name = p.name,
                songCount = links.size,
                createdAt = p.createdAt,
                coverAlbumId = links.firstNotNullOfOrNull { songMap[it.songId]?.albumId },
            )
        }
    }.stateIn(scope, SharingStarted.Eagerly, emptyList())

    /**
     * Keeps the DAO's id order and drops ids not in the current library; because it is not shared,
     * each collector opens its own DAO subscription.
     */
    val favoriteSongs: Flow<List<Song>> = combine(
        favoriteDao.observeFavoriteIds(), songsById,
    ) { ids, songMap -> ids.mapNotNull { songMap[it] } }

    /**
     * Newest 100 songs by dateAdded; songs with equal dates keep their snapshot order.
     */
    val recentlyAdded: Flow<List<Song>> = _library
        .map { it.songs.sortedByDescending { s -> s.dateAdded }.take(100) }

    /**
     * Stats with a zero count are dropped, and missing songs are removed before take(100), so up
     * to 100 present songs are returned.
     */
    val mostPlayed: Flow<List<Song>> = combine(
        playStatDao.observeStats(), songsById,
    ) { stats, songMap ->
        stats.filter { it.playCount > 0 }
            .sortedByDescending { it.playCount }
            .mapNotNull { stat -> songMap[stat.songId] }
            .take(100)
    }

    /**
     * Unlike mostPlayed, this keeps stats regardless of playCount.
     */
    val recentlyPlayed: Flow<List<Song>> = combine(
        playStatDao.observeStats(), songsById,
    ) { stats, songMap ->
        stats.sortedByDescending { it.lastPlayedAt }
            .mapNotNull { stat -> songMap[stat.songId] }
            .take(100)
    }

    // ---- Scanning ----

    fun refresh() {
        // Fire-and-forget; any failure from the scan surfaces through the scope rather than to the
        // caller.
        scope.launch { refreshNow() }
    }

    /**
     * Settings are read fresh for every scan, and seconds are converted to milliseconds, so a
     * minimum of 30 becomes 30000.
     */
    suspend fun refreshNow() {
        scanMutex.withLock {
            _isScanning.value = true
            try {
                val current = settings.settings.first()
                val snapshot = withContext(io) {
                    scanner.scan(
                        minDurationMs = current.minDurationSeconds * 1000L,
                        excludedFolders = current.excludedFolders,
                    )
                }
                _library.value = snapshot
                _hasScannedOnce.value = true
            } finally {
                // Runs even if the scan throws; in that case _library and _hasScannedOnce keep
                // their previous values.
                _isScanning.value = false
            }
        }
    }

    fun startObservingMediaStore() {
        if (observing) return
        observing = true
        scope.launch {
            // collect waits for each refreshNow to finish, so change events are handled one full
            // rescan at a time.
            scanner.observeChanges().collect { refreshNow() }
        }
    }

    // ---- Lookups (synchronous snapshot reads) ----

    fun songsOf(albumId: Long): List<Song> =
        _library.value.songs
            .filter { it.albumId == albumId }
            .sortedWith(compareBy({ it.trackNumber }, { it.title.lowercase() }))

    /**
     * Sorts by album name, ignoring case, with album-less songs sorting under albumOrUnknown, then
     * by track number.
     */
    fun songsOfArtist(artistId: Long): List<Song> =
        _library.value.songs
            .filter { it.artistId == artistId }
            .sortedWith(compareBy({ it.albumOrUnknown.lowercase() }, { it.trackNumber }))

    /**
     * Matches the folder path exactly, so subfolders are not included.
     */
    fun songsInFolder(path: String): List<Song> =
        _library.value.songs.filter { it.folderPath == path }
            .sortedBy { it.displayName.lowercase() }

    fun observePlaylistSongs(playlistId: Long): Flow<List<Song>> =
        combine(playlistDao.observePlaylistSongs(playlistId), songsById) { links, songMap ->
            links.mapNotNull { songMap[it.songId] }
        }

    // ---- Search ----

    fun search(query: String): SearchResults {
        // Matching is a case-insensitive substring test; for example, " Beat " becomes "beat" and
        // matches the artist "The Beatles", while a blank query returns empty results without
        // scanning.
        val q = query.trim().lowercase()
        if (q.isEmpty()) return SearchResults()
        val snap = _library.value
        return SearchResults(
            songs = snap.songs.filter {
                it.title.lowercase().contains(q) ||
                    it.artist.lowercase().contains(q) ||
                    it.album.lowercase().contains(q)
            },
            albums = snap.albums.filter {
                it.title.lowercase().contains(q) || it.artist.lowercase().contains(q)
            },
            artists = snap.artists.filter { it.name.lowercase().contains(q) },
        )
    }

    // ---- Mutations ----

    suspend fun toggleFavorite(songId: Long): Boolean =
        favoriteDao.toggle(songId, System.currentTimeMillis())

    suspend fun recordPlay(songId: Long) =
        playStatDao.recordPlay(songId, System.currentTimeMillis())

    /**
     * Returns the id that insertPlaylist reports for the new row.
     */
    suspend fun createPlaylist(name: String): Long =
        playlistDao.insertPlaylist(PlaylistEntity(name = name, createdAt = System.currentTimeMillis()))

    suspend fun renamePlaylist(id: Long, name: String) = playlistDao.renamePlaylist(id, name)

    suspend fun deletePlaylist(id: Long) = playlistDao.deletePlaylistWithSongs(id)

    suspend fun addToPlaylist(playlistId: Long, songIds: List<Long>) =
        playlistDao.addSongs(playlistId, songIds, System.currentTimeMillis())

    suspend fun removeFromPlaylist(playlistId: Long, songId: Long) =
        playlistDao.removeFromPlaylist(playlistId, songId)

    suspend fun reorderPlaylist(playlistId: Long, from: Int, to: Int) =
        playlistDao.reorder(playlistId, from, to)

    // ---- Persisted queue ----

    suspend fun persistQueue(songIds: List<Long>) =
        withContext(io) { queueDao.replace(songIds) }

    suspend fun restoreQueue(): List<Song> = withContext(io) {
        val ids = queueDao.queueSongIds()
        // Read from the library itself, which the derived songsById may still lag behind. Before
        // the first scan it is empty, so every restored id is dropped.
        val map = _library.value.songs.associateBy { it.id }
        ids.mapNotNull { map[it] }
    }
}
