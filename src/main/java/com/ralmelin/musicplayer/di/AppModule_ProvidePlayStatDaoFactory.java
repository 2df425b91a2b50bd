/*
 * Supplies a PlayStatDao by taking a MusicDatabase from its provider and passing it to
 * AppModule.providePlayStatDao, rejecting a null result.
 */
package com.ralmelin.musicplayer.di;

import com.ralmelin.musicplayer.data.db.MusicDatabase;
import com.ralmelin.musicplayer.data.db.PlayStatDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvidePlayStatDaoFactory implements Factory<PlayStatDao> {
  private final Provider<MusicDatabase> dbProvider;

  private AppModule_ProvidePlayStatDaoFactory(Provider<MusicDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public PlayStatDao get() {
    // Resolves the database on every call, so each get() asks AppModule for a DAO again.
    return providePlayStatDao(dbProvider.get());
  }

  public static AppModule_ProvidePlayStatDaoFactory create(Provider<MusicDatabase> dbProvider) {
    return new AppModule_ProvidePlayStatDaoFactory(dbProvider);
  }

  public static PlayStatDao providePlayStatDao(MusicDatabase db) {
    // checkNotNullFromProvides throws a NullPointerException if AppModule returns null, so callers
    // never receive a null DAO.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.providePlayStatDao(db));
  }
}
