package com.callavia.android.utilities;

import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nielsen.app.sdk.AppSdk;
import com.segment.analytics.kotlin.core.compat.Builders;
import com.callavia.android.R;
import com.callavia.android.db.Prefs;
import com.callavia.android.models.Article;
import com.callavia.android.models.Card;

import io.customer.sdk.CustomerIO;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kotlinx.serialization.json.JsonObject;

import org.json.JSONObject;

/**
 * Sends the app's analytics. Each method hands its event to the service its name gives: Google
 * Analytics (sendGoogleEvent, sendScreenEvent), Firebase, AppsFlyer, Segment, Chartbeat,
 * Customer.io, and Nielsen for video, which reports only when the site turns on native Nielsen
 * tracking.
 */
public class AnalyticsCollector {

    private static final String NIELSEN_APP_ID = "YOUR_NIELSEN_APP_ID";

    private static Tracker googleTracker;
    private static AppSdk nielsen;

    /**
     * The clients below need the application's context. Firebase holds it from the app's start
     * (AppController initialises it).
     */
    private static Context getContext() {
        return FirebaseApp.getInstance().getApplicationContext();
    }

    private static Tracker getGoogleTracker() {
        if (googleTracker == null)
            googleTracker = GoogleAnalytics.getInstance(getContext()).newTracker(R.xml.global_tracker);
        return googleTracker;
    }

    /* GOOGLE ANALYTICS */

    public static void sendGoogleEvent(String category, String action, String label) {
        getGoogleTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

    public static void sendScreenEvent(String screenName) {
        getGoogleTracker().setScreenName(screenName);
        getGoogleTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * whereFrom goes with the screen view as its referrer.
     */
    public static void sendScreenEvent(String screenName, String whereFrom) {
        getGoogleTracker().setScreenName(screenName);
        getGoogleTracker().send(new HitBuilders.ScreenViewBuilder().set("&dr", whereFrom).build());
    }

    /* FIREBASE */

    public static void sendFirebaseEvent(String event, Bundle params) {
        FirebaseAnalytics.getInstance(getContext()).logEvent(event, params);
    }

    public static void sendNotificationSubscribeEvent(String from, String topicLabel, String topicId, boolean subscribe) {
        Bundle params = new Bundle();
        params.putString("from", from);
        params.putString("topic_label", topicLabel);
        params.putString("topic_id", topicId);
        sendFirebaseEvent(subscribe ? "notification_subscribe" : "notification_unsubscribe", params);
    }

    /**
     * Chartbeat counts the article view (ArticleDetailActivity tells it when the user leaves), and
     * Firebase gets the screen view.
     */
    public static void sendArticleEvent(Context context, Article article, String whereFrom, String className) {
        if (Configuration.enableChartBeatAnalytics())
            com.chartbeat.androidsdk.Tracker.trackView(context, article.url, article.title);
        Bundle params = new Bundle();
        params.putString("AnalyticsParameterScreenName", "Article: " + article.title);
        params.putString("AnalyticsParameterScreenClass", className);
        params.putString("article_id", article.id);
        params.putString("where_from", whereFrom);
        sendFirebaseEvent("AnalyticsEventScreenView", params);
    }

    /* APPSFLYER */

    public static void sendAppsFlyerEvent(Context context, String event, Map<String, Object> values) {
        AppsFlyerLib.getInstance().logEvent(context, event, values);
    }

    /**
     * After a login: AppsFlyer learns the user and counts the login, and Segment and Customer.io
     * are told who the user is.
     */
    public static void loginUser(Context context) {
        AppsFlyerLib.getInstance().setCustomerUserId(Prefs.getUserId());
        sendAppsFlyerEvent(context, "af_login", new HashMap<>());
        segmentIdentify();
        customerIdentify();
    }

    /* SEGMENT */

    /**
     * The event is built as MainActivity builds its deep-link event: the user, the type and the
     * name around the caller's properties.
     */
    public static void sendSegmentEvent(String event, JsonObject properties) {
        AppController.getSegmentAnalytics().track(event, Builders.buildJsonObject(o -> o
                .put("userId", Prefs.getUserId())
                .put("type", "track")
                .put("event", event)
                .put("properties", properties)));
    }

    public static void sendSegmentScreenEvent(String screenName) {
        AppController.getSegmentAnalytics().screen(screenName);
    }

    public static void segmentIdentify() {
        AppController.getSegmentAnalytics().identify(Prefs.getUserId(), Builders.buildJsonObject(o -> o
                .put("email", Prefs.getUserName())
                .put("username", Prefs.getScreenName())));
    }

    public static void followAuthor(String authorId, boolean follow, String from) {
        sendSegmentEvent(follow ? "Author Followed" : "Author Unfollowed", Builders.buildJsonObject(o -> o
                .put("author_id", authorId)
                .put("source", from)));
    }

    /* CHARTBEAT */

    public static void sendChartBeatUserStatus() {
        if (!Configuration.enableChartBeatAnalytics())
            return;
        if (AccessControl.isSubscriber())
            com.chartbeat.androidsdk.Tracker.setUserPaid();
        else if (Prefs.isLoggedIn())
            com.chartbeat.androidsdk.Tracker.setUserLoggedIn();
        else
            com.chartbeat.androidsdk.Tracker.setUserAnonymous();
    }

    /* CUSTOMER.IO */

    /**
     * Customer.io is set up only when the site turns it on; until then its SDK throws, which is
     * caught as in Prefs.logout.
     */
    public static void customerIdentify() {
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("email", Prefs.getUserName());
        attributes.put("username", Prefs.getScreenName());
        try {
            CustomerIO.instance().identify(Prefs.getUserId(), attributes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* NIELSEN */

    /**
     * Null while the site has native Nielsen tracking off.
     */
    private static AppSdk getNielsen() {
        if (!Configuration.getSiteExpModel().isNativeNielsenTracking())
            return null;
        if (nielsen == null)
            nielsen = new AppSdk(getContext(), new JSONObject(Collections.singletonMap("appid", NIELSEN_APP_ID)), null);
        return nielsen;
    }

    public static void loadNielsenChannelInfo(String channelName) {
        AppSdk sdk = getNielsen();
        if (sdk != null)
            sdk.play(new JSONObject(Collections.singletonMap("channelName", channelName)));
    }

    public static void loadNielsenMetaData(Card card, long durationMs) {
        AppSdk sdk = getNielsen();
        if (sdk == null || card == null)
            return;
        Map<String, Object> metadata = new HashMap<>();
        metadata.put("type", "content");
        metadata.put("assetid", card.uuid);
        metadata.put("program", card.title);
        metadata.put("title", card.title);
        metadata.put("length", String.valueOf(durationMs / 1000));
        sdk.loadMetadata(new JSONObject(metadata));
    }

    public static void loadPreRollAdData(String adUnit, String title) {
        AppSdk sdk = getNielsen();
        if (sdk == null)
            return;
        Map<String, Object> metadata = new HashMap<>();
        metadata.put("type", "preroll");
        metadata.put("assetid", adUnit);
        metadata.put("title", title);
        sdk.loadMetadata(new JSONObject(metadata));
    }

    public static void setNielsenPlayHeadPosition(int seconds) {
        AppSdk sdk = getNielsen();
        if (sdk != null)
            sdk.setPlayheadPosition(seconds);
    }

    public static void stopNielsen() {
        AppSdk sdk = getNielsen();
        if (sdk != null)
            sdk.stop();
    }

    public static void endNielsen() {
        AppSdk sdk = getNielsen();
        if (sdk != null)
            sdk.end();
    }
}
