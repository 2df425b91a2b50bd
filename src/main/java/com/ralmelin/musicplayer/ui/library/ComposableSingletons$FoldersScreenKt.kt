package com.ralmelin.musicplayer.ui.library

import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.ralmelin.musicplayer.R

/**
 * Each lambda is created once here and reused, so every recomposition receives the same instance
 * instead of a new one.
 */
object `ComposableSingletons$FoldersScreenKt` {
    // Title text of the folders screen
    @Suppress("UNCHECKED_CAST")
    internal val `lambda$-2118788576`: @Composable () -> Unit = composableLambdaInstance(-2118788576, false, @Composable {
        Text(
            stringResource(R.string.tab_folders),
        )
    }) as @Composable () -> Unit

    // Navigation icon of the folders screen
    @Suppress("UNCHECKED_CAST")
    internal val `lambda$24894144`: @Composable () -> Unit = composableLambdaInstance(24894144, false, @Composable {
        // The second argument is the content description, so screen readers announce this icon
        // using the back action text.
        Icon(
            painterResource(R.drawable.ic_arrow_back),
            stringResource(R.string.action_back),
        )
    }) as @Composable () -> Unit
}
