package proguard.ftsafe.audio;

/**
 * 音频播放引擎接口，由 {@link AudioTrackPlayer} 与 {@link FallbackAudioPlayer} 实现。
 */
public interface AudioPlayer {

    /** 为播放准备引擎。 */
    void prepare();

    /** 按给定长度配置引擎。 */
    void configure(int layoutLength);

    /** 播放一段 8-bit PCM 数据。 */
    void write(byte[] pcm8, int len);

    /** 停止播放。 */
    void stop();

    /** 关闭引擎。 */
    void close();

    /** 释放底层 AudioTrack。 */
    void release();
}
