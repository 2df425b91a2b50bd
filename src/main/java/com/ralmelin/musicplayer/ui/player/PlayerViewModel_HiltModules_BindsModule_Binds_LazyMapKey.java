package com.ralmelin.musicplayer.ui.player;

public final class PlayerViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  // Keeps a typed reference to the key class.
  static PlayerViewModel keepFieldType;

  /**
   * Must equal PlayerViewModel's fully qualified name, or the keyed lookup misses.
   */
  public static String lazyClassKeyName = "com.ralmelin.musicplayer.ui.player.PlayerViewModel";
}
