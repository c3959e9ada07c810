// Stand-in for Mp3Recorder's encoder thread (not served): NOT MP3 - the recorded file holds raw
// 16-bit little-endian mono PCM frames (see LameUtil). Frames queued by addTask are written on
// each AudioRecord period and all remaining ones when the stop message arrives; then the file is
// closed and the thread ends.
package com.czt.mp3recorder;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.czt.mp3recorder.util.LameUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataEncodeThread extends HandlerThread implements AudioRecord.OnRecordPositionUpdateListener {
    private static final int PROCESS_STOP = 1;

    private static final class Task {
        final short[] data;
        final int size;

        Task(short[] data, int size) {
            this.data = data;
            this.size = size;
        }
    }

    private static final class StopHandler extends Handler {
        private final DataEncodeThread thread;

        StopHandler(Looper looper, DataEncodeThread thread) {
            super(looper);
            this.thread = thread;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == PROCESS_STOP) {
                thread.flushAndRelease();
                getLooper().quit();
            }
        }
    }

    private final FileOutputStream os;
    private final List<Task> tasks = Collections.synchronizedList(new ArrayList<Task>());
    private byte[] buffer;
    private StopHandler handler;

    public DataEncodeThread(File file, int bufferSize) throws FileNotFoundException {
        super("DataEncodeThread");
        os = new FileOutputStream(file);
        // Two bytes per sample fits the raw 16-bit PCM that encode writes here. It is not the 1.25
        // × samples + 7200 bytes that LAME asks for an MP3 output buffer.
        buffer = new byte[Math.max(bufferSize, 1) * 2];
    }

    @Override
    public synchronized void start() {
        super.start();
        handler = new StopHandler(getLooper(), this);
    }

    public Handler getHandler() {
        return handler;
    }

    public void sendStopMessage() {
        handler.sendEmptyMessage(PROCESS_STOP);
    }

    /** Queues a copy of the first readSize samples. */
    public void addTask(short[] rawData, int readSize) {
        short[] copy = new short[readSize];
        System.arraycopy(rawData, 0, copy, 0, readSize);
        tasks.add(new Task(copy, readSize));
    }

    @Override
    public void onMarkerReached(AudioRecord recorder) {
    }

    @Override
    public void onPeriodicNotification(AudioRecord recorder) {
        processData();
    }

    private int processData() {
        Task task;
        synchronized (tasks) {
            if (tasks.isEmpty()) {
                return 0;
            }
            task = tasks.remove(0);
        }
        // The buffer grows when a task holds more samples than it can take. Without this, encode
        // would stop at out.length / 2 samples and the file would lose the rest of the frame.
        if (buffer.length < task.size * 2) {
            buffer = new byte[task.size * 2];
        }
        int n = LameUtil.encode(task.data, task.data, task.size, buffer);
        if (n > 0) {
            try {
                os.write(buffer, 0, n);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return task.size;
    }

    private void flushAndRelease() {
        while (processData() > 0) {
            // drain the queue
        }
        int n = LameUtil.flush(buffer);
        try {
            if (n > 0) {
                os.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            LameUtil.close();
        }
    }
}
