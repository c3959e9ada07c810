package com.ixtanex.kangarooread.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.Utils;
import com.ixtanex.kangarooread.utils.sharedpreference.SpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Addresses, page links and the picker launchers.
 * The backend hosts are settings: SpUtils "HOST" (0 or 1, see ChangeEnvironment) picks the system
 * property kangarooread.host.0 or kangarooread.host.1, else kangarooread.host, else this machine
 * on port 8080. Image and web domains: kangarooread.imageDomain and kangarooread.webDomain,
 * by default under the selected host.
 */
public class Constants {

    // payment flows; tells where a payment result goes (IntentHelper.paymentSuccessJump)
    public enum PAYMENT {
        BUY_MULTI_CARD_PAY, SCHOOL_COURSE_PAY, DAMAGE_PAY, BUY_SINGLE_CARD_PAY, BUY_BOOK_PAY,
        GDD_FREIGHT_PAY, ANNUAL_PAY, SCHOOL_COURSE_CERTIFICATION_PAY, POINTS_V2_PAY, POINTS_PAY,
        PAY_WX_SCORE, MAKEUP_EXAM_PAY, EDU_PAY, CIRCLE, CEREAL_PAY, CAMPAIGN_PAY,
        BUY_ENTITY_CARD_PAY, BUY_AGAIN, ACTIVITY_PAY, OVERDUE_PAY, H5_WECHAT_PAY, H5_ALI_PAY,
        EXCHANGE_CODE_PAY
    }

    public static final String HOST_KEY = "kangarooread.host";
    public static final String IMAGE_DOMAIN_KEY = "kangarooread.imageDomain";
    public static final String WEB_DOMAIN_KEY = "kangarooread.webDomain";
    private static final String LOCAL_HOST = "http://127.0.0.1:8080/";

    // Dart entrypoint run by the Flutter engine group
    public static final String engineName = "main";

    // kept for Kotlin's Constants.imageDomain; refreshed by getImageDomain()
    public static String imageDomain = getImageDomain();

    // web pages
    public static final String NEW_BIE_URL = getWebViewDomain() + "newbie";
    public static final String INVITE_URL = getWebViewDomain() + "invite";
    public static final String CRM = getWebViewDomain() + "crm";
    public static final String INTERSHIP_DETAIL_URL = getWebViewDomain() + "internship-detail";
    public static final String PDF_URL = getWebViewDomain() + "pdf-viewer";
    public static final String BUY_CARD_URL = getWebViewDomain() + "buy-card";
    public static final String CHOOSE_LOCATION_URL = getWebViewDomain() + "choose-location";
    public static final String CASH_OUT_URL = getWebViewDomain() + "cash-out";

    private static String withSlash(String s) {
        return s.endsWith("/") ? s : s + "/";
    }

    private static String setting(String key) {
        String v = System.getProperty(key);
        return v == null || v.trim().isEmpty() ? null : v.trim();
    }

    /**
     * Base address of the backend selected by "HOST", ending in a slash.
     */
    public static String getRealHost() {
        int which = SpUtils.getInt(Utils.getApp(), "HOST", 0);
        String host = setting(HOST_KEY + "." + which);
        if (host == null) host = setting(HOST_KEY);
        if (host == null) host = LOCAL_HOST;
        return withSlash(host);
    }

    public static String getImageDomain() {
        String d = setting(IMAGE_DOMAIN_KEY);
        imageDomain = d != null ? withSlash(d) : getRealHost();
        return imageDomain;
    }

    public static String getWebViewDomain() {
        String d = setting(WEB_DOMAIN_KEY);
        return d != null ? withSlash(d) : getRealHost() + "h5/";
    }

    /**
     * Full address of a request path, with the params as query string (GET).
     */
    public static String makeUri(String url, Map<String, Object> params) {
        StringBuilder sb = new StringBuilder(url.startsWith("http") ? url : getRealHost() + url);
        if (params != null && !params.isEmpty()) {
            sb.append(url.contains("?") ? "&" : "?");
            boolean first = true;
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if (e.getValue() == null) continue;
                if (!first) sb.append("&");
                first = false;
                sb.append(encode(e.getKey())).append("=").append(encode(String.valueOf(e.getValue())));
            }
        }
        return sb.toString();
    }

    /**
     * As makeUri, after filling the path's %s slots with the placeholders in order.
     */
    public static String makePlaceHolderUri(String url, Object[] placeHolder, Map<String, Object> params) {
        return makeUri(String.format(url, placeHolder), params);
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    // The picker answers with "result" (ArrayList<String> of file paths), and with "result_uri"
    // (the first pick) when flag is set
    private static Intent pickIntent(Context context, String type, int maxCount, boolean flag) {
        Intent intent = new Intent(context, ChooseMediaActivity.class);
        intent.setType(type);
        intent.putExtra("maxCount", maxCount);
        intent.putExtra("FLAG", flag);
        return intent;
    }

    public static void showChooseImagesActivity(Activity activity, int maxCount, boolean flag, int requestCode) {
        activity.startActivityForResult(pickIntent(activity, "image/*", maxCount, flag), requestCode);
    }

    public static void showChooseImagesActivity(Fragment fragment, int maxCount, boolean flag, int requestCode) {
        fragment.startActivityForResult(pickIntent(fragment.requireContext(), "image/*", maxCount, flag), requestCode);
    }

    public static void showChooseVideoActivity(Activity activity, int requestCode) {
        activity.startActivityForResult(pickIntent(activity, "video/*", 1, false), requestCode);
    }
}
