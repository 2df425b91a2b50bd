/*
 * Builds PlayerViewModel objects for Dagger injection. create stores a PlayerConnection provider
 * and a MusicRepository provider. Each get() asks both providers for a value and passes them to
 * newInstance, which calls the view model's constructor.
 */
package com.ralmelin.musicplayer.ui.player;

import com.ralmelin.musicplayer.data.repository.MusicRepository;
import com.ralmelin.musicplayer.playback.PlayerConnection;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PlayerViewModel_Factory implements Factory<PlayerViewModel> {
  private final Provider<PlayerConnection> playerProvider;

  private final Provider<MusicRepository> repositoryProvider;

  private PlayerViewModel_Factory(Provider<PlayerConnection> playerProvider,
      Provider<MusicRepository> repositoryProvider) {
    this.playerProvider = playerProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public PlayerViewModel get() {
    // The providers are read on every call rather than held as values, so each get() returns a new
    // view model.
    return newInstance(playerProvider.get(), repositoryProvider.get());
  }

  public static PlayerViewModel_Factory create(Provider<PlayerConnection> playerProvider,
      Provider<MusicRepository> repositoryProvider) {
    return new PlayerViewModel_Factory(playerProvider, repositoryProvider);
  }

  public static PlayerViewModel newInstance(PlayerConnection player,
      MusicRepository repository) {
    return new PlayerViewModel(player, repository);
  }
}
