/*
 * Puts the music stream back to savedVolume when both active and adjusted are set, then clears
 * active so repeated restore calls do nothing.
 */
package proguard.ftsafe.volume;

import android.media.AudioManager;

/**
 * 媒体音量恢复器
 */
public final class VolumeGuard {

  private AudioManager audioManager;

  public static int timeoutMs = 3000;

  public static int streamType = AudioManager.STREAM_MUSIC;
  public static double volumeScale = 1.0;

  int savedVolume;
  boolean adjusted;
  private boolean active;

  public final void restore() {
    if (active) {
      if (adjusted) {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_ALLOW_RINGER_MODES);
      }
      active = false;
    }
  }

}
