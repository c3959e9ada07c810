/*
 * Pins AppUtil's static helpers to fixed outputs for known inputs: number and time formats, text
 * helpers, a clipboard round trip and toasts. It runs under BaseApplication because copyText,
 * getText, clear and showShort are called without a Context.
 */
package com.ixtanex.kangarooread.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.ixtanex.kangarooread.utils.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import com.ixtanex.kangarooread.base.BaseApplication;
import org.robolectric.shadows.ShadowToast;

/**
 * Formats, clipboard and toasts of AppUtil.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AppUtilTest {

    @Test
    public void subZeroAndDot() {
        // Trailing zeros and then the dot are dropped ("3.00" becomes "3"); a non-number such as
        // "abc" comes back unchanged.
        assertEquals("12.5", AppUtil.subZeroAndDot("12.50"));
        assertEquals("3", AppUtil.subZeroAndDot("3.00"));
        assertEquals("100", AppUtil.subZeroAndDot("100"));
        assertEquals("9.9", AppUtil.subZeroAndDot(9.9));
        assertEquals("abc", AppUtil.subZeroAndDot("abc"));
    }

    @Test
    public void numbers() {
        // doubleToString pads to two decimals (12.3 becomes "12.30"); doubleToString2 keeps one
        // decimal and rounds 8.25 up to "8.3".
        assertEquals("12.30", AppUtil.doubleToString(12.3));
        assertEquals("8.3", AppUtil.doubleToString2(8.25));
        assertEquals("999", AppUtil.formatNum("999", false));
        // 10000 and above become tens of thousands with one decimal: 12345 becomes "1.2w", and
        // 20000 becomes "2w" without ".0"; 999 stays as it is.
        assertEquals("1.2w", AppUtil.formatNum("12345", false));
        assertEquals("2w", AppUtil.formatNum("20000", false));
        // div rounds to the given number of places (1/3 to 4 places is 0.3333), and division by
        // zero gives 0. The delta of 0 demands exact equality.
        assertEquals(0.3333, AppUtil.div(1, 3, 4), 0);
        assertEquals(0, AppUtil.div(1, 0, 2), 0);
        assertEquals(29.7, AppUtil.mul(3, 9.9), 0);
        // With true, the number is read digit by digit (2023); with false, it is read as a number,
        // so 12 becomes "十二".
        assertEquals("二〇二三", AppUtil.getIntToString(2023, true));
        assertEquals("十二", AppUtil.getIntToString(12, false));
        assertEquals("五", AppUtil.getIntToString(5, false));
    }

    @Test
    public void times() {
        // parseTime takes seconds: 65 becomes "01:05", and 3661 adds an hours field.
        // parseVideoTime takes milliseconds, so 42000 becomes "00:42".
        assertEquals("01:05", AppUtil.parseTime(65));
        assertEquals("01:01:01", AppUtil.parseTime(3661L));
        assertEquals("00:42", AppUtil.parseVideoTime(42_000));
        assertEquals("29:59", AppUtil.parseOrderCancelTime(1799));
    }

    @Test
    public void textHelpers() {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", AppUtil.md5Decode("123456"));
        // A hyphen counts as special; letters and digits alone do not.
        assertTrue(AppUtil.containSpecialText("home-wifi"));
        assertFalse(AppUtil.containSpecialText("HomeWifi5G"));
        // The query is ignored and the extension is lowercased: ".MP4?x=1" gives "mp4".
        assertEquals("mp4", AppUtil.getFileExtensionFromUrl("http://127.0.0.1/a/b.MP4?x=1"));
        assertEquals("推广人", AppUtil.getLevelName(1));
    }

    @Test
    public void clipboardKeepsTheAppLabel() {
        Context app = RuntimeEnvironment.getApplication();
        AppUtil.copyText("₴abc₴");
        assertEquals("₴abc₴", AppUtil.getText().toString());
        // The clip's label is the application's package name.
        assertEquals(app.getPackageName(), AppUtil.getLabel().toString());
        // After clear, the text is empty rather than null, because toString is called on it.
        AppUtil.clear();
        assertEquals("", AppUtil.getText().toString());
    }

    @Test
    public void showShortToastsAndSkipsEmpty() {
        AppUtil.showShort("已保存");
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        // An empty message shows no toast, so the count stays at 1.
        AppUtil.showShort("");
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void addressTreeIsAList() {
        // empty when the asset is missing
        assertTrue(AppUtil.getAddress(RuntimeEnvironment.getApplication()) != null);
    }
}
