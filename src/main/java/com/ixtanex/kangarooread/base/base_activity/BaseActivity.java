/*
 * Base for the app's screens: onCreate optionally registers with EventBus, builds two progress
 * indicators, stores the display size in shared static fields and styles the status bar as the
 * subclass chooses. On the main screen it also reads the clipboard once the posted task runs and
 * passes any share command to AppCommandUtils. Subclasses show and hide progress through either
 * the fragment dialog or the popup, and can send tracking events. Umeng share results arrive
 * through onActivityResult and are forwarded.
 */
package com.ixtanex.kangarooread.base.base_activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.Utils;
import com.ixtanex.kangarooread.base.BaseApplication;
import com.ixtanex.kangarooread.net.RequestHelper;
import com.ixtanex.kangarooread.net.Urls;
import com.ixtanex.kangarooread.net.entity.ResultStatusBean;
import com.ixtanex.kangarooread.utils.AppUtil;
import com.ixtanex.kangarooread.utils.Logs;
import com.ixtanex.kangarooread.utils.app_command.AppCommandBean;
import com.ixtanex.kangarooread.utils.app_command.AppCommandUtils;
import com.ixtanex.kangarooread.utils.fragment.ProgressDialogFragment;
import com.ixtanex.kangarooread.utils.popup.ProgressDialog;
import com.ixtanex.kangarooread.utils.qmui.QMUIStatusBarHelper;
import com.umeng.socialize.UMShareAPI;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import razerdp.basepopup.BasePopupWindow;

public abstract class BaseActivity extends AppCompatActivity {


    /**
     * Static, so all activities share one value; each onCreate overwrites it with the current
     * display's pixel size.
     */
    public static int screenHeight;
    public static int screenWidth;

    protected ProgressDialogFragment progressDialog;
    protected ProgressDialog progressDialogPopup;

    protected abstract boolean isImmerse();

    /**
     * Read in both onCreate and onDestroy, so it must return the same value each time to keep
     * register and unregister paired.
     */
    protected abstract boolean registerEventbus();

    /**
     * True uses QMUI's translucent bar with light mode; false takes the other QMUI helper and sets
     * light mode through BarUtils.
     */
    protected void setImmerseLayout(boolean isImmerse) {
        if (isImmerse) {
            QMUIStatusBarHelper.translucent(this);
            QMUIStatusBarHelper.setStatusBarLightMode(this);
        } else {
            QMUIStatusBarHelper.translucentUnsupportTransclentPhone(this);
            BarUtils.setStatusBarLightMode(this, true);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logs.loge("debug", getComponentName().getClassName() + " onCreate");
        if (registerEventbus()) {
            EventBus.getDefault().register(this);
        }

        // Both indicators are created here, so every show and dismiss method below assumes
        // onCreate has already run.
        progressDialog = new ProgressDialogFragment();
        progressDialogPopup = new ProgressDialog(this, "");

        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
        // This runs inside super.onCreate, so a subclass's isImmerse must not depend on fields it
        // sets after calling super.
        setImmerseLayout(isImmerse());
        checkClipboard();
    }

    private View player;

    /**
     * On the main screen, reads a share command from the clipboard (copied from another app),
     * records the sharer id and handles the command.
     */
    private void checkClipboard() {
        // Only the main activity, matched by its full class name, checks the clipboard; renaming
        // that class silently turns this off.
        if (getComponentName().getClassName().equals("com.ixtanex.kangarooread.MainV3Activity")) {
            // Posting defers the clipboard read until the view's message queue runs it, after
            // onCreate has returned.
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    if (AppUtil.getLabel().toString().equals(Utils.getApp().getPackageName())) {
                        return;
                    }
                    String content = AppUtil.getText().toString();
                    // Only text containing the ₴ marker is decoded; a null bean or a share id of 0
                    // is treated as no command.
                    if (content.contains("₴")) {
                        AppCommandUtils appCommandUtils = new AppCommandUtils();
                        AppCommandBean bean = appCommandUtils.decodeCommand(content);
                        if (bean != null && bean.getShareId() != 0) {
                            if (BaseApplication.getInstance().isLogin()) {
                                // A logged-in user's own share id is not stored, yet the clipboard
                                // is still cleared and the command still handled.
                                if (BaseApplication.getInstance().getUser_2().getId() != bean.getShareId()) {
                                    BaseApplication.getInstance().setShareId(bean.getShareId());
                                }
                            } else {
                                BaseApplication.getInstance().setShareId(bean.getShareId());
                            }
                            // Clearing first stops the same command from being handled again the
                            // next time the main screen is created.
                            AppUtil.clear();
                            appCommandUtils.doRequest(BaseActivity.this, bean);
                        }
                    }
                }
            });
        }
    }


    /**
     * isAdded prevents showing the same fragment twice, and any exception thrown while showing is
     * swallowed.
     */
    public synchronized void showProgressDialog() {
        try {
            if (!progressDialog.isAdded())
                progressDialog.show(getSupportFragmentManager(), "showProgressDialog");
        } catch (Exception e) {

        }

    }

    /**
     * Dismisses whichever indicator is showing; dismissAllowingStateLoss lets this run even after
     * state has been saved.
     */
    public void dismissProgressDialog() {
        try {
            if (progressDialog.isAdded()) {
                progressDialog.dismissAllowingStateLoss();
            }
            if (progressDialogPopup.isShowing()) {
                progressDialogPopup.dismiss();
            }
        } catch (Exception e) {

        }
    }


    /**
     * Ignored while finishing or while the popup is already up, so a visible popup's text is not
     * changed here; setProgressDialogMsg does that.
     */
    public void showProgressDialog(String msg) {
        if (!isFinishing() && !progressDialogPopup.isShowing()) {
            progressDialogPopup.setMsg(msg);
            progressDialogPopup.showPopupWindow();
        }
    }

    public void showProgressDialog(String msg, BasePopupWindow.OnDismissListener listener) {
        if (!isFinishing() && !progressDialogPopup.isShowing()) {
            progressDialogPopup.setMsg(msg);
            // The listener is attached only when the popup is actually shown by this call.
            progressDialogPopup.setOnDismissListener(listener);
            progressDialogPopup.showPopupWindow();
        }
    }

    /**
     * Updates the text in place when the popup is visible; otherwise it opens the popup with that
     * text.
     */
    public void setProgressDialogMsg(String msg) {
        if (!isFinishing()) {
            if (progressDialogPopup.isShowing()) {
                progressDialogPopup.setMsg(msg);
            } else {
                showProgressDialog(msg);
            }
        }
    }


    /**
     * Sends an event to the tracking endpoint; query is added only when non-empty and must not be
     * null. Both success and failure callbacks do nothing.
     */
    public void track(int i, String desc, String query) {
        Map<String, Object> value = new ArrayMap<>();
        value.put("type", i);
        value.put("desc", desc);

        if (!query.isEmpty()) {
            value.put("query", query);
        }

        RequestHelper.doBaseRequest(BaseActivity.this, 1, value, null, Urls.INSERT_EVENT_TRACK, new RequestHelper.OnDataBack() {
            @Override
            public void onData(Object msg, Boolean flag, String errmsg) {

            }

            @Override
            public void onFail(ResultStatusBean msg) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Hides any indicator left open when the user comes back to this screen.
        dismissProgressDialog();
    }

    // Instance state is intentionally not saved.
    @Override
    protected void onSaveInstanceState(Bundle outState) {


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (registerEventbus()) {
            EventBus.getDefault().unregister(this);
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to Umeng so share flows started from this activity receive it.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
