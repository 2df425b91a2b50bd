/*
 * Holds two shared composable lambdas that can be passed as screen slots: a title showing the
 * folders tab label and a back-arrow icon with its localized description.
 */
package com.ralmelin.musicplayer.ui.library

import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.ralmelin.musicplayer.R

/**
 * Each lambda is created once, but its resources are looked up on every composition, so a changed
 * locale still shows.
 */
object ComposableSingletonsFoldersScreenKt {
    // Title text of the folders screen
    internal val titleText: @Composable () -> Unit = {
        Text(
            stringResource(R.string.tab_folders),
        )
    }

    // Navigation icon of the folders screen
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            painterResource(R.drawable.ic_arrow_back),
            stringResource(R.string.action_back),
        )
    }
}
