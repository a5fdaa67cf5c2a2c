/*
 * A player that sizes its AudioTrack so one buffer can hold a whole layout and writes each PCM
 * buffer with a single write call. configure creates the track with a buffer of at least
 * layoutLength bytes, while prepare does nothing, so configure has to run before write and stop.
 * write calls play and then write each time, stop halts a playing track, and close and release
 * both free it, so the next configure sizes a new track.
 */
package proguard.ftsafe.audio;

import android.media.AudioFormat;
import android.media.AudioTrack;

import drarivia.key.audio.sdk.FtAudioKeyException;

/**
 * 以单次 AudioTrack.write() 写出整段数据的播放引擎。
 */
public final class FallbackAudioPlayer implements AudioPlayer {
    private static FallbackAudioPlayer instance = null;
    private AudioTrack audioTrack;
    private int bufferSize;
    public static int sampleRate = 44100;
    public static int channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
    public static int audioFormat = AudioFormat.ENCODING_PCM_8BIT;
    public static int mode = AudioTrack.MODE_STREAM;
    private byte[] decodedData;
    private int length;

    private FallbackAudioPlayer() {
    }

    public static synchronized FallbackAudioPlayer getInstance() {
        if (instance == null) {
            instance = new FallbackAudioPlayer();
        }
        return instance;
    }

    private synchronized void createTrack(int sampleRate, int channelConfig, int audioFormat) {
        int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        if (minBufferSize < 0) {
            throw new FtAudioKeyException(0x60030101);
        }
        // Example: minimum 7056 with layoutLength 20000 gives 20000; with layoutLength 4000 it
        // gives 7056.
        this.bufferSize = Math.max(minBufferSize, this.length);

        this.audioTrack = new AudioTrack(PlayerController.streamType, sampleRate,
                channelConfig, audioFormat, bufferSize, mode);
        // Any state other than STATE_UNINITIALIZED is accepted.
        if (audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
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
        // A zero length returns without touching the track.
        if (len == 0) {
            return 0;
        }

        this.decodedData = data;
        this.length = len;

        try {
            // Called on every write; on a track that is already playing it keeps playing.
            audioTrack.play();
            // One call covers all len bytes; a negative return, or any exception, becomes the same
            // FtAudioKeyException through the catch below.
            int writeLen = audioTrack.write(this.decodedData, 0, this.length);
            if (writeLen < 0) {
                throw new FtAudioKeyException(0x60030103);
            }
        } catch (Exception ex) {
            throw new FtAudioKeyException(0x60030103);
        }

        return 0;
    }

    // ---- AudioPlayer 实现 ----

    @Override
    public void prepare() {
        // 无操作；AudioTrack 于 configure 时创建。
    }

    @Override
    public void configure(int layoutLength) {
        // Only the first call after close or release sets the size. Later calls with a larger
        // length keep the existing, smaller track.
        if (this.audioTrack == null) {
            // 以本次长度作为缓冲区大小下限创建 AudioTrack
            this.length = layoutLength;
            this.createTrack(sampleRate, channelConfig, audioFormat);
        }
    }

    @Override
    public void write(byte[] pcm8, int len) {
        playBuffer(pcm8, len);
    }

    @Override
    public void stop() {
        // This assumes a track exists, that is, configure ran and no close or release happened
        // since.
        if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            audioTrack.stop();
        }
    }

    @Override
    public void close() {
        // Freeing the track here means a later configure creates a new one sized from its own
        // layoutLength.
        releaseTrack();
    }

    @Override
    public void release() {
        this.releaseTrack();
    }
}
