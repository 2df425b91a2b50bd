package com.ralmelin.musicplayer.widget

import com.ralmelin.musicplayer.data.repository.MusicRepository
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * Hilt entry point for accessing dependencies from widget code, which is
 * not part of the Hilt object graph.
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface WidgetEntryPoint {
    /**
     * Installed in SingletonComponent, so this returns the app-wide repository binding.
     */
    fun musicRepository(): MusicRepository
}
