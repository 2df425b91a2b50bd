/*
 * Builds a MusicRepository from eight dependencies, each held behind its own Provider. A caller
 * first obtains a factory through create, which stores the providers unchanged. Each later get()
 * resolves all eight providers and hands the results to newInstance, which runs the
 * MusicRepository constructor directly. newInstance can also be called on its own when the
 * dependencies are already at hand, without any Provider.
 */
package com.ralmelin.musicplayer.data.repository;

import com.ralmelin.musicplayer.data.db.FavoriteDao;
import com.ralmelin.musicplayer.data.db.PlayStatDao;
import com.ralmelin.musicplayer.data.db.PlaylistDao;
import com.ralmelin.musicplayer.data.db.QueueDao;
import com.ralmelin.musicplayer.data.mediastore.MediaStoreScanner;
import com.ralmelin.musicplayer.data.prefs.SettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;

public final class MusicRepository_Factory implements Factory<MusicRepository> {
  private final Provider<MediaStoreScanner> scannerProvider;

  private final Provider<SettingsRepository> settingsProvider;

  private final Provider<PlaylistDao> playlistDaoProvider;

  private final Provider<FavoriteDao> favoriteDaoProvider;

  private final Provider<PlayStatDao> playStatDaoProvider;

  private final Provider<QueueDao> queueDaoProvider;

  private final Provider<CoroutineScope> scopeProvider;

  private final Provider<CoroutineDispatcher> ioProvider;

  /**
   * Private, so create is the only way to obtain a factory; it only stores the providers and
   * resolves none of them yet.
   */
  private MusicRepository_Factory(Provider<MediaStoreScanner> scannerProvider,
      Provider<SettingsRepository> settingsProvider, Provider<PlaylistDao> playlistDaoProvider,
      Provider<FavoriteDao> favoriteDaoProvider, Provider<PlayStatDao> playStatDaoProvider,
      Provider<QueueDao> queueDaoProvider, Provider<CoroutineScope> scopeProvider,
      Provider<CoroutineDispatcher> ioProvider) {
    this.scannerProvider = scannerProvider;
    this.settingsProvider = settingsProvider;
    this.playlistDaoProvider = playlistDaoProvider;
    this.favoriteDaoProvider = favoriteDaoProvider;
    this.playStatDaoProvider = playStatDaoProvider;
    this.queueDaoProvider = queueDaoProvider;
    this.scopeProvider = scopeProvider;
    this.ioProvider = ioProvider;
  }

  @Override
  public MusicRepository get() {
    // Every call asks all eight providers again and constructs a new MusicRepository, so this
    // factory keeps no instance between calls. Arguments are passed in constructor order, so a new
    // dependency must be added in the same position here, in newInstance and in create. If any
    // provider throws, no repository is built.
    return newInstance(scannerProvider.get(), settingsProvider.get(), playlistDaoProvider.get(), favoriteDaoProvider.get(), playStatDaoProvider.get(), queueDaoProvider.get(), scopeProvider.get(), ioProvider.get());
  }

  public static MusicRepository_Factory create(Provider<MediaStoreScanner> scannerProvider,
      Provider<SettingsRepository> settingsProvider, Provider<PlaylistDao> playlistDaoProvider,
      Provider<FavoriteDao> favoriteDaoProvider, Provider<PlayStatDao> playStatDaoProvider,
      Provider<QueueDao> queueDaoProvider, Provider<CoroutineScope> scopeProvider,
      Provider<CoroutineDispatcher> ioProvider) {
    // The providers are stored as given, with no null check, so a null provider fails only when
    // get() is first called.
    return new MusicRepository_Factory(scannerProvider, settingsProvider, playlistDaoProvider, favoriteDaoProvider, playStatDaoProvider, queueDaoProvider, scopeProvider, ioProvider);
  }

  public static MusicRepository newInstance(MediaStoreScanner scanner,
      SettingsRepository settings, PlaylistDao playlistDao, FavoriteDao favoriteDao,
      PlayStatDao playStatDao, QueueDao queueDao, CoroutineScope scope, CoroutineDispatcher io) {
    // Passes its arguments straight to the constructor in the same order, with no checks of its
    // own.
    return new MusicRepository(scanner, settings, playlistDao, favoriteDao, playStatDao, queueDao, scope, io);
  }
}
