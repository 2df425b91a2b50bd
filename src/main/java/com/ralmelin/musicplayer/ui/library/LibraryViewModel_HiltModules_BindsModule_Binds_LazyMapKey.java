/*
 * Records the LibraryViewModel class name as the string key for the BindsModule map entry.
 */
package com.ralmelin.musicplayer.ui.library;

public final class LibraryViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.ralmelin.musicplayer.ui.library.LibraryViewModel";

  static LibraryViewModel keepFieldType;
}
