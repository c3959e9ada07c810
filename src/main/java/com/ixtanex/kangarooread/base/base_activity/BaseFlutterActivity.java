/*
 * Hosts a Flutter screen inside an Android activity and lets the Dart side call native features
 * over two method channels. onCreate starts a dedicated engine from the application's shared
 * engine group before the Flutter view is built, and onDestroy destroys that engine.
 * configureFlutterEngine wires a general channel and an address channel. Calls on the general
 * channel either run native work here (preferences, toasts, navigation, sharing, tracking, loading
 * indicators) or go to overridable hooks that do nothing by default. Subclasses choose EventBus
 * registration and status-bar style through two abstract flags read in onCreate and onDestroy.
 */
package com.ixtanex.kangarooread.base.base_activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.BarUtils;
import com.ixtanex.kangarooread.MainV3Activity;
import com.ixtanex.kangarooread.base.BaseApplication;
import com.ixtanex.kangarooread.buy_card.dialog.PaymentTypeDialog;
import com.ixtanex.kangarooread.components.share.utils.Share2WX;
import com.ixtanex.kangarooread.net.RequestHelper;
import com.ixtanex.kangarooread.net.Urls;
import com.ixtanex.kangarooread.net.entity.ResultStatusBean;
import com.ixtanex.kangarooread.utils.AppUtil;
import com.ixtanex.kangarooread.utils.Constants;
import com.ixtanex.kangarooread.utils.IntentHelper;
import com.ixtanex.kangarooread.utils.Logs;
import com.ixtanex.kangarooread.utils.MethodChannelName;
import com.ixtanex.kangarooread.utils.TrackingData;
import com.ixtanex.kangarooread.utils.fragment.ProgressDialogFragment;
import com.ixtanex.kangarooread.utils.popup.ProgressDialog;
import com.ixtanex.kangarooread.utils.qmui.QMUIStatusBarHelper;
import com.ixtanex.kangarooread.utils.sharedpreference.SpUtils;
import com.ixtanex.kangarooread.utils.webview.entity.AppEmptyBean;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.flutter.FlutterInjector;
import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineGroup;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Base class for Flutter screens. Subclasses supply the two abstract flags and override the empty
 * hooks for channel methods whose handling is screen-specific.
 */
public abstract class BaseFlutterActivity extends FlutterFragmentActivity {
    // 进度框
    protected ProgressDialogFragment progressDialog;
    /**
     * Popup-style indicator used by showProgressDialog(String), kept apart from the fragment
     * indicator that the no-argument overload shows.
     */
    protected ProgressDialog progressDialogPopup;
    /**
     * Static, so it is shared by all instances, and each activity's onCreate overwrites it; the
     * value comes from the most recently created screen.
     */
    public static int screenWidth;//屏幕宽度
    public static int screenHeight;//屏幕高度
    /**
     * Main channel for Dart-to-native calls. It is created once per activity in
     * configureFlutterEngine and is protected, so subclasses can use it to reply or to call into
     * Dart.
     */
    protected MethodChannel methodChannel;
    /**
     * Separate channel that only answers the select-address call.
     */
    protected MethodChannel addressMethodChannel;
    /**
     * Engine owned by this activity. It is created in initFlutterEngine, handed to the embedding
     * through provideFlutterEngine, and destroyed in onDestroy.
     */
    private FlutterEngine engine;

    /**
     * Read in both onCreate and onDestroy, so it must return the same value each time or register
     * and unregister will not pair up.
     */
    protected abstract boolean registerEventbus();

    /**
     * Chooses the branch of setImmerseLayout applied at the end of onCreate.
     */
    protected abstract boolean isImmerse();

    /**
     * 设置状态栏布局
     *
     * @param immerse 是否沉浸式
     */
    protected void setImmerseLayout(boolean immerse) {
        // The immersive branch makes the status bar translucent with dark icons, so content can
        // draw beneath it. The other branch uses the helper's variant for phones without
        // translucency support and sets light mode through BarUtils.
        if (immerse) {
            QMUIStatusBarHelper.translucent(this);
            QMUIStatusBarHelper.setStatusBarLightMode(this);
        } else {
            QMUIStatusBarHelper.translucentUnsupportTransclentPhone(this);
            BarUtils.setStatusBarLightMode(this, true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The engine has to exist before super.onCreate builds the Flutter view, because the view
        // asks provideFlutterEngine for it. Otherwise the embedding would create an engine of its
        // own instead of using one from the shared group.
        initFlutterEngine();
        super.onCreate(savedInstanceState);
        Logs.loge("debug", getComponentName().getClassName() + " onCreate");
        // EventBus registration happens only when the subclass asks for it, and it mirrors the
        // unregister call in onDestroy.
        if (registerEventbus()) {
            EventBus.getDefault().register(this);
        }
        // Both indicators are created up front, so the show and dismiss methods can use them
        // without null checks once onCreate has run.
        progressDialog = new ProgressDialogFragment();
        progressDialogPopup = new ProgressDialog(this, "");
        // Fills the static screen size from the default display's metrics.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // 设置状态栏布局
        setImmerseLayout(isImmerse());
    }

    // 重写此方法且不调用父类实现，阻止保存状态
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
    }

    /**
     * The null check keeps the engine from being created twice for one activity instance.
     */
    private void initFlutterEngine() {
        if (engine == null) {
            // The Dart initial route comes from the "route" intent extra and falls back to "/"
            // when the extra is absent. For example, a caller that sets the extra to "/order"
            // opens that route, and one that sets nothing starts at the root.
            String route = getIntent().getStringExtra("route");
            // Runs the named Dart entrypoint from Constants.engineName in the app bundle, not the
            // default main.
            DartExecutor.DartEntrypoint dartEntrypoint =
                    new DartExecutor.DartEntrypoint(FlutterInjector.instance().flutterLoader()
                            .findAppBundlePath(), Constants.engineName);
            // Creating the engine from a shared group lets it share resources with the other
            // engines spawned from the same group, which costs less than starting an independent
            // engine.
            FlutterEngineGroup engineGroup = BaseApplication.getInstance().getEngineGroup();
            engine = engineGroup.createAndRunEngine(
                    this, dartEntrypoint, route == null ? "/" : route);
        }
    }

    @Nullable
    @Override
    public FlutterEngine provideFlutterEngine(@NonNull Context context) {
        // Returns the engine created in initFlutterEngine, which is non-null only if onCreate has
        // already run.
        return engine;
    }

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);

        // The channels are built only once, but both handlers are set again on every call, so a
        // later configure replaces the previous handler rather than adding a second one.
        if (methodChannel == null) {
            methodChannel = new MethodChannel(getFlutterEngine().getDartExecutor().getBinaryMessenger(), MethodChannelName.channelName);
        }
        if (addressMethodChannel == null) {
            addressMethodChannel = new MethodChannel(getFlutterEngine().getDartExecutor().getBinaryMessenger(), MethodChannelName.addressChannelName);
        }
        // Opens the address list screen and replies with an empty string as soon as the screen is
        // launched, not when an address is chosen.
        addressMethodChannel.setMethodCallHandler((call, result) -> {
            if (call.method.equals(MethodChannelName.selectAddress)) {
                IntentHelper.showMyAddressListActivity(getApplicationContext(), false);
                result.success("");
            }
        });

        // Dispatches on the method name in one if-else chain. Most branches reply right away with
        // an empty string as an acknowledgement. Branches that delegate to a hook pass the result
        // along, so the hook must reply. A name that matches no branch gets no reply from this
        // handler.
        methodChannel.setMethodCallHandler(
                (call, result) -> {
                    // Dart 返回Dart /flutter 里要做些啥
                    if (call.method.equals(MethodChannelName.popApp)) {
                        onBackPressed();
                        result.success("");
                    } else if (call.method.equals(MethodChannelName.getServiceId)) {
                        // Replies with the service id as a string, read from the current user held
                        // by the application.
                        result.success(String.valueOf(BaseApplication.getInstance().getUser_2().getServiceId()));
                    } else if (call.method.equals(MethodChannelName.showToast)) {
                        AppUtil.showShort(call.arguments.toString());
                        result.success("");
                    } else if (call.method.equals(MethodChannelName.showLoading)) {
                        showProgressDialog();
                        result.success("");
                    } else if (call.method.equals(MethodChannelName.hideLoading)) {
                        dismissProgressDialog();
                        result.success("");
                    } else if (call.method.equals(MethodChannelName.tapQRCode)) {
                        // flutter 调佣手机扫码功能
                        tapQRCode(call, result);
                    } else if (call.method.equals(MethodChannelName.payComplete)) {
                        payComplete(call, result);
                    } else if (call.method.equals(MethodChannelName.popAppHome)) {
                        ActivityUtils.finishToActivity(MainV3Activity.class, false);
                        result.success("");
                    } else if (call.method.equals(MethodChannelName.showLog)) {
                        Logs.loge("flutterActivity", call.arguments.toString());
                        result.success("");
                    } else if (call.method.equals(MethodChannelName.createDepositOrder)) {
                        // 储书单存入押金的支付流程
                        createDepositOrder(call, result);
                    } else if (call.method.equals(MethodChannelName.showWebView)) {
                        IntentHelper.showWebViewActivity(getApplicationContext(), call.arguments.toString());
                        result.success("");
                    } else if (call.method.equals(MethodChannelName.showPaymentPanel)) {
                        // Shows a payment-type chooser and sends the choice to onAliPayStart or
                        // onWechatPayStart. Those hooks receive the result, so any reply comes
                        // from them.
                        PaymentTypeDialog popup = new PaymentTypeDialog(getApplicationContext(), new PaymentTypeDialog.OnPayClickListener() {
                            @Override
                            public void onAliPay() {
                                onAliPayStart(call, result);
                            }

                            @Override
                            public void onWechatPay() {
                                onWechatPayStart(call, result);
                            }
                        });
                        popup.showPopupWindow();
                    } else if (call.method.equals(MethodChannelName.getBoolean)) {
                        // The stored-preference getters use these defaults when a key is missing:
                        // false for booleans, 0 for ints, and the string "0" for strings.
                        result.success(SpUtils.getBoolean(getApplicationContext(), call.<String>argument("key"), false));
                    } else if (call.method.equals(MethodChannelName.putBoolean)) {
                        // Every put branch stores the "value" argument under the "key" argument
                        // and replies with an empty string.
                        SpUtils.putBoolean(getApplicationContext(), call.<String>argument("key"), call.<Boolean>argument("value"));
                        result.success("");
                    } else if (call.method.equals(MethodChannelName.getInt)) {
                        result.success(SpUtils.getInt(getApplicationContext(), call.<String>argument("key"), 0));
                    } else if (call.method.equals(MethodChannelName.putInt)) {
                        SpUtils.putInt(getApplicationContext(), call.<String>argument("key"), call.<Integer>argument("value"));
                        result.success("");
                    } else if (call.method.equals(MethodChannelName.getString)) {
                        result.success(SpUtils.getString(getApplicationContext(), call.<String>argument("key"), "0"));
                    } else if (call.method.equals(MethodChannelName.putString)) {
                        SpUtils.putString(getApplicationContext(), call.<String>argument("key"), call.<String>argument("value"));
                        result.success("");
                    } else if (call.method.equals(MethodChannelName.getUserPhone)) {
                        //手机号
                        if (BaseApplication.getInstance().getUser_2() != null) {
                            result.success(BaseApplication.getInstance().getUser_2().getAccountVo().getContactPhone());
                        } else {
                            result.success("");
                        }
                    } else if (call.method.equals(MethodChannelName.getExchangeParams)) {
                        //兑换流程
                        getExchangeParams(call, result);
                    } else if (call.method.equals(MethodChannelName.getGoodsDetailParams)) {
                        //商品详情参数
                        getGoodsDetailParams(call, result);
                    } else if (call.method.equals(MethodChannelName.pushExchangeCode)) {
                        // 兑换码页面
                        IntentHelper.showUseExchangeCodeActivity(getApplicationContext());
                        result.success("");
                    } else if (call.method.equals(MethodChannelName.pushBindingPhone)) {
                        // 绑定手机号
                        IntentHelper.showInputCodeActivity(getApplicationContext(), false, "checkReader");
                        result.success("");
                    } else if (call.method.equals(MethodChannelName.launchMiniProgram)) {
                        // Reads courseId, serviceId and planId from the arguments and converts
                        // each with toString before starting the mini-program order flow.
                        IntentHelper.jumpMiniProgramCreateOrder(this, getSupportFragmentManager(),
                                call.argument("courseId").toString(),
                                call.argument("serviceId").toString(),
                                call.argument("planId").toString());
                        result.success("");
                    } else if (call.method.equals(MethodChannelName.howToCancelSubscribe)) {
                        // 如何取消预约页面
                        IntentHelper.showHelpDetailActivity(getApplicationContext(), 107);
                        result.success("");
                    } else if (call.method.equals(MethodChannelName.showCouponList)) {
                        // 可用优惠券列表页
                        // gdd
                        if (Integer.valueOf(call.argument("planId").toString()) > 0) {
                            IntentHelper.showSelectGddCouponListActivity(getApplicationContext(), call.argument("userCouponId"),
                                    call.argument("planId"));

                        } else {
                            // 积分
                            if (!call.argument("itemPointId").toString().isEmpty()) {
                                IntentHelper.showSelectPointsCouponListActivity(getApplicationContext(), call.argument("userCouponId"), call.argument("itemPointId").toString());
                            }
                        }
                        result.success("");
                    } else if (call.method.equals(MethodChannelName.getGddPlanId)) {
                        // 获取planId
                        getGddPlanId(call, result);
                    } else if (call.method.equals(MethodChannelName.getProxyHost)) {
                        // 代理主机
                        result.success(System.getProperty("http.proxyHost"));
                    } else if (call.method.equals(MethodChannelName.getProxyPort)) {
                        // 代理端口
                        result.success(System.getProperty("http.proxyPort"));
                    } else if (call.method.equals(MethodChannelName.shareImage)) {
                        // 分享图片
                        shareImage(call, result);
                    } else if (call.method.equals(MethodChannelName.shareGoodsDetail)) {
                        // 分享商品详情
                        shareGoods(call, result);
                    } else if (call.method.equals(MethodChannelName.customerService)) {
                        // 在线客服
                        IntentHelper.showCustomServiceActivity(getApplicationContext());
                        result.success("");
                    } else if (call.method.equals(MethodChannelName.dataTracking)) {
                        // 埋点
                        String type = call.argument("type");
                        // A missing content argument is replaced by a serialized empty bean, so
                        // the tracking request always carries a JSON string.
                        String content = call.argument("content") == null ? JSON.toJSONString(new AppEmptyBean())
                                : call.argument("content");
                        dataTrackingStorage(type, content);
                        result.success("");
                    } else if (call.method.equals(MethodChannelName.dataTrackingV2)) {
                        // 埋点
                        String current = call.argument("current");
                        String parent = call.argument("parent");
                        String content = call.argument("content") == null ? JSON.toJSONString(new AppEmptyBean())
                                : call.argument("content");
                        // Version two records the current and parent page identifiers and goes
                        // through the shared TrackingData instance instead of dataTrackingStorage.
                        TrackingData.Companion.getInstance().dataTrackingStorage(getApplicationContext(), current, parent, content);
                        result.success("");
                    } else if (call.method.equals(MethodChannelName.sendPointRedPacket)) {
                        //分享红包给好友
                        if (BaseApplication.getInstance().isLogin()) {
                            Share2WX.Builder builder = new Share2WX.Builder();
                            // The activity is passed by weak reference, so a pending share does
                            // not keep a finished activity alive.
                            builder.setMActivity(new WeakReference<Activity>(BaseFlutterActivity.this));
                            builder.setTitle("" + BaseApplication.getInstance().getUser_2().getAccountVo().getNickname() + "给你发红包啦，快来领取吧。");
                            builder.setDescription("");
                            builder.setThumb("https://cdn.app.example/resource/share-image/red_packet.png");
                            builder.setPath("/subPkg/extend/pages/fetch-red-packet/index?id=" + call.arguments.toString());
                            // The reply to Dart is sent from the share callbacks rather than right
                            // after share, so the Dart future completes only when sharing
                            // succeeds, fails or is cancelled. Each of these outcomes also hides
                            // the loading indicator shown in onStart.
                            builder.setShareListener(new UMShareListener() {
                                @Override
                                public void onStart(SHARE_MEDIA share_media) {
                                    showProgressDialog();
                                }

                                @Override
                                public void onResult(SHARE_MEDIA share_media) {
                                    dismissProgressDialog();
                                    result.success("");
                                }

                                @Override
                                public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                    dismissProgressDialog();
                                    result.success("");
                                }

                                @Override
                                public void onCancel(SHARE_MEDIA share_media) {
                                    dismissProgressDialog();
                                    result.success("");
                                }
                            });
                            builder.build().share();
                        } else {
                            IntentHelper.showLoginActivity(getApplicationContext());
                            result.success("");
                        }
                    } else if (call.method.equals(MethodChannelName.redirect)) {
                        redirect(call, result);
                    } else if (call.method.equals(MethodChannelName.pushAndRemoveFlutter)) {
                        // Both ids arrive as arguments that are parsed as ints after toString. The
                        // confirm screen is started before finish closes this Flutter screen, so
                        // it replaces this screen rather than opening on top of it.
                        IntentHelper.showConfirmBagActivity(getApplicationContext(), Integer.parseInt(call.argument("bagOrderId").toString()),
                                0,Integer.parseInt(call.argument("userServiceCardId").toString()));
                        finish();
                        result.success("");
                    } else if(call.method.equals(MethodChannelName.infoAndCourseParams)) {
                        infoAndCourseParams(call, result);
                    } else if(call.method.equals(MethodChannelName.pushPointDetail)){
                        IntentHelper.showPointsDetailActivity(getApplicationContext(),1);
                        result.success("");
                    } else if(call.method.equals(MethodChannelName.pushBuyPoint)){
                        IntentHelper.showBuyPointsActivity(getApplicationContext());
                        result.success("");
                    }
                });
    }

    /**
     * This hook and the ones after it are empty by default. A subclass that handles the matching
     * call must reply through result.
     */
    protected void redirect(MethodCall call, MethodChannel.Result result) {
    }

    protected void shareGoods(MethodCall call, MethodChannel.Result result) {
    }

    protected void shareImage(MethodCall call, MethodChannel.Result result) {
    }

    protected void getGddPlanId(MethodCall call, MethodChannel.Result result) {
    }

    protected void tapQRCode(MethodCall call, MethodChannel.Result result) {
    }

    protected void onAliPayStart(MethodCall call, MethodChannel.Result result) {
    }

    protected void onWechatPayStart(MethodCall call, MethodChannel.Result result) {
    }

    protected void payComplete(MethodCall call, MethodChannel.Result result) {
    }

    protected void createDepositOrder(MethodCall call, MethodChannel.Result result) {
    }

    protected void getExchangeParams(MethodCall call, MethodChannel.Result result) {
    }

    protected void getGoodsDetailParams(MethodCall call, MethodChannel.Result result) {
    }

    protected void infoAndCourseParams(MethodCall call, MethodChannel.Result result) {
    }


    /**
     * Sends the type and content pair to the tracking endpoint through RequestHelper. Both
     * callbacks are empty, so the outcome of the request is not reported back to the caller.
     */
    protected void dataTrackingStorage(String type, String content) {
        Map<String, Object> args = new ArrayMap<>();
        args.put("content", content);
        args.put("type", type);

        RequestHelper.doBaseRequest(getApplicationContext(),
                1,
                args,
                null,
                Urls.DATA_TRACKING_STORAGE,
                new RequestHelper.OnDataBack<Object>() {
                    @Override
                    public void onData(Object entity, Boolean success, String msg) {
                    }

                    @Override
                    public void onFail(ResultStatusBean result) {
                    }
                });
    }

    /**
     * The isAdded check keeps the same fragment from being shown twice when Dart sends showLoading
     * several times in a row. Exceptions thrown by show are ignored, so a loading request never
     * crashes the screen.
     */
    public synchronized void showProgressDialog() {
        try {
            if (!progressDialog.isAdded()) {
                progressDialog.show(getSupportFragmentManager(), "showProgressDialog");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Hides both indicator kinds, so one hideLoading clears whichever of the two is showing.
     * Dismissing while allowing state loss avoids the failure that a normal dismiss raises after
     * the activity has saved its state.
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
     * Shows the popup with the message only when the popup is not already visible. While it is
     * visible, use setProgressDialogMsg to change the text.
     */
    public void showProgressDialog(String msg) {
        if (!progressDialogPopup.isShowing()) {
            progressDialogPopup.setMsg(msg);
            progressDialogPopup.showPopupWindow();
        }
    }

    /**
     * Changes the text only while the popup is visible. Calls made while it is hidden are dropped.
     */
    public void setProgressDialogMsg(String msg) {
        if (progressDialogPopup.isShowing()) {
            progressDialogPopup.setMsg(msg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The engine was created for this activity alone, so it is destroyed here and the field is
        // cleared.
        if (engine != null) {
            engine.destroy();
            engine = null;
        }
        if (registerEventbus()) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to the share SDK, which needs them to deliver its share
        // callbacks, including those used by sendPointRedPacket.
        UMShareAPI.get(BaseFlutterActivity.this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Clears any loading indicator left open when the user left the screen, for example during
        // a share or payment flow that returned without a reply.
        dismissProgressDialog();
    }
}
