/*
 * Holds the back and remove icon composables as values stored in a singleton object, so the same
 * lambda instance is reused each time one is passed as an icon slot.
 */
package com.ralmelin.musicplayer.ui.detail

import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import com.ralmelin.musicplayer.R

internal object ComposableSingletonsDetailScreenKt {
    val backIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_arrow_back),
            contentDescription = stringResource(R.string.action_back)
        )
    }

    /**
     * Tinted with the theme's onSurfaceVariant color, while backIcon keeps the Icon default tint.
     */
    val removeIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_close),
            contentDescription = stringResource(R.string.action_remove),
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
