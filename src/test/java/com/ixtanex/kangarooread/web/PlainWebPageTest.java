/*
 * Tests WebViewActivity, the web page under the app's title bar, through three
 * IntentHelper.showWebViewActivity forms: an address with a fixed title, an address with a flag,
 * and a flag alone. The web view is read as the first child of fl_webview, and its shadow gives
 * the last loaded address.
 */
package com.ixtanex.kangarooread.web;

import static com.ixtanex.kangarooread.web.WebTestSupport.app;
import static com.ixtanex.kangarooread.web.WebTestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixtanex.kangarooread.R;
import com.ixtanex.kangarooread.WebViewActivity;
import com.ixtanex.kangarooread.base.BaseApplication;
import com.ixtanex.kangarooread.utils.Constants;
import com.ixtanex.kangarooread.utils.IntentHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The plain web page: agreements and pictures under the app's title bar. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class PlainWebPageTest {

    private static WebView webViewOf(WebViewActivity page) {
        ViewGroup holder = page.findViewById(R.id.fl_webview);
        return (WebView) holder.getChildAt(0);
    }

    private static String title(WebViewActivity page) {
        return ((TextView) page.findViewById(R.id.action_bar_title)).getText().toString();
    }

    @Test
    public void agreementPageShowsItsTitleAndLoadsTheAddress() {
        IntentHelper.showWebViewActivity(app(), "https://web.reading-app.example/#/protocol/gm", "服务协议");
        WebViewActivity page = launch(WebViewActivity.class).get();
        assertEquals("服务协议", title(page));
        assertEquals("https://web.reading-app.example/#/protocol/gm", shadowOf(webViewOf(page)).getLastLoadedUrl());
    }

    @Test
    public void withoutAFixedTitleThePageTitleIsShown() {
        IntentHelper.showWebViewActivity(app(), "http://127.0.0.1:9/h5/schedule", true);
        WebViewActivity page = launch(WebViewActivity.class).get();
        // The title is delivered by calling the screen's WebChromeClient directly, as a loaded
        // page would, and the title bar must then show it.
        shadowOf(webViewOf(page)).getWebChromeClient().onReceivedTitle(webViewOf(page), "全年课表");
        assertEquals("全年课表", title(page));
    }

    @Test
    public void flagWithoutAddressOpensTheCardPurchasePage() {
        // With only the flag and no address, the screen loads Constants.BUY_CARD_URL.
        IntentHelper.showWebViewActivity(app(), true);
        WebViewActivity page = launch(WebViewActivity.class).get();
        assertEquals(Constants.BUY_CARD_URL, shadowOf(webViewOf(page)).getLastLoadedUrl());
    }
}
