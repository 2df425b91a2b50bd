/*
 * Album built by the scanner; its artwork URI comes from albumArtUri.
 */
package com.ralmelin.musicplayer.domain.model

import android.net.Uri

data class Album(
    val id: Long,
    val title: String,
    val artist: String,
) {
    val artworkUri: Uri? get() = albumArtUri(id)
}
