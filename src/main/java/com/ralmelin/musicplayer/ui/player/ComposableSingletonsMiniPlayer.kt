/*
 * Holds one shared composable lambda that draws the skip-next icon for the mini player. The lambda
 * takes the localized "next" string as its content description and sets no size or tint.
 */
package com.ralmelin.musicplayer.ui.player

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.ralmelin.musicplayer.R

internal object ComposableSingletonsMiniPlayerKt {
    @JvmField
    public val skipNextIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_skip_next),
            contentDescription = stringResource(R.string.next)
        )
    }
}
