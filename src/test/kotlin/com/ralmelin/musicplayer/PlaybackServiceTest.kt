/*
 * Exercises the playback service through the app's repositories, its player state and a media3
 * MediaBrowser. Each test adds songs with song() and either drives playback from the UI, then
 * polls the repository and settings flows until they reflect it, or seeds a saved queue and
 * bookmark before launch and checks the restored player state. The last test binds a MediaBrowser
 * to PlaybackService by session token and walks the browse tree by media id. Every wait polls a
 * condition through waitFor, because player, session and storage answers arrive asynchronously.
 */
package com.ralmelin.musicplayer

import android.content.ComponentName
import androidx.media3.common.Player
import androidx.media3.session.LibraryResult
import androidx.media3.session.MediaBrowser
import androidx.media3.session.SessionToken
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import com.google.common.util.concurrent.ListenableFuture
import com.ralmelin.musicplayer.data.prefs.PlaybackBookmark
import com.ralmelin.musicplayer.playback.PlaybackService
import com.ralmelin.musicplayer.ui.library.LibraryViewModel
import androidx.lifecycle.ViewModelProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The service on its own: plays recorded, resume point and queue saved and restored, the browse tree. */
class PlaybackServiceTest : AppTest() {
    /**
     * Polls isDone through waitFor instead of blocking in get(); once the future is done, get()
     * returns its value at once or throws its failure.
     */
    private fun <T> await(future: ListenableFuture<T>): T {
        waitFor("media3 answer") { future.isDone }
        return future.get()
    }

    @Test
    fun songChangesAreRecordedAndTheResumePointAndQueueSaved() {
        val ids = listOf("Alpha", "Bravo", "Charlie").map { song(it) }
        launch()
        rule.onAllNodesWithText("Alpha")[0].performClick()
        // Each poll reads one snapshot of the flow with first(); the list must be exactly Alpha,
        // so only one song has been recorded so far.
        waitFor("Alpha recorded") { runBlocking { repository.mostPlayed.first() }.map { it.title } == listOf("Alpha") }
        clickIcon("Next")
        // Two recently played entries show that pressing Next recorded Bravo.
        waitFor("Bravo recorded") { runBlocking { repository.recentlyPlayed.first() }.size == 2 }
        // Playing 1,500 ms first gives the saved position a value above zero, and cycling repeat
        // first lets the wait below expect REPEAT_MODE_ALL in the bookmark written on pause.
        host.advance(1_500)
        player.cycleRepeat()
        clickIcon("Pause")
        waitFor("resume point saved") {
            runBlocking { settingsRepository.bookmark.first() }
                .let { it.songId == ids[1] && it.positionMs > 0 && it.repeatMode == Player.REPEAT_MODE_ALL }
        }
        // The saved queue keeps all three songs in library order, even though playback had moved
        // on to the second.
        assertEquals(listOf("Alpha", "Bravo", "Charlie"), runBlocking { repository.restoreQueue() }.map { it.title })
    }

    @Test
    fun resumeOnStartRestoresTheLastQueuePaused() {
        val ids = listOf("Alpha", "Bravo", "Charlie").map { song(it) }
        runBlocking {
            // The persisted order Charlie, Alpha differs from library order, so the check below
            // shows the queue comes from storage; the bookmark points at Alpha, 12,000 ms, repeat
            // one.
            repository.persistQueue(listOf(ids[2], ids[0]))
            settingsRepository.saveBookmark(PlaybackBookmark(ids[0], 12_000, shuffle = false, Player.REPEAT_MODE_ONE))
        }
        launch()
        waitFor("queue restored") { player.state.value.queue.map { it.title } == listOf("Charlie", "Alpha") && current() == "Alpha" }
        val state = player.state.value
        assertFalse(state.isPlaying)
        assertEquals(Player.REPEAT_MODE_ONE, state.repeatMode)
        // The position may drift by at most 500 ms past the bookmark, so the paused restore must
        // stay close to 12,000.
        assertTrue(state.positionMs in 12_000..12_500)
    }

    @Test
    fun aGoneBookmarkStartsAtTheFirstSongAndAnOutOfRangeRowIsClamped() {
        val ids = listOf("Alpha", "Bravo", "Charlie").map { song(it) }
        runBlocking {
            repository.persistQueue(listOf(ids[1], ids[2]))
            // Song id 999 is in neither the library nor the queue, so the restore has to fall back
            // to the first queued song, Bravo.
            settingsRepository.saveBookmark(PlaybackBookmark(songId = 999, positionMs = 5_000))
        }
        launch()
        waitFor("queue restored at its first song") { player.state.value.queue.map { it.title } == listOf("Bravo", "Charlie") && current() == "Bravo" }
        val library = ViewModelProvider(activity, component.viewModelFactory)[LibraryViewModel::class.java]
        // Row 7 lies past the three library songs; the wait expects the last row, Charlie, playing
        // with the whole library of 3 queued.
        library.playAt(repository.library.value.songs, 7)
        waitFor("last row played") { current() == "Charlie" && player.state.value.queue.size == 3 && player.state.value.isPlaying }
    }

    @Test
    fun browseTreeAnswersEveryNode() {
        val ids = listOf(song("Alpha", album = "Album A"), song("Bravo", album = "Album A"), song("Charlie", artist = "Artist B", album = "Album B"))
        val playlist = runBlocking {
            repository.refreshNow()
            repository.toggleFavorite(ids[2])
            repository.createPlaylist("Mix").also { repository.addToPlaylist(it, listOf(ids[1])) }
        }
        // Playlists and favourites are read from state that updates after the writes, hence the
        // wait.
        waitFor("playlist and favourite") { repository.playlists.value.isNotEmpty() && repository.favoriteIds.value.isNotEmpty() }
        val library = repository.library.value
        val browser = await(MediaBrowser.Builder(app, SessionToken(app, ComponentName(app, PlaybackService::class.java))).buildAsync())
        // One page of 50 covers every node here; value!! expects each call to succeed.
        fun children(id: String) = await(browser.getChildren(id, 0, 50, null)).value!!.map { it.mediaMetadata.title.toString() }
        fun childIds(id: String) = await(browser.getChildren(id, 0, 50, null)).value!!.map { it.mediaId }

        assertEquals("root", await(browser.getLibraryRoot(null)).value!!.mediaId)
        assertEquals(listOf("songs", "albums", "artists", "favorites", "playlists"), childIds("root"))
        assertEquals(listOf("Alpha", "Bravo", "Charlie"), children("songs"))
        assertEquals(library.albums.map { "album_${it.id}" }, childIds("albums"))
        assertEquals(listOf("Alpha", "Bravo"), children("album_${library.albums.first { it.title == "Album A" }.id}"))
        assertEquals(listOf("Charlie"), children("artist_${library.artists.first { it.name == "Artist B" }.id}"))
        // Alpha and Bravo take song()'s default artist, which this expectation shows is Artist A.
        assertEquals(listOf("Artist A", "Artist B"), children("artists"))
        assertEquals(listOf("Charlie"), children("favorites"))
        assertEquals(listOf("playlist_$playlist"), childIds("playlists"))
        assertEquals(listOf("Bravo"), children("playlist_$playlist"))
        // Unknown or malformed ids answer with an empty list rather than an error.
        assertEquals(emptyList<String>(), children("album_x"))
        assertEquals(emptyList<String>(), children("playlist_x"))
        assertEquals(emptyList<String>(), children("nonsense"))

        // A song is found by its bare numeric id, while an album id is no playable item and gives
        // RESULT_ERROR_BAD_VALUE.
        assertEquals("Alpha", await(browser.getItem(ids[0].toString())).value!!.mediaMetadata.title.toString())
        assertEquals(LibraryResult.RESULT_ERROR_BAD_VALUE, await(browser.getItem("album_1")).resultCode)
        browser.release()
    }
}
