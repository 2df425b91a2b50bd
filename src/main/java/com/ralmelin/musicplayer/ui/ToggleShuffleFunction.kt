/*
 * Wraps PlayerViewModel.toggleShuffle as a no-argument function object, forwarding each invocation
 * to it.
 */
package com.ralmelin.musicplayer.ui

import com.ralmelin.musicplayer.ui.player.PlayerViewModel

internal class ToggleShuffleFunction(private val viewModel: PlayerViewModel) : () -> Unit {
    override fun invoke() { viewModel.toggleShuffle() }
}
