/*
 * Renders a search page with a back button and title, a single-line text field bound to the
 * caller's query, and below it either a placeholder or grouped results. The screen holds no query
 * or results of its own: edits go out through onQueryChange, and the caller passes back the new
 * query and results. The body picks one of three branches in order: blank query, empty results,
 * then a lazy list of artist, album and song sections. Each section appears only when it has
 * entries. Song rows receive the full song list and their own index so playback can start from the
 * tapped position.
 */
package com.ralmelin.musicplayer.ui.search

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralmelin.musicplayer.R
import com.ralmelin.musicplayer.data.repository.SearchResults
import com.ralmelin.musicplayer.domain.model.Song
import com.ralmelin.musicplayer.ui.components.EmptyState
import com.ralmelin.musicplayer.ui.components.rowHorizontalPadding
import com.ralmelin.musicplayer.ui.library.AlbumItem
import com.ralmelin.musicplayer.ui.library.ArtistItem

@Composable
fun SearchScreen(
    query: String,
    results: SearchResults,
    favoriteIds: Set<Long>,
    contentPadding: PaddingValues,
    onQueryChange: (String) -> Unit,
    onPlayAt: (List<Song>, Int) -> Unit,
    onOpenAlbum: (Long) -> Unit,
    onOpenArtist: (Long) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    // remember keeps one FocusRequester across recompositions, so the instance passed to
    // requestFocus is the same one attached to the text field below.
    val focusRequester = remember { FocusRequester() }
    // Focus the search field once when the screen opens.
    LaunchedEffect(Unit) { focusRequester.requestFocus() }
    // Only the top inset is applied here. The bottom inset is applied later as list content
    // padding, so the last results can scroll clear of it.
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(top = contentPadding.calculateTopPadding())
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { BackIcon() }
            Text(
                text = stringResource(R.string.nav_search),
                style = MaterialTheme.typography.displaySmall.copy(
                    fontSize = 30.sp,
                    fontWeight = FontWeight.ExtraBold,
                    letterSpacing = -0.6.sp
                )
            )
        }
        OutlinedTextField(
            value = query,
            onValueChange = onQueryChange,
            placeholder = { SearchPlaceholder() },
            leadingIcon = { SearchIcon() },
            trailingIcon = {
                if (query.isNotEmpty()) {
                    // The clear button appears only for a non-empty query. It sends an empty
                    // string through the same callback, which then selects the blank-query hint
                    // branch.
                    IconButton(onClick = { onQueryChange("") }) { ClearIcon() }
                }
            },
            singleLine = true,
            shape = MaterialTheme.shapes.extraLarge,
            colors = OutlinedTextFieldDefaults.colors(
                focusedContainerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
                unfocusedContainerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
                focusedBorderColor = Color.Transparent,
                unfocusedBorderColor = Color.Transparent
            ),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = rowHorizontalPadding)
                .padding(bottom = 12.dp)
                .focusRequester(focusRequester)
        )
        // Branch order matters. A blank query such as "   " shows the hint even if results still
        // hold entries from an earlier query, and results are checked for emptiness only after
        // that.
        when {
            query.isBlank() -> EmptyState(
                title = stringResource(R.string.nav_search),
                body = stringResource(R.string.search_hint),
                icon = R.drawable.ic_search
            )
            // Reached only with a non-blank query, so this is the "nothing matched" state rather
            // than the initial hint.
            results.isEmpty -> EmptyState(
                title = stringResource(R.string.search_empty),
                body = stringResource(R.string.library_empty_body),
                icon = R.drawable.ic_search
            )
            else -> {
                // Only the bottom inset is applied to the list, since the top inset was already
                // used by the Column.
                val searchContentPadding = PaddingValues(bottom = contentPadding.calculateBottomPadding())
                // The builder lambda is rebuilt only when one of these keys changes. If the caller
                // passes new callback instances on every recomposition, it is rebuilt each time.
                val searchContent: LazyListScope.() -> Unit = remember(
                    results,
                    onOpenArtist,
                    onOpenAlbum,
                    favoriteIds,
                    onPlayAt
                ) {
                    {
                        // Keys carry a type prefix because LazyColumn needs unique keys across all
                        // items. Without it, an artist and an album with id 5 would clash.
                        if (results.artists.isNotEmpty()) {
                            item { ArtistsHeader() }
                            items(results.artists, key = { "artist-${it.id}" }) { artist ->
                                ArtistItem(artist, onOpenArtist)
                            }
                        }
                        if (results.albums.isNotEmpty()) {
                            item { AlbumsHeader() }
                            items(results.albums, key = { "album-${it.id}" }) { album ->
                                AlbumItem(album, onOpenAlbum)
                            }
                        }
                        if (results.songs.isNotEmpty()) {
                            item { SongsHeader() }
                            // The index counts positions within results.songs only. For example,
                            // the third song gets index 2 even when artist and album rows come
                            // before it in the list.
                            itemsIndexed(
                                results.songs,
                                key = { _, song -> "song-${song.id}" }
                            ) { index, song ->
                                SongItem(
                                    index = index,
                                    song = song,
                                    favoriteIds = favoriteIds,
                                    onPlayAt = onPlayAt,
                                    results = results
                                )
                            }
                        }
                    }
                }
                // The list takes the remaining height below the search field and emits the
                // sections built above.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = searchContentPadding,
                    content = searchContent
                )
            }
        }
    }
}
