/*
 * Holds the string keys and numeric settings shared across the app: intent extra names, feed tab
 * and link names, card and asset type names matched against feed data, ad and module names,
 * fragment ids and audio player values. The strings are compared with data from elsewhere, so
 * changing a value changes what the app recognizes, not just a label. Some values repeat under
 * different names ("search", "subscribe"), and equal ints appear in separate groups, so a
 * constant's group, not its value, tells what it is for.
 */
package com.callavia.android.utilities;

public class Constants {

    /* Keys for Adaptive Images */
    public static final int height = 1620;
    /**
     * Together with height above, this gives 1620 tall by 800 wide, a ratio of 1620 / 800 = 2.025.
     */
    public static final int width = 800;

    /**
     * This is 15 minutes in milliseconds: 60 * 1000 = 60,000 per minute, times 15 = 900,000. It is
     * not final, so any code may change it at runtime and every later reader sees the new value.
     */
    public static int APP_REFRESH_TIME = 60 * 1000 * 15;

    /* Keys for Intent */
    public static final String EXTRA_RESOURCE_URL = "resource_url";
    /**
     * An extra key must match exactly between the code that puts the extra and the code that reads
     * it.
     */
    public static final String EXTRA_MARKER = "marker";
    public static final String UTILITY_TEXT = "utility_card_text";
    public static final String UTILITY_IMAGE = "utility_card_image";

    public static final String ACTION_AUDIO_DISMISS = "ACTION_DISMISS";
    public static final String ACTION_AUDIO_PLAY = "ACTION_PLAY";
    public static final String AUDIO_ACTION_INTENT = "AUDIO_ACTION";

    public static final String ALERT_BANNER = "alert_banner";

    /* Home Feed Tabs */
    public static final String LINK_NOTIFICATIONS = "notifications";
    /**
     * TAB_SEARCH has the same value as LINK_SEARCH below, so a check against either one accepts
     * both.
     */
    public static final String TAB_HOME = "home";
    public static final String TAB_SEARCH = "search";
    public static final String TAB_PROFILE = "profile";
    public static final String TAB_EEDITION = "eedition";
    public static final String TAB_BOOKMARKS = "saved";
    public static final String TAB_SECTIONS = "sections";
    public static final String TAB_FAVORITES = "favorites";
    public static final String TAB_SECTION_FEED = "sectionfeed";
    public static final String TAB_FORYOU_SECTION = "foryousection";
    public static final String TAB_YOUR_STORIES = "foryou";
    public static final String TAB_ARTICLE_HISTORY = "articlehistory";
    public static final String TAB_TOPICS_LIST = "topicslist";
    public static final String TAB_MANAGE_WEATHER = "manageweather";
    public static final String TAB_NOTIFICATIONS_LIST = "notificationslist";
    public static final String TAB_READING_EXPERIENCE = "readingexperience";
    public static final String TAB_WEBKIT = "webkit";


    /* Home Feed assets */
    public static final String ASSET_ID = "asset_id";
    public static final String ASSET_TYPE = "asset_type";
    /**
     * OpenAssetUtils reads this JSON field to get a link asset's address from a fetched article.
     */
    public static final String ASSET_URL = "url";
    public static final String LINK_DATA = "link_data";
    public static final String LINK_SECTION = "section";
    public static final String LINK_CONTENT = "content";
    public static final String LINK_LOGIN = "sign-in";
    public static final String LINK_SEARCH = "search";
    /**
     * This has the same value as ACTION_SUBSCRIBE below.
     */
    public static final String LINK_SUBSCRIBE = "subscribe";


    public static final String EDITION_ID = "edition_id";
    public static final String EDITION_DATE = "edition_date";
    public static final String PLAYER = "player";
    public static final String HEADLINE = "headline";

    /* Extra Prompts Types */
    public static final String ACTION = "action";
    public static final String ACTION_TOPICS = "topics";
    public static final String ACTION_SUBSCRIBE = "subscribe";
    public static final String ACTION_UNSUBSCRIBE = "unsubscribe";

    /* Holder Indexes */
    public static final int HOLDER_TYPE_BANNER = 0;
    /**
     * The two holder kinds take distinct ints, so they never collide when compared.
     */
    public static final int HOLDER_TYPE_IMAGE = 1;

    public static final String ROW_HORIZONTAL = "horizontal";

    /* Continue Watching Values */
    public static final String VIDEO_SLIDER = "video_slider";
    public static final String AUDIO_SLIDER = "audio_slider";
    public static final String LIVE_VIDEO = "live_video";
    /**
     * This is the extension of HLS playlist files, which lets a stream URL be told apart from a
     * plain video file.
     */
    public static final String LIVE_VIDEO_SUFFIX = ".m3u8";
    public static final String MEGA = "mega";
    public static final String MEGA_SLIDER = "mega_slider";
    /**
     * 1000 * 10 = 10,000, which is ten seconds on the same millisecond scale as APP_REFRESH_TIME.
     * Unlike that refresh time, it is declared long.
     */
    public static final long VIDEO_SAVED_INTERVAL = 1000 * 10;


    public static final String STOP_VIDEO_EVENT = "stop_video";
    public static final String PAUSE_VIDEO_EVENT = "pause_video";

    /* Menu Card Values */
    public static final String HORIZONTAL_SLIDER = "horizontal_slider";
    public static final String HEADLINE_WITH_PREVIEW = "headline_with_preview";
    public static final String TWO_COLUMN = "two_column_grid";
    public static final String NOTIFICATION_SLIDER = "notification_slider";

    /* Cards Sizes */
    public static final String SQUARE = "square";
    public static final String PORTRAIT = "portrait";

    /* Ad Units */
    public static final String SUMMARY_AD_UNIT = "summary-ad-unit";
    public static final String FLOATING_BANNER_AD = "floating-banner-ad";
    public static final String EXTENDED_DETAILS = "extended_details";
    public static final String BANNER = "banner";
    public static final String FEATURE = "feature";
    public static final String CUTOUT = "cutout";

    public static final String AD_INTERVAL_BLOCKS = "blocks";
    public static final String AD_INTERVAL_ASSETS = "assets";
    public static final String AD_INTERVAL_MANUAL = "manual";

    /* Home Modules */
    public static final String CONTINUE_WATCHING = "continue_watching";
    public static final String BREAKING_NEWS = "breaking_news";
    /**
     * 45,000, which is 45 seconds when read in milliseconds.
     */
    public static final long BREAKING_NEWS_SLIDE = 45000;
    public static final String WEATHER_ALERT = "weather_alert";
    public static final String YOUR_STORIES_SUGGEST = "your_stories_suggest";
    public static final String RECOMMENDED = "recommended";
    public static final String NOTIFICATION_TOPICS = "notification_topics";
    public static final String PINNED_CONTENT = "pinned_content";

    /* Home Feed Asset Types */
    public static final String ASSETS_ADS = "Ads";
    public static final String ASSETS_PDF = "pdf";
    public static final String ASSETS_HTML = "html";
    public static final String ASSETS_POLL = "poll";
    public static final String ASSETS_VIDEO = "video";
    public static final String ASSETS_TEXT = "text";
    /**
     * OpenAssetUtils tests this with contains in two places and with equals in one, so a type that
     * merely includes "link" counts as a link only in the first two.
     */
    public static final String ASSETS_LINK = "link";
    public static final String ASSETS_TABLE = "table";
    public static final String ASSETS_PARA = "para";
    public static final String ASSETS_IMAGE = "image";
    public static final String ASSETS_AUTHORS = "authors";
    public static final String ASSETS_ARTICLE = "article";
    public static final String ASSETS_YOUTUBE = "youtube";
    public static final String ASSETS_RELATED = "related";
    public static final String ASSETS_ORDERED = "ordered";
    public static final String ASSETS_RELCONTENT = "relcontent";
    public static final String ASSETS_TWITTER = "twitter";
    public static final String ASSETS_AUDIO = "audio";
    public static final String ASSETS_UNORDERED = "unordered";
    public static final String ASSETS_COLLECTION = "collection";
    public static final String ASSETS_NOTIFICATION_PROMPT = "notification_prompt";
    public static final String ASSETS_COLLECTION_SUMMARY = "collection_summary";
    public static final String ASSETS_FOOTER = "footer";

    /**
     * The value 5 fills the gap in the fragment ids below, which run 0 to 4 and 6 to 8.
     */
    public static final int SELECT_TOPIC_FRAGMENT = 5;
    public static final String EMPTY_HOLDER = "empty_holder";

    // ids of the different fragments

    public final static int LOGIN_FRAGMENT = 0;
    public final static int SIGN_UP_FRAGMENT = 1;
    public final static int SUBSCRIBE_FRAGMENT = 2;
    public final static int GET_NOTIFICATION_FRAGMENT = 3;
    public final static int NOTIFICATION_LIST_FRAGMENT = 4;
    public final static int TOPIC_LIST_FRAGMENT = 6;
    public final static int WEATHER_FRAGMENT = 7;
    public final static int READING_FRAGMENT = 8;
    /**
     * ARTICLE_LAYOUT is 2, the same as SUBSCRIBE_FRAGMENT. The two belong to different groups and
     * are not meant to be compared with each other.
     */
    public static final int ARTICLE_LAYOUT = 2;
    /**
     * Android keys a user's settings for a notification channel to the channel id, so changing the
     * id creates a new channel. The name is only what the user sees.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "CHANNEL_AUDIO";
    public static final String NOTIFICATION_CHANNEL_NAME = "AUDIO PLAYER";
    /**
     * This is written as an HTTP header name in the X- style.
     */
    public static final String X_CALLAVIA_NOW_API_VERSION = "X-Callavia-Now-API-Version";
    public static final String WEATHER_CURRENT = "weather_current";
    public static final String WEATHER_HOURLY = "weather_hourly";
    public static final String WEATHER_WEEK = "weather_week";
    public static final String WEATHER_GLIMPSE = "weather_glimpse";
    public static final String WEATHER_CUSTOM = "weather_custom";
    /**
     * It ends in a slash, so a following path segment can be appended with no separator.
     */
    public static final String E_EDITION = "eedition/";
}
