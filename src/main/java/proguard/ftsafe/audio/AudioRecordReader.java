/*
 * A capture thread reads fixed-size chunks from an AudioRecord into an eight-slot ring buffer, and
 * a consumer takes them out with read(). run() fills the slot at writeIndex, then advances
 * writeIndex under lock and notifies; read() waits on that lock until a chunk is ready or running
 * turns false. While run() executes it holds this object's monitor, so stopReading() clears the
 * flag and then blocks on that monitor until the loop has exited.
 */
package proguard.ftsafe.audio;

import android.media.AudioRecord;
import android.os.Process;

public final class AudioRecordReader extends Thread {
    private AudioRecord audioRecord;
    private boolean running;
    private byte[][] buffers;
    private int[] bufferLengths;
    private int readLength;
    private int readIndex;
    private int writeIndex;
    private Object lock;

    public AudioRecordReader(AudioRecord audioRecord, int readLength) {
        this.audioRecord = audioRecord;
        this.readLength = readLength;
        this.running = true;
        this.lock = new Object();
        this.readIndex = 0;
        this.writeIndex = 0;
    }

    @Override
    public final synchronized void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        // Allocated here rather than in the constructor; read() touches them only after run() has
        // advanced writeIndex, so it never sees them unset.
        this.buffers = new byte[8][this.readLength];
        this.bufferLengths = new int[8];

        while (this.running) {
            this.bufferLengths[this.writeIndex] = this.audioRecord.read(this.buffers[this.writeIndex], 0, this.readLength);

            // A negative read or a stop request ends the thread. After that, read returns -1.
            if (!this.running || this.bufferLengths[this.writeIndex] < 0) {
                this.running = false;
                break;
            }

            synchronized (this.lock) {
                this.writeIndex = this.writeIndex + 1 == 8 ? 0 : this.writeIndex + 1;
                // 缓冲区写满时丢弃最旧的一块
                if (this.readIndex == this.writeIndex) {
                    this.advanceReadIndex();
                }

                this.lock.notify();
            }
        }
    }

    public final int read(byte[] data) {
        synchronized (this.lock) {
            while (this.running && this.readIndex == this.writeIndex) {
                try {
                    // stopReading() does not notify, so the one-second timeout is what lets a
                    // waiting reader notice the stop.
                    this.lock.wait(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return -1;
                }
            }

            if (!this.running) {
                return -1;
            }

            // The length comes from AudioRecord.read() and may be 0, in which case nothing is
            // copied.
            int length = this.bufferLengths[this.readIndex];
            System.arraycopy(this.buffers[this.readIndex], 0, data, 0, length);
            this.advanceReadIndex();
            return length;
        }
    }

    private void advanceReadIndex() {
        this.readIndex = this.readIndex + 1 == 8 ? 0 : this.readIndex + 1;
    }

    public final void clearBuffer() {
        synchronized (this.lock) {
            // Unread chunks are discarded, so the next read waits for freshly captured audio.
            this.readIndex = this.writeIndex;
        }
    }

    public final void stopReading() {
        if (this.running) {
            this.running = false;

            // 等待 run() 退出（run 持有本对象锁）
            synchronized (this) {
            }
        }
    }
}
