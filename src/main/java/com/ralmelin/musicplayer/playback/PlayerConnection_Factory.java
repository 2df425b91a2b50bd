/*
 * Creates PlayerConnection objects for Dagger from an Android Context, the music repository, the
 * settings repository and a coroutine scope. create() captures four providers, and get() resolves
 * them in the order they are declared and passes the results to newInstance, which calls the
 * constructor. Nothing is cached here, so whether callers share one PlayerConnection depends on
 * the scope of that binding.
 */
package com.ralmelin.musicplayer.playback;

import android.content.Context;

import com.ralmelin.musicplayer.data.prefs.SettingsRepository;
import com.ralmelin.musicplayer.data.repository.MusicRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class PlayerConnection_Factory implements Factory<PlayerConnection> {
  private final Provider<Context> contextProvider;

  private final Provider<MusicRepository> repositoryProvider;

  private final Provider<SettingsRepository> settingsProvider;

  private final Provider<CoroutineScope> scopeProvider;

  private PlayerConnection_Factory(Provider<Context> contextProvider,
      Provider<MusicRepository> repositoryProvider, Provider<SettingsRepository> settingsProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.contextProvider = contextProvider;
    this.repositoryProvider = repositoryProvider;
    this.settingsProvider = settingsProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public PlayerConnection get() {
    // Each call resolves all four providers again before it builds a new connection.
    return newInstance(contextProvider.get(), repositoryProvider.get(), settingsProvider.get(), scopeProvider.get());
  }

  public static PlayerConnection_Factory create(Provider<Context> contextProvider,
      Provider<MusicRepository> repositoryProvider, Provider<SettingsRepository> settingsProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new PlayerConnection_Factory(contextProvider, repositoryProvider, settingsProvider, scopeProvider);
  }

  /**
   * Stays public and static, so code can build a PlayerConnection from values it already holds,
   * without any provider.
   */
  public static PlayerConnection newInstance(Context context, MusicRepository repository,
      SettingsRepository settings, CoroutineScope scope) {
    return new PlayerConnection(context, repository, settings, scope);
  }
}
