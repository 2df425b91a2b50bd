package com.ralmelin.musicplayer.ui.components

import android.app.AlertDialog
import android.content.Context
import com.ralmelin.musicplayer.R
import com.ralmelin.musicplayer.domain.model.Song

/** The song actions as a plain menu dialog; "Remove" is listed only when [show] gets a remove action. */
object SongContextMenu {
    fun show(
        context: Context,
        song: Song,
        isFavorite: Boolean,
        onPlay: () -> Unit,
        onPlayNext: () -> Unit,
        onAddToQueue: () -> Unit,
        onToggleFavorite: () -> Unit,
        onAddToPlaylist: () -> Unit,
        onRemoveFromCurrent: (() -> Unit)? = null,
    ) {
        val entries = buildList {
            add(context.getString(R.string.play) to onPlay)
            add(context.getString(R.string.action_play_next) to onPlayNext)
            add(context.getString(R.string.action_add_to_queue) to onAddToQueue)
            add(context.getString(R.string.action_add_to_playlist) to onAddToPlaylist)
            val favorite = context.getString(R.string.favorite)
            add((if (isFavorite) "✓ $favorite" else favorite) to onToggleFavorite)
            if (onRemoveFromCurrent != null) add(context.getString(R.string.action_remove) to onRemoveFromCurrent)
        }
        AlertDialog.Builder(context)
            .setTitle(song.title)
            .setItems(entries.map { it.first }.toTypedArray()) { _, which -> entries[which].second() }
            .show()
    }
}
