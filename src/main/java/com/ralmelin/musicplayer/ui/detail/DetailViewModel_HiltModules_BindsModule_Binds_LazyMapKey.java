/*
 * Records the DetailViewModel class name as the string key for the BindsModule map entry.
 */
package com.ralmelin.musicplayer.ui.detail;

public final class DetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.ralmelin.musicplayer.ui.detail.DetailViewModel";

  static DetailViewModel keepFieldType;
}
