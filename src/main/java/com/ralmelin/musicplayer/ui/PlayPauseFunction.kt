/*
 * Wraps PlayerViewModel.playPause as a no-argument function object, forwarding each invocation to
 * it.
 */
package com.ralmelin.musicplayer.ui

import com.ralmelin.musicplayer.ui.player.PlayerViewModel

internal class PlayPauseFunction(private val viewModel: PlayerViewModel) : () -> Unit {
    override fun invoke() { viewModel.playPause() }
}
