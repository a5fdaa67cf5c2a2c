package proguard.ftsafe.audio;

import android.media.AudioManager;

final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

  final PlayerController controller;

  AudioFocusListener(PlayerController controller) {
    this.controller = controller;
  }

  /**
   * Focus loss goes only to diagnostics; playback is neither paused nor stopped.
   */
  public final void onAudioFocusChange(int flag) {
    switch (flag) {
      case AudioManager.AUDIOFOCUS_LOSS:
      case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
      case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
        new StringBuilder("Loss Audio Focus - ").append(flag).toString();
        PlayerController.class.getSimpleName();
        break;
    }
  }

}
