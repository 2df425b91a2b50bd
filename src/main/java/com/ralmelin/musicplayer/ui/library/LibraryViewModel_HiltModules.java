/*
 * Registers LibraryViewModel in Hilt's view-model maps. KeyModule adds an entry of true under the
 * LibraryViewModel class key. BindsModule maps the same key to the LibraryViewModel binding, typed
 * as ViewModel.
 */
package com.ralmelin.musicplayer.ui.library;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class LibraryViewModel_HiltModules {
  private LibraryViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(LibraryViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(LibraryViewModel.class)
    public abstract ViewModel binds(LibraryViewModel vm);
  }
}
