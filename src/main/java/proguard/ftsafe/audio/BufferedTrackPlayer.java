/*
 * Streaming AudioTrack player used by PlayerController through AudioPlayer. prepare and configure
 * create the track once, write pushes the whole packet through it in chunks, and stop halts
 * playback but keeps the track for the next packet. Only release() frees the track; close() does
 * nothing. The static format fields are read only when the track is created.
 */
package proguard.ftsafe.audio;

import android.media.AudioFormat;
import android.media.AudioTrack;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import drarivia.key.audio.sdk.FtAudioKeyException;

/**
 * 流缓冲AudioTrack播放器 streaming buffer with AudioTrack
 */
public final class BufferedTrackPlayer implements AudioPlayer {

  public static int sampleRate = 44100;
  public static int channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
  public static int audioFormat = AudioFormat.ENCODING_PCM_8BIT;
  public static int transferMode = AudioTrack.MODE_STREAM;

  private static BufferedTrackPlayer instance = null;

  public static synchronized BufferedTrackPlayer getInstance() {
    if (instance == null) instance = new BufferedTrackPlayer();
    return instance;
  }

  private byte[] buffer;
  private int length;
  private int bufferSize;
  private AudioTrack track;

  private BufferedTrackPlayer() {

  }

  private void ensureTrack() throws FtAudioKeyException {
    if (track == null) createTrack(sampleRate, channelConfig, audioFormat);
  }

  private synchronized void createTrack(int sampleRate, int channelConfig, int audioFormat) throws FtAudioKeyException {
    int minBufSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
    if (minBufSize < 0) throw new FtAudioKeyException(0x60030101);
    // The buffer is at least 102400 bytes even if the platform minimum is smaller, and writeAudio
    // uses the same size as its chunk length.
    bufferSize = Math.max(minBufSize, 102400);
    track = new AudioTrack(PlayerController.streamType, sampleRate, channelConfig, audioFormat, bufferSize,
        transferMode);
    // The failed track is released before throwing, so track is null again and the next
    // ensureTrack retries.
    if (track.getState() != AudioTrack.STATE_INITIALIZED) {
      releaseTrack();
      throw new FtAudioKeyException(0x60030101); // 无法创建缓冲轨
    }
  }

  private synchronized void releaseTrack() {
    if (track != null) {
      track.release();
      track = null;
    }
  }

  /**
   * dataLen is the byte count to play, which write passes as inPos; 0 returns before any track is
   * created or started.
   */
  private synchronized int writeAudio(byte[] inData, int dataLen) throws FtAudioKeyException {
    if (dataLen == 0) return 0;
    buffer = inData;
    length = dataLen;
    ensureTrack();
    // Playback starts before data is queued, so stream-mode samples play as they arrive; a track
    // that still isn't playing fails with its own code.
    if (track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
      track.play();
      if (track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
        throw new FtAudioKeyException(0x60030102); // 无法启用播放
      }
    }
    ByteArrayInputStream in = new ByteArrayInputStream(buffer, 0, length);
    byte[] buf = new byte[bufferSize];
    try {
      int count;
      // For example, a 250000-byte packet with a 102400-byte buffer goes out as 102400, 102400 and
      // 45200 bytes.
      while ((count = in.read(buf)) > 0) {
        int ret = track.write(buf, 0, count); //缓冲区数据填充
        if (ret < 0) throw new FtAudioKeyException(0x60030103);
      }
    } catch (Exception e) {
      // Any failure in the loop, including the negative-result throw, resurfaces as the same write
      // code, and the stream is closed either way.
      throw new FtAudioKeyException(0x60030103);
    } finally {
      try {
        in.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return 0;
  }

  @Override
  public final void prepare() throws FtAudioKeyException {
    ensureTrack();
  }

  @Override
  public final void configure(int dataLen) throws FtAudioKeyException {
    ensureTrack();
  }

  @Override
  public final void write(byte[] inBuf, int inPos) throws FtAudioKeyException {
    writeAudio(inBuf, inPos);
  }

  @Override
  public final void stop() {
    // Needs an existing track; it stops only a playing track so the next write's play() check can
    // restart it.
    if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) track.stop();
  }

  @Override
  public final void close() {

  }

  @Override
  public final void release() {
    releaseTrack();
  }

}
