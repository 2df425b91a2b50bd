/*
 * Hilt application whose component is an AppComponent, built lazily on first access and handed to
 * Hilt as its generated component.
 */
package com.ralmelin.musicplayer

import android.app.Application
import com.ralmelin.musicplayer.di.AppComponent
import dagger.hilt.android.HiltAndroidApp
import dagger.hilt.internal.GeneratedComponentManager

@HiltAndroidApp
class MusicPlayerApp : Application(), GeneratedComponentManager<Any> {
    val component: AppComponent by lazy { AppComponent(this) }

    override fun generatedComponent(): Any = component
}
