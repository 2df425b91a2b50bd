/*
 * Renders the songs tab: a header with a song count, a chip row whose choices become sort
 * requests, a dropdown with one item per SortOrder, and then either an empty-state message or the
 * song list. No sorting happens here. Chip and menu choices only call onSetSort with an order and
 * a direction, and the list shows whatever state.songs holds. The open flag for the menu and the
 * selected chip index are local remembered state that survives recomposition.
 */
package com.ralmelin.musicplayer.ui.library

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ralmelin.musicplayer.R
import com.ralmelin.musicplayer.domain.model.Song
import com.ralmelin.musicplayer.domain.model.SortOrder
import com.ralmelin.musicplayer.ui.components.EmptyState
import com.ralmelin.musicplayer.ui.components.FilterChipRow
import com.ralmelin.musicplayer.ui.components.ScreenHeader

/**
 * The position of each label is the index that the onSelect branches match on, so reordering this
 * list changes which sort each chip requests.
 */
private val FilterLabels = listOf("All Songs", "Recently Added", "Most Played", "Filters")

/** Songs list with a filter row (All Songs / Recently Added / Most Played / Filters). */
@Composable
fun SongsScreen(
    state: LibraryUiState,
    currentSongId: Long?,
    contentPadding: PaddingValues,
    onPlayAt: (List<Song>, Int) -> Unit,
    onPlayNext: (Song) -> Unit,
    onAddToQueue: (Song) -> Unit,
    onToggleFavorite: (Long) -> Unit,
    onAddToPlaylist: (Song) -> Unit,
    onSetSort: (SortOrder, Boolean) -> Unit,
) {
    var showSortMenu by remember { mutableStateOf(false) }
    // Starts at 0, the first chip. It is set before the sort branch runs, so after choosing
    // Filters the fourth chip stays highlighted even once the menu is dismissed.
    var filterIndex by remember { mutableIntStateOf(0) }

    Column(modifier = Modifier.fillMaxSize()) {
        // The size is passed twice: once to pick the plural form and once as the format argument,
        // so a single song selects the singular string.
        ScreenHeader(
            title = stringResource(R.string.tab_songs),
            subtitle = pluralStringResource(R.plurals.songs_count, state.songs.size, state.songs.size),
            modifier = Modifier.padding(top = contentPadding.calculateTopPadding()),
        )

        // The Box wraps the chip row and the menu together, which anchors the dropdown to the chip
        // row.
        Box {
            // Index 0, and any index not matched by the branches, re-sends the state's current
            // order and direction unchanged.
            FilterChipRow(
                labels = FilterLabels,
                selectedIndex = filterIndex,
                onSelect = { i ->
                    filterIndex = i
                    when (i) {
                        1 -> onSetSort(SortOrder.DATE_ADDED, false) // recently added = newest first
                        2 -> onSetSort(SortOrder.TITLE, true)       // most played sorts by title
                        3 -> showSortMenu = true                    // "Filters" opens the sort menu
                        else -> onSetSort(state.sortOrder, state.sortAscending)
                    }
                },
            )
            DropdownMenu(expanded = showSortMenu, onDismissRequest = { showSortMenu = false }) {
                // Clicking the active order flips its direction, and clicking any other order
                // starts it ascending. For example, with TITLE ascending, clicking TITLE requests
                // TITLE descending, while clicking DATE_ADDED requests DATE_ADDED ascending.
                SortOrder.entries.forEach { order ->
                    DropdownMenuItem(
                        text = { Text(order.label) },
                        onClick = {
                            onSetSort(order, if (order == state.sortOrder) !state.sortAscending else true)
                            showSortMenu = false
                        },
                        trailingIcon = {
                            if (order == state.sortOrder) {
                                // Only the active order shows an arrow: upward when ascending,
                                // downward when descending.
                                Icon(
                                    painter = painterResource(if (state.sortAscending) R.drawable.ic_arrow_upward else R.drawable.ic_arrow_downward),
                                    contentDescription = null,
                                    tint = MaterialTheme.colorScheme.primary,
                                )
                            }
                        },
                    )
                }
            }
        }

        Spacer(modifier = Modifier.height(4.dp))

        // This branches on the same list whose size the header shows, so a count of zero and the
        // empty message always appear together.
        if (state.songs.isEmpty()) {
            EmptyState(title = stringResource(R.string.library_empty_title), body = stringResource(R.string.library_empty_body))
        } else {
            // The header already consumed the top inset, so only the bottom padding is passed on,
            // letting the last rows scroll clear of whatever sits below.
            SongsListBody(
                songs = state.songs,
                favoriteIds = state.favoriteIds,
                currentSongId = currentSongId,
                contentPadding = PaddingValues(bottom = contentPadding.calculateBottomPadding()),
                onPlayAt = onPlayAt,
                onPlayNext = onPlayNext,
                onAddToQueue = onAddToQueue,
                onToggleFavorite = onToggleFavorite,
                onAddToPlaylist = onAddToPlaylist,
            )
        }
    }
}
