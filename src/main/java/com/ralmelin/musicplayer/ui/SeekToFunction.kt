/*
 * Adapts PlayerViewModel.seekTo into a function of one Long, passing the position straight
 * through.
 */
package com.ralmelin.musicplayer.ui

import com.ralmelin.musicplayer.ui.player.PlayerViewModel

internal class SeekToFunction(private val viewModel: PlayerViewModel) : (Long) -> Unit {
    override fun invoke(positionMs: Long) { viewModel.seekTo(positionMs) }
}
