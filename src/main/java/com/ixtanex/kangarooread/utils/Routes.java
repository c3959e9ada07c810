/*
 * Holds the route strings of the Flutter pages as static methods. Each method returns a fixed path
 * beginning with a slash, and the default page is the bare "/". Callers pick a page by calling its
 * method rather than spelling the path out.
 */
package com.ixtanex.kangarooread.utils;

/**
 * Flutter page routes, passed to a Flutter screen as its "route" extra.
 */
public class Routes {
    public static String defaultPage() {
        return "/";
    }

    public static String pointPresentMainPage() {
        return "/pointPresentMain";
    }

    public static String getSuperiorPage() {
        return "/superior";
    }

    public static String getSubscribeChooseServicePage() {
        return "/subscribeChooseService";
    }

    public static String subscribeConfirmOrderPage() {
        return "/subscribeConfirmOrder";
    }

    public static String getPointsMarketHomePage() {
        return "/pointsMarketHome";
    }

    public static String infoAndCoursePage() {
        return "/infoAndCourse";
    }

    public static String getBuyGddPage() {
        return "/buyGdd";
    }

    public static String getPointsMarketGoodsDetailPage() {
        return "/pointsMarketGoodsDetail";
    }
}
