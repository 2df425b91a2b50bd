/*
 * Builds the app's object graph by hand and exposes it in three ways: a ViewModelProvider.Factory
 * for composables, member injection for PlaybackService, and the widget entry point's repository
 * accessor. Singletons sit behind DoubleCheck providers, so the first get() creates the instance
 * and later calls return it. Undecorated providers, such as the IO dispatcher, run their lambda on
 * every call. The repository, player connection and equalizer controller share the same settings,
 * scope and database providers, so the view models and the service see one instance of each.
 * Nothing is created until a provider is first asked for.
 */
package com.ralmelin.musicplayer.di

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import com.ralmelin.musicplayer.data.mediastore.MediaStoreScanner
import com.ralmelin.musicplayer.data.prefs.SettingsRepository
import com.ralmelin.musicplayer.data.repository.MusicRepository
import com.ralmelin.musicplayer.data.repository.MusicRepository_Factory
import com.ralmelin.musicplayer.playback.EqualizerController
import com.ralmelin.musicplayer.playback.EqualizerController_Factory
import com.ralmelin.musicplayer.playback.PlaybackService
import com.ralmelin.musicplayer.playback.PlaybackService_GeneratedInjector
import com.ralmelin.musicplayer.playback.PlaybackService_MembersInjector
import com.ralmelin.musicplayer.playback.PlayerConnection
import com.ralmelin.musicplayer.playback.PlayerConnection_Factory
import com.ralmelin.musicplayer.ui.detail.DetailViewModel_Factory
import com.ralmelin.musicplayer.ui.detail.DetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey
import com.ralmelin.musicplayer.ui.equalizer.EqualizerViewModel_Factory
import com.ralmelin.musicplayer.ui.equalizer.EqualizerViewModel_HiltModules_KeyModule_Provide_LazyMapKey
import com.ralmelin.musicplayer.ui.library.LibraryViewModel_Factory
import com.ralmelin.musicplayer.ui.library.LibraryViewModel_HiltModules_KeyModule_Provide_LazyMapKey
import com.ralmelin.musicplayer.ui.player.PlayerViewModel_Factory
import com.ralmelin.musicplayer.ui.player.PlayerViewModel_HiltModules_KeyModule_Provide_LazyMapKey
import com.ralmelin.musicplayer.ui.settings.SettingsViewModel_Factory
import com.ralmelin.musicplayer.ui.settings.SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey
import com.ralmelin.musicplayer.widget.WidgetEntryPoint
import dagger.hilt.internal.GeneratedComponent
import dagger.internal.DoubleCheck
import dagger.internal.Provider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

/**
 * The application's object graph, written as Hilt's processor would write its singleton component:
 * every @Singleton is made once (DoubleCheck over the committed factories), the service is injected
 * through its MembersInjector, and view models are made from a map keyed by their lazy class keys.
 */
class AppComponent(context: Context) : GeneratedComponent, PlaybackService_GeneratedInjector, WidgetEntryPoint {
    /**
     * The application context is kept so the long-lived singletons built here never hold an
     * activity.
     */
    private val appContext: Context = context.applicationContext

    private val contextProvider = Provider<Context> { appContext }
    /**
     * Every DAO below is fetched through this provider, so they all share one Room database
     * instance.
     */
    private val databaseProvider = DoubleCheck.provider(Provider { AppModule.provideDatabase(appContext) })
    private val scopeProvider: Provider<CoroutineScope> =
        DoubleCheck.provider(Provider { AppModule.provideApplicationScope() })
    private val ioProvider = Provider<CoroutineDispatcher> { AppModule.provideIoDispatcher() }
    private val settingsProvider: Provider<SettingsRepository> =
        DoubleCheck.provider(Provider { SettingsRepository(appContext) })
    private val scannerProvider: Provider<MediaStoreScanner> =
        DoubleCheck.provider(Provider { MediaStoreScanner(appContext) })

    /**
     * The DAO providers are not wrapped in DoubleCheck, so each get() asks the shared database for
     * its DAO again.
     */
    private val repositoryProvider: Provider<MusicRepository> = DoubleCheck.provider(
        MusicRepository_Factory.create(
            scannerProvider,
            settingsProvider,
            { AppModule.providePlaylistDao(databaseProvider.get()) },
            { AppModule.provideFavoriteDao(databaseProvider.get()) },
            AppModule_ProvidePlayStatDaoFactory.create(databaseProvider),
            AppModule_ProvideQueueDaoFactory.create(databaseProvider),
            scopeProvider,
            ioProvider,
        ),
    )
    /**
     * The player connection gets the application context through contextProvider together with the
     * shared repository, settings and scope.
     */
    private val playerConnectionProvider: Provider<PlayerConnection> = DoubleCheck.provider(
        PlayerConnection_Factory.create(contextProvider, repositoryProvider, settingsProvider, scopeProvider),
    )
    private val equalizerControllerProvider: Provider<EqualizerController> = DoubleCheck.provider(
        EqualizerController_Factory.create(settingsProvider, scopeProvider),
    )

    /** Keyed by each view model's lazyClassKeyName; DetailViewModel takes its SavedStateHandle from the extras. */
    private val viewModelFactories: Map<String, (CreationExtras) -> ViewModel> = mapOf(
        LibraryViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName to { _ ->
            LibraryViewModel_Factory.create(repositoryProvider, settingsProvider, playerConnectionProvider).get()
        },
        DetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName to { extras ->
            DetailViewModel_Factory.create({ extras.createSavedStateHandle() }, repositoryProvider, playerConnectionProvider).get()
        },
        PlayerViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName to { _ ->
            PlayerViewModel_Factory.create(playerConnectionProvider, repositoryProvider).get()
        },
        EqualizerViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName to { _ ->
            EqualizerViewModel_Factory.create(equalizerControllerProvider).get()
        },
        SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName to { _ ->
            SettingsViewModel_Factory.create(settingsProvider, repositoryProvider).get()
        },
    )

    /**
     * The lookup uses the fully qualified class name, which must equal a registered
     * lazyClassKeyName, and an unbound class throws IllegalArgumentException. Each call builds a
     * fresh view model from shared singletons, and ViewModelProvider keeps one per owner.
     */
    val viewModelFactory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
            val create = viewModelFactories[modelClass.name]
                ?: throw IllegalArgumentException("No view model bound for ${modelClass.name}")
            // cast checks that the built object really is the requested class and throws
            // ClassCastException otherwise.
            return modelClass.cast(create(extras))!!
        }
    }

    /**
     * A new members injector sets the service's injected fields from the shared singleton
     * providers, and those fields are filled only when this method is called.
     */
    override fun injectPlaybackService(playbackService: PlaybackService) {
        PlaybackService_MembersInjector.create(repositoryProvider, settingsProvider, equalizerControllerProvider)
            .injectMembers(playbackService)
    }

    /**
     * Returns the same repository singleton that the view models and the service use.
     */
    override fun musicRepository(): MusicRepository = repositoryProvider.get()
}
