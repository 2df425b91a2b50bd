/*
 * Adapts PlayerViewModel.skipToQueueIndex into a function of one Int, passing the index through
 * unchecked.
 */
package com.ralmelin.musicplayer.ui

import com.ralmelin.musicplayer.ui.player.PlayerViewModel

internal class SkipToQueueIndexFunction(private val viewModel: PlayerViewModel) : (Int) -> Unit {
    override fun invoke(index: Int) { viewModel.skipToQueueIndex(index) }
}
