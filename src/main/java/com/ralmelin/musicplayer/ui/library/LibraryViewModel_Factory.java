/*
 * Creates LibraryViewModel instances from the music repository, the settings repository and the
 * player connection. create() stores three providers. get() resolves them in that order and passes
 * the values to newInstance, which calls the constructor. Every get() gives a new view model,
 * while whether the dependencies are shared depends on their own bindings.
 */
package com.ralmelin.musicplayer.ui.library;

import com.ralmelin.musicplayer.data.prefs.SettingsRepository;
import com.ralmelin.musicplayer.data.repository.MusicRepository;
import com.ralmelin.musicplayer.playback.PlayerConnection;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LibraryViewModel_Factory implements Factory<LibraryViewModel> {
  private final Provider<MusicRepository> repositoryProvider;

  private final Provider<SettingsRepository> settingsProvider;

  private final Provider<PlayerConnection> playerProvider;

  private LibraryViewModel_Factory(Provider<MusicRepository> repositoryProvider,
      Provider<SettingsRepository> settingsProvider, Provider<PlayerConnection> playerProvider) {
    this.repositoryProvider = repositoryProvider;
    this.settingsProvider = settingsProvider;
    this.playerProvider = playerProvider;
  }

  @Override
  public LibraryViewModel get() {
    return newInstance(repositoryProvider.get(), settingsProvider.get(), playerProvider.get());
  }

  public static LibraryViewModel_Factory create(Provider<MusicRepository> repositoryProvider,
      Provider<SettingsRepository> settingsProvider, Provider<PlayerConnection> playerProvider) {
    return new LibraryViewModel_Factory(repositoryProvider, settingsProvider, playerProvider);
  }

  /**
   * Public and static, so a caller that holds ready values can build the view model without
   * providers.
   */
  public static LibraryViewModel newInstance(MusicRepository repository, SettingsRepository settings,
      PlayerConnection player) {
    return new LibraryViewModel(repository, settings, player);
  }
}
