/*
 * A single shared recorder that owns one AudioRecord and its AudioRecordReader and turns
 * microphone audio into a decoded result by passing chunks to AudioKeyDevice.native_method_1.
 * initRecord picks the first sample rate that gives an initialized AudioRecord, startRecording
 * starts it and checks that one read returns data, and startReader wraps it in a reader thread.
 * recordAndDecode runs these steps in order, then reads and decodes chunk after chunk until
 * success, an error code that maps to an exception, or a deadline. release stops the reader before
 * releasing the record and clears both, so the next call builds them again.
 */
package proguard.ftsafe.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import drarivia.key.audio.sdk.AudioKeyDevice;
import drarivia.key.audio.sdk.FtAudioKeyException;

public class AudioRecorder {
    /**
     * Tried in this order, so the highest rate the device accepts wins.
     */
    public static int[] SAMPLE_RATES = new int[]{48000, 44100, 22050, 16000, 11025, 8000};
    public static int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private static AudioRecorder instance = null;
    private AudioRecord audioRecord;
    private AudioRecordReader reader;
    private int bufferSize;
    private static String lastMessage = null;
    private static final String TAG = AudioRecorder.class.getSimpleName();

    private AudioRecorder() {
        this.reader = null;
    }

    // synchronized 保证线程安全的单例初始化
    public static synchronized AudioRecorder getInstance() {
        if (instance == null) {
            instance = new AudioRecorder();
        }

        return instance;
    }

    public final void initRecord() {
        if (audioRecord == null) {
            // 尝试不同的采样率
            for (int i = 0; i < SAMPLE_RATES.length; i++) {
                // On failure tryCreateRecord has already called release(), so each rate starts
                // with no record and no reader.
                if (tryCreateRecord(SAMPLE_RATES[i], channelConfig, audioFormat)) {
                    return;
                }
            }

            // Reached only when every rate fails; if a record already exists, initRecord does
            // nothing.
            throw new FtAudioKeyException(0x60030111);
        }
    }

    private synchronized boolean tryCreateRecord(int sampleRate, int channelConfig, int audioFormat) {
        int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        if (minBufferSize < 0) return false;

        // Floor of 4096 bytes, e.g. a minimum of 3840 gives 4096. This value also becomes the
        // reader's chunk length.
        bufferSize = Math.max(minBufferSize, 4096);

        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                sampleRate, channelConfig, audioFormat, bufferSize);

        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            release();
            return false;
        }

        return true;
    }

    public final void startRecording() {
        initRecord();

        // An already running record skips both start and the data probe.
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.startRecording();

            // 验证录制是否真的启动了
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                throw new FtAudioKeyException(0x60030112);
            }

            // 检查是否读到数据
            byte[] testBuffer = new byte[bufferSize];
            int testRead = audioRecord.read(testBuffer, 0, testBuffer.length);
            if (testRead <= 0) {
                throw new FtAudioKeyException(0x60030113);
            }
        }
    }

    /**
     * synchronized 确保线程安全的资源释放，并重置读取线程与录音对象。
     */
    public final synchronized void release() {
        if (reader != null) {
            reader.stopReading();
            reader = null;
        }

        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
    }

    public final void startReader() {
        if (reader == null) {
            reader = new AudioRecordReader(audioRecord, bufferSize);
            reader.start();
        }
    }

    /**
     * 默认录音超时时间（毫秒）
     */
    private static final int DEFAULT_RECORD_TIMEOUT = 2000;

    /**
     * 超时时间之后仍可继续录音解码的最长时间（毫秒）
     */
    private static final int MAX_RECORD_TIME = 1500;

    /**
     * 录音并解码 - 阻塞模式实现
     * 不依赖回调，直接阻塞等待解码结果
     *
     * @param result 解码结果输出
     */
    public void recordAndDecode(byte[] result, int[] resultLen, int decodeTimeout, int timeout) {
        byte[] buffer = new byte[bufferSize];
        boolean allZero = true;
        int readLen = 0;

        // 启动录音
        startRecording();
        // 启动读取线程
        startReader();

        // 清空缓冲区
        reader.clearBuffer();

        boolean findWave = false;
        long startTime = System.currentTimeMillis();

        // 使用默认超时时间，如果外部传入有效值则使用外部值
        final int effectiveTimeout = (timeout > 0) ? timeout : DEFAULT_RECORD_TIMEOUT;
        // 计算超时时间（偏移时间）
        final long timeoutMs = startTime + effectiveTimeout;
        // 结束时间：超时时间再延长 MAX_RECORD_TIME
        final long endMs = timeoutMs + MAX_RECORD_TIME;

        // 循环读取，带超时和线程安全保护
        while (true) {
            // Holding this object's lock keeps release() from running during a read; if release()
            // ran between iterations, reader is null and an exception is thrown.
            synchronized (this) {
                if (reader == null) {
                    // 录音中断或异常 - 直接抛异常
                    throw new FtAudioKeyException(0x60030113);
                }
                readLen = reader.read(buffer);

                if (readLen < 0) {
                    // 读取错误 - 直接抛异常
                    throw new FtAudioKeyException(0x60030113);
                }
            }

            // 检查是否全零数据
            if (allZero) {
                // The scan stops once any nonzero byte has been seen; the flag only decides
                // whether the toast is shown after a failed loop.
                for (int i = 0; i < readLen; i++) {
                    if (buffer[i] != 0) {
                        allZero = false;
                        break;
                    }
                }
            }

            // 解码调用
            resultLen[0] = result.length;
            int decodeResult = AudioKeyDevice.native_method_1(
                    buffer, readLen, decodeTimeout, result, resultLen);

            // 根据返回值处理
            switch (decodeResult) {
                // 成功
                case 0:
                    return;

                case 0x20020001:
                case 0x20020002: {
                    throw new FtAudioKeyException(0x60010001);
                }

                // Once set, the loop no longer ends at timeoutMs and instead runs on until endMs.
                case 0x20020003: {
                    // 已找到波形
                    if (!findWave) {
                        findWave = true;
                    }
                    break;
                }
                case 0x20020006:
                case 0x20020007: {
                    throw new FtAudioKeyException(0x60030300);
                }
                // Any other code just reads the next chunk.
                default: {
                    break;
                }
            }

            long currentTime = System.currentTimeMillis();

            // 双重超时保护：未找到波形时按超时时间结束，否则按结束时间结束
            if (!findWave && currentTime >= timeoutMs) {
                break;
            }
            if (currentTime >= endMs) {
                break;
            }
        }

        // 全零数据
        if (allZero) {
            AudioKeyDevice.showToast("录音数据为空，请检查录音权限！");
        }

        // 根据标志位抛出对应异常
        if (!findWave) {
            // 未找到波形
            throw new FtAudioKeyException(0x60030200);
        } else {
            // 找到波形，但后续解码失败
            throw new FtAudioKeyException(0x60030300);
        }

    }
}
