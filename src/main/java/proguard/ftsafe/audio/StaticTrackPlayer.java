/*
 * Static-mode AudioTrack player whose track is sized to the packet. configure creates the track
 * with room for at least dataLen bytes, and write copies the whole packet in one call and then
 * starts playback. close releases the track, so the next packet's configure builds a new one of
 * that packet's size. prepare and stop do nothing.
 */
package proguard.ftsafe.audio;

import android.media.AudioFormat;
import android.media.AudioTrack;

import drarivia.key.audio.sdk.FtAudioKeyException;

/**
 * 静态缓冲AudioTrack播放器 static buffer with AudioTrack
 */
public final class StaticTrackPlayer implements AudioPlayer {

  public static int sampleRate = 44100;
  public static int channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
  public static int audioFormat = AudioFormat.ENCODING_PCM_8BIT;
  public static int transferMode = AudioTrack.MODE_STATIC;

  private static StaticTrackPlayer instance = null;

  public static synchronized StaticTrackPlayer getInstance() {
    if (instance == null) instance = new StaticTrackPlayer();
    return instance;
  }

  private byte[] buffer;
  private int minBufferLen;
  private int bufferSize;
  private AudioTrack track;

  private StaticTrackPlayer() {

  }

  private synchronized void createTrack(int sampleRate, int channelConfig, int audioFormat) throws FtAudioKeyException {
    int minBufSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
    if (minBufSize < 0) throw new FtAudioKeyException(0x60030101);
    // A static track holds the whole clip in this buffer, so its size comes from the packet length
    // that configure sets just before.
    bufferSize = Math.max(minBufSize, minBufferLen);
    track = new AudioTrack(PlayerController.streamType, sampleRate, channelConfig, audioFormat, bufferSize,
        transferMode);
    // Only the uninitialized state counts as failure; the track is freed before throwing so a
    // later configure can retry.
    if (track.getState() == AudioTrack.STATE_UNINITIALIZED) {
      releaseTrack();
      throw new FtAudioKeyException(0x60030101); // 无法创建缓冲轨
    }
  }

  private synchronized void releaseTrack() {
    if (track != null) {
      if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) track.pause();
      track.release();
      track = null;
    }
  }

  private synchronized int writeAudio(byte[] inData, int dataLen) throws FtAudioKeyException {
    if (dataLen == 0) return 0;
    buffer = inData;
    minBufferLen = dataLen;
    try {
      // Data is written before play() because a static track plays what its buffer already holds.
      int ret = track.write(buffer, 0, minBufferLen); //缓冲区数据填充
      if (ret < 0) throw new FtAudioKeyException(0x60030103);
      track.play(); //开始播放
    } catch (Exception e) {
      // Any runtime failure, including a missing track, is reported as the write error code.
      throw new FtAudioKeyException(0x60030103);
    }
    return 0;
  }

  @Override
  public final void prepare() {

  }

  @Override
  public final void configure(int dataLen) throws FtAudioKeyException {
    if (track == null) {
      minBufferLen = dataLen;
      createTrack(sampleRate, channelConfig, audioFormat);
    }
  }

  @Override
  public final void write(byte[] inBuf, int inPos) throws FtAudioKeyException {
    writeAudio(inBuf, inPos);
  }

  @Override
  public final void stop() {

  }

  @Override
  public final void close() {
    // Because close releases the track, each packet gets a fresh track from configure.
    releaseTrack();
  }

  @Override
  public final void release() {
    releaseTrack();
  }

}
