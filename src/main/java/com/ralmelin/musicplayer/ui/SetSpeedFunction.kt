/*
 * Adapts PlayerViewModel.setSpeed into a function of one Float, passing the speed through
 * unchanged.
 */
package com.ralmelin.musicplayer.ui

import com.ralmelin.musicplayer.ui.player.PlayerViewModel

internal class SetSpeedFunction(private val viewModel: PlayerViewModel) : (Float) -> Unit {
    override fun invoke(speed: Float) { viewModel.setSpeed(speed) }
}
