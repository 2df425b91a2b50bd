/*
 * Builds EqualizerViewModel instances from one EqualizerController provider. get() resolves the
 * controller and passes it to newInstance, which calls the constructor.
 */
package com.ralmelin.musicplayer.ui.equalizer;

import com.ralmelin.musicplayer.playback.EqualizerController;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class EqualizerViewModel_Factory implements Factory<EqualizerViewModel> {
  /**
   * Queried on every get(), so each view model gets whatever instance the controller binding
   * yields. That instance is shared only if the binding is scoped.
   */
  private final Provider<EqualizerController> controllerProvider;

  private EqualizerViewModel_Factory(Provider<EqualizerController> controllerProvider) {
    this.controllerProvider = controllerProvider;
  }

  @Override
  public EqualizerViewModel get() {
    return newInstance(controllerProvider.get());
  }

  public static EqualizerViewModel_Factory create(
      Provider<EqualizerController> controllerProvider) {
    return new EqualizerViewModel_Factory(controllerProvider);
  }

  public static EqualizerViewModel newInstance(EqualizerController controller) {
    return new EqualizerViewModel(controller);
  }
}
