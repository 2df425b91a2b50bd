/*
 * Adapts PlayerViewModel.toggleFavorite into a function of one Long track id, forwarding it
 * unchanged.
 */
package com.ralmelin.musicplayer.ui

import com.ralmelin.musicplayer.ui.player.PlayerViewModel

internal class ToggleFavoriteFunction(private val viewModel: PlayerViewModel) : (Long) -> Unit {
    override fun invoke(trackId: Long) { viewModel.toggleFavorite(trackId) }
}
