/*
 * Wraps PlayerViewModel.cycleRepeat as a no-argument function object, forwarding each invocation
 * unchanged.
 */
package com.ralmelin.musicplayer.ui

import com.ralmelin.musicplayer.ui.player.PlayerViewModel

internal class CycleRepeatFunction(private val viewModel: PlayerViewModel) : () -> Unit {
    override fun invoke() { viewModel.cycleRepeat() }
}
