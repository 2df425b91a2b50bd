/*
 * Adapts PlayerViewModel.next into a no-argument function object that callers can invoke.
 */
package com.ralmelin.musicplayer.ui

import com.ralmelin.musicplayer.ui.player.PlayerViewModel

internal class NextFunction(private val viewModel: PlayerViewModel) : () -> Unit {
    override fun invoke() { viewModel.next() }
}
