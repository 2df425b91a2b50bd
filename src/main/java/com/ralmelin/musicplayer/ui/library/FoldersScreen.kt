/*
 * Shows the library's folders under a top app bar whose navigation button calls onBack. When
 * state.folders is empty, an empty-state placeholder fills the Scaffold body. Otherwise
 * FoldersListBody renders the folders and receives onOpenFolder, which takes a String. Both
 * branches use the Scaffold's inner padding, so content starts below the bar.
 */
package com.ralmelin.musicplayer.ui.library

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import com.ralmelin.musicplayer.R
import com.ralmelin.musicplayer.ui.components.EmptyState

// Uses a back-arrow TopAppBar instead of the big section header.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FoldersScreen(
    state: LibraryUiState,
    onBack: () -> Unit,
    onOpenFolder: (String) -> Unit,
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = ComposableSingletonsFoldersScreenKt.titleText,
                navigationIcon = {
                    IconButton(onClick = onBack, content = ComposableSingletonsFoldersScreenKt.backIcon)
                },
            )
        },
    ) { padding ->
        if (state.folders.isEmpty()) {
            // Here the Scaffold padding is applied through a modifier, while the list body below
            // takes it as contentPadding.
            EmptyState(
                title = stringResource(R.string.library_empty_title),
                body = stringResource(R.string.library_empty_body),
                modifier = Modifier.padding(padding),
                icon = R.drawable.ic_folder,
            )
        } else {
            // Unlike the artists screen, the full Scaffold padding, top and bottom, is passed on,
            // because no separate header sits above the list to take the top inset.
            FoldersListBody(
                state = state,
                contentPadding = padding,
                onOpenFolder = onOpenFolder,
            )
        }
    }
}
