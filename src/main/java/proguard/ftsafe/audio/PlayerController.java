/*
 * Runs packet exchanges with the key. startPlayback requests audio focus, sets the media stream to
 * volumeRatio of its maximum and creates the configured player. process plays the padded packet,
 * then records and decodes the reply, and stopPlayback closes the player. prepare starts the
 * recorder up front; finish releases player and recorder, restores a saved volume and abandons
 * focus. AudioKeyDevice calls prepare in start(), startPlayback, process and stopPlayback in each
 * send(), and finish in stop().
 */
package proguard.ftsafe.audio;

import android.content.Context;
import android.media.AudioManager;

import drarivia.key.audio.sdk.AudioKeyDevice;
import drarivia.key.audio.sdk.FtAudioKeyException;
import proguard.ftsafe.config.AudioConfig;

/**
 * 音频收发流程管理器
 */
public class PlayerController {

  public static int streamType = AudioManager.STREAM_MUSIC; // 控音媒体音量
  public static int playerType = 1; // 播放器类型, 见 PlayerFactory
  public static boolean padInput = true;
  public static double volumeRatio = 1.0;

  /**
   * Counts startPlayback calls that changed the volume; nonzero means savedVolume holds a level
   * for finish to restore.
   */
  private int activeCount = 0;
  private AudioManager audioManager;
  private AudioManager.OnAudioFocusChangeListener focusListener;

  private AudioPlayer player = null;
  private AudioRecorder decoder = null;

  private int savedVolume;

  public PlayerController(Context ctx) {
    audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
    decoder = AudioRecorder.getInstance();
    activeCount = 0;
  }

  public final void prepare() {
    decoder.initRecord();
    decoder.startRecording();
    decoder.startReader();
  }

  public final void finish() {
    if (player != null) player.release();
    if (decoder != null) decoder.release();
    boolean adjusted = activeCount > 0; // 仅在 startPlayback() 保存过音量时恢复
    activeCount = 0;
    if (adjusted && savedVolume != audioManager.getStreamVolume(streamType)) {
      audioManager.setStreamVolume(streamType, savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }
    audioManager.abandonAudioFocus(focusListener);
  }

  public final int startPlayback() {
    // One listener serves every call, so finish() abandons all that they requested.
    if (focusListener == null) focusListener = new AudioFocusListener(this);
    audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    audioManager.unloadSoundEffects();
    // This local shadows the field and is copied into it only when the volume changes, so the
    // field keeps the level read before the latest change.
    int savedVolume = audioManager.getStreamVolume(streamType);
    int maxVolume = audioManager.getStreamMaxVolume(streamType);
    // The cast truncates: a maximum of 15 gives 15 at ratio 1.0 and 7 at ratio 0.5.
    int settingVolume = (int) (maxVolume * volumeRatio);
    if (savedVolume != settingVolume) {
      int volFlag = AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE;
      // The toast and visible volume UI appear only when activeCount is already 1, that is, on the
      // second change; other changes are silent.
      if (activeCount == 1 && savedVolume < maxVolume) {
        AudioKeyDevice.showToast("为保证通讯速度，请您把媒体音量调到最大");
        volFlag = AudioManager.FLAG_SHOW_UI;
      }
      audioManager.setStreamVolume(streamType, settingVolume, volFlag);
      this.savedVolume = savedVolume;
      activeCount++;
    }
    // The player is assigned before prepare, so after a prepare failure its code is returned and
    // later calls reuse the player without preparing again.
    if (player == null) {
      AudioConfig.applyConfig();
      player = PlayerFactory.create(playerType);
      try {
        player.prepare();
      } catch (FtAudioKeyException e) {
        return e.errorCode;
      }
    }
    return 0;
  }

  public final void stopPlayback() {
    if (player != null) player.close();
  }

  public final int process(byte[] snd_pkt, int send_len, byte[] rcv_buf, int[] rcv_len, int timeout, int wait) {
    if (snd_pkt != null && send_len > 0) {  //播放
      if (padInput) { //填充
        // 4096 zero bytes are appended, so a 1000-byte packet is played as 5096 bytes.
        byte[] tmpbuf = new byte[send_len + 4096];
        System.arraycopy(snd_pkt, 0, tmpbuf, 0, send_len);
        send_len += 4096;
        snd_pkt = tmpbuf;
      }
      try {
        player.configure(send_len);
        player.write(snd_pkt, send_len);
        player.stop();
      } catch (FtAudioKeyException e) {
        e.printStackTrace();
        return e.errorCode;
      }
    }
    if (rcv_buf != null && rcv_len != null) { //录制
      try {
        // The recorder is re-initialized and restarted before every receive, and recordAndDecode
        // gets timeout and wait unchanged.
        decoder.initRecord();
        decoder.startRecording();
        decoder.startReader();
        decoder.recordAndDecode(rcv_buf, rcv_len, timeout, wait);
      } catch (FtAudioKeyException e) {
        e.printStackTrace();
        return e.errorCode;
      }
    } else {
      // Without both a receive buffer and a length holder the call fails, even if sending
      // succeeded.
      return 0x60030200;
    }
    return 0;
  }

}
