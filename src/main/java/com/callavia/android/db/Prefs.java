package com.callavia.android.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.webkit.CookieManager;

import androidx.preference.PreferenceManager;

import com.callavia.android.utilities.AccessControl;
import com.callavia.android.utilities.AnalyticsCollector;
import com.callavia.android.utilities.Configuration;

import io.customer.sdk.CustomerIO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * the main sharedPreferences
 */
public class Prefs {
    /**
     * These strings are the keys already stored on devices, so renaming one makes the stored value
     * unreachable and the getter falls back to its default.
     */
    private static final String ZIPCODE = "zipcode";
    private static final String FIREBASE_TOKEN = "firebase_token";
    private static final String SUBSCRIPTION = "subscription";
    private static final String USER_DATA = "user_data";
    private static final String AUTH_ASSERTION_URL = "auth_assertion_url";
    private static final String IS_E_EDITION = "is_e_edition";
    private static final String ARTICLE_VIEW_COUNT = "article_view_count";
    private static final String FONTSIZE = "fontsize";
    private static final String CUSTOMENABLE = "customenable";
    private static final String TOPICS = "topics";
    private static final String SLIDER_FAVORITES = "slider_favorites";
    private static final String MAIN_CONFIG = "main_config";
    private static final String FOR_YOU = "for_you";
    private static final String TOP_DAYS_COUNT = "top_days_count";
    private static final String TOP_ITEMS_COUNT = "top_items_count";
    private static final String TOP_LAST_UPDATE = "top_last_update";
    private static final String TOP_ITEMS = "top_items";
    private static final String FREE_ASSETS = "free_assets";
    private static final String AUTH_TOKEN = "auth_token";
    private static final String AUTH_TOKEN_EXPIRATION = "auth_token_expiration";
    private static final String FIT_TO_HEIGHT = "fit_to_height";
    private static final String PROFILE_CONFIG = "profile_config";
    private static final String SECTIONS_CONFIG = "sections_config";
    private static final String CONTINUE_WATCHING_CONFIG = "continue_watching_config";
    private static final String ONBOARDING_SHOWN = "onboarding_shown";
    private static final String DEVICE_ID = "device_id";
    private static final String ADVERTISING_ID = "advertising_id";
    private static final String AUTHORS_FOLLOWED = "authors_followed";
    /**
     * Keys ending in an underscore are prefixes; the prompt or topic key is appended, giving one
     * stored entry per key.
     */
    private static final String PROMPT_INSTALL_DATE = "prompt_install_date_";
    private static final String PROMPT_DISMISS_DATE = "prompt_dismiss_date_";
    private static final String PROMPTS_SHOWN = "prompts_shown";
    private static final String IS_METER_DAYS = "is_meter_days";
    private static final String SELECTED_APPMAN_VERSION = "selected_appman_version";
    private static final String APPMAN_VERSIONS = "appman_versions";
    private static final String PPID = "ppid";
    private static final String UNSUBSCRIBE_TOPIC = "topic_unsubscribe_";

    private static SharedPreferences prefs;

    /**
     * init with shared ref
     * @param context The context
     */
    public static void init(Context context) {
        // Must run before any other method here, because every accessor reads this static field
        // and fails with a NullPointerException while it is unset.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * sets onbaording shown
     */
    public static void setOnboardingShown() {
        prefs.edit().putBoolean(ONBOARDING_SHOWN, true).apply();
    }

    /**
     * @return true if onboarding is shown
     */
    public static boolean isOnboardingShown() {
        return prefs.getBoolean(ONBOARDING_SHOWN, false);
    }

    /**
     * sets the zip
     *
     * @param zip the zip
     */
    public static void setZipcode(String zip) {
        prefs.edit().putString(ZIPCODE, zip).apply();
    }

    /**
     * @return default zipcode
     */
    public static String getZipcode() {
        return prefs.getString(ZIPCODE, "");
    }

    /**
     * sets firebase token
     *
     * @param token the firebase token
     */
    public static void setFirebaseToken(String token) {
        prefs.edit().putString(FIREBASE_TOKEN, token).apply();
    }

    /**
     * @return the firebase token
     */
    public static String getFirebaseToken() {
        return prefs.getString(FIREBASE_TOKEN, "");
    }

    /**
     * @return true if firebase token is set
     */
    public static boolean isFirebaseTokenRegistered() {
        // The default empty string means no token is registered.
        return !getFirebaseToken().isEmpty();
    }

    /**
     * save e-edition status
     *
     * @param isEEdition e-edition status
     */
    public static void setEEdition(boolean isEEdition) {
        prefs.edit().putBoolean(IS_E_EDITION, isEEdition).apply();
    }

    /**
     * @return true if it's e-Edition
     */
    public static boolean isEEdition() {
        return prefs.getBoolean(IS_E_EDITION, false);
    }

    //USER DATA

    /**
     * save user data to shred pref, joined with "/"
     *
     * @param name       user name
     * @param registerId registration id
     * @param nickname   nick name
     */
    public static void saveUser(String name, String registerId, String nickname) {
        // Fields are joined in the fixed order name, registerId, nickname, which getUserName,
        // getUserId and getScreenName read back by position.
        StringBuilder sb = new StringBuilder();
        sb.append(name);
        sb.append("/");
        sb.append(registerId);
        sb.append("/");
        sb.append(nickname);
        prefs.edit().putString(USER_DATA, sb.toString()).apply();
    }

    /**
     * @return get user data
     */
    private static String[] getUserData() {
        // The default "//" splits into three empty strings, and the -1 limit keeps trailing empty
        // fields, so indexes 0 to 2 always exist. A name or ID containing "/" would shift the
        // fields.
        return prefs.getString(USER_DATA, "//").split("/", -1);
    }

    /**
     * @return get user name from default
     */
    public static String getUserName() {
        return getUserData()[0];
    }

    /**
     * @return get user ID
     */
    public static String getUserId() {
        return getUserData()[1];
    }

    /**
     * @return get user nick name
     */
    public static String getScreenName() {
        return getUserData()[2];
    }

    /**
     * Re-saves the existing name and ID so that only the third field changes.
     */
    public static void setScreenName(String screenName) {
        String[] userData = getUserData();
        saveUser(userData[0], userData[1], screenName);
    }

    /**
     * save auth assertion url
     *
     * @param url auth assertion url string
     */
    public static void setAuthAssertionUrl(String url) {
        prefs.edit().putString(AUTH_ASSERTION_URL, url).apply();
    }

    /**
     * @return return auth assertion url stored
     */
    public static String getAuthAssertionUrl() {
        return prefs.getString(AUTH_ASSERTION_URL, "");
    }
    //TOPICS

    /**
     * save topics
     *
     * @param topics a list of topics
     */
    public static void saveTopics(List<String> topics) {
        StringBuilder sb = new StringBuilder();
        for (String topic : topics) {
            sb.append(topic);
            sb.append("//");
        }
        // Drops the trailing separator; an empty list stores "", which getSavedTopics reads back
        // as an empty list.
        if (sb.toString().endsWith("//"))
            sb.delete(sb.length() - 2, sb.length());
        prefs.edit().putString(TOPICS, sb.toString()).apply();
    }

    /**
     * @return return a list of saved topics
     */
    public static List<String> getSavedTopics() {
        String result = prefs.getString(TOPICS, "");
        // Arrays.asList returns a fixed-size list, so callers cannot add to or remove from the
        // result. A topic containing "//" would come back split in two.
        return result.isEmpty() ? new ArrayList<>() :
                Arrays.asList(result.split("//"));
    }

    /**
     * @return true if topic is set
     *
     * @param topic The topic name
     */
    public static boolean isTopicSelected(String topic) {
        List<String> saved = getSavedTopics();
        return saved.contains(topic);
    }

    /**
     * get favorites slider show status
     *
     * @return true if it should be showed
     */
    public static boolean shouldShowFavoritesSlider() {
        // Until the user chooses, the value comes from the current configuration rather than being
        // stored.
        return prefs.getBoolean(SLIDER_FAVORITES, Configuration.getCustomization().showSectionSlider());
    }

    /**
     * save favorites slider show status
     *
     * @param show the status of favorites
     */
    public static void setShowFavoritesSlider(boolean show) {
        prefs.edit().putBoolean(SLIDER_FAVORITES, show).apply();
    }

    /**
     * sets the article view count
     *
     * @param viewCount The view count
     */
    public static void setArticleViewCount(int viewCount) {
        prefs.edit().putInt(ARTICLE_VIEW_COUNT, viewCount).apply();
    }

    /**
     * @return the article view count
     */
    public static int getArticleViewCount() {
        return prefs.getInt(ARTICLE_VIEW_COUNT, 0);
    }

    /**
     * save fontsize index
     * @param setting font count
     */
    public static void setFontSetting(int setting) {
        prefs.edit().putInt(FONTSIZE, setting).apply();
    }

    /**
     * @return fontsize index
     */
    public static int getFontSetting() {
        return prefs.getInt(FONTSIZE, 0);
    }

    /**
     * increase font setting, going back to 0 after the max
     */
    public static void increaseFontSetting() {
        int currentSize = getFontSetting();
        // Cycles through settings 0 to 6, so the seven steps wrap from 6 back to 0.
        if (currentSize == 6) {
            setFontSetting(0);
        } else {
            currentSize++;
            setFontSetting(currentSize);
        }
    }

    public static void saveUnsubscribeTopicTime(String topic, long time) {
        prefs.edit().putLong(UNSUBSCRIBE_TOPIC + topic, time).apply();
    }

    public static Long getUnsubscribeTopicTime(String topic) {
        // 0 means no time has been saved for this topic.
        return prefs.getLong(UNSUBSCRIBE_TOPIC + topic, 0);
    }

    /**
     * @return font value
     */
    public static int getFontValue() {
        // Each step adds 4, so setting 0 gives 15 and setting 6 gives 15 + 6 * 4 = 39.
        return 15 + getFontSetting() * 4;
    }

    /**
     * @param baseSize resources value [int]
     * @return font value int
     */
    public static int getFontValue(int baseSize) {
        // Same 4-per-step increase as above, applied to a caller-supplied base, e.g. 12 at setting
        // 2 gives 20.
        return baseSize + getFontSetting() * 4;
    }

    /**
     * Enables the dynamic font size
     * @param isEnabled enabled stats
     */
    public static void setDynamicFontEnabled(boolean isEnabled) {
        prefs.edit().putBoolean(CUSTOMENABLE, isEnabled).apply();
    }

    /**
     * @return true if dynamic font is enabled
     */
    public static boolean isDynamicFontEnabled() {
        return prefs.getBoolean(CUSTOMENABLE, false);
    }

    /**
     * @return the int type by is dynamic font enabled
     */
    public static int getTypedValue() {
        return isDynamicFontEnabled() ? TypedValue.COMPLEX_UNIT_SP : TypedValue.COMPLEX_UNIT_DIP;
    }

    /**
     * meter count functions
     * @param key add one count
     */
    public static void addMeterCount(String key) {
        // The meter count is stored under the caller's key with no prefix, so it shares the key
        // space with every other entry here. apply updates the in-memory value immediately, so a
        // following getMeter sees the increment.
        prefs.edit().putInt(key, getMeter(key) + 1).apply();
    }

    /**
     * @param key retrieve count for specified meter id
     * @return meter count
     */
    public static int getMeter(String key) {
        return prefs.getInt(key, 0);
    }

    /**
     * reset meter count
     * @param key meter page key
     */
    public static void resetMeter(String key) {
        prefs.edit().putInt(key, 0).apply();
    }

    /**
     * save reset date
     * @param key The meter reset date
     */
    public static void setMeterResetDate(String key) {
        // The reset time lives under key + "/reset", next to the count stored under the bare key.
        prefs.edit().putLong(key + "/reset", System.currentTimeMillis()).apply();
    }

    /**
     * @param key meter page key
     * @return meter reset date
     */
    public static long getMeterResetDate(String key) {
        return prefs.getLong(key + "/reset", 0);
    }

    /**
     * saves subscription type
     * @param subscription subscription status
     */
    public static void setSubscription(String subscription) {
        // Runs before the new value is written, so anything it reads from this class still sees
        // the previous subscription.
        AnalyticsCollector.sendChartBeatUserStatus();
        prefs.edit().putString(SUBSCRIPTION, subscription).apply();
    }

    /**
     * @return get subscription
     */
    public static String getSubscription() {
        return prefs.getString(SUBSCRIPTION, "");
    }

    /**
     * @return true if user is subscribed
     */
    public static boolean isSubscribed() {
        // Any non-empty subscription string counts as subscribed.
        return !getSubscription().isEmpty();
    }

    /**
     * set for you sections key
     * saves as comma separated string
     * @param keys the keys
     */
    public static void setForYouSections(List<String> keys) {
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            sb.append(key);
            sb.append(",");
        }
        // An empty list stores "". Keys must not contain commas, or they split apart on read.
        if (sb.toString().endsWith(","))
            sb.delete(sb.length() - 1, sb.length());
        prefs.edit().putString(FOR_YOU, sb.toString()).apply();
    }

    /**
     * @return for you sections
     */
    public static List<String> getForYouSections() {
        String result = prefs.getString(FOR_YOU, "");
        // Fixed-size list, as with getSavedTopics.
        return result.isEmpty() ? new ArrayList<>() :
                Arrays.asList(result.split(","));
    }

    /**
     * @return top days count
     */
    public static int getTopDaysCount() {
        return prefs.getInt(TOP_DAYS_COUNT, 1);
    }

    /**
     * @return top items count
     */
    public static int getTopItemsCount() {
        return prefs.getInt(TOP_ITEMS_COUNT, 5);
    }

    /**
     * set last update time
     * @param time time milis
     */
    public static void setTopLastUpdate(long time) {
        prefs.edit().putLong(TOP_LAST_UPDATE, time).apply();
    }

    /**
     * @return top items last update time
     */
    public static long getTopLastUpdate() {
        // A default of 1000 ms puts the last update at the start of the epoch, so
        // shouldUpdateTopItems is true until a time is saved.
        return prefs.getLong(TOP_LAST_UPDATE, 1000);
    }

    /**
     * @return true if it should update. This is calculated comparing the time of days
     */
    public static boolean shouldUpdateTopItems() {
        long now = System.currentTimeMillis();
        long lastUpdate = getTopLastUpdate();
        long days = getTopDaysCount();
        // days is a long, so the product is computed in long. With the default 1 day and default
        // last update, the threshold is 1000 + 86,400,000 ms.
        return now > (lastUpdate + days * 24 * 60 * 60 * 1000);
    }

    /**
     * Sets the top items list as string set
     * @param items set of ids
     */
    public static void setTopItems(Set<String> items) {
        prefs.edit().putStringSet(TOP_ITEMS, items).apply();
    }

    /**
     * @return top items
     */
    public static Set<String> getTopItems() {
        // The returned set must not be modified; the add and remove methods copy it first.
        return prefs.getStringSet(TOP_ITEMS, new HashSet<>());
    }

    /**
     * add free asset
     * @param assetId asset id
     */
    public static void addFreeAsset(String assetId) {
        // Copying into a new set means a new instance is stored, so the change is written instead
        // of mutating the set SharedPreferences holds.
        Set<String> strings = new HashSet<>(prefs.getStringSet(FREE_ASSETS, new HashSet<>()));
        strings.add(assetId);
        prefs.edit().putStringSet(FREE_ASSETS, strings).apply();
    }

    /**
     * @param assetId the asset ID
     * @return true if asset is in free list
     */
    public static boolean isFreeAsset(String assetId) {
        return prefs.getStringSet(FREE_ASSETS, new HashSet<>()).contains(assetId);
    }

    /**
     * Set the main config
     * @param config The config string
     */
    public static void setMainConfig(String config) {
        prefs.edit().putString(MAIN_CONFIG, config).apply();
        Configuration.clearMainData();
    }

    /**
     * @return the main config from settings or empty string if not exists
     */
    public static String getMainConfig() {
        return prefs.getString(MAIN_CONFIG, "");
    }

    /**
     * save profile config section
     * @param config config json
     */
    public static void setProfileConfig(String config) {
        prefs.edit().putString(PROFILE_CONFIG, config).apply();
    }

    /**
     * @return profile config section or "{}" if not exists
     */
    public static String getProfileConfig() {
        // Defaults to an empty JSON object, so the result can always be parsed even before any
        // config is saved. The main and continue-watching configs default to "" instead.
        return prefs.getString(PROFILE_CONFIG, "{}");
    }

    /**
     * save section config
     * @param config The config string
     */
    public static void setSectionsConfig(String config) {
        prefs.edit().putString(SECTIONS_CONFIG, config).apply();
    }

    /**
     * @return the sections config
     */
    public static String getSectionsConfig() {
        return prefs.getString(SECTIONS_CONFIG, "{}");
    }

    /**
     * save continue watching config
     * @param config The config string
     */
    public static void setContinueWatchingConfig(String config) {
        prefs.edit().putString(CONTINUE_WATCHING_CONFIG, config).apply();
    }

    /**
     * @return get continue watching config or empty string if it doesn't exists
     */
    public static String getContinueWatchingConfig() {
        return prefs.getString(CONTINUE_WATCHING_CONFIG, "");
    }

    /**
     * save user auth token
     * @param token the auth token
     * @param exp expiration in seconds
     */
    public static void setAuthToken(String token, long exp) {
        prefs.edit().putString(AUTH_TOKEN, token).apply();
        // Expiration is given in seconds and stored in milliseconds to compare with
        // System.currentTimeMillis(). The two writes are separate applies.
        prefs.edit().putLong(AUTH_TOKEN_EXPIRATION, exp * 1000).apply();
    }

    /**
     * @return token from prefs or logout and return empty if it is expired
     */
    public static String getAuthToken() {
        // A missing expiration reads as 0 and counts as expired, so this runs logout whenever no
        // valid token is stored, even if nobody ever logged in.
        if (isTokenExpired())
            logout();
        return prefs.getString(AUTH_TOKEN, "");
    }

    public static boolean isLoggedIn() {
        // Goes through getAuthToken, so checking login state can itself trigger logout.
        return !getAuthToken().isEmpty();
    }

    public static void logout() {
        // "//" matches the default in getUserData, so all three user fields read back as empty.
        prefs.edit().putString(USER_DATA, "//").apply();
        prefs.edit().putString(AUTH_ASSERTION_URL, "").apply();
        AccessControl.resetUserAccess();
        // Expiration 0 keeps the cleared token counted as expired.
        Prefs.setAuthToken("", 0);
        // Passing null means no callback is needed when cookie removal finishes.
        CookieManager.getInstance().removeAllCookies(null);

        // Errors from the Customer.io SDK are caught so they never reach getAuthToken or
        // isLoggedIn callers. The local state above is already cleared by this point.
        try {
            // Clear Customer.io identified profile
            CustomerIO.instance().clearIdentify();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return true if expired
     */
    private static boolean isTokenExpired() {
        // Expiration is stored in milliseconds; 0, the value after logout, is always in the past.
        return prefs.getLong(AUTH_TOKEN_EXPIRATION, 0) < System.currentTimeMillis();
    }

    /**
     * save fit to height player state
     * @param isFitToHeight The fit to height setting
     */
    public static void setFitToHeight(boolean isFitToHeight) {
        prefs.edit().putBoolean(FIT_TO_HEIGHT, isFitToHeight).apply();
    }

    /**
     * @return fit to height setting
     */
    public static boolean isFitToHeight() {
        return prefs.getBoolean(FIT_TO_HEIGHT, false);
    }

    /**
     * sets device ID
     * @param id The device ID
     */
    public static void setDeviceID(String id) {
        prefs.edit().putString(DEVICE_ID, id).apply();
    }

    /**
     * @return device ID
     */
    public static String getDeviceID() {
        return prefs.getString(DEVICE_ID, "");
    }

    public static void setAdvertisingID(String advertisingID) {
        prefs.edit().putString(ADVERTISING_ID, advertisingID).apply();
    }

    public static String getAdvertisingID() {
        return prefs.getString(ADVERTISING_ID, "");
    }

    /**
     * follow author
     * @param id the author id
     */
    public static void followAuthor(String id) {
        Set<String> strings = new HashSet<>(prefs.getStringSet(AUTHORS_FOLLOWED, new HashSet<>()));
        strings.add(id);
        prefs.edit().putStringSet(AUTHORS_FOLLOWED, strings).apply();
    }

    /**
     * unfollow author
     *
     * @param id the author id
     */
    public static void unfollowAuthor(String id) {
        Set<String> strings = new HashSet<>(prefs.getStringSet(AUTHORS_FOLLOWED, new HashSet<>()));
        strings.remove(id);
        prefs.edit().putStringSet(AUTHORS_FOLLOWED, strings).apply();
    }

    /**
     * is followed
     * @param id the author id
     * @return is followed or not
     */
    public static boolean isAuthorFollowed(String id) {
        return prefs.getStringSet(AUTHORS_FOLLOWED, new HashSet<>()).contains(id);
    }

    /**
     * @return followed authors
     */
    public static Set<String> getFollowedAuthors() {
        return prefs.getStringSet(AUTHORS_FOLLOWED, new HashSet<>());
    }

    /**
     * Gets a persistent ppid or generate one is not generated
     * @return ppid
     */
    public static String getPPID() {
        // Generated on first request and persisted, so the same value is returned until
        // preferences are cleared.
        String ppid = prefs.getString(PPID, "");
        if (ppid.isEmpty()) {
            ppid = UUID.randomUUID().toString();
            prefs.edit().putString(PPID, ppid).apply();
        }
        return ppid;
    }

    /**
     * @return true if meter is by days
     */
    public static boolean isMeterDays() {
        return prefs.getBoolean(IS_METER_DAYS, false);
    }

    /**
     * set the meter days or views based
     * @param isDays days or views
     */
    public static void setMeterDays(boolean isDays) {
        prefs.edit().putBoolean(IS_METER_DAYS, isDays).apply();
    }

    /**
     * get prompt install date
     * @param promptKey The prompt key
     * @return The prompt first install date
     */
    public static long getPromptInstallDate(String promptKey) {
        // 0 means the prompt has no recorded install date yet.
        return prefs.getLong(PROMPT_INSTALL_DATE + promptKey, 0);
    }

    /**
     * set current date as install date of prompt
     * @param promptKey The prompt key
     */
    public static void setPromptInstallDate(String promptKey) {
        prefs.edit().putLong(PROMPT_INSTALL_DATE + promptKey, System.currentTimeMillis()).apply();
    }

    /**
     * get prompt dismiss date
     * @param promptKey The prompt key
     * @return The prompt dismiss date
     */
    public static long getPromptDismissDate(String promptKey) {
        return prefs.getLong(PROMPT_DISMISS_DATE + promptKey, 0);
    }

    /**
     * set current date as prompt dismissed
     * @param promptKey The prompt key
     */
    public static void setPromptDismissDate(String promptKey) {
        prefs.edit().putLong(PROMPT_DISMISS_DATE + promptKey, System.currentTimeMillis()).apply();
    }

    /**
     * @param promptKey The prompt key
     */
    public static void setPromptShown(String promptKey) {
        Set<String> strings = new HashSet<>(prefs.getStringSet(PROMPTS_SHOWN, new HashSet<>()));
        strings.add(promptKey);
        prefs.edit().putStringSet(PROMPTS_SHOWN, strings).apply();
    }

    /**
     * get prompt shown
     *
     * @param promptKey The prompt key
     * @return true if prompt was shown
     */
    public static boolean isPromptShown(String promptKey) {
        return prefs.getStringSet(PROMPTS_SHOWN, new HashSet<>()).contains(promptKey);
    }

    /**
     * @param index The version index
     * Sets the selected version index
     */
    public static void setSelectedAppManVersion(int index) {
        prefs.edit().putInt(SELECTED_APPMAN_VERSION, index).apply();
    }

    /**
     * @return the selected version index
     */
    public static int getSelectedAppManVersion() {
        // 0 selects the first version when none has been saved.
        return prefs.getInt(SELECTED_APPMAN_VERSION, 0);
    }
}
