/*
 * Dagger bindings for Room, its DAOs, the app-wide coroutine scope and the IO dispatcher;
 * AppComponent calls these functions directly as well.
 */
package com.ralmelin.musicplayer.di

import android.content.Context
import androidx.room.Room
import com.ralmelin.musicplayer.data.db.FavoriteDao
import com.ralmelin.musicplayer.data.db.MusicDatabase
import com.ralmelin.musicplayer.data.db.PlayStatDao
import com.ralmelin.musicplayer.data.db.PlaylistDao
import com.ralmelin.musicplayer.data.db.QueueDao
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): MusicDatabase =
        Room.databaseBuilder(context, MusicDatabase::class.java, "music.db").build()

    /**
     * DAO bindings are unscoped; each call simply asks the given database for its DAO.
     */
    @Provides
    fun providePlaylistDao(db: MusicDatabase): PlaylistDao = db.playlistDao()

    @Provides
    fun provideFavoriteDao(db: MusicDatabase): FavoriteDao = db.favoriteDao()

    @Provides
    fun providePlayStatDao(db: MusicDatabase): PlayStatDao = db.playStatDao()

    @Provides
    fun provideQueueDao(db: MusicDatabase): QueueDao = db.queueDao()

    /** Lives as long as the process; one failed job does not cancel the others. */
    @Provides
    @Singleton
    fun provideApplicationScope(): CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Unscoped, but Dispatchers.IO is one shared object, so every call returns the same
     * dispatcher.
     */
    @Provides
    fun provideIoDispatcher(): CoroutineDispatcher = Dispatchers.IO
}
