package com.callavia.android.utilities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

import com.callavia.android.activities.ExternalWebViewActivity;

public class CustomWebViewClient {

    /**
     * Opens the link in a custom tab. Without a browser to show it, the app's own web view opens
     * it instead.
     */
    public static void openCustomTab(Activity activity, CustomTabsIntent customTabsIntent, Uri uri) {
        try {
            customTabsIntent.launchUrl(activity, uri);
        } catch (ActivityNotFoundException e) {
            ExternalWebViewActivity.create(activity, uri.toString());
        }
    }
}
