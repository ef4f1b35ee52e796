// Stand-in for Chartbeat's Android SDK Tracker (not served): keeps what it is given, sends nothing.
package com.chartbeat.androidsdk;

import android.content.Context;

public final class Tracker {
    private static String accountId;
    private static String domain;
    private static String viewId;
    private static String viewTitle;
    private static String userType;

    private Tracker() {
    }

    public static void setupTracker(String accountId, String domain, Context context) {
        Tracker.accountId = accountId;
        Tracker.domain = domain;
    }

    public static void trackView(Context context, String viewId, String viewTitle) {
        Tracker.viewId = viewId;
        Tracker.viewTitle = viewTitle;
    }

    public static void userLeftView(String viewId) {
        Tracker.viewId = null;
        Tracker.viewTitle = null;
    }

    public static void setUserPaid() {
        userType = "paid";
    }

    public static void setUserLoggedIn() {
        userType = "lgdin";
    }

    public static void setUserAnonymous() {
        userType = "anon";
    }
}
