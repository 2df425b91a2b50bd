/*
 * Registers EqualizerViewModel in Hilt's view-model maps. KeyModule puts true under the
 * EqualizerViewModel class key. BindsModule maps that same key to the EqualizerViewModel binding,
 * which is exposed as a ViewModel.
 */
package com.ralmelin.musicplayer.ui.equalizer;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class EqualizerViewModel_HiltModules {
  private EqualizerViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(EqualizerViewModel.class)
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
    @LazyClassKey(EqualizerViewModel.class)
    public abstract ViewModel binds(EqualizerViewModel vm);
  }
}
