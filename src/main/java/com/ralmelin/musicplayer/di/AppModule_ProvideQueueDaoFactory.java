/*
 * Supplies a QueueDao by taking a MusicDatabase from its provider and passing it to
 * AppModule.provideQueueDao, rejecting a null result.
 */
package com.ralmelin.musicplayer.di;

import com.ralmelin.musicplayer.data.db.MusicDatabase;
import com.ralmelin.musicplayer.data.db.QueueDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideQueueDaoFactory implements Factory<QueueDao> {
  private final Provider<MusicDatabase> dbProvider;

  private AppModule_ProvideQueueDaoFactory(Provider<MusicDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public QueueDao get() {
    // Looks up the database again on every call and asks AppModule for a new DAO each time.
    return provideQueueDao(dbProvider.get());
  }

  public static AppModule_ProvideQueueDaoFactory create(Provider<MusicDatabase> dbProvider) {
    return new AppModule_ProvideQueueDaoFactory(dbProvider);
  }

  public static QueueDao provideQueueDao(MusicDatabase db) {
    // A null return from AppModule raises a NullPointerException here instead of reaching the
    // caller.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideQueueDao(db));
  }
}
