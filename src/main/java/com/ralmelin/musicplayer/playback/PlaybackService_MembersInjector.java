/*
 * Fills the repository, settings and equalizer-controller fields of a PlaybackService that already
 * exists. injectMembers asks each of the three providers for a value and hands it to a static
 * setter. Each setter assigns the field directly, so these fields must be visible from this
 * package. They hold their values only after injection runs, not after construction.
 */
package com.ralmelin.musicplayer.playback;

import com.ralmelin.musicplayer.data.prefs.SettingsRepository;
import com.ralmelin.musicplayer.data.repository.MusicRepository;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class PlaybackService_MembersInjector implements MembersInjector<PlaybackService> {
  private final Provider<MusicRepository> repositoryProvider;

  private final Provider<SettingsRepository> settingsProvider;

  private final Provider<EqualizerController> equalizerControllerProvider;

  private PlaybackService_MembersInjector(Provider<MusicRepository> repositoryProvider,
      Provider<SettingsRepository> settingsProvider,
      Provider<EqualizerController> equalizerControllerProvider) {
    this.repositoryProvider = repositoryProvider;
    this.settingsProvider = settingsProvider;
    this.equalizerControllerProvider = equalizerControllerProvider;
  }

  /**
   * Sets the fields in a fixed order: repository, then settings, then equalizer controller. Every
   * call queries each provider again, so a provider that is not scoped gives new objects on each
   * injection.
   */
  @Override
  public void injectMembers(PlaybackService instance) {
    injectRepository(instance, repositoryProvider.get());
    injectSettings(instance, settingsProvider.get());
    injectEqualizerController(instance, equalizerControllerProvider.get());
  }

  public static MembersInjector<PlaybackService> create(
      Provider<MusicRepository> repositoryProvider, Provider<SettingsRepository> settingsProvider,
      Provider<EqualizerController> equalizerControllerProvider) {
    return new PlaybackService_MembersInjector(repositoryProvider, settingsProvider, equalizerControllerProvider);
  }

  /**
   * These setters are static, so a caller can inject a single field without building the whole
   * injector.
   */
  public static void injectRepository(PlaybackService instance, MusicRepository repository) {
    instance.repository = repository;
  }

  public static void injectSettings(PlaybackService instance, SettingsRepository settings) {
    instance.settings = settings;
  }

  public static void injectEqualizerController(PlaybackService instance,
      EqualizerController equalizerController) {
    instance.equalizerController = equalizerController;
  }
}
