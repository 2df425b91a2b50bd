/*
 * Declares the hook through which an injecting component fills the fields of a PlaybackService.
 */
package com.ralmelin.musicplayer.playback;

public interface PlaybackService_GeneratedInjector {
  void injectPlaybackService(PlaybackService playbackService);
}
