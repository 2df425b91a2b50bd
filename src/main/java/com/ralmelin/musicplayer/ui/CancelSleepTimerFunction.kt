/*
 * Wraps PlayerViewModel.cancelSleepTimer as a no-argument function object that forwards each call
 * to it.
 */
package com.ralmelin.musicplayer.ui

import com.ralmelin.musicplayer.ui.player.PlayerViewModel

internal class CancelSleepTimerFunction(private val viewModel: PlayerViewModel) : () -> Unit {
    override fun invoke() { viewModel.cancelSleepTimer() }
}
