// Stand-in for Mp3Recorder's LAME binding (not served; native code): NO MP3 ENCODING HAPPENS.
// encode() copies the samples as raw 16-bit little-endian PCM (left channel only), so files
// written through it hold PCM frames, not MP3.
package com.czt.mp3recorder.util;

public class LameUtil {
    private static volatile int inSampleRate;
    private static volatile int inChannels;
    private static volatile int outSampleRate;
    private static volatile int outBitrate;
    private static volatile int quality;

    public static void init(int inSamplerate, int inChannel, int outSamplerate, int outBitrate, int quality) {
        // Only stores the settings, which encode ignores, unlike the native call that configures
        // LAME.
        LameUtil.inSampleRate = inSamplerate;
        LameUtil.inChannels = inChannel;
        LameUtil.outSampleRate = outSamplerate;
        LameUtil.outBitrate = outBitrate;
        LameUtil.quality = quality;
    }

    /** Writes samples of bufferLeft into out as 16-bit LE PCM; returns the bytes written. */
    public static int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] out) {
        int n = Math.min(samples, out.length / 2);
        for (int i = 0; i < n; i++) {
            short s = bufferLeft[i];
            out[2 * i] = (byte) (s & 0xff);
            out[2 * i + 1] = (byte) ((s >> 8) & 0xff);
        }
        return n * 2;
    }

    /** Nothing is held back, so nothing is flushed. */
    public static int flush(byte[] out) {
        return 0;
    }

    public static void close() {
    }

    public static int getInSampleRate() {
        return inSampleRate;
    }

    public static int getInChannels() {
        return inChannels;
    }

    public static int getOutSampleRate() {
        return outSampleRate;
    }

    public static int getOutBitrate() {
        return outBitrate;
    }

    public static int getQuality() {
        return quality;
    }
}
