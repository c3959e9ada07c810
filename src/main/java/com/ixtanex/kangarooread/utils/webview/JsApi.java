/*
 * Native methods that page JavaScript calls through DSBridge. Each @JavascriptInterface method
 * takes a message object, whose toString() is parsed by fastjson into an entity bean, and a
 * CompletionHandler that carries a JSON string back to the page. Some methods answer at once.
 * Sharing, the dialog, the payment panel and location setting answer later from listener
 * callbacks. Methods that open another screen store the handler in WebViewCallBackManager under
 * the method's name and do not complete it here. The single Activity given to the constructor
 * hosts the dialogs, popups and UI-thread work.
 */
package com.ixtanex.kangarooread.utils.webview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.Gravity;
import android.webkit.JavascriptInterface;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtanex.kangarooread.base.BaseApplication;
import com.ixtanex.kangarooread.base.base_activity.BaseActivity;
import com.ixtanex.kangarooread.buy_card.dialog.PaymentTypeDialog;
import com.ixtanex.kangarooread.circle.entity.PoiItem;
import com.ixtanex.kangarooread.components.share.utils.Share2WX;
import com.ixtanex.kangarooread.experience.entity.UpdateBabyBean;
import com.ixtanex.kangarooread.map.util.AndroidLocationUtils;
import com.ixtanex.kangarooread.utils.AppUtil;
import com.ixtanex.kangarooread.utils.IntentHelper;
import com.ixtanex.kangarooread.utils.Logs;
import com.ixtanex.kangarooread.utils.OnDownloadListener;
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment;
import com.ixtanex.kangarooread.utils.dialog.DialogContent;
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice;
import com.ixtanex.kangarooread.utils.fresco.ImageUtilsKt;
import com.ixtanex.kangarooread.utils.payment.PicBean;
import com.ixtanex.kangarooread.utils.popup.ShareImageShowPopup2;
import com.ixtanex.kangarooread.utils.webview.entity.AppClipBean;
import com.ixtanex.kangarooread.utils.webview.entity.AppCourseBean;
import com.ixtanex.kangarooread.utils.webview.entity.AppEmptyBean;
import com.ixtanex.kangarooread.utils.webview.entity.AppImagePreviewBean;
import com.ixtanex.kangarooread.utils.webview.entity.AppLocationBean;
import com.ixtanex.kangarooread.utils.webview.entity.AppNavigateBean;
import com.ixtanex.kangarooread.utils.webview.entity.AppPostBean;
import com.ixtanex.kangarooread.utils.webview.entity.AppResultBean;
import com.ixtanex.kangarooread.utils.webview.entity.AppShareWechatBean;
import com.ixtanex.kangarooread.utils.webview.entity.AppShowDialogBean;
import com.ixtanex.kangarooread.utils.webview.entity.AppTopicBean;
import com.ixtanex.kangarooread.utils.webview.entity.AppVersionBean;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.ContextUtil;
import com.umeng.socialize.utils.DeviceConfigInternal;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import wendu.dsbridge.CompletionHandler;

public class JsApi {

    /**
     * The hosting Activity. Every progress-dialog step first checks that it is a BaseActivity and
     * skips the dialog otherwise; appShowDialog also needs it to be a FragmentActivity.
     */
    private Activity activity = null;

    public JsApi(Activity activity) {
        this.activity = activity;
    }

    /**
     * Answers with the user from getUser_2() serialized as JSON when logged in, and with a
     * serialized AppEmptyBean otherwise, so the page always gets a JSON object. The login check
     * and serialization run twice, once for the log and once for the reply.
     */
    @JavascriptInterface
    public void appFetchUser(Object msg, CompletionHandler<String> handler) {
        Logs.loge("debug", "js call android method:appFetchUser:" + JSON.toJSONString(BaseApplication.getInstance().isLogin() ? BaseApplication.getInstance().getUser_2() : new AppEmptyBean()));
        handler.complete(JSON.toJSONString(BaseApplication.getInstance().isLogin() ? BaseApplication.getInstance().getUser_2() : new AppEmptyBean()));
    }

    /**
     * Parses the message three times into AppNavigateBean to pull out id, params and source for
     * IntentHelper.jumpRedirectUrl. It replies "ok" as soon as the jump is requested.
     */
    @JavascriptInterface
    public void appNavigate(Object msg, CompletionHandler<String> handler) {
        Logs.loge("debug", "js call android method:appNavigate - msg:" + msg.toString());
        IntentHelper.jumpRedirectUrl(activity, JSONObject.parseObject(msg.toString(), AppNavigateBean.class).getId(), JSONObject.parseObject(msg.toString(), AppNavigateBean.class).getParams(), JSONObject.parseObject(msg.toString(), AppNavigateBean.class).getSource());
        handler.complete(JSON.toJSONString(new AppResultBean("ok")));
    }

    @JavascriptInterface
    public void appImagePreview(Object msg, CompletionHandler<String> handler) {
        Logs.loge("debug", "js call android method:appImagePreview - msg:" + msg.toString());
        // Wraps the single src in a one-element list so the list-based preview screen can be
        // reused, opened at index 0 with the flag false.
        List<String> images = new ArrayList<>();
        images.add(JSONObject.parseObject(msg.toString(), AppImagePreviewBean.class).getSrc());
        IntentHelper.showImagePreviewActivity(ContextUtil.getContext(), images, 0, false);
        handler.complete(JSON.toJSONString(new AppResultBean("ok")));
    }

    /**
     * Like appImagePreview, but takes a whole list and a start index from the message and passes
     * true as the last flag. For example, list [a, b, c] with index 1 opens the preview on b.
     */
    @JavascriptInterface
    public void appImagePreviewList(Object msg, CompletionHandler<String> handler) {
        Logs.loge("debug", "js call android method:appImagePreview - msg:" + msg.toString());
        AppImagePreviewBean appImagePreviewBean = JSONObject.parseObject(msg.toString(), AppImagePreviewBean.class);
        IntentHelper.showImagePreviewActivity(ContextUtil.getContext(), appImagePreviewBean.getList(), appImagePreviewBean.getIndex(), true);
        handler.complete(JSON.toJSONString(new AppResultBean("ok")));
    }

    /**
     * Starts a multi-file download of the message's image list. The progress dialog is shown and
     * dismissed through the download listener, and a toast is shown only on success.
     */
    @JavascriptInterface
    public void appDownloadImages(Object msg, CompletionHandler<String> handler) {
        Logs.loge("debug", "js call android method:appImagePreview - msg:" + msg.toString());
        AppImagePreviewBean appImagePreviewBean = JSONObject.parseObject(msg.toString(), AppImagePreviewBean.class);
        ImageUtilsKt.downloadMultiFiles(appImagePreviewBean.getList(), new OnDownloadListener() {
            @Override
            public void onStartDownload() {
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).showProgressDialog();
                }
            }

            @Override
            public void onDownloadSuccess() {
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).dismissProgressDialog();
                }
                AppUtil.showShort("下载成功");
            }

            @Override
            public void onDownloadFail() {
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).dismissProgressDialog();
                }
            }
        });
        // Replies "ok" right after starting the download, without waiting for it, so the page
        // cannot learn from this reply whether the download worked.
        handler.complete(JSON.toJSONString(new AppResultBean("ok")));
    }

    /**
     * Opens the login screen and parks the handler under "appLogin" rather than completing it, so
     * the JS call gets its result from whoever later looks up that key.
     */
    @JavascriptInterface
    public void appLogin(Object msg, CompletionHandler<String> handler) {
        Logs.loge("debug", "js call android method:appLogin - msg:" + msg.toString());
        IntentHelper.showLoginActivity(ContextUtil.getContext());
        WebViewCallBackManager.Companion.getInstance().add("appLogin", handler);
    }

    /**
     * Same pattern as appLogin: open a screen, then register the handler under this method's name
     * instead of answering.
     */
    @JavascriptInterface
    public void appClockIn(Object msg, CompletionHandler<String> handler) {
        Logs.loge("debug", "js call android method:appClockIn - msg:" + msg.toString());
        IntentHelper.showClockInActivity(ContextUtil.getContext());
        WebViewCallBackManager.Companion.getInstance().add("appClockIn", handler);
    }

    @JavascriptInterface
    public void appTakeNotes(Object msg, CompletionHandler<String> handler) {
        Logs.loge("debug", "js call android method:appTakeNotes - msg:" + msg.toString());
        // The post source comes from the message's AppPostBean and is passed with 0 to build the
        // post screen's parameters. The handler is stored under "appTakeNotes".
        IntentHelper.showSendPostActivity(IntentHelper.getPostParams(JSONObject.parseObject(msg.toString(), AppPostBean.class).getPostSource(), 0));
        WebViewCallBackManager.Companion.getInstance().add("appTakeNotes", handler);
    }

    @JavascriptInterface
    public void appDiscussTopic(Object msg, CompletionHandler<String> handler) {
        Logs.loge("debug", "js call android method:appDiscussTopic - msg:" + msg.toString());
        // Opens the topic whose id comes from the message, passing 0 as the second argument, and
        // parks the handler under "appDiscussTopic".
        IntentHelper.showTopicDetailActivity(ContextUtil.getContext(), JSONObject.parseObject(msg.toString(), AppTopicBean.class).getId(), 0);
        WebViewCallBackManager.Companion.getInstance().add("appDiscussTopic", handler);
    }

    @JavascriptInterface
    public void appTakeLesson(Object msg, CompletionHandler<String> handler) {
        Logs.loge("debug", "js call android method:appTakeLesson - msg:" + msg.toString());
        // Opens the detail screen for the course id from the message with the fixed argument 2,
        // and parks the handler under "appTakeLesson".
        IntentHelper.showGetDetailActivity(ContextUtil.getContext(), JSONObject.parseObject(msg.toString(), AppCourseBean.class).getId(), 2);
        WebViewCallBackManager.Companion.getInstance().add("appTakeLesson", handler);
    }

    @JavascriptInterface
    public void appPrepareLesson(Object msg, CompletionHandler<String> handler) {
        Logs.loge("debug", "js call android method:appPrepareLesson - msg:" + msg.toString());
        IntentHelper.showBookHouseActivity(ContextUtil.getContext());
        WebViewCallBackManager.Companion.getInstance().add("appPrepareLesson", handler);
    }

    @JavascriptInterface
    public void appUpdateBabyInfo(Object msg, CompletionHandler<String> handler) {
        Logs.loge("debug", "js call android method:appUpdateBabyInfo - msg:" + msg.toString());
        // The message's UpdateBabyBean source is forwarded to the baby-info screen, and the
        // handler is parked under "appUpdateBabyInfo".
        IntentHelper.showBabyInfoActivity(ContextUtil.getContext(), JSONObject.parseObject(msg.toString(), UpdateBabyBean.class).getSource());
        WebViewCallBackManager.Companion.getInstance().add("appUpdateBabyInfo", handler);
    }

    @JavascriptInterface
    public void appUpdateBabyInfoSp(Object msg, CompletionHandler<String> handler) {
        Logs.loge("debug", "js call android method:appUpdateBabyInfoSp - msg:" + msg.toString());
        // Same as appUpdateBabyInfo, but opens the activate-step-2 screen and uses the key
        // "appUpdateBabyInfoSp".
        IntentHelper.showActivateStep2Activity(ContextUtil.getContext(), JSONObject.parseObject(msg.toString(), UpdateBabyBean.class).getSource());
        WebViewCallBackManager.Companion.getInstance().add("appUpdateBabyInfoSp", handler);
    }

    /**
     * Posts a CloseWebView event with an empty string on the default EventBus and replies "ok"
     * straight away. Whatever closing happens is left to that event's subscribers.
     */
    @JavascriptInterface
    public void appClose(Object msg, CompletionHandler<String> handler) {
        Logs.loge("debug", "js call android method:appClose - msg:" + msg.toString());
        EventBus.getDefault().post(new EventBusNotice.CloseWebView(""));
        handler.complete(JSON.toJSONString(new AppResultBean("ok")));
    }

    /**
     * Shares a title, thumb and path to WeChat through Share2WX. The reply is sent from the share
     * listener: "ok" on result, "fail" on error, "cancel" on cancel. Each of these also dismisses
     * the progress dialog that onStart showed.
     */
    @JavascriptInterface
    public void appShareWechat(Object msg, CompletionHandler<String> handler) {
        Logs.loge("debug", "js call android method:appShareWechat - msg:" + msg.toString());
        AppShareWechatBean appShareWechatBean = JSONObject.parseObject(msg.toString(), AppShareWechatBean.class);
        Share2WX.Builder builder = new Share2WX.Builder();
        // The builder gets only a weak reference to the activity, while the listener below still
        // uses the strong field.
        builder.setMActivity(new WeakReference<>(activity));
        builder.setTitle(appShareWechatBean.getTitle());
        builder.setDescription("");
        builder.setThumb(appShareWechatBean.getThumb());
        builder.setPath(appShareWechatBean.getPath());
        builder.setShareListener(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).showProgressDialog();
                }
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).dismissProgressDialog();
                }
                handler.complete(JSON.toJSONString(new AppResultBean("ok")));
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).dismissProgressDialog();
                }
                handler.complete(JSON.toJSONString(new AppResultBean("fail")));
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).dismissProgressDialog();
                }
                handler.complete(JSON.toJSONString(new AppResultBean("cancel")));
            }
        });
        // build() must follow all the setters, because the listener and fields are read from the
        // builder; share() then starts the flow whose callbacks complete the handler.
        Share2WX share2WX = builder.build();
        share2WX.share();
    }

    /**
     * Shares several images plus text to the WeChat Moments platform (WEIXIN_CIRCLE) with
     * ShareAction. The progress dialog and the ok/fail/cancel replies follow the same mapping as
     * appShareWechat.
     */
    @JavascriptInterface
    public void appShareToCircle(Object msg, CompletionHandler<String> handler) {
        Logs.loge("debug", "js call android method:appShareWechat - msg:" + msg.toString());
        AppShareWechatBean appShareWechatBean = JSONObject.parseObject(msg.toString(), AppShareWechatBean.class);
        // The array is sized to the image list, one UMImage per URL in order. An empty list gives
        // a zero-length media array.
        UMImage[] images = new UMImage[appShareWechatBean.getImgList().size()];
        for (int i = 0; i < appShareWechatBean.getImgList().size(); i++) {
            UMImage image = new UMImage(DeviceConfigInternal.context, appShareWechatBean.getImgList().get(i));
            // QUALITY compression is set on each image before it is placed in the array, so every
            // shared image uses the same compress style.
            image.compressStyle = UMImage.CompressStyle.QUALITY;
            images[i] = image;
        }
        new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedias(images).withText(appShareWechatBean.getText()).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).showProgressDialog();
                }
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).dismissProgressDialog();
                }
                handler.complete(JSON.toJSONString(new AppResultBean("ok")));
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).dismissProgressDialog();
                }
                handler.complete(JSON.toJSONString(new AppResultBean("fail")));
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).dismissProgressDialog();
                }
                handler.complete(JSON.toJSONString(new AppResultBean("cancel")));
            }
        }).share();
    }



    /**
     * Shows a CommonDialogFragment built from the message's title, content, button texts and
     * cancel-button flag. It replies "cancel" or "ok" from the button that is clicked.
     */
    @JavascriptInterface
    public void appShowDialog(Object msg, final CompletionHandler<String> handler) {
        Logs.loge("debug", "js call android method:appShowDialog - msg:" + msg.toString());
        AppShowDialogBean dialogBean = JSONObject.parseObject(msg.toString(), AppShowDialogBean.class);
        DialogContent content = new DialogContent();
        content.title = dialogBean.getTitle();
        content.content = dialogBean.getContent();
        content.showCancelBtn = dialogBean.getShowCancelBtn();
        content.ok = dialogBean.getOkBtnText();
        content.cancel = dialogBean.getCancelBtnText();
        // Gravity value 1 centers the content, and any other value, for example 0 or 2, aligns it
        // to START.
        content.gravity = dialogBean.getGravity() == 1 ? Gravity.CENTER : Gravity.START;
        CommonDialogFragment fragment = CommonDialogFragment.newInstance(content);
        // Touching outside does not dismiss the dialog, so the page's answer comes from a button
        // press. The show call casts the activity to FragmentActivity, so a host of any other type
        // throws ClassCastException here.
        fragment.setCanceledOnTouchOutside(false).setOnEnterListener(new CommonDialogFragment.OnEnterListener() {
            @Override
            public void onClickCancel() {
                handler.complete(JSON.toJSONString(new AppResultBean("cancel")));
            }

            @Override
            public void onClickOk() {
                handler.complete(JSON.toJSONString(new AppResultBean("ok")));

            }
        }).show(((FragmentActivity) activity).getSupportFragmentManager(), "CommonDialogFragment");
    }

    /**
     * The message is ignored. The reply is "wechatpay" or "alipay" depending on which option is
     * tapped, and if neither is tapped the handler is not completed by this code.
     */
    @JavascriptInterface
    public void appShowPaymentPanel(Object msg, final CompletionHandler<String> handler) {
        // The popup is built on the context from ContextUtil, not on the activity field.
        PaymentTypeDialog dialog = new PaymentTypeDialog(ContextUtil.getContext(), new PaymentTypeDialog.OnPayClickListener() {
            @Override
            public void onWechatPay() {
                handler.complete(JSON.toJSONString(new AppResultBean("wechatpay")));
            }

            @Override
            public void onAliPay() {
                handler.complete(JSON.toJSONString(new AppResultBean("alipay")));
            }
        });
        dialog.showPopupWindow();
    }

    /**
     * Reads city, latitude and longitude from the BaseApplication singleton without using the
     * message, so the page gets whatever values are cached there, possibly unset.
     */
    @JavascriptInterface
    public void appGetLocationInfo(Object msg, CompletionHandler<String> handler) {
        AppLocationBean bean = new AppLocationBean();
        bean.setCity(BaseApplication.getInstance().city);
        bean.setLatitude(BaseApplication.getInstance().latitude);
        bean.setLongitude(BaseApplication.getInstance().longitude);

        Logs.loge("debug", "js call android method:appGetLocationInfo:" + JSON.toJSONString(bean));
        handler.complete(JSON.toJSONString(bean));
    }

    /**
     * Turns the page's location into a PoiItem off the calling thread, broadcasts it, then answers
     * and asks for the web view to close.
     */
    @JavascriptInterface
    public void appSetLocation(Object msg, final CompletionHandler<String> handler) {
        final AppLocationBean bean = JSONObject.parseObject(msg.toString(), AppLocationBean.class);
        Logs.loge("debug", "js call android method:appSetLocation:" + JSON.toJSONString(bean));
        // The progress dialog is shown before the worker starts and is dismissed on the UI thread
        // once the lookup finishes.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showProgressDialog();
        }
        // A separate thread runs the lookup, so getLocationInfo does not block the JS bridge
        // thread while it works.
        new Thread() {
            @Override
            public void run() {
                super.run();
                AndroidLocationUtils androidLocationUtils = new AndroidLocationUtils(activity, null);
                PoiItem poiItem = androidLocationUtils.getLocationInfo(bean);
                // The ChooseActivityAddress event with the resolved PoiItem is posted from the
                // worker thread before the UI-thread block runs. Subscribers therefore see the
                // address before the CloseWebView event below.
                EventBus.getDefault().post(new EventBusNotice.ChooseActivityAddress("", poiItem));
                // Dialog dismissal and the reply run on the UI thread because they touch views.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activity instanceof BaseActivity) {
                            ((BaseActivity) activity).dismissProgressDialog();
                        }
                        // The reply echoes the parsed input bean, not the resolved PoiItem.
                        handler.complete(JSON.toJSONString(bean));
                        EventBus.getDefault().post(new EventBusNotice.CloseWebView(""));
                    }
                });
            }
        }.start();


    }

    /**
     * Replies with the app's version name, read through the activity. The message is ignored.
     */
    @JavascriptInterface
    public void appCheckCurrentVersion(Object msg, CompletionHandler<String> handler) {
        AppVersionBean versionBean = new AppVersionBean();
        versionBean.setVersion(AppUtil.getAppVersionName(activity));
        handler.complete(JSON.toJSONString(versionBean));
    }

    /**
     * Decodes a base64 image from the message and shows it in a share popup. The finally block
     * replies "ok" in every case, including decode failures, a null bitmap or a missing field.
     */
    @JavascriptInterface
    public void appShareBase64(Object msg, CompletionHandler<String> handler) {
        PicBean picBean = JSONObject.parseObject(msg.toString(), PicBean.class);
        try {
            // Only the exact PNG data-URL prefix is removed. A bare base64 string passes through
            // unchanged.
            String picStr = picBean.getBase64Str().replace("data:image/png;base64,", "");
            // Base64.decode throws IllegalArgumentException on malformed input, and the catch
            // block below only prints it.
            byte[] decode = Base64.decode(picStr, Base64.DEFAULT);
            // decodeByteArray returns null when the bytes are not a decodable image, and then no
            // popup is shown.
            final Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
            if (bitmap != null) {
                // The popup is created on the UI thread because JavascriptInterface methods are
                // called on a background thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ShareImageShowPopup2 popup2 = new ShareImageShowPopup2(activity, bitmap);
                        popup2.showPopupWindow();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            handler.complete(JSON.toJSONString(new AppResultBean("ok")));
        }
    }

    /**
     * Copies the message's text to the clipboard through AppUtil, shows a toast and replies "ok".
     */
    @JavascriptInterface
    public void appSetClipboardData(Object msg, final CompletionHandler<String> handler) {
        AppClipBean clipBean = JSONObject.parseObject(msg.toString(), AppClipBean.class);
        AppUtil.copyString(activity, clipBean.getText());
        AppUtil.showShort("已复制到剪切板");
        handler.complete(JSON.toJSONString(new AppResultBean("ok")));
    }
}
