/*
 * Lists the built-in smart playlists, each pairing a title string resource with an icon drawable
 * resource for display.
 */
package com.ralmelin.musicplayer.ui.library

import com.ralmelin.musicplayer.R

enum class SmartPlaylist(val titleRes: Int, val iconRes: Int) {
    FAVORITES(R.string.favorites, R.drawable.ic_favorite),
    RECENTLY_ADDED(R.string.recently_added, R.drawable.ic_library_music),
    MOST_PLAYED(R.string.most_played, R.drawable.ic_equalizer),
    RECENTLY_PLAYED(R.string.recently_played, R.drawable.ic_timer)
}
