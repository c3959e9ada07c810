// Stand-in for RxFFmpeg (not served; native ffmpeg): media info comes from
// MediaMetadataRetriever ("duration=<s>;bit_rate=<kbps>;width=..;height=.."), and runCommand does
// no transcoding: it copies the input (after -i) unchanged to the output (last argument),
// reporting progress, then onFinish; exit() stops a running copy with onCancel. Listener calls
// come from a background thread.
package io.microshow.rxffmpeg;

import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class RxFFmpegInvoke {

    public interface IFFmpegListener {
        void onFinish();

        void onProgress(int progress, long progressTime);

        void onCancel();

        void onError(String message);
    }

    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();
    private volatile boolean cancelled;

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    /** ";"-separated key=value pairs, or "" when the file cannot be read. */
    public String getMediaInfo(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            StringBuilder sb = new StringBuilder();
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration != null) {
                sb.append("duration=").append(String.format(Locale.US, "%.2f", Long.parseLong(duration) / 1000.0)).append(';');
            }
            String bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            if (bitrate != null) {
                sb.append("bit_rate=").append(String.format(Locale.US, "%.2f", Long.parseLong(bitrate) / 1000.0)).append(';');
            }
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            if (width != null) {
                sb.append("width=").append(width).append(';');
            }
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (height != null) {
                sb.append("height=").append(height).append(';');
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Unlike RxFFmpeg, which runs the ffmpeg command natively, the arguments are not interpreted
     * here: only the path after the last "-i" and the final argument are used, and an output equal
     * to the input is reported through onError.
     */
    public void runCommand(final String[] command, final IFFmpegListener listener) {
        cancelled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                copy(command, listener);
            }
        }, "RxFFmpegInvoke").start();
    }

    private void copy(String[] command, IFFmpegListener listener) {
        String input = null;
        for (int i = 0; i < command.length - 1; i++) {
            if ("-i".equals(command[i])) {
                input = command[i + 1];
            }
        }
        String output = command.length > 0 ? command[command.length - 1] : null;
        if (input == null || output == null || output.equals(input)) {
            listener.onError("no input or output in command");
            return;
        }
        File in = new File(input);
        File out = new File(output);
        long total = in.length();
        long done = 0;
        int lastProgress = -1;
        long started = System.currentTimeMillis();
        try {
            File dir = out.getParentFile();
            if (dir != null && !dir.isDirectory()) {
                dir.mkdirs();
            }
            InputStream is = new FileInputStream(in);
            try {
                OutputStream os = new FileOutputStream(out);
                try {
                    byte[] buf = new byte[64 * 1024];
                    int n;
                    while ((n = is.read(buf)) > 0) {
                        if (cancelled) {
                            break;
                        }
                        os.write(buf, 0, n);
                        done += n;
                        // Progress is the share of input bytes copied rather than of media
                        // processed. For example, 65536 of 262144 bytes gives 25. An empty input
                        // reports 100.
                        int progress = total > 0 ? (int) (done * 100 / total) : 100;
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            listener.onProgress(progress, System.currentTimeMillis() - started);
                        }
                    }
                } finally {
                    os.close();
                }
            } finally {
                is.close();
            }
        } catch (IOException e) {
            listener.onError(e.getMessage());
            return;
        }
        if (cancelled) {
            out.delete();
            listener.onCancel();
        } else {
            listener.onFinish();
        }
    }

    /** Stops the running command, if any. */
    public void exit() {
        cancelled = true;
    }
}
