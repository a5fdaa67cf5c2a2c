package proguard.ftsafe.audio;

import android.media.AudioManager;

final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

  final PlayerController controller;

  AudioFocusListener(PlayerController controller) {
    this.controller = controller;
  }

  /**
   * Focus loss is ignored; playback is neither paused nor stopped.
   */
  public final void onAudioFocusChange(int flag) {
  }

}
