/*
 * Builds EqualizerController objects for Dagger from a settings repository and a coroutine scope.
 * The factory keeps one provider for each, and every get() call asks both providers for values and
 * passes them to newInstance, which runs the constructor.
 */
package com.ralmelin.musicplayer.playback;

import com.ralmelin.musicplayer.data.prefs.SettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class EqualizerController_Factory implements Factory<EqualizerController> {
  private final Provider<SettingsRepository> settingsProvider;

  private final Provider<CoroutineScope> scopeProvider;

  /**
   * The constructor is private, so instances come only through create(). The providers are stored
   * here but not queried, so nothing is resolved until get() runs.
   */
  private EqualizerController_Factory(Provider<SettingsRepository> settingsProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.settingsProvider = settingsProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public EqualizerController get() {
    return newInstance(settingsProvider.get(), scopeProvider.get());
  }

  public static EqualizerController_Factory create(Provider<SettingsRepository> settingsProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new EqualizerController_Factory(settingsProvider, scopeProvider);
  }

  public static EqualizerController newInstance(SettingsRepository settings,
      CoroutineScope scope) {
    return new EqualizerController(settings, scope);
  }
}
