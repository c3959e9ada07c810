/*
 * Wraps zxing for QR codes. openImage decodes a local picture at reduced size, and
 * parseInfoFromBitmap feeds its pixels to a QR-only reader, returning the decoded Result or null.
 * createQRImage encodes text into a black-and-white bitmap, optionally stamps a logo over its
 * centre and writes it as a JPEG. Failures come back as null or false instead of exceptions.
 */
package com.ixtanex.kangarooread.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * QR codes with zxing: read a local picture, find the code in it, draw a new code (optionally
 * with a logo in the middle) into a jpg file.
 */
public class QRCodeUtil {

    /**
     * A local picture scaled down to at most 1024 px on its longer side; null when it cannot be read.
     */
    public static Bitmap openImage(String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the image size is read into bounds and no pixel memory
        // is allocated.
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        int longer = Math.max(bounds.outWidth, bounds.outHeight);
        // Doubles the power-of-two sample until the longer side fits in 1024: a 3000 px side goes
        // 3000, 1500, 750 and ends at sample 4.
        while (longer / sample > 1024) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The QR code found in the picture, or null.
     */
    public static Result parseInfoFromBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // Copies the ARGB pixels row by row, with stride equal to width, into the one array
        // RGBLuminanceSource expects.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER trades speed for accuracy, and limiting formats to QR_CODE keeps the reader
        // from trying other barcode types.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        try {
            return new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
        } catch (Exception e) {
            // zxing reports that no code was found by throwing, so every exception, including that
            // case, maps to null.
            return null;
        }
    }

    /**
     * Draws the text as a width x height QR code (logo, if given, in the middle fifth) into filePath.
     */
    public static boolean createQRImage(String content, int width, int height, Bitmap logo, String filePath) {
        // Rejects empty text and non-positive sizes before the encoder is called.
        if (content == null || content.isEmpty() || width <= 0 || height <= 0) {
            return false;
        }
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Level H lets roughly 30% of the code be damaged and still read, which leaves room
            // for a logo covering the middle.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.MARGIN, 2);
            // The writer scales the matrix to the requested width and height, with a quiet zone of
            // 2 modules taken from MARGIN.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major index: pixel (x, y) sits at y * width + x, the same layout
                    // setPixels reads with stride width.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            if (logo != null) {
                Canvas canvas = new Canvas(bitmap);
                // The logo is a square one fifth of the shorter side, centred: for 500 x 400 the
                // size is 80, drawn at (210, 160).
                int size = Math.min(width, height) / 5;
                Bitmap scaled = Bitmap.createScaledBitmap(logo, size, size, true);
                canvas.drawBitmap(scaled, (width - size) / 2f, (height - size) / 2f, null);
            }
            File file = new File(filePath);
            // Creates missing parent folders; if that fails, opening the stream throws and the
            // method returns false.
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Writes at JPEG quality 100 and returns compress's own success flag;
                // try-with-resources closes the stream on both paths.
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
        } catch (Exception e) {
            return false;
        }
    }
}
