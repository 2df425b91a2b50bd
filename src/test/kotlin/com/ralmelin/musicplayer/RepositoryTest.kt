/*
 * Exercises MusicRepository's playlist, favourite and play-count operations against a three-song
 * library. Before each test, songs A, B and C are added, their ids are kept in order, and the
 * repository is refreshed. The tests then read results back through the repository's flows and its
 * playlists state.
 */
package com.ralmelin.musicplayer

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** Playlists, favourites and plays, through MusicRepository down to the database. */
class RepositoryTest : AppTest() {
    /**
     * Song ids in insertion order, so ids[0] is A, ids[1] is B and ids[2] is C.
     */
    private val ids = mutableListOf<Long>()

    @Before
    fun library() {
        listOf("A", "B", "C").forEach { ids += song(it) }
        runBlocking { repository.refreshNow() }
    }

    /**
     * Takes only the first emission, so each call reads the current contents once instead of
     * following updates.
     */
    private fun titles(playlistId: Long) = runBlocking { repository.observePlaylistSongs(playlistId).first().map { it.title } }

    @Test
    fun playlistLifecycle() = runBlocking {
        val id = repository.createPlaylist("Road trip")
        repository.addToPlaylist(id, ids)
        // Adding A again keeps both entries, so the playlist holds a duplicate at the end.
        repository.addToPlaylist(id, listOf(ids[0]))
        assertEquals(listOf("A", "B", "C", "A"), titles(id))
        // Moving index 0 to index 2 turns [A, B, C, A] into [B, C, A, A].
        repository.reorderPlaylist(id, 0, 2)
        assertEquals(listOf("B", "C", "A", "A"), titles(id))
        // Removing by song id drops both copies of A.
        repository.removeFromPlaylist(id, ids[0])
        assertEquals(listOf("B", "C"), titles(id))
        repository.renamePlaylist(id, "Drive")
        // The playlists state updates asynchronously, so the test waits for the new name and a
        // count of 2.
        waitFor("renamed playlist") { repository.playlists.value.map { it.name to it.songCount } == listOf("Drive" to 2) }
        repository.deletePlaylist(id)
        waitFor("deleted playlist") { repository.playlists.value.isEmpty() }
        assertEquals(emptyList<String>(), titles(id))
    }

    @Test
    fun favouritesAndPlays() = runBlocking {
        // toggleFavorite returns the new state: true the first time, false the second.
        assertTrue(repository.toggleFavorite(ids[1]))
        assertEquals(listOf("B"), repository.favoriteSongs.first().map { it.title })
        assertFalse(repository.toggleFavorite(ids[1]))
        assertEquals(emptyList<String>(), repository.favoriteSongs.first().map { it.title })

        repository.recordPlay(ids[2])
        repository.recordPlay(ids[0])
        repository.recordPlay(ids[2])
        // C was played twice and A once, so C comes first and the unplayed B is absent.
        assertEquals(listOf("C", "A"), repository.mostPlayed.first().map { it.title })
        assertEquals(setOf("A", "C"), repository.recentlyPlayed.first().map { it.title }.toSet())
    }
}
