/*
 * Wraps PlayerViewModel.previous as a no-argument function object, forwarding each call directly
 * to it.
 */
package com.ralmelin.musicplayer.ui

import com.ralmelin.musicplayer.ui.player.PlayerViewModel

internal class PreviousFunction(private val viewModel: PlayerViewModel) : () -> Unit {
    override fun invoke() { viewModel.previous() }
}
