/*
 * Checks under Robolectric that the compiled resource table resolves the app's string, plurals,
 * drawable and theme, and a Compose UI library string, to the names and English values shown.
 */
package com.ralmelin.musicplayer

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun committedIdsAndLibraryIdsResolveInTheCompiledTable() {
        val res = context.resources
        // A literal id is checked against its resource name, so this fails if the id given to
        // app_name changes.
        assertEquals("com.ralmelin.musicplayer:string/app_name", res.getResourceName(2131689495))
        assertEquals("Music Player", context.getString(R.string.app_name))
        assertEquals("1 song", res.getQuantityString(R.plurals.songs_count, 1, 1))
        assertEquals("4 albums", res.getQuantityString(R.plurals.albums_count, 4, 4))
        assertEquals("com.ralmelin.musicplayer:drawable/ic_play", res.getResourceName(R.drawable.ic_play))
        assertNotNull(context.getDrawable(R.drawable.ic_play))
        assertEquals("com.ralmelin.musicplayer:style/Theme.MusicPlayer", res.getResourceName(R.style.Theme_MusicPlayer))
        // The application's theme, read from applicationInfo, must be Theme.MusicPlayer.
        assertEquals(R.style.Theme_MusicPlayer, context.applicationInfo.theme)
        // Library resources resolve through the same table.
        assertEquals("Close navigation menu", context.getString(androidx.compose.ui.R.string.close_drawer))
    }
}
