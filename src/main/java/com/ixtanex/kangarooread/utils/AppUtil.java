/*
 * Gathers static helpers used across the app: toasts moved onto the main thread, decimal
 * formatting through BigDecimal, Chinese numerals, duration strings, view sizes and margins,
 * bitmaps of the window or of a watermark, clipboard access, MD5 and text checks, app and device
 * info, and dialer, settings and map intents. It also reads the address asset and appends log
 * files. Helpers that take no Context use the application context from Utils.getApp(), and several
 * that do take one fall back to it when given null.
 */
package com.ixtanex.kangarooread.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.blankj.utilcode.util.Utils;
import com.ixtanex.kangarooread.member.address_selector.AddressBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Static helpers: toasts, number and time formats, view sizes, clipboard, phone and map intents.
 */
public class AppUtil {

    // province/city/area tree shipped in assets
    public static final String ADDRESS_ASSET = "address.json";
    /**
     * The same package name is used to test whether the map app is installed and to target its
     * intent.
     */
    private static final String GAODE_PACKAGE = "com.autonavi.minimap";

    /**
     * The application context from the utilcode library, shared by every helper that takes no
     * Context.
     */
    private static Context app() {
        return Utils.getApp();
    }

    // ---- toast ----

    /**
     * Short toast on the main thread; empty messages are skipped.
     */
    public static void showShort(CharSequence msg) {
        // Null or empty text is dropped, and so is a call made before the application context
        // exists.
        if (TextUtils.isEmpty(msg) || app() == null) return;
        final CharSequence text = msg;
        // A toast must be made on the main thread; calls from any other thread are posted there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(app(), text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(app(), text, Toast.LENGTH_SHORT).show());
        }
    }

    // ---- numbers ----

    /**
     * "12.50" -> "12.5", "3.00" -> "3"; text that is not a decimal number is returned unchanged.
     */
    public static String subZeroAndDot(Object value) {
        String s = value == null ? "" : String.valueOf(value);
        // Only plain decimals with digits on both sides of the dot are trimmed, so "1e5", ".5" and
        // "12." are returned as they are.
        if (s.indexOf('.') > 0 && s.matches("-?\\d+\\.\\d+")) {
            // "12.50" becomes "12.5". "3.00" becomes "3." and then "3". "100" has no dot, so its
            // zeros stay.
            s = s.replaceAll("0+$", "");
            s = s.replaceAll("\\.$", "");
        }
        return s;
    }

    /**
     * Two decimals, e.g. 3 -> "3.00".
     */
    public static String doubleToString(Number d) {
        // The double goes through String.valueOf, so BigDecimal sees its short decimal form. 2.675
        // becomes "2.68", not the "2.67" of its binary value. null gives "0.00".
        return new BigDecimal(String.valueOf(d == null ? 0 : d.doubleValue())).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * One decimal, e.g. 8.25 -> "8.3".
     */
    public static String doubleToString2(Number d) {
        // Same string route as doubleToString: 8.25 becomes "8.3" and null becomes "0.0".
        return new BigDecimal(String.valueOf(d == null ? 0 : d.doubleValue())).setScale(1, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Counts of ten thousand and more as "1.2w" (b: "W"), smaller counts unchanged.
     */
    public static String formatNum(String num, boolean b) {
        // Null or empty input gives "0".
        if (TextUtils.isEmpty(num)) return "0";
        try {
            BigDecimal n = new BigDecimal(num.trim());
            // Below 10000 the trimmed input is returned as is: " 9999 " gives "9999".
            if (n.compareTo(BigDecimal.valueOf(10000)) < 0) return num.trim();
            // Truncated to one decimal: 12680 gives 1.2, so "1.2w"; 15999 gives "1.5w"; 20000
            // gives 2.0, trimmed to "2w".
            BigDecimal w = n.divide(BigDecimal.valueOf(10000), 1, RoundingMode.DOWN);
            return subZeroAndDot(w.toPlainString()) + (b ? "W" : "w");
        } catch (NumberFormatException e) {
            return num;
        }
    }

    /**
     * Returns a/b rounded half-up to scale decimals, and 0 when b is null or zero; div(1, 3, 2) is
     * 0.33. a must not be null.
     */
    public static double div(Number a, Number b, int scale) {
        if (b == null || b.doubleValue() == 0) return 0;
        return new BigDecimal(String.valueOf(a.doubleValue()))
                .divide(new BigDecimal(String.valueOf(b.doubleValue())), scale, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Exact decimal product of the two values' string forms: 0.1 times 3 gives 0.3, not
     * 0.30000000000000004. Neither value may be null.
     */
    public static double mul(Number a, Number b) {
        return new BigDecimal(String.valueOf(a.doubleValue())).multiply(new BigDecimal(String.valueOf(b.doubleValue()))).doubleValue();
    }

    private static final String[] CN_DIGITS = {"〇", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    /**
     * Chinese numerals: a year digit by digit (2023 -> 二〇二三), otherwise as counted (12 -> 十二).
     */
    public static String getIntToString(int x, boolean isYear) {
        String s = String.valueOf(Math.abs(x));
        StringBuilder sb = new StringBuilder();
        // Years and numbers of 100 or more are read digit by digit, so 105 gives 一〇五.
        if (isYear || x >= 100) {
            for (char c : s.toCharArray()) sb.append(CN_DIGITS[c - '0']);
            return sb.toString();
        }
        // For 0 to 99: 12 gives 十二, 20 gives 二十, 35 gives 三十五, 7 gives 七 and 0 gives 零.
        int tens = x / 10, ones = x % 10;
        if (tens > 0) {
            // The leading 一 is left out for a single ten, so 10 to 19 read 十, 十一 and so on.
            if (tens > 1) sb.append(CN_DIGITS[tens]);
            sb.append("十");
            if (ones > 0) sb.append(CN_DIGITS[ones]);
        } else {
            sb.append(x == 0 ? "零" : CN_DIGITS[ones]);
        }
        return sb.toString();
    }

    // ---- time ----

    private static String twoDigits(long v) {
        // Pads to two digits; values of 100 or more are printed in full.
        return v < 10 ? "0" + v : String.valueOf(v);
    }

    /**
     * Milliseconds as "mm:ss", or "hh:mm:ss" from one hour.
     */
    public static String parseVideoTime(Number ms) {
        // Milliseconds are truncated to whole seconds: 61999 gives 61, then "01:01".
        return parseTime(ms == null ? 0 : ms.longValue() / 1000);
    }

    /**
     * Seconds as "mm:ss", or "hh:mm:ss" from one hour.
     */
    public static String parseTime(Number sec) {
        // Null or negative input counts as 0, giving "00:00".
        long s = sec == null ? 0 : Math.max(0, sec.longValue());
        // 3725 gives 1 h 2 min 5 s, so "01:02:05"; 125 gives "02:05".
        long h = s / 3600, m = (s % 3600) / 60, r = s % 60;
        return h > 0 ? twoDigits(h) + ":" + twoDigits(m) + ":" + twoDigits(r) : twoDigits(m) + ":" + twoDigits(r);
    }

    /**
     * Seconds left as "mm:ss" (or "hh:mm:ss"), the same form as parseTime.
     */
    public static String parseOrderCancelTime(Number sec) {
        return parseTime(sec);
    }

    /**
     * Length of a local video in seconds, 0 when it cannot be read.
     */
    public static long getLocalVideoDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The metadata duration is in milliseconds, cut to whole seconds. Missing or
            // unreadable metadata gives 0.
            return d == null ? 0 : Long.parseLong(d) / 1000;
        } catch (Exception e) {
            return 0;
        } finally {
            // release runs on every path, and its own errors are ignored.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    // ---- views ----

    public static int dip2px(Context context, Number dp) {
        // A null context falls back to the application context.
        Context c = context != null ? context : app();
        float density = c.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, plus 0.5 gives 28
        // px.
        return (int) (dp.floatValue() * density + 0.5f);
    }

    /**
     * A view not yet in a parent has no params. It gets new wrap-content margin params, which the
     * callers then attach with setLayoutParams.
     */
    private static ViewGroup.LayoutParams params(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        return lp != null ? lp : new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Sets the view's width and height in px (-1 match parent, -2 wrap content).
     */
    public static void resizeView(View view, int width, int height) {
        if (view == null) return;
        ViewGroup.LayoutParams lp = params(view);
        lp.width = width;
        lp.height = height;
        // setLayoutParams attaches newly made params and asks for a new layout after the change.
        view.setLayoutParams(lp);
    }

    /**
     * Square size.
     */
    public static void resizeView(View view, int size) {
        resizeView(view, size, size);
    }

    public static void setViewMargin(View view, int left, int top, int right, int bottom) {
        if (view == null) return;
        ViewGroup.LayoutParams lp = params(view);
        // Params without margin support leave the view unchanged.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).setMargins(left, top, right, bottom);
            view.setLayoutParams(lp);
        }
    }

    public static void setViewMarginTop(View view, int top) {
        if (view == null) return;
        ViewGroup.LayoutParams lp = params(view);
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).topMargin = top;
            view.setLayoutParams(lp);
        }
    }

    public static void setViewMarginBottom(View view, int bottom) {
        if (view == null) return;
        ViewGroup.LayoutParams lp = params(view);
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).bottomMargin = bottom;
            view.setLayoutParams(lp);
        }
    }

    /**
     * Adds an empty footer of the given height, so the last rows clear a bottom bar.
     */
    public static void addBottomFooter(Context context, int heightPx, BaseQuickAdapter<?, ?> adapter) {
        View footer = new View(context);
        footer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx));
        // The footer is an empty View; each call adds one more.
        adapter.addFooterView(footer);
    }

    /**
     * The activity's window as a bitmap, without its top offsetPx pixels.
     */
    public static Bitmap shotActivity(Activity activity, int offsetPx) {
        View view = activity.getWindow().getDecorView();
        // Sizes floor at 1 because createBitmap rejects 0, for example before the first layout.
        int w = Math.max(1, view.getWidth());
        int h = Math.max(1, view.getHeight());
        Bitmap full = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(full));
        // The offset is clamped to 0..h-1 so at least one row remains: with h 2000 and offset 80,
        // rows 80 to 1999 are kept.
        int top = Math.min(Math.max(0, offsetPx), h - 1);
        return Bitmap.createBitmap(full, 0, top, w, h - top);
    }

    /**
     * Transparent bitmap of w x h with the text repeated diagonally (watermark); null for an empty
     * size.
     */
    public static Bitmap stringtoBitmap(String text, int w, int h) {
        // Returns null for a zero or negative size, or for empty text.
        if (w <= 0 || h <= 0 || TextUtils.isEmpty(text)) return null;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Black at alpha 30 of 255, a faint mark.
        paint.setColor(Color.argb(30, 0, 0, 0));
        paint.setTextSize(dip2px(app(), 14));
        float textWidth = paint.measureText(text);
        // Each copy is followed by a 40 dp gap, and rows are 80 dp apart.
        float stepX = textWidth + dip2px(app(), 40);
        float stepY = dip2px(app(), 80);
        canvas.save();
        // The canvas turns 30 degrees counter-clockwise about its centre. The loops cover three
        // times the size in each direction, so the rotated rows still reach every corner.
        canvas.rotate(-30, w / 2f, h / 2f);
        for (float y = -h; y < h * 2; y += stepY) {
            for (float x = -w; x < w * 2; x += stepX) {
                canvas.drawText(text, x, y, paint);
            }
        }
        canvas.restore();
        return bitmap;
    }

    // ---- clipboard ----

    private static ClipboardManager clipboard() {
        return (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * Copies text labelled with the app's package name, so the app's own copies are not read back
     * as share commands.
     */
    public static void copyText(String text) {
        clipboard().setPrimaryClip(ClipData.newPlainText(app().getPackageName(), text));
    }

    /**
     * The context is not used.
     */
    public static void copyString(Context context, String text) {
        copyText(text);
    }

    /**
     * Label of the current clip, or "" when there is no clip or no label.
     */
    public static CharSequence getLabel() {
        ClipData clip = clipboard().getPrimaryClip();
        if (clip == null || clip.getDescription() == null || clip.getDescription().getLabel() == null) return "";
        return clip.getDescription().getLabel();
    }

    /**
     * Text of the first item only; "" when the clipboard is empty or holds no text.
     */
    public static CharSequence getText() {
        ClipData clip = clipboard().getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) return "";
        return clip.getItemAt(0).getText();
    }

    public static void clear() {
        // clearPrimaryClip exists from API 28; older systems get an empty clip in its place.
        if (Build.VERSION.SDK_INT >= 28) {
            clipboard().clearPrimaryClip();
        } else {
            clipboard().setPrimaryClip(ClipData.newPlainText("", ""));
        }
    }

    // ---- text ----

    public static String md5Decode(CharSequence s) {
        // Lower-case hex MD5 of the UTF-8 bytes, always 32 characters. A null input hashes the
        // text "null", and "" is returned only if the digest can't be made.
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(String.valueOf(s).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // The mask with 0xff keeps bytes above 127 from printing as negative values.
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Unicode punctuation (P) and symbol (S) classes, so Chinese marks such as ， count, while
     * letters, digits and spaces don't.
     */
    private static final Pattern SPECIAL = Pattern.compile("[\\p{P}\\p{S}]");

    /**
     * True when the text holds punctuation or symbols.
     */
    public static boolean containSpecialText(String s) {
        return s != null && SPECIAL.matcher(s).find();
    }

    /**
     * Extension of a file name or address, lower case, without the query ("" when none).
     */
    public static String getFileExtensionFromUrl(String url) {
        if (TextUtils.isEmpty(url)) return "";
        // MimeTypeMap returns "" for names holding characters it doesn't accept, such as spaces,
        // and the extension is then cut out by hand.
        String ext = MimeTypeMap.getFileExtensionFromUrl(url);
        if (TextUtils.isEmpty(ext)) {
            String path = url;
            int q = path.indexOf('?');
            if (q >= 0) path = path.substring(0, q);
            int slash = path.lastIndexOf('/');
            int dot = path.lastIndexOf('.');
            // Only a dot after the last slash counts: "a.b/c" gives "", and "/x/my file.MP3?t=1"
            // gives "MP3", lower-cased to "mp3".
            ext = dot > slash ? path.substring(dot + 1) : "";
        }
        return ext.toLowerCase(Locale.US);
    }

    /**
     * An image file that decodes (jpg, png, webp, gif...).
     */
    public static boolean isLegalImage(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) return false;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are read, with no pixels decoded; a file that doesn't decode leaves
        // width and height at -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }

    // level names: 1-3 promoter, 4-5 branch head, 6 service centre
    public static String getLevelName(int level) {
        switch (level) {
            case 1:
                return "推广人";
            case 2:
                return "高级推广人";
            case 3:
                return "资深推广人";
            case 4:
                return "分会长";
            case 5:
                return "高级分会长";
            case 6:
                return "服务中心";
            // Any other level, 0 included, is 会员.
            default:
                return "会员";
        }
    }

    // ---- device and app ----

    public static String getAppVersionName(Context context) {
        // A null context falls back to the application context. The result is "" when the package
        // can't be found or has no version name.
        Context c = context != null ? context : app();
        try {
            PackageInfo info = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAndroidId() {
        String id = Settings.Secure.getString(app().getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null id becomes "".
        return id == null ? "" : id;
    }

    /**
     * Opens this app's page in the system settings (notifications, permissions).
     */
    public static void gotoSet(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        // The new-task flag lets any context start it, not only an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void callPhone(Context context, String phone) {
        // ACTION_DIAL only fills in the dialer, and the user still has to press call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isInstallGaoDeMap() {
        try {
            // Found means installed; NameNotFoundException means absent.
            app().getPackageManager().getPackageInfo(GAODE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Route to the place in the installed map app.
     */
    public static void openGaodeMap(Context context, String lat, String lon, String address) {
        // Only the place name is URL-encoded; lat and lon go in as given. The intent is bound to
        // the map app's package, so startActivity fails when that app is missing, which
        // isInstallGaoDeMap can detect beforehand.
        Uri uri = Uri.parse("amapuri://route/plan/?dlat=" + lat + "&dlon=" + lon + "&dname=" + enc(address) + "&dev=0&t=0");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(GAODE_PACKAGE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The place on the map's web page, in the browser.
     */
    public static void openGaodeBrowser(Context context, String lat, String lon, String address) {
        // The web marker takes longitude before latitude, the reverse of the parameter order.
        Uri uri = Uri.parse("https://uri.amap.com/marker?position=" + lon + "," + lat + "&name=" + enc(address) + "&coordinate=gaode&callnative=0");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static String enc(String s) {
        try {
            // null is encoded as "", and spaces become "+".
            return URLEncoder.encode(s == null ? "" : s, "utf-8");
        } catch (Exception e) {
            return "";
        }
    }

    // ---- files ----

    /**
     * Province/city/area tree read from the asset address.json (empty list when missing).
     */
    public static List<AddressBean> getAddress(Context context) {
        Context c = context != null ? context : app();
        // Both streams close through try-with-resources.
        try (InputStream in = c.getAssets().open(ADDRESS_ASSET);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) sb.append(line);
            List<AddressBean> list = JSON.parseArray(sb.toString(), AddressBean.class);
            // A null result from parseArray becomes an empty list.
            return list != null ? list : new ArrayList<AddressBean>();
        } catch (Exception e) {
            Logs.loge("AppUtil", "address asset: " + e);
            return new ArrayList<>();
        }
    }

    /**
     * Appends a report (e.g. a failed upload) to files/crash/&lt;tag&gt;.log.
     */
    public static void saveCrashInfo2File(String tag, String content) {
        if (app() == null) return;
        File dir = new File(app().getFilesDir(), "crash");
        // Gives up silently when the folder can't be made.
        if (!dir.exists() && !dir.mkdirs()) return;
        // Opened in append mode, so each report goes to the end of the file, followed by a blank
        // line.
        try (FileWriter writer = new FileWriter(new File(dir, tag + ".log"), true)) {
            writer.write(content);
            writer.write("\n\n");
        } catch (Exception e) {
            Logs.loge("AppUtil", "saveCrashInfo2File: " + e);
        }
    }
}
