/*
 * Launches the app and drives its Compose screens by clicking as a user does, then checks the
 * screen, the player's queue, the repository and the saved settings. Each test starts from three
 * songs. Bravo (track 2) and Alpha (track 1) are in Album A by Artist A in Music/Rock. Charlie is
 * in Album B by Artist B in Music/Jazz. Their second arguments, 50, 40 and 45, order the duration
 * sort below. The helpers open a Library tab through the menu, read titles in on-screen order by
 * their top edge, read the queue's titles, and pick entries from the detail screen's dialog menu.
 */
package com.ralmelin.musicplayer

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.ralmelin.musicplayer.domain.model.SortOrder
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Home, the Library tabs, Folders, Detail and Search, clicked through as a user does. */
class ScreensTest : AppTest() {
    @Before
    fun library() {
        song("Bravo", 50.0, "Artist A", "Album A", "Music/Rock", track = 2)
        song("Alpha", 40.0, "Artist A", "Album A", "Music/Rock", track = 1)
        song("Charlie", 45.0, "Artist B", "Album B", "Music/Jazz")
        launch()
    }

    /** Titles in the order the screen shows them, top to bottom. */
    private fun order(vararg titles: String) =
        titles.sortedBy { rule.onAllNodesWithText(it).fetchSemanticsNodes().first().boundsInRoot.top }

    /**
     * A null tab stays on the tab Library opens with, which the songs test treats as the song
     * list.
     */
    private fun openLibraryTab(tab: String?) {
        clickIcon("Menu")
        click("Library")
        tab?.let(::click)
    }

    /**
     * Queue titles in queue order, read from the player's current state.
     */
    private fun queue() = player.state.value.queue.map { it.title }

    /** The song menu of DetailScreen is a plain dialog; picks the entry at [index]. */
    private fun songMenu(row: Int, index: Int) {
        // row picks which More button on screen to press, counted from zero.
        clickIcon("More", row)
        // The dialog's items are views, not Compose nodes, so the entry is clicked through
        // Robolectric's shadow.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index)
        // Lets the click's effects reach composition before the caller checks them.
        rule.waitForIdle()
    }

    @Test
    fun homeShufflesAllAndLeadsToTheOtherScreens() {
        assertTrue(shows("3 songs") && shows("Songs") && shows("Alpha"))
        click("Shuffle all")
        waitFor("shuffled playback") { player.state.value.shuffleEnabled && player.state.value.isPlaying }
        openLibraryTab("Albums")
        assertTrue(shows("2 albums"))
        clickIcon("Back")
        clickIcon("Menu")
        click("Settings")
        assertTrue(shows("Theme"))
        clickIcon("Back")
        clickIcon("Search")
        assertTrue(shows("Search songs, albums and artists"))
    }

    @Test
    fun songsTabSortsPlaysAndOffersTheSongMenu() {
        openLibraryTab(null)
        // The titles are passed out of order, and the screen shows them alphabetically.
        assertEquals(listOf("Alpha", "Bravo", "Charlie"), order("Charlie", "Alpha", "Bravo"))
        click("Filters")
        // Duration ascending orders 40, 45, 50 as Alpha, Charlie, Bravo.
        click("Duration")
        waitFor("sorted by duration") { order("Charlie", "Alpha", "Bravo") == listOf("Alpha", "Charlie", "Bravo") }
        click("Filters")
        // Choosing the same key again flips the direction to descending.
        click("Duration")
        waitFor("descending") { order("Charlie", "Alpha", "Bravo") == listOf("Bravo", "Charlie", "Alpha") }
        // The choice is persisted as duration, descending.
        val saved = runBlocking { settingsRepository.settings.first() }
        assertEquals(SortOrder.DURATION to false, saved.songSort to saved.songSortAscending)

        click("Charlie")
        // A tapped row plays within the list as shown, so the queue follows the descending order.
        waitFor("Charlie playing from its row") { current() == "Charlie" && queue() == listOf("Bravo", "Charlie", "Alpha") }
        // Row 2 is Alpha. Play next inserts a copy right after the playing Charlie and keeps the
        // original.
        clickIcon("More", 2)
        click("Play next")
        waitFor("Alpha next") { queue() == listOf("Bravo", "Charlie", "Alpha", "Alpha") }
        // Row 0 is Bravo. Add to queue appends it, giving five entries.
        clickIcon("More", 0)
        click("Add to queue")
        waitFor("Bravo queued") { queue().last() == "Bravo" && queue().size == 5 }
        clickIcon("More", 0)
        click("Favourite")
        waitFor("Bravo favourite") { repository.favoriteSongs.let { runBlocking { it.first() } }.map { it.title } == listOf("Bravo") }
    }

    @Test
    fun albumsToggleTheirLayoutAndOpenTheAlbum() {
        openLibraryTab("Albums")
        // The list layout is saved as albumsAsGrid false, and the icon then offers the grid view.
        clickIcon("View as list")
        waitFor("list saved") { runBlocking { !settingsRepository.settings.first().albumsAsGrid } }
        assertTrue(rule.onAllNodesWithContentDescription("View as grid").fetchSemanticsNodes().isNotEmpty())
        click("Album A")
        assertTrue(shows("Artist A") && shows("2 songs"))
        clickIcon("Play all")
        // Play all follows track numbers, so Alpha comes before Bravo even though Bravo was added
        // first.
        waitFor("album from its first track") { current() == "Alpha" && queue() == listOf("Alpha", "Bravo") }
        click("Bravo")
        waitFor("tapped row") { current() == "Bravo" }
        clickIcon("Shuffle")
        waitFor("shuffled album") { player.state.value.shuffleEnabled }
        // The test expects menu entry 1 to add one song to the two-song queue.
        songMenu(row = 0, index = 1)
        waitFor("play next from the menu") { queue().size == 3 }
        clickIcon("Back")
        assertTrue(shows("2 albums"))
    }

    @Test
    fun artistsAndFoldersOpenTheirDetail() {
        openLibraryTab("Artists")
        click("Artist B")
        // Artist B's detail shows its song and an album count of 1.
        assertTrue(shows("Charlie") && shows("1 albums"))
        clickIcon("Back")
        clickIcon("Folders")
        assertTrue(shows("Rock") && shows("Jazz"))
        // The Rock folder holds the two Album A songs.
        click("Rock")
        assertTrue(shows("2 songs") && shows("Alpha"))
        clickIcon("Back")
        assertTrue(shows("Jazz"))
    }

    @Test
    fun playlistsAreCreatedFilledEmptiedAndDeleted() {
        openLibraryTab("Playlists")
        click("New playlist")
        // A name of only spaces is submitted first, and the single playlist checked later shows it
        // created nothing.
        rule.onNode(hasSetTextAction()).performTextInput("   ")
        click("Create")
        click("New playlist")
        // Surrounding spaces are dropped, because the saved name must be exactly Road trip.
        rule.onNode(hasSetTextAction()).performTextInput("  Road trip ")
        click("Create")
        waitFor("playlist created") { shows("Road trip") }
        assertEquals(listOf("Road trip"), repository.playlists.value.map { it.name })

        click("Songs")
        // Row 0 of Songs is Alpha in title order.
        clickIcon("More", 0)
        click("Add to playlist")
        click("Road trip")
        waitFor("Alpha in the playlist") { repository.playlists.value.single().songCount == 1 }

        click("Playlists")
        click("Road trip")
        assertTrue(shows("Alpha"))
        // The test expects entry 5 of the playlist's song menu to remove the song from the
        // playlist.
        songMenu(row = 0, index = 5)
        waitFor("removed from the playlist") { repository.playlists.value.single().songCount == 0 }
        clickIcon("Back")

        click("Favourites")
        assertTrue(shows("Favorites"))
        clickIcon("Back")
        // The Delete icon opens a confirmation, and its Delete button removes the playlist.
        clickIcon("Delete")
        click("Delete")
        waitFor("playlist deleted") { repository.playlists.value.isEmpty() }
        assertFalse(shows("Road trip"))
    }

    @Test
    fun searchFindsOpensPlaysAndClears() {
        clickIcon("Search")
        val field = rule.onNode(hasSetTextAction())
        field.performTextInput("char")
        waitFor("results") { shows("Charlie") }
        // A match on a song title alone shows a Songs section and no Artists section.
        assertTrue(shows("Songs") && shows("Artists").not())
        click("Charlie")
        waitFor("found song playing") { current() == "Charlie" }
        // The whole query is replaced, and the lowercase album b still finds Album B.
        field.performTextReplacement("album b")
        waitFor("album result") { shows("Album B") }
        click("Album B")
        assertTrue(shows("1 song"))
        clickIcon("Back")
        field.performTextReplacement("zzz")
        waitFor("no match") { shows("No results") }
        // Closing the search returns to the empty-search hint.
        clickIcon("Close")
        assertTrue(shows("Search songs, albums and artists"))
    }
}
