package com.ralmelin.musicplayer

import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import com.ralmelin.musicplayer.host.MediaStoreProvider

class LibraryScanTest : AppTest() {
    @Test
    fun scanKeepsMusicAboveTheMinimumOutsideExcludedFolders() {
        song("Alpha", 40.0, "Band", "First", "Music/Rock", track = 2)
        song("Bravo", 50.0, "Band", "First", "Music/Rock", track = 1)
        song("Charlie", 45.0, "Solo", "Second", "Music/Jazz")
        song("Too short", 10.0, "Solo", "Second", "Music/Jazz")
        song("Talk", 60.0, "Host", "Show", "Podcasts")
        MediaStoreProvider.addSong(app, "Ringtone", 40.0, folder = "Music/Rock", isMusic = false)
        settings { toggleExcludedFolder(File(app.filesDir, "Podcasts").path) }

        runBlocking { repository.refreshNow() }

        val library = repository.library.value
        assertEquals(listOf("Alpha", "Bravo", "Charlie"), library.songs.map { it.title })
        assertEquals(listOf("First", "Second"), library.albums.map { it.title })
        assertEquals(listOf("Band", "Solo"), library.artists.map { it.name })
        assertEquals(listOf("Jazz", "Rock"), library.folders.map { it.name })
        // Album songs in track order.
        assertEquals(listOf("Bravo", "Alpha"), repository.songsOf(library.albums.first().id).map { it.title })
        assertEquals(listOf("Charlie"), repository.search("CHAR").songs.map { it.title })

        settings { setMinDurationSeconds(5) }
        runBlocking { repository.refreshNow() }
        assertEquals(4, repository.library.value.songs.size)
    }

    @Test
    fun mediaStoreChangeTriggersRescan() {
        song("First")
        repository.startObservingMediaStore()
        waitFor("first scan") { repository.library.value.songs.size == 1 }
        song("Second")
        waitFor("rescan after the change") { repository.library.value.songs.map { it.title } == listOf("First", "Second") }
    }
}
