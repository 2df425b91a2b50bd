package com.ralmelin.musicplayer.ui.settings;

public final class SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  // Keeps a typed reference to the key class.
  static SettingsViewModel keepFieldType;

  /**
   * Must equal SettingsViewModel's fully qualified name, or the keyed lookup misses.
   */
  public static String lazyClassKeyName = "com.ralmelin.musicplayer.ui.settings.SettingsViewModel";
}
