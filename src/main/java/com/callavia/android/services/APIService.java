/*
 * Wraps the site's web service for the app: each public static method builds a request URL with
 * getURL (the PDF merge builds an equivalent URL on another path), fills RequestParams and sends
 * it through a newly built AsyncHttpClient. Results reach the caller asynchronously through a
 * JsonHttpResponseHandler; many methods wrap that handler so failures are recorded in Crashlytics,
 * and some update local state before forwarding, such as the screen name, user access, topic
 * subscriptions and stored bookmarks. Bookmark sync runs in a fixed order: updateBookmarks pushes
 * unsynced local bookmarks, then loadBookmarks fetches the server's list names, loadBookmarksLists
 * fetches each list's assets, and the merged result is written back to the local database. The
 * static itemsLoading counter is shared by both countdown phases of that sync.
 */
package com.callavia.android.services;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.callavia.android.db.Prefs;
import com.callavia.android.db.model.Bookmark;
import com.callavia.android.global.NotificationConfig;
import com.callavia.android.models.AlertBanner;
import com.callavia.android.models.Article;
import com.callavia.android.models.Topic;
import com.callavia.android.utilities.AccessControl;
import com.callavia.android.utilities.AnalyticsCollector;
import com.callavia.android.utilities.Configuration;
import com.callavia.android.utilities.Constants;
import com.callavia.android.utilities.DbUtil;
import com.callavia.android.utilities.Utility;

import cz.msebera.android.httpclient.Header;

import fr.arnaudguyon.xmltojsonlib.XmlToJson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APIService {
    private static boolean firstWeatherLoaded;
    /**
     * Counts bookmark requests still outstanding: first the pushes started by updateBookmarks,
     * then the list fetches started by loadBookmarks. Whichever phase brings it to zero starts the
     * next step, and the two phases only reuse it one after the other because loadBookmarks starts
     * once the push count is zero.
     */
    private static int itemsLoading;

    /**
     * Builds a new client on every call, so each request carries the version header and user agent
     * set here and no client object is shared between requests.
     */
    private static AsyncHttpClient getClient(){
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader(Constants.X_CALLAVIA_NOW_API_VERSION, "3.0");
        client.setUserAgent(String.format("BLOXNX/%s (%s); Android)", "9.10.1", "com.example.news"));
        return client;
    }

    /**
     * Requests a single editorial item with app_content=true; the id is concatenated into the
     * query string as given, so it must already be URL-safe.
     */
    public static void getArticle(String articleID, JsonHttpResponseHandler responseHandler){
        String url = getURL("editorial/get?id=" + articleID + "&app_content=true");
        // credentials in the URL are kept out of the log
        Log.i("URL-->", url.replaceFirst("//[^@/]*@", "//"));
        getClient().get(url, null, responseHandler);
    }

    /**
     * Asks the search endpoint for up to 9 recommended articles, videos, audio items and
     * collections, limited to the article's sections when it has any.
     */
    public static void getRelatedContent(Article article, JsonHttpResponseHandler responseHandler){

        StringBuilder builder = new StringBuilder();

        String url = getURL( "editorial/search");
        RequestParams params = new RequestParams();
        params.put("l", "9");
        params.put("recommend", "true");
        params.put("t", "article,video,audio,collection");

        // Without tags or sections no c[] filter is sent, so the search runs on the other
        // parameters alone.
        if(article.tags != null && article.tags.section != null && !article.tags.section.isEmpty()){

            for(String section:article.tags.section){
                // Sections containing a space are left out; for ["news", "local news", "sports"]
                // the filter becomes "news,sports". If every section has a space, c[] is still
                // sent, as an empty string.
                if(!section.contains(" ")) {
                    builder.append(section);
                    builder.append(",");
                }
            }
            String sectionString = builder.toString();
            // Removes the single trailing comma the loop leaves behind, turning "news,sports,"
            // into "news,sports".
            if(sectionString.endsWith(",")){
                sectionString = sectionString.substring(0, sectionString.length() - 1);
            }
            params.put("c[]",sectionString);
        }
        getClient().get(url, params, responseHandler);
    }

    /**
     * Adds l=25 to the caller's own params object, so that object still carries the limit after
     * the call returns.
     */
    public static void search(RequestParams params, JsonHttpResponseHandler responseHandler){
        String url = getURL( "editorial/search");
        params.put("l", "25");
        getClient().get(url, params, responseHandler);
    }


    /**
     * Puts the key and secret in the user-info part of an https URL, ahead of the host from
     * Utility.getBaseUrlWithoutPrefix(). Nothing is inserted between that base and "tncms/", so
     * the base value must end with its own slash.
     */
    private static String getURL(String api) {
        return "https://" + "YOUR_API_KEY" + ":" + "YOUR_API_SECRET"
                + "@" + Utility.getBaseUrlWithoutPrefix() + "tncms/webservice/v1/" + api;
    }


    /**
     * Fetches the profile versions and hands the JSON object to the caller after logging it; a
     * failure is recorded and then forwarded unchanged.
     */
    public static void getAppManVersions(JsonHttpResponseHandler responseHandler){

        String url =  getURL("app/profile_versions/?id="+ "YOUR_PROFILE_ID");
        getClient().get(url, null, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d("response",response.toString());
                responseHandler.onSuccess(statusCode,headers,response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.e("error","profile");
                FirebaseCrashlytics.getInstance().recordException(throwable);
                responseHandler.onFailure(statusCode, headers, throwable, errorResponse);
            }

            // Returning false asks the library to deliver the callbacks through the looper of the
            // thread that created this handler, not on the network thread.
            @Override
            public boolean getUseSynchronousMode() {
                return false;
            }
        });
    }

    /**
     * Registers the device's messaging token for this profile through a GET on the notification
     * endpoint; the caller's handler receives the result as is, and failures are recorded first.
     */
    public static void registerADeviceToFirebase(String firebaseToken, JsonHttpResponseHandler responseHandler){

        String url = getURL("app/notification?action=register&token="+firebaseToken+"&profile="+ "YOUR_PROFILE_ID");

        getClient().get(url, null, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                responseHandler.onSuccess(statusCode,headers,response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                FirebaseCrashlytics.getInstance().recordException(throwable);
                responseHandler.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public boolean getUseSynchronousMode() {
                return false;
            }
        });
    }

    /**
     * The action value, such as "unsubscribe" used below, selects the operation, and topics is
     * passed as one string in the topic parameter.
     */
    public static void subscribeUnSubscribeTopics(String action,String firebaseToken,String topics,JsonHttpResponseHandler responseHandler){

        String url = getURL("app/notification?action="+action+"&token="+firebaseToken+"&profile="+ "YOUR_PROFILE_ID"+"&topic="+topics);
        getClient().get(url, null, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d("response",response.toString());
                responseHandler.onSuccess(statusCode,headers,response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                FirebaseCrashlytics.getInstance().recordException(throwable);
                responseHandler.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public boolean getUseSynchronousMode() {
                return false;
            }
        });
    }

    /**
     * After fetching the device's current subscriptions, it records each one in NotificationConfig
     * and drops subscriptions that have stayed absent from the configured topics for a day, before
     * forwarding the response.
     */
    public static void getSubscribedTopics(String action,String firebaseToken,JsonHttpResponseHandler responseHandler){
        // The current time in milliseconds makes every request URL distinct, so a cached reply to
        // an earlier identical URL is not reused.
        String url = getURL("app/notification?action="+action+"&token="+firebaseToken+"&profile="+ "YOUR_PROFILE_ID"+"&timestamp="+System.currentTimeMillis());

        getClient().get(url, null, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                Log.d("topicsSubscribed",response.toString());

                try {

                    // The "topics" array is deserialized with Gson into Topic objects; if the key
                    // is missing, the JSONException below stops the method and the caller's
                    // handler gets no callback.
                    JSONArray topics = (JSONArray) response.get("topics");
                    List<Topic> subscribedTopics = new Gson().fromJson(topics.toString(), new TypeToken<List<Topic>>() {}.getType());

                    NotificationConfig notificationConfig = NotificationConfig.INSTANCE;

                    List<Topic> configuredTopics = notificationConfig.getNotificationTopics();

                    // topics missing from the config are unsubscribed a day after they were first seen
                    for(Topic topic: subscribedTopics) {

                        // Every topic the server reports is added to NotificationConfig's
                        // subscribed list, whether it is configured or not.
                        notificationConfig.addSubscribedTopic(topic);

                        boolean isItemPresentInConfig = false;
                        for(Topic t:configuredTopics){
                            // Ids match case-insensitively, and a configured topic has its stored
                            // pending-unsubscribe time reset to 0, which means no removal is
                            // pending.
                            if(topic.getId().equalsIgnoreCase(t.getId())){
                                isItemPresentInConfig = true;
                                Prefs.saveUnsubscribeTopicTime(topic.getId(),0);
                                break;
                            }
                        }
                        if(!isItemPresentInConfig){
                            // A stored time of 0 means this is the first fetch to see the topic
                            // missing, so the current time is saved and the one-day wait begins.
                            long unsubscribeTime = Prefs.getUnsubscribeTopicTime(topic.getId());
                            if(unsubscribeTime>0){

                                long timeDiff = System.currentTimeMillis() - unsubscribeTime;

                                // The threshold is 86,400,000 ms. If the topic was first seen
                                // missing at time T, a fetch at T+25h gives a difference of
                                // 90,000,000 and triggers the unsubscribe, while a fetch at T+23h
                                // only keeps waiting.
                                if(timeDiff>=(24 * 60 * 60 * 1000)){
                                    Prefs.saveUnsubscribeTopicTime(topic.getId(),0);
                                    // The time is cleared before the request is sent, and the
                                    // unsubscribe result goes to an empty handler, so it only
                                    // reaches the logging and crash reporting in
                                    // subscribeUnSubscribeTopics.
                                    subscribeUnSubscribeTopics("unsubscribe",Prefs.getFirebaseToken(),topic.getId(),new JsonHttpResponseHandler());
                                }
                            }else{
                                Prefs.saveUnsubscribeTopicTime(topic.getId(),System.currentTimeMillis());
                            }
                        }
                    }

                    // The caller receives the original response only after every subscribed topic
                    // has gone through the loop above.
                    responseHandler.onSuccess(statusCode,headers,response);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                FirebaseCrashlytics.getInstance().recordException(throwable);
                responseHandler.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public boolean getUseSynchronousMode() {
                return false;
            }
        });
    }

    /**
     * Posts a username and password to the authenticate endpoint; the response goes directly to
     * the caller's handler without being inspected.
     */
    public static void authenticateUser(String username, String password, JsonHttpResponseHandler handler){
        String url = getURL("user/authenticate");
        RequestParams params = new RequestParams();
        params.put("user", username);
        params.put("password", password);
        getClient().post(url, params, handler);
    }

    /**
     * Checks the stored auth token. When the check succeeds it saves the returned screen name and
     * identifies the user for analytics; a bad answer logs the user out locally. The handler may
     * be null.
     */
    public static void verifyUser(JsonHttpResponseHandler handler){
        String url = getURL("user/check");
        RequestParams params = new RequestParams();
        params.put("authtoken", Prefs.getAuthToken());

        getClient().get(url, params, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d("check",response.toString());
                try {
                    // A response without screen_name throws here, which logs out and reports a
                    // failure even though the HTTP status was a success.
                    String screenName = response.getString("screen_name");
                    Prefs.setScreenName(screenName);
                    AnalyticsCollector.segmentIdentify();
                    if(handler != null){
                        handler.onSuccess(statusCode,headers,response);
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                    Prefs.logout();
                    if(handler != null){
                        handler.onFailure(statusCode,headers,e,response);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                FirebaseCrashlytics.getInstance().recordException(throwable);
                throwable.printStackTrace();
                // Only the server's refusal of the token (a 4xx answer) logs out; no network, a
                // timeout (status 0) or a server error keeps the user signed in.
                if(statusCode >= 400 && statusCode < 500){
                    Prefs.logout();
                }
                if(handler != null){
                    handler.onFailure(statusCode,headers,throwable,errorResponse);
                }
            }
        });
    }

    /**
     * Ends the session on the server. No callback is offered, and the token is read from Prefs at
     * the moment of the call, so it must run while the token is still stored.
     */
    public static void logout(){
        String url = getURL("user/logout");
        RequestParams params = new RequestParams();
        params.put("authtoken", Prefs.getAuthToken());
        // With false as the argument, a body that is not JSON reaches the String overloads rather
        // than counting as a failure; both failure shapes are overridden, so either one is
        // recorded.
        getClient().get(url, params, new JsonHttpResponseHandler(false){
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("logout",responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                FirebaseCrashlytics.getInstance().recordException(throwable);
                throwable.printStackTrace();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                FirebaseCrashlytics.getInstance().recordException(throwable);
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Uses the same authenticate endpoint as authenticateUser but sends the OAuth code as "key" in
     * place of the user and password.
     */
    public static void authenticateByCode(String oauthCode, JsonHttpResponseHandler handler){
        String url = getURL("user/authenticate");
        RequestParams params = new RequestParams();
        params.put("key", oauthCode);
        getClient().post(url, params, handler);
    }

    /**
     * Posts the stored token to fetch the signed-in user's profile; the caller interprets the
     * result.
     */
    public static void getUser(JsonHttpResponseHandler handler){
        String url = getURL("user/get");
        RequestParams params = new RequestParams();
        params.put("authtoken", Prefs.getAuthToken());
        getClient().post(url, params, handler);
    }

    /**
     * Sends the new screen name together with the stored token; Prefs is not updated here, so the
     * locally saved name changes only when verifyUser runs again.
     */
    public static void changeScreenName(String screenName, JsonHttpResponseHandler handler){
        String url = getURL("user/change_screen_name");
        RequestParams params = new RequestParams();
        params.put("authtoken", Prefs.getAuthToken());
        params.put("screen_name", screenName);
        getClient().post(url, params, handler);
    }
    /**
     * Sends the new password together with the stored token; the response goes to the caller
     * unchanged.
     */
    public static void changePassword(String password, JsonHttpResponseHandler handler){
        String url = getURL("user/change_password");
        RequestParams params = new RequestParams();
        params.put("authtoken", Prefs.getAuthToken());
        params.put("password", password);
        getClient().post(url, params, handler);
    }


    /**
     * Creates an account from an email and password and also sends return_auth=true; the response
     * goes to the caller unchanged.
     */
    public static void createUser(String email, String password, JsonHttpResponseHandler handler){
        String url = getURL("user/create");
        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("password", password);
        params.put("return_auth", "true");
        getClient().post(url, params, handler);
    }

    /**
     * Asks the server to verify a Google Play purchase: the purchase token is sent as payload,
     * together with the product id, the profile and the stored user name as user_email.
     */
    public static void validatePurchase(String productID, String purchaseToken, JsonHttpResponseHandler handler){
        String url = getURL("app/purchase");
        RequestParams params = new RequestParams();
        params.put("action", "verify");
        params.put("profile_id", "YOUR_PROFILE_ID");
        params.put("platform", "google");
        params.put("payload", purchaseToken);
        params.put("product_id", productID);
        params.put("user_email", Prefs.getUserName());
        getClient().post(url, params, handler);
    }

    /**
     * Fetches the access rules for type "app"; they are not stored here, so the caller has to
     * process the response.
     */
    public static void getRules(JsonHttpResponseHandler handler){
        String url = getURL("access/rules");
        RequestParams params = new RequestParams();
        params.put("type", "app");
        getClient().get(url, params, handler);
    }

    /**
     * Stores the user's access from the response through AccessControl and reports the user's
     * status to analytics before the caller sees it. The handler is called without a null check,
     * so a non-null handler is required.
     */
    public static void getUserEntitlements(JsonHttpResponseHandler handler){
        String url = getURL("access/user");

        RequestParams params = new RequestParams();
        params.put("authtoken", Prefs.getAuthToken());

        getClient().post(url, params, new JsonHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Access is updated before the handler runs, so code in the handler's onSuccess
                // already sees the new entitlements.
                AccessControl.setUserAccess(response);
                AnalyticsCollector.sendChartBeatUserStatus();
                handler.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                FirebaseCrashlytics.getInstance().recordException(throwable);
                handler.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A body that is not JSON, such as a gateway's error page, ends the same way.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }


    /**
     * Loads one page of a section's content, where offset and limit select the page. The id
     * "recommended", matched in any case, stands for the user's chosen sections and adds
     * recommend=true.
     */
    public static void getForYouItem(String id,int offset,int limit, JsonHttpResponseHandler responseHandler){
        boolean recommended = id.equalsIgnoreCase("recommended");
        if(recommended){
            StringBuilder builder = new StringBuilder();
            List<String> sections = Prefs.getForYouSections();
            for(String section : sections){
                builder.append(section).append(",");
            }
            // The stored sections are joined with commas, so ["news", "sports"] gives
            // "news,sports". An empty list leaves id as "", which is still sent as c[].
            id = builder.toString();
            if(id.endsWith(",")) {
                id = id.substring(0, id.length() - 1);
            }
        }
        String url = getURL( "editorial/search/");
        RequestParams params = new RequestParams();
        params.put("c[]", id);
        params.put("l", limit);
        params.put("o", offset);
        if(recommended){
            params.put("recommend","true");
        }
        params.put("t", "article,video,collection");
        getClient().get(url, params, responseHandler);
    }

    /**
     * Lists the e-edition publications; only a top-level JSON array reaches the caller's
     * onSuccess, and failures with a JSON object body are recorded and forwarded.
     */
    public static void getListPublications(JsonHttpResponseHandler responseHandler){
        String url = getURL("eedition/list_publications/?app=true");
        getClient().get(url, null, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                Log.d("response",response.toString());
                responseHandler.onSuccess(statusCode,headers,response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                FirebaseCrashlytics.getInstance().recordException(throwable);
                responseHandler.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    public static void getListEditions(String pubId, JsonHttpResponseHandler responseHandler){
        // An "&" would begin a new query parameter, so it is removed together with spaces; "Daily
        // & Sunday" is sent as "DailySunday".
        pubId = pubId.replace("&","").replace(" ","");
        String url = getURL("eedition/list_editions/?pub_id="+pubId);
        getClient().get(url, null, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                Log.d("response",response.toString());
                responseHandler.onSuccess(statusCode,headers,response);
            }

            // This overrides the JSONArray failure overload, so a failure whose body is an array
            // is recorded and forwarded in that shape.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                FirebaseCrashlytics.getInstance().recordException(throwable);
                responseHandler.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * Saves the playback position of a video asset, in seconds, for the signed-in user.
     */
    public static void setVideoMarker(String assetId, long seconds, JsonHttpResponseHandler handler){

        String apiUrl = getURL("video/set_marker/");
        RequestParams params = new RequestParams();
        params.put("authtoken", Prefs.getAuthToken());
        params.put("asset_id", assetId);
        params.put("seconds", seconds);
        getClient().post(apiUrl, params, handler);
    }

    /**
     * Does nothing while logged out. Otherwise it stores the raw JSON text of the recent markers
     * in Prefs, where it is kept as the continue-watching config; failures are only recorded, and
     * there is no callback.
     */
    private static void getRecentMarkers(){

        if(!Prefs.isLoggedIn())
            return;

        String apiUrl = getURL("video/get_recent_markers");
        RequestParams params = new RequestParams();
        params.put("authtoken", Prefs.getAuthToken());

        getClient().post(apiUrl, params, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                Log.d("continue_watching",response.toString());
                Prefs.setContinueWatchingConfig(response.toString());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                FirebaseCrashlytics.getInstance().recordException(throwable);
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Fetches the alert banner's XML schedule feed and stores the parsed entries on the
     * AlertBanner held by Configuration. If there is no banner or feed, it returns at once and the
     * caller's onFinish never runs.
     */
    public static void loadLiveVideoSchedule(JsonHttpResponseHandler responseHandler){

        AlertBanner alertBanner = Configuration.getAlertBanner();
        if(alertBanner == null || alertBanner.feed == null || alertBanner.feed.isEmpty()){
            return;
        }
        AsyncHttpClient client = getClient();
        // Not RFC 5179 mode, so the "" that parseResponse returns reaches onSuccess below on the main
        // thread.
        client.get(alertBanner.feed, new JsonHttpResponseHandler(false) {
            @Override
            protected Object parseResponse(byte[] responseBody) {

                try {
                    // The bytes are decoded with the platform's default charset and converted from
                    // XML to JSON so that Gson can read them.
                    String xml = new String(responseBody);
                    XmlToJson xmlToJson = new XmlToJson.Builder(xml).build();
                    String json = xmlToJson.toJson().toString();

                    Log.d("videoSchedule",json);

                    Gson gson = new Gson();
                    JsonObject obj = gson.fromJson(json, JsonObject.class);
                    // The schedule entries are expected at channel > schedule > instance; if a
                    // level is missing, the lookup yields null and the next call throws, which the
                    // catch below absorbs.
                    obj = obj.getAsJsonObject("channel");
                    obj = obj.getAsJsonObject("schedule");
                    JsonArray array = obj.getAsJsonArray("instance");
                    Type listType = new TypeToken<ArrayList<AlertBanner.Schedule>>(){}.getType();
                    // The list is assigned to the shared AlertBanner object itself, so anything
                    // holding that banner sees the new schedule. When parsing fails, the previous
                    // scheduleList is left in place.
                    alertBanner.scheduleList = gson.fromJson(array, listType);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // The parsed data has already been stored above, so the return value serves only
                // to steer delivery to the String onSuccess.
                return "";
            }

            // parseResponse runs on a background thread, so onFinish is delivered from here, on
            // the main thread; callers get no onSuccess for this request.
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if(responseHandler != null){
                    responseHandler.onFinish();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                FirebaseCrashlytics.getInstance().recordException(throwable);
                throwable.printStackTrace();
                if(responseHandler != null){
                    responseHandler.onFinish();
                }
            }
        });
    }

    /**
     * Lists the pages of an e-edition by edition id, recording any failure before forwarding it.
     */
    public static void getPageList(String id, JsonHttpResponseHandler responseHandler){
        String url = getURL("eedition/list_pages/?edition_id="+id);
        getClient().get(url, null, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                responseHandler.onSuccess(statusCode,headers,response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                FirebaseCrashlytics.getInstance().recordException(throwable);
                responseHandler.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * Fetches one e-edition page by id, recording any failure before forwarding it.
     */
    public static void getPageData(String pageID, JsonHttpResponseHandler responseHandler){
        String url = getURL("eedition/get_page/?page_id="+pageID);
        getClient().get(url, null, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                responseHandler.onSuccess(statusCode,headers,response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                FirebaseCrashlytics.getInstance().recordException(throwable);
                responseHandler.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    public static void getPDFData(String editionID, JsonHttpResponseHandler responseHandler){
        // this endpoint is outside the webservice path
        String url = "https://" + "YOUR_API_KEY" + ":" + "YOUR_API_SECRET"
                + "@" + Utility.getBaseUrlWithoutPrefix() + "tncms/eedition/mergepdf/?uuid="+editionID;
        // The response is expected as a JSON object and is forwarded unchanged; a failure is
        // recorded first.
        getClient().get(url, null, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                responseHandler.onSuccess(statusCode,headers,response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                FirebaseCrashlytics.getInstance().recordException(throwable);
                responseHandler.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /* BOOKMARKS/SAVE FOR LATER */

    public static void addBookmark(Bookmark bookmark, JsonHttpResponseHandler handler){
        // While logged out it returns without contacting the server and without calling the
        // handler, so the bookmark stays unsynced locally.
        if(!Prefs.isLoggedIn())
            return;

        String url = getURL("assetlist/add_asset/");
        RequestParams params = new RequestParams();
        params.put("authtoken", Prefs.getAuthToken());

        // The list name is the content type with an "s" added, except for "html": "article" goes
        // to "articles" and "html" stays "html". contentType must not be null, because equals is
        // called on it.
        String type = !bookmark.contentType.equals("html") ? bookmark.contentType + "s" : "html";
        params.put("list", type);
        params.put("app", "editorial");
        params.put("asset", bookmark.id);

        getClient().post(url, params, new JsonHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The local row is marked synced before the caller is told, so a following
                // updateBookmarks will not push it again.
                DbUtil.setBookmarkSynced(bookmark);
                Log.d("Bookmark Saved", bookmark.id);
                if(handler != null){
                    handler.onSuccess(statusCode,headers,response);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                FirebaseCrashlytics.getInstance().recordException(throwable);
                throwable.printStackTrace();
                if(handler != null){
                    handler.onFailure(statusCode, headers, throwable, errorResponse);
                }
            }
        });
    }

    /**
     * Removes the asset from the server's list, using the same list naming as addBookmark. No
     * callback is offered and the local database is not changed here.
     */
    public static void removeBookmark(Bookmark bookmark){
        if(!Prefs.isLoggedIn())
            return;

        String url = getURL("assetlist/remove_asset/");
        RequestParams params = new RequestParams();
        params.put("authtoken", Prefs.getAuthToken());

        String type = !bookmark.contentType.equals("html") ? bookmark.contentType + "s" : "html";
        params.put("list", type);
        params.put("app", "editorial");
        params.put("asset", bookmark.id);

        getClient().post(url, params, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d("Bookmark Removed", bookmark.id);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                FirebaseCrashlytics.getInstance().recordException(throwable);
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Syncs both ways: pushes every unsynced local bookmark first, then pulls the server lists
     * once all pushes have answered. While logged out nothing happens and the handler is not
     * called.
     */
    public static void updateBookmarks(JsonHttpResponseHandler handler){

        if(!Prefs.isLoggedIn())
            return;

        List<Bookmark> unsyncedBookmarks = DbUtil.getUnsyncedBookmarks();
        if(unsyncedBookmarks.isEmpty()){
            loadBookmarks(handler);
        }else{
            // For three unsynced bookmarks the count starts at 3, and the third response, whether
            // a success or a failure, brings it to 0 and starts the pull.
            itemsLoading = unsyncedBookmarks.size();
            for(Bookmark bookmark:unsyncedBookmarks){
                addBookmark(bookmark, new JsonHttpResponseHandler(){
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        itemsLoading--;
                        if(itemsLoading == 0){
                            loadBookmarks(handler);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        FirebaseCrashlytics.getInstance().recordException(throwable);
                        itemsLoading--;
                        if(itemsLoading == 0){
                            loadBookmarks(handler);
                        }
                    }
                });
            }
        }
    }

    /**
     * Fetches the names of the server's bookmark lists, loads the assets of each list, and once
     * every list has answered merges them into the local database before calling the handler.
     */
    private static void loadBookmarks(JsonHttpResponseHandler handler){

        String url = getURL("assetlist/get_lists");
        RequestParams params = new RequestParams();
        params.put("authtoken", Prefs.getAuthToken());

        getClient().post(url, params, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d("bookmark_lists",response.toString());
                try {
                    JSONArray lists = response.getJSONArray("results");
                    // itemsLoading is reset to the number of lists, which becomes the countdown
                    // for the fetches below. With an empty results array nothing is fetched and
                    // the handler gets no callback.
                    itemsLoading = lists.length();

                    List<Bookmark> savedBookmarks = new ArrayList<>();
                    for(int i=0;i<itemsLoading;i++){
                        String list = lists.getString(i);
                        // Each receiver call, including the empty list delivered for a failed
                        // fetch, lowers the count by one, so the merge runs once after the last
                        // list has answered.
                        loadBookmarksLists(list, bookMarks -> {
                            itemsLoading--;
                            savedBookmarks.addAll(bookMarks);
                            if(itemsLoading == 0){
                                for(Bookmark bookmark: savedBookmarks){
                                    // Bookmarks already stored locally are updated in place and
                                    // new ones are saved, so the server's copy of every returned
                                    // bookmark ends up in the database.
                                    boolean isBookMarked = DbUtil.isBookmarked(bookmark.id);
                                    if(isBookMarked){
                                        DbUtil.updateBookmark(bookmark);
                                    }else{
                                        DbUtil.saveBookmark(bookmark,false);
                                    }
                                }
                                // Every local bookmark the server returned ends up marked synced.
                                // A synced local bookmark not in savedBookmarks is then deleted; an
                                // unsynced one (its push failed) stays unsynced to be pushed again.
                                // That check uses List.contains, so it depends on Bookmark equality.
                                for(Bookmark localBookMark : DbUtil.getBookmarks()){
                                    if(!localBookMark.synced && savedBookmarks.contains(localBookMark)){
                                        DbUtil.setBookmarkSynced(localBookMark);
                                    }
                                    if(localBookMark.synced && !savedBookmarks.contains(localBookMark)){
                                        DbUtil.deleteBookmark(localBookMark, false);
                                    }
                                }
                                if(handler != null){
                                    handler.onSuccess(statusCode, headers, response);
                                }
                            }
                        });
                    }
                }catch (Exception e){
                    // A missing "results" key or a bad entry ends processing here, and the handler
                    // is not called.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                FirebaseCrashlytics.getInstance().recordException(throwable);
                if(handler != null){
                    handler.onFailure(statusCode, headers, throwable, errorResponse);
                }
            }
        });
    }

    /**
     * Callback used by loadBookmarksLists to deliver one list's bookmarks to the countdown in
     * loadBookmarks.
     */
    private interface BookmarkReceiver{
        void onReceived(List<Bookmark> bookmarks);
    }

    /**
     * Loads the assets of one named list and turns them into Bookmark objects. Every outcome
     * except the logged-out return delivers exactly one onReceived call.
     */
    private static void loadBookmarksLists(String list, BookmarkReceiver bookmarkReceiver){
        // This return skips the receiver, so a logout while lists are loading keeps the countdown
        // in loadBookmarks from reaching zero.
        if(!Prefs.isLoggedIn())
            return;

        String url = getURL("assetlist/get_assets");
        RequestParams params = new RequestParams();
        params.put("authtoken", Prefs.getAuthToken());
        params.put("list", list);

        getClient().post(url, params, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d("bookmark_assets",response.toString());
                try {
                    JSONArray assets = response.getJSONArray("results");

                    List<Bookmark> bookmarks = new ArrayList<>();
                    for(int i=0;i<assets.length();i++){
                        JSONObject asset = assets.getJSONObject(i);
                        Bookmark bookmark = new Bookmark();
                        // id, title, start_time and type are required, because getString throws
                        // when one is missing; the whole list is then reported as empty by the
                        // catch below.
                        bookmark.id = asset.getString("id");
                        bookmark.title = asset.getString("title");
                        bookmark.date = asset.getString("start_time");
                        bookmark.contentType = asset.getString("type");
                        // These come from the server, so they are already synced, and the merge in
                        // loadBookmarks relies on that flag.
                        bookmark.synced = true;

                        // preview_url and media.url are optional; when they are absent or JSON
                        // null, the fields keep their defaults.
                        if(!asset.isNull("preview_url")){
                            bookmark.previewUrl = asset.getString("preview_url");
                        }

                        if(!asset.isNull("media")){
                            JSONObject media = asset.getJSONObject("media");
                            if(!media.isNull("url")){
                                bookmark.mediaUrl = media.getString("url");
                            }
                        }
                        bookmarks.add(bookmark);
                    }
                    bookmarkReceiver.onReceived(bookmarks);
                }catch (Exception e){
                    // Delivering an empty list, and not nothing, lets the countdown in
                    // loadBookmarks still reach zero when a response cannot be parsed.
                    bookmarkReceiver.onReceived(new ArrayList<>());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                FirebaseCrashlytics.getInstance().recordException(throwable);
                throwable.printStackTrace();
                // A failed request likewise reports an empty list so the countdown keeps moving;
                // the list then adds nothing to the merge.
                bookmarkReceiver.onReceived(new ArrayList<>());
            }
        });
    }

    /**
     * Looks up another user's public profile by user id; no token is sent.
     */
    public static void getPublicUserInfo(String userID, JsonHttpResponseHandler handler){
        String url = getURL("user/get_public_profile");
        RequestParams params = new RequestParams();
        params.put("user", userID);
        getClient().post(url, params, handler);
    }

    /**
     * Searches for up to 8 assets by the given author id; the response goes to the caller
     * unchanged.
     */
    public static void getAssetsForAuthor(String authorID, JsonHttpResponseHandler responseHandler){
        String url = getURL("editorial/search/");
        RequestParams params = new RequestParams();
        params.put("a", authorID);
        params.put("l", 8);
        getClient().get(url, params, responseHandler);
    }
}
