/*
 * String constants naming the Flutter method channels and the method names sent over them. A call
 * matches only when Dart and native use the same channel string and the same method string, so any
 * value changed here must be changed on the Dart side too.
 */
package com.ixtanex.kangarooread.utils;

/**
 * Flutter method channels and their method names (the name is the method string).
 */
public class MethodChannelName {
    /**
     * Channel strings are compared in full, including the package-style prefix; a call on a
     * channel name that has no registered handler fails on the calling side.
     */
    public static final String channelName = "com.ixtanex.kangarooread/native";
    /**
     * This is a second channel, separate from channelName. A method name is found only on the
     * channel whose handler receives it, so moving a name to the other channel means moving its
     * handling as well.
     */
    public static final String addressChannelName = "com.ixtanex.kangarooread/address";

    // Dart -> native
    public static final String selectAddress = "selectAddress";
    public static final String popApp = "popApp";
    public static final String getServiceId = "getServiceId";
    public static final String showToast = "showToast";
    public static final String showLoading = "showLoading";
    public static final String hideLoading = "hideLoading";
    public static final String tapQRCode = "tapQRCode";
    public static final String payComplete = "payComplete";
    public static final String popAppHome = "popAppHome";
    public static final String showLog = "showLog";
    public static final String createDepositOrder = "createDepositOrder";
    public static final String showWebView = "showWebView";
    public static final String showPaymentPanel = "showPaymentPanel";
    /**
     * getBoolean through putString form get and put pairs for three value types, matched by name
     * on both sides like every other method here.
     */
    public static final String getBoolean = "getBoolean";
    public static final String putBoolean = "putBoolean";
    public static final String getInt = "getInt";
    public static final String putInt = "putInt";
    public static final String getString = "getString";
    public static final String putString = "putString";
    public static final String getUserPhone = "getUserPhone";
    public static final String getExchangeParams = "getExchangeParams";
    public static final String getGoodsDetailParams = "getGoodsDetailParams";
    public static final String pushExchangeCode = "pushExchangeCode";
    public static final String pushBindingPhone = "pushBindingPhone";
    public static final String launchMiniProgram = "launchMiniProgram";
    public static final String howToCancelSubscribe = "howToCancelSubscribe";
    public static final String showCouponList = "showCouponList";
    public static final String getGddPlanId = "getGddPlanId";
    /**
     * Proxy host and port are two separate method names, so a caller that needs both makes two
     * calls.
     */
    public static final String getProxyHost = "getProxyHost";
    public static final String getProxyPort = "getProxyPort";
    public static final String shareImage = "shareImage";
    public static final String shareGoodsDetail = "shareGoodsDetail";
    public static final String customerService = "customerService";
    public static final String dataTracking = "dataTracking";
    /**
     * dataTracking and dataTrackingV2 are distinct strings, so each needs its own branch in
     * whatever dispatches on the method name.
     */
    public static final String dataTrackingV2 = "dataTrackingV2";
    public static final String sendPointRedPacket = "sendPointRedPacket";
    public static final String redirect = "redirect";
    public static final String pushAndRemoveFlutter = "pushAndRemoveFlutter";
    public static final String infoAndCourseParams = "infoAndCourseParams";
    public static final String pushPointDetail = "pushPointDetail";
    public static final String pushBuyPoint = "pushBuyPoint";

    // native -> Dart
    public static final String paySuccess = "paySuccess";
    /**
     * These names are sent from native code. Dart must handle the same strings on its side of the
     * channel, or the call has no receiver.
     */
    public static final String setAddress = "setAddress";
    public static final String refreshPreOrder = "refreshPreOrder";
    public static final String refreshSubscribeService = "refreshSubscribeService";
    public static final String setCouponId = "setCouponId";
}
