/*
 * Holds composable lambdas for the home screen as singleton values. Two are lazy-list item
 * contents: a greeting and a bold "Songs" header. The other two are icon slots for the menu and
 * search actions.
 */
package com.ralmelin.musicplayer.ui.home

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.ralmelin.musicplayer.R
import com.ralmelin.musicplayer.ui.components.rowHorizontalPadding

internal object ComposableSingletonsHomeScreenKt {
    /**
     * The LazyItemScope receiver lets this lambda be passed directly as the content of a lazy list
     * item.
     */
    val greetingItem: @Composable LazyItemScope.() -> Unit = {
        GreetingBlock()
    }

    /**
     * The 16dp spacer separates the header from the item above it. The horizontal padding uses the
     * shared rowHorizontalPadding, so the title lines up with rows that use the same value.
     */
    val songsHeaderItem: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(16.dp))
        Text(
            text = "Songs",
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
            modifier = Modifier
                .padding(
                    horizontal = rowHorizontalPadding,
                    vertical = 8.dp
                )
        )
    }

    /**
     * The content description comes from a string resource, so screen readers announce a localized
     * label.
     */
    val menuIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.ic_menu),
            contentDescription = stringResource(id = R.string.action_menu)
        )
    }

    /**
     * Reuses the nav_search string as its content description.
     */
    val searchIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.ic_search),
            contentDescription = stringResource(id = R.string.nav_search)
        )
    }
}
