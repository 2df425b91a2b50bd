/*
 * Builds SettingsViewModel objects for Dagger injection. create stores a SettingsRepository
 * provider and a MusicRepository provider. Each get() asks both providers for a value and passes
 * the pair, in that order, to newInstance, which calls the view model's constructor.
 */
package com.ralmelin.musicplayer.ui.settings;

import com.ralmelin.musicplayer.data.prefs.SettingsRepository;
import com.ralmelin.musicplayer.data.repository.MusicRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<SettingsRepository> settingsProvider;

  private final Provider<MusicRepository> repositoryProvider;

  private SettingsViewModel_Factory(Provider<SettingsRepository> settingsProvider,
      Provider<MusicRepository> repositoryProvider) {
    this.settingsProvider = settingsProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public SettingsViewModel get() {
    // Both providers are queried on every call, so each get() yields a new view model.
    return newInstance(settingsProvider.get(), repositoryProvider.get());
  }

  public static SettingsViewModel_Factory create(Provider<SettingsRepository> settingsProvider,
      Provider<MusicRepository> repositoryProvider) {
    return new SettingsViewModel_Factory(settingsProvider, repositoryProvider);
  }

  public static SettingsViewModel newInstance(SettingsRepository settings,
      MusicRepository repository) {
    return new SettingsViewModel(settings, repository);
  }
}
