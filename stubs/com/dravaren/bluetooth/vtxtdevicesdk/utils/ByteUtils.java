// Stand-in for the vendor Bluetooth SDK (not served): hex and byte helpers (hex is upper case).
package com.dravaren.bluetooth.vtxtdevicesdk.utils;

import java.nio.charset.StandardCharsets;

public class ByteUtils {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static int byteToInt(byte b) {
        return b & 0xff;
    }

    public static String bytesToHex(byte[] bytes) {
        return bytes == null ? "" : subBytesToHex(bytes, 0, bytes.length);
    }

    public static String subBytesToHex(byte[] bytes, int start, int length) {
        StringBuilder sb = new StringBuilder(length * 2);
        for (int i = start; i < start + length && i < bytes.length; i++) {
            sb.append(HEX[(bytes[i] >> 4) & 0xf]).append(HEX[bytes[i] & 0xf]);
        }
        return sb.toString();
    }

    public static byte[] hexToBytes(String hex) {
        int n = hex.length() / 2;
        byte[] out = new byte[n];
        for (int i = 0; i < n; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    /** UTF-8 text of the bytes written as hex. */
    public static String hexToString(String hex) {
        return new String(hexToBytes(hex), StandardCharsets.UTF_8);
    }

    /** Hex of the UTF-8 bytes of s. */
    public static String stringToHex(String s) {
        return bytesToHex(s.getBytes(StandardCharsets.UTF_8));
    }

    /** One byte as two hex digits. */
    public static String intToHex(int value) {
        return "" + HEX[(value >> 4) & 0xf] + HEX[value & 0xf];
    }
}
