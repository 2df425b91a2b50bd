/*
 * Records the fully qualified EqualizerViewModel class name as the string key for the KeyModule
 * map entry, whose value is true.
 */
package com.ralmelin.musicplayer.ui.equalizer;

public final class EqualizerViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.ralmelin.musicplayer.ui.equalizer.EqualizerViewModel";

  static EqualizerViewModel keepFieldType;
}
