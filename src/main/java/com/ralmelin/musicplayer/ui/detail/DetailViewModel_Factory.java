/*
 * Supplies DetailViewModel instances from a SavedStateHandle, the music repository and the player
 * connection. get() resolves the three providers and hands the values to newInstance, which runs
 * the constructor. Each call builds a new view model.
 */
package com.ralmelin.musicplayer.ui.detail;

import androidx.lifecycle.SavedStateHandle;

import com.ralmelin.musicplayer.data.repository.MusicRepository;
import com.ralmelin.musicplayer.playback.PlayerConnection;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DetailViewModel_Factory implements Factory<DetailViewModel> {
  /**
   * Kept as a provider, so the handle is read only when get() runs, at the moment a view model is
   * requested.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<MusicRepository> repositoryProvider;

  private final Provider<PlayerConnection> playerProvider;

  private DetailViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<MusicRepository> repositoryProvider, Provider<PlayerConnection> playerProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
    this.playerProvider = playerProvider;
  }

  @Override
  public DetailViewModel get() {
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get(), playerProvider.get());
  }

  public static DetailViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<MusicRepository> repositoryProvider, Provider<PlayerConnection> playerProvider) {
    return new DetailViewModel_Factory(savedStateHandleProvider, repositoryProvider, playerProvider);
  }

  /**
   * Can be called directly with ready values, which skips the providers.
   */
  public static DetailViewModel newInstance(SavedStateHandle savedStateHandle,
      MusicRepository repository, PlayerConnection player) {
    return new DetailViewModel(savedStateHandle, repository, player);
  }
}
