package com.ralmelin.musicplayer.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.ralmelin.musicplayer.data.prefs.UserSettings
import com.ralmelin.musicplayer.di.appViewModel
import com.ralmelin.musicplayer.domain.model.Song
import com.ralmelin.musicplayer.ui.detail.DetailScreen
import com.ralmelin.musicplayer.ui.detail.DetailViewModel
import com.ralmelin.musicplayer.ui.home.HomeScreen
import com.ralmelin.musicplayer.ui.library.CreatePlaylistDialog
import com.ralmelin.musicplayer.ui.library.FoldersScreen
import com.ralmelin.musicplayer.ui.library.LibraryScreen
import com.ralmelin.musicplayer.ui.library.LibraryViewModel
import com.ralmelin.musicplayer.ui.library.PlaylistPickerDialog
import com.ralmelin.musicplayer.ui.player.MiniPlayer
import com.ralmelin.musicplayer.ui.player.NowPlayingScreen
import com.ralmelin.musicplayer.ui.player.PlayerViewModel
import com.ralmelin.musicplayer.ui.search.SearchScreen
import com.ralmelin.musicplayer.ui.settings.SettingsScreen
import com.ralmelin.musicplayer.ui.settings.SettingsViewModel
import java.net.URLEncoder

private const val HOME = "home"
private const val LIBRARY = "library"
private const val FOLDERS = "folders"
private const val SEARCH = "search"
private const val SETTINGS = "settings"
private const val NOW_PLAYING = "now_playing"
private const val DETAIL = "detail/{${DetailViewModel.ARG_TYPE}}/{${DetailViewModel.ARG_ID}}"

/** Ids are URL-encoded, so folder paths survive the route; DetailViewModel decodes them. */
private fun NavHostController.openDetail(type: String, id: Any) =
    navigate("detail/$type/${URLEncoder.encode(id.toString(), Charsets.UTF_8.name())}")

/** The screens, joined by routes, with the mini player below every screen but Now Playing. */
@Composable
fun MusicPlayerNavHost(
    library: LibraryViewModel,
    player: PlayerViewModel,
    settingsViewModel: SettingsViewModel,
    settings: UserSettings,
) {
    val nav = rememberNavController()
    val route = nav.currentBackStackEntryAsState().value?.destination?.route
    val libraryState by library.uiState.collectAsStateWithLifecycle()
    val playerState by player.state.collectAsStateWithLifecycle()
    val currentSongId = playerState.currentSong?.id

    // One instance of each callback per view model, so the screens see stable arguments.
    val playPause = remember(player) { PlayPauseFunction(player) }
    val next = remember(player) { NextFunction(player) }
    val previous = remember(player) { PreviousFunction(player) }
    val seekTo = remember(player) { SeekToFunction(player) }
    val toggleShuffle = remember(player) { ToggleShuffleFunction(player) }
    val cycleRepeat = remember(player) { CycleRepeatFunction(player) }
    val setSpeed = remember(player) { SetSpeedFunction(player) }
    val skipTo = remember(player) { SkipToQueueIndexFunction(player) }
    val toggleFavorite = remember(player) { ToggleFavoriteFunction(player) }
    val cancelSleepTimer = remember(player) { CancelSleepTimerFunction(player) }

    // "Add to playlist" from any song menu: the song waiting for a playlist, and where it goes.
    var pickFor by remember { mutableStateOf<Pair<Song, (Long) -> Unit>?>(null) }
    var creatingPlaylist by remember { mutableStateOf(false) }
    val addToPlaylist: (Song) -> Unit = { song -> pickFor = song to { id -> library.addToPlaylist(id, listOf(song.id)) } }

    Scaffold(
        bottomBar = {
            if (route != NOW_PLAYING) MiniPlayer(playerState, playPause, next) { nav.navigate(NOW_PLAYING) }
        },
    ) { padding ->
        NavHost(navController = nav, startDestination = HOME) {
            composable(HOME) {
                HomeScreen(
                    state = libraryState,
                    currentSongId = currentSongId,
                    contentPadding = padding,
                    onShuffleAll = { library.shuffle(libraryState.songs) },
                    onPlayAt = library::playAt,
                    onPlayNext = library::playNext,
                    onAddToQueue = library::addToQueue,
                    onToggleFavorite = library::toggleFavorite,
                    onAddToPlaylist = addToPlaylist,
                    onOpenLibrary = { nav.navigate(LIBRARY) },
                    onOpenSearch = { nav.navigate(SEARCH) },
                    onOpenSettings = { nav.navigate(SETTINGS) },
                )
            }
            composable(LIBRARY) {
                LibraryScreen(
                    state = libraryState,
                    currentSongId = currentSongId,
                    contentPadding = padding,
                    onBack = { nav.popBackStack() },
                    onOpenFolders = { nav.navigate(FOLDERS) },
                    onPlayAt = library::playAt,
                    onPlayNext = library::playNext,
                    onAddToQueue = library::addToQueue,
                    onToggleFavorite = library::toggleFavorite,
                    onAddToPlaylist = addToPlaylist,
                    onSetSort = library::setSort,
                    onOpenAlbum = { nav.openDetail(DetailViewModel.TYPE_ALBUM, it) },
                    onSetAlbumsAsGrid = library::setAlbumsAsGrid,
                    onOpenArtist = { nav.openDetail(DetailViewModel.TYPE_ARTIST, it) },
                    onOpenPlaylist = { nav.openDetail(DetailViewModel.TYPE_PLAYLIST, it) },
                    onOpenSmartPlaylist = { nav.openDetail(DetailViewModel.TYPE_SMART, it.name) },
                    onCreatePlaylist = { creatingPlaylist = true },
                    onDeletePlaylist = { library.deletePlaylist(it.id) },
                )
            }
            composable(FOLDERS) {
                Box(Modifier.padding(bottom = padding.calculateBottomPadding())) {
                    FoldersScreen(
                        state = libraryState,
                        onBack = { nav.popBackStack() },
                        onOpenFolder = { nav.openDetail(DetailViewModel.TYPE_FOLDER, it) },
                    )
                }
            }
            composable(
                DETAIL,
                arguments = listOf(
                    navArgument(DetailViewModel.ARG_TYPE) { type = NavType.StringType },
                    navArgument(DetailViewModel.ARG_ID) { type = NavType.StringType },
                ),
            ) {
                val detail: DetailViewModel = appViewModel()
                val state by detail.uiState.collectAsStateWithLifecycle()
                DetailScreen(
                    state = state,
                    contentPadding = padding,
                    onBack = { nav.popBackStack() },
                    onPlayAt = detail::playAt,
                    onShuffle = detail::shuffle,
                    onPlayAll = detail::playAll,
                    onPlayNext = detail::playNext,
                    onAddToQueue = detail::addToQueue,
                    onToggleFavorite = detail::toggleFavorite,
                    onAddToPlaylist = { song -> pickFor = song to { id -> detail.addToPlaylist(id, listOf(song.id)) } },
                    onRemoveFromPlaylist = detail::removeFromPlaylist,
                )
            }
            composable(SEARCH) {
                val query by library.searchQuery.collectAsStateWithLifecycle()
                val results by library.searchResults.collectAsStateWithLifecycle()
                SearchScreen(
                    query = query,
                    results = results,
                    favoriteIds = libraryState.favoriteIds,
                    contentPadding = padding,
                    onQueryChange = library::onSearchQueryChange,
                    onPlayAt = library::playAt,
                    onOpenAlbum = { nav.openDetail(DetailViewModel.TYPE_ALBUM, it) },
                    onOpenArtist = { nav.openDetail(DetailViewModel.TYPE_ARTIST, it) },
                    onBack = { nav.popBackStack() },
                )
            }
            composable(SETTINGS) {
                val folders by settingsViewModel.folders.collectAsStateWithLifecycle()
                SettingsScreen(settings, folders, settingsViewModel, padding) { nav.popBackStack() }
            }
            composable(NOW_PLAYING) {
                val sleepTimer by player.sleepTimer.collectAsStateWithLifecycle()
                val favoriteIds by player.favoriteIds.collectAsStateWithLifecycle()
                NowPlayingScreen(
                    state = playerState,
                    sleepTimer = sleepTimer,
                    favoriteIds = favoriteIds,
                    contentPadding = padding,
                    onClose = { nav.popBackStack() },
                    onPlayPause = playPause,
                    onNext = next,
                    onPrevious = previous,
                    onSeek = seekTo,
                    onToggleShuffle = toggleShuffle,
                    onCycleRepeat = cycleRepeat,
                    onSetSpeed = setSpeed,
                    onSkipTo = skipTo,
                    onToggleFavorite = toggleFavorite,
                    onCancelSleepTimer = cancelSleepTimer,
                    onStartSleepTimer = player::startSleepTimer,
                    onRemoveFromQueue = player::removeFromQueue,
                    onMoveQueueItem = player::moveQueueItem,
                )
            }
        }
    }

    pickFor?.let { (song, add) ->
        PlaylistPickerDialog(
            playlists = libraryState.playlists,
            onDismiss = { pickFor = null },
            onPick = { add(it.id) },
            onCreate = { name -> library.createPlaylist(name, listOf(song.id)) },
        )
    }
    if (creatingPlaylist) {
        CreatePlaylistDialog(onDismiss = { creatingPlaylist = false }, onCreate = { library.createPlaylist(it) })
    }
}
