/*
 * A streaming player that lazily creates one AudioTrack from the static settings and writes each
 * PCM buffer to it in chunks of the track's minimum buffer size. prepare, configure and write all
 * go through ensureInitialized, so the track exists before use, and write also starts playback
 * when the track is not playing. stop and close do nothing; only release frees the track, after
 * which the next call creates a new one.
 */
package proguard.ftsafe.audio;

import android.media.AudioFormat;
import android.media.AudioTrack;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import drarivia.key.audio.sdk.FtAudioKeyException;

/**
 * 基于 AudioTrack (MODE_STREAM) 的播放引擎，按缓冲区大小分段写出数据。
 * 参数可配置（sampleRate / channelConfig / audioFormat / mode），提供 {@link #getInstance()}
 * 静态单例。
 */
public final class AudioTrackPlayer implements AudioPlayer {
    private static AudioTrackPlayer instance = null;
    private AudioTrack audioTrack;
    private int bufferSize;
    public static int sampleRate = 44100;
    public static int channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
    public static int audioFormat = AudioFormat.ENCODING_PCM_8BIT;
    public static int mode = AudioTrack.MODE_STREAM;
    private byte[] decodedData;
    private int length;

    private AudioTrackPlayer() {
    }

    public static synchronized AudioTrackPlayer getInstance() {
        if (instance == null) {
            instance = new AudioTrackPlayer();
        }
        return instance;
    }

    private synchronized void createTrack(int sampleRate, int channelConfig, int audioFormat) {
        int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        if (minBufferSize < 0) {
            throw new FtAudioKeyException(0x60030101);
        }
        // The minimum size serves both as the track buffer and as the chunk size used by
        // playBuffer.
        this.bufferSize = minBufferSize;
        this.audioTrack = new AudioTrack(PlayerController.streamType, sampleRate,
                channelConfig, audioFormat, bufferSize, mode);
        if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
            releaseTrack();
            throw new FtAudioKeyException(0x60030101);
        }
    }

    private synchronized void releaseTrack() {
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
    }

    private synchronized int playBuffer(byte[] data, int len) {
        // A zero length returns before any track is created.
        if (len == 0) {
            return 0;
        }

        this.decodedData = data;
        this.length = len;
        this.ensureInitialized();

        // play() runs only when the track is not already playing, so later writes reuse the
        // running track.
        if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
            audioTrack.play();
            if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                throw new FtAudioKeyException(0x60030102);
            }
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(this.decodedData, 0, this.length);
        // Example: bufferSize 7056 and len 20000 give writes of 7056, 7056 and 5888 bytes.
        byte[] temp = new byte[this.bufferSize];
        int readLen;

        try {
            while ((readLen = bais.read(temp)) > 0) {
                int writeLen = audioTrack.write(temp, 0, readLen);

                if (writeLen >= 0) {
                    continue;
                }
                throw new FtAudioKeyException(0x60030103);
            }
        } catch (Exception ex) {
            throw new FtAudioKeyException(0x60030103);
        } finally {
            try {
                bais.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        return 0;
    }

    // ---- AudioPlayer 实现 ----

    @Override
    public void prepare() {
        this.ensureInitialized();
    }

    @Override
    public void configure(int layoutLength) {
        this.ensureInitialized();
    }

    @Override
    public void write(byte[] pcm8, int len) {
        playBuffer(pcm8, len);
    }

    @Override
    public void stop() {
        // 无操作
    }

    @Override
    public void close() {
        // 无操作；AudioTrack 由 release() 释放。
    }

    @Override
    public void release() {
        this.releaseTrack();
    }

    /**
     * The static settings are read only when the track is created; changing them later has no
     * effect until release() drops the track.
     */
    private void ensureInitialized() {
        if (this.audioTrack == null) {
            this.createTrack(sampleRate, channelConfig, audioFormat);
        }
    }
}
