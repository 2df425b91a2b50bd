package com.ralmelin.musicplayer.di

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ralmelin.musicplayer.MusicPlayerApp

/** The view model of the current owner (activity or back stack entry), made by the app's component. */
@Composable
inline fun <reified VM : ViewModel> appViewModel(): VM =
    viewModel(factory = (LocalContext.current.applicationContext as MusicPlayerApp).component.viewModelFactory)
