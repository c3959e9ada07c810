/*
 * Tests BridgeWebViewActivity, the screen that hosts a DWebView page and answers its bridge calls.
 * Each test starts the screen through IntentHelper, as the app would, and takes the web view as
 * the last child of the page's root layout. It then calls bridge methods directly with
 * callJavaMethod, collecting what the page's script would receive. Calls such as appLogin and
 * appClockIn are parked and answered only when the screen resumes, from what
 * WebViewCallBackManager holds, so that shared manager is cleared after each test. No server is
 * started, since Robolectric's WebView shadow records the loaded address without fetching it.
 */
package com.ixtanex.kangarooread.web;

import static com.ixtanex.kangarooread.web.WebTestSupport.app;
import static com.ixtanex.kangarooread.web.WebTestSupport.idle;
import static com.ixtanex.kangarooread.web.WebTestSupport.launch;
import static com.ixtanex.kangarooread.web.WebTestSupport.nextStarted;
import static com.ixtanex.kangarooread.web.WebTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtanex.kangarooread.BridgeWebViewActivity;
import com.ixtanex.kangarooread.R;
import com.ixtanex.kangarooread.base.BaseApplication;
import com.ixtanex.kangarooread.login.activity.LoginV2Activity;
import com.ixtanex.kangarooread.read_book.activity.BookDetailV3Activity;
import com.ixtanex.kangarooread.utils.AppUtil;
import com.ixtanex.kangarooread.utils.Constants;
import com.ixtanex.kangarooread.utils.IntentHelper;
import com.ixtanex.kangarooread.utils.LollipopFixedWebView;
import com.ixtanex.kangarooread.utils.webview.WebViewCallBackManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import wendu.dsbridge.DWebView;

import java.util.ArrayList;
import java.util.List;

/** Hybrid web pages: the page's bridge calls reach the app and get its answers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class BridgeWebPageTest {

    /**
     * The address is only compared with what the web view was asked to load; nothing fetches it.
     */
    private static final String PAGE = "http://127.0.0.1:9/h5/event-story-day";

    @After
    public void tearDown() {
        // WebViewCallBackManager is a single shared instance. Parameters saved in one test, as
        // appLogin's are, would otherwise be delivered to a parked call in the next.
        WebViewCallBackManager.Companion.getInstance().clear();
    }

    private static ActivityController<BridgeWebViewActivity> openPage(String url) {
        IntentHelper.showWebViewActivity(app(), url);
        return launch(BridgeWebViewActivity.class);
    }

    /**
     * Relies on the web view being added to ll_webview_root after any other children of that
     * layout.
     */
    private static LollipopFixedWebView webViewOf(BridgeWebViewActivity page) {
        ViewGroup root = page.findViewById(R.id.ll_webview_root);
        return (LollipopFixedWebView) root.getChildAt(root.getChildCount() - 1);
    }

    /** What the page's script gets back for that bridge call (null while the answer is parked). */
    private static String call(BridgeWebViewActivity page, String method, String arg) {
        List<Object> answers = new ArrayList<>();
        // A false result fails the test with the method's name. Answers given at once, or posted
        // to the main looper, are collected after idle().
        assertTrue(method + " is a bridge method", webViewOf(page).callJavaMethod(method, arg, answers::add));
        idle();
        // Only the first answer is read. An empty list means the call is parked until the screen
        // comes back.
        return answers.isEmpty() ? null : (String) answers.get(0);
    }

    @Test
    public void pageLoadsAndAppFetchUserAnswersTheSignedInUser() {
        signIn(42, "Lily's mum");
        BridgeWebViewActivity page = openPage(PAGE).get();
        assertEquals(PAGE, shadowOf(webViewOf(page)).getLastLoadedUrl());

        // The answer is the signed-in user as JSON, with id and accountVo.nickname as signIn set
        // them.
        JSONObject user = JSON.parseObject(call(page, "appFetchUser", "{}"));
        assertEquals(42, user.getIntValue("id"));
        assertEquals("Lily's mum", user.getJSONObject("accountVo").getString("nickname"));
    }

    @Test
    public void appFetchUserAnswersEmptyWhenSignedOut() {
        BaseApplication.getInstance().setUser(null);
        BridgeWebViewActivity page = openPage(PAGE).get();
        // When signed out, the answer is the literal empty object, not null or an error.
        assertEquals("{}", call(page, "appFetchUser", "{}"));
    }

    @Test
    public void appNavigateOpensTheScreenItsTypeNames() {
        BridgeWebViewActivity page = openPage(PAGE).get();
        // The screen started for type 19 must be BookDetailV3Activity, and the params string id=5
        // becomes its int extra id.
        String answer = call(page, "appNavigate", "{\"id\":19,\"params\":\"id=5\",\"source\":\"\"}");
        assertEquals(5, nextStarted(BookDetailV3Activity.class).getIntExtra("id", -1));
        assertEquals("ok", JSON.parseObject(answer).getString("result"));
    }

    @Test
    public void shareButtonAppearsWhenThePageAsksAndSharesWhatThePageGives() {
        BridgeWebViewActivity page = openPage(PAGE).get();
        LollipopFixedWebView web = webViewOf(page);
        TextView right = page.findViewById(R.id.tv_actionbar_right);
        assertNull(right.getCompoundDrawables()[0]);

        // Once jsShowShareWechat is answered with visibility true, the right action-bar text gets
        // a left drawable; the share icon's presence is tested through that drawable.
        assertTrue(web.answerHandler("jsShowShareWechat", "{\"visibility\":true}"));
        assertNotNull(right.getCompoundDrawables()[0]);
        right.performClick();
        // Clicking must call the page's jsShareWechat handler. Only the most recent handler call
        // is checked.
        assertEquals("jsShareWechat", web.getHandlerCalls().get(web.getHandlerCalls().size() - 1).method);
    }

    @Test
    public void appCloseClosesThePage() {
        BridgeWebViewActivity page = openPage(PAGE).get();
        assertEquals("ok", JSON.parseObject(call(page, "appClose", "{}")).getString("result"));
        // finish() sets isFinishing at once, so the check does not wait for the screen to be
        // destroyed.
        assertTrue(page.isFinishing());
    }

    @Test
    public void appLoginOpensLoginAndAnswersWhenThePageIsBack() {
        BaseApplication.getInstance().setUser(null);
        ActivityController<BridgeWebViewActivity> controller = openPage(PAGE);
        List<Object> answers = new ArrayList<>();
        webViewOf(controller.get()).callJavaMethod("appLogin", "{}", answers::add);
        // The login screen must be the next started activity, and the page's call must still have
        // no answer.
        nextStarted(LoginV2Activity.class);
        assertTrue("parked until the page is back", answers.isEmpty());

        // the login screen saves its answer for the page; it is delivered on return
        WebViewCallBackManager.Companion.getInstance().saveCallbackParams("appLogin", "{\"result\":\"ok\"}");
        // The full pause, stop, restart, start and resume cycle plays the return from the login
        // screen. The parked answer is delivered during that cycle and reaches the list once the
        // looper runs.
        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals("{\"result\":\"ok\"}", answers.get(0));
    }

    @Test
    public void aParkedCallWithNothingSavedAnswersFail() {
        ActivityController<BridgeWebViewActivity> controller = openPage(PAGE);
        List<Object> answers = new ArrayList<>();
        webViewOf(controller.get()).callJavaMethod("appClockIn", "{}", answers::add);
        controller.pause().stop().restart().start().resume();
        idle();
        // With nothing saved for a parked call, the resumed page answers with result fail.
        assertEquals("fail", JSON.parseObject((String) answers.get(0)).getString("result"));
    }

    @Test
    public void appCheckCurrentVersionAndClipboard() {
        BridgeWebViewActivity page = openPage(PAGE).get();
        // The version reported to the page must equal AppUtil's version name for the app.
        assertEquals(AppUtil.getAppVersionName(page),
                JSON.parseObject(call(page, "appCheckCurrentVersion", "{}")).getString("version"));

        // The text set through the bridge is read back from the system clipboard service.
        call(page, "appSetClipboardData", "{\"text\":\"INVITE-2024\"}");
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("INVITE-2024", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void richTextPageGetsTheTextThroughTheBridge() {
        IntentHelper.showRichTextWebViewActivity(app(), "<p>Reading tips</p>");
        BridgeWebViewActivity page = launch(BridgeWebViewActivity.class).get();
        LollipopFixedWebView web = webViewOf(page);
        // The rich-text page loads a fixed path under the web domain. It receives the HTML through
        // the jsSetRichText handler, not in the address.
        assertEquals(Constants.getWebViewDomain() + "common-rich-text", shadowOf(web).getLastLoadedUrl());
        boolean sent = false;
        for (DWebView.HandlerCall c : web.getHandlerCalls()) {
            // Every jsSetRichText call is checked, and at least one must exist. Its first argument
            // is a JSON string whose content field carries the HTML.
            if (c.method.equals("jsSetRichText")) {
                assertEquals("<p>Reading tips</p>", JSON.parseObject((String) c.args[0]).getString("content"));
                sent = true;
            }
        }
        assertTrue(sent);
    }
}
