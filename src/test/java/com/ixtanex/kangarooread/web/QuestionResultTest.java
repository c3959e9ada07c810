/*
 * Opens the questionnaire report screen through IntentHelper against the canned backend that
 * AppTest provides as backend. It waits until the asynchronously loaded data reaches the views,
 * then checks both the shown text and the requests the screen sent. Two signed-out cases check
 * that no request is made and that no progress dialog fragment is left.
 */
package com.ixtanex.kangarooread.web;

import static com.ixtanex.kangarooread.web.WebTestSupport.app;
import static com.ixtanex.kangarooread.web.WebTestSupport.idleUntil;
import static com.ixtanex.kangarooread.web.WebTestSupport.launch;
import static com.ixtanex.kangarooread.web.WebTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ixtanex.kangarooread.QuestionResultActivity;
import com.ixtanex.kangarooread.R;
import com.ixtanex.kangarooread.base.BaseApplication;
import com.ixtanex.kangarooread.net.Urls;
import com.ixtanex.kangarooread.testing.AppTest;
import com.ixtanex.kangarooread.utils.IntentHelper;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The parent-child reading report that a questionnaire ends in. */
@Config(application = BaseApplication.class)
public class QuestionResultTest extends AppTest {

    /**
     * Throws ClassCastException if the id names a view that is not a TextView, and
     * NullPointerException if the id is absent from the layout.
     */
    private static String text(QuestionResultActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void reportShowsWhatTheServerWrote() throws Exception {
        signIn(7, "Tom");
        // The QR image address is built from the test backend's own base URL, so it is an address
        // that backend answers under.
        backend.setData(Urls.GET_QR_CODE, "{\"cdnUrl\":\"" + backend.getBaseUrl() + "qr/7.png\"}");
        // The payload holds exactly one block in questionaireResultBlockVoList, which is why the
        // list's adapter is expected to report 1 item.
        backend.setData(Urls.GET_QUESTION_RESULT, "{\"nickname\":\"Tom\",\"city\":\"宁波市\",\"roleDes\":\"爸爸\","
                + "\"countyCount\":12,\"showCourse\":false,\"questionaireResultBlockVoList\":["
                + "{\"width\":300,\"height\":150,\"backgroundImg\":\"\",\"contextVoList\":["
                + "{\"size\":14,\"content\":\"每天共读20分钟\",\"color\":\"#333333\"}]}]}");

        // Questionnaire id 3 is passed with no city, zero coordinates and no province, so the
        // request body checked below carries the screen's fallback city and province.
        IntentHelper.showQuestionResultActivity(app(), 3, "", 0.0, 0.0, "");
        QuestionResultActivity report = launch(QuestionResultActivity.class).get();
        // The report arrives asynchronously, so the test waits for the name field. The assertions
        // after it rely on the other fields being filled by the same response.
        idleUntil(() -> "Tom".equals(text(report, R.id.tv_name)));

        assertEquals("Tom", text(report, R.id.tv_name));
        assertEquals("宁波市", text(report, R.id.tv_city));
        assertEquals("12", text(report, R.id.tv_city_count));
        assertEquals("爸爸", text(report, R.id.tv_parent));
        assertEquals(1, ((RecyclerView) report.findViewById(R.id.rv)).getAdapter().getItemCount());
        assertEquals("邀请好友参与\n再送一次抽奖机会", text(report, R.id.btn_end));

        // the QR code is asked for the signed-in user, the report with the questionnaire id and
        // the default place when none is known
        String qrQuery = java.net.URLDecoder.decode(backend.getRequests(Urls.GET_QR_CODE).get(0).query, "UTF-8");
        assertTrue(qrQuery, qrQuery.contains("scene=a;2;7;open"));
        JSONObject body = backend.getRequests(Urls.GET_QUESTION_RESULT).get(0).jsonBody();
        // The 3 here is the first argument given to showQuestionResultActivity.
        assertEquals(3, body.getIntValue("questionaireId"));
        assertEquals("杭州市", body.getString("city"));
        assertEquals("浙江省", body.getString("province"));
    }

    @Test
    public void signedOutAsksNothing() throws Exception {
        // Clearing the user signs the app out before the screen is opened.
        BaseApplication.getInstance().setUser(null);
        IntentHelper.showQuestionResultActivity(app(), 3, "宁波市", 121.5, 29.8, "浙江省");
        launch(QuestionResultActivity.class);
        // The pause gives any background request time to be issued before idling. Without it, a
        // late request could slip past the empty-list check.
        Thread.sleep(200);
        WebTestSupport.idle();
        assertTrue(backend.getRequests().isEmpty());
    }

    @Test
    public void signedOutLeavesNoProgressDialogUp() throws Exception {
        BaseApplication.getInstance().setUser(null);
        IntentHelper.showQuestionResultActivity(app(), 3, "宁波市", 121.5, 29.8, "浙江省");
        QuestionResultActivity report = launch(QuestionResultActivity.class).get();
        Thread.sleep(200);
        WebTestSupport.idle();
        // A null result means no fragment with that tag is attached once loading has been skipped.
        assertNull(report.getSupportFragmentManager().findFragmentByTag("showProgressDialog"));
    }
}
