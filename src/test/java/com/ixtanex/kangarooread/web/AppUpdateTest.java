/*
 * Tests the update check that MainV3Activity runs when it is built. AppTest's @Before starts a
 * BackendStandIn and points the host setting at it, so each test first sets what the version
 * endpoint answers, then builds the screen and watches for a popup window through Robolectric's
 * shadow of the application. The first test follows an offered update through the download into
 * DownloadTask's APK file and on to the install intent. The second shows that a versionCode equal
 * to the app's own brings no popup, while a higher one brings a popup that can be dismissed.
 */
package com.ixtanex.kangarooread.web;

import static com.ixtanex.kangarooread.web.WebTestSupport.app;
import static com.ixtanex.kangarooread.web.WebTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtanex.kangarooread.MainV3Activity;
import com.ixtanex.kangarooread.R;
import com.ixtanex.kangarooread.base.BaseApplication;
import com.ixtanex.kangarooread.net.Urls;
import com.ixtanex.kangarooread.testing.AppTest;
import com.ixtanex.kangarooread.utils.update_app.DownloadTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The launcher offers a newer version, downloads it and hands it to the installer. */
@Config(application = BaseApplication.class)
public class AppUpdateTest extends AppTest {

    /**
     * Drains the queue of started activities until an intent with the given action turns up, so
     * any started before the installer are skipped. The matching intent and everything ahead of it
     * are consumed; null means none matched.
     */
    private static Intent startedWithAction(String action) {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        // A versionCode of 999 is above the app's own. The url points at the backend's base
        // address, so the download is served locally from the response set on the next line.
        backend.setData(Urls.APP_AN_VERSION, "{\"versionCode\":999,\"versionName\":\"9.9.9\",\"url\":\""
                + backend.getBaseUrl() + "download/kangaroo.apk\",\"versionInfo\":[\"阅读报告\"],\"isForceUpdate\":false}");
        backend.setResponse("download/kangaroo.apk", "APK-BYTES");
        // Storage permission and the right to request package installs are granted up front, so
        // the path does not depend on a permission prompt.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app().getPackageManager()).setCanRequestPackageInstalls(true);

        Robolectric.buildActivity(MainV3Activity.class).setup();
        // Both conditions are checked because the latest popup may lack R.id.mTvTitle. idleUntil
        // gives up silently after ten seconds, so a miss surfaces in the assertions below, not
        // here.
        idleUntil(() -> shadowOf(app()).getLatestPopupWindow() != null
                && shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.mTvTitle) != null);
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        View content = popup.getContentView();
        // The title is the fixed prefix followed by V and the answer's versionName, 9.9.9 here.
        assertEquals("发现新版本V9.9.9", ((TextView) content.findViewById(R.id.mTvTitle)).getText().toString());

        content.findViewById(R.id.btn_update).performClick();
        File apk = DownloadTask.getApkFile(app());
        // Waiting for the file and then comparing its bytes with the body set above shows that the
        // url from the answer was fetched and saved.
        idleUntil(apk::exists);
        assertEquals("APK-BYTES", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        // The install step is checked by its intent: ACTION_VIEW with the package-archive type and
        // a content URI, not a file one.
        Intent install = startedWithAction(Intent.ACTION_VIEW);
        assertNotNull(install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
    }

    @Test
    public void onlyANewerVersionIsOfferedAndItCanBeDeclined() throws Exception {
        // the app is version 1: the same version is not offered
        backend.setData(Urls.APP_AN_VERSION, "{\"versionCode\":1,\"versionName\":\"1.0.0\",\"versionInfo\":[],\"isForceUpdate\":false}");
        Robolectric.buildActivity(MainV3Activity.class).setup();
        // No popup is expected, so the wait is on the version request itself. settle then gives
        // the answer time to arrive and be handled before the null check.
        idleUntil(() -> !backend.getRequests(Urls.APP_AN_VERSION).isEmpty());
        settle(600);
        assertNull(shadowOf(app()).getLatestPopupWindow());

        // versionCode 2 is one above the app's own, which is enough for the popup to appear.
        backend.setData(Urls.APP_AN_VERSION, "{\"versionCode\":2,\"versionName\":\"1.0.1\",\"versionInfo\":[\"阅读报告\",\"书单\"],\"isForceUpdate\":false}");
        Robolectric.buildActivity(MainV3Activity.class).setup();
        idleUntil(() -> shadowOf(app()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        View cancel = popup.getContentView().findViewById(R.id.btn_cancel);
        // The answer has isForceUpdate false, and in that case the cancel button must be visible.
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        // Dismissal is waited for rather than checked straight after the click, so a dismiss
        // posted to the main looper still counts.
        idleUntil(() -> !popup.isShowing());
        assertFalse(popup.isShowing());
    }
}
