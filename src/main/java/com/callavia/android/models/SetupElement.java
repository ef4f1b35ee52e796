/*
 * Holds the setup as received, one snake_case field per setting, with sticky and interstitial ad
 * settings nested in their own classes. Config carries these settings flattened, with most colours
 * turned into ints.
 */
package com.callavia.android.models;

/**
 * The "setup" of the main config or of a section feed.
 */
public class SetupElement {

    public Setup setup;

    public static class Setup {
        public String launch_action;
        public String launch_ad_unit;
        /**
         * Intervals are already numbers here; the display form is separate text.
         */
        public int banner_ad_interval;
        public String banner_ad_interval_display;
        public String banner_ad_unit;
        /**
         * Colours arrive as text; Config holds these as ints, except menu and menu label colours,
         * which stay text.
         */
        public String background_color;
        public String text_color;
        public String header_color;
        public String header_text_color;
        public String menu_color;
        public String menu_label_color;
        public String menu_label_topics;
        public String menu_label_more_links;
        public String menu_label_info;
        public String menu_text_color;
        public String accent_color;
        public String accent_color_text;
        public String login_display;
        public String about_text;
        public String about_url;
        public String submit_feedback_email;
        public String privacy_text;
        public String privacy_url;
        public String terms_text;
        public String terms_url;
        public String video_ad_params;
        public String splash_ad;
        public int video_ad_interval;
        public String video_ad_unit;
        public String weather_page_url;
        public boolean weather_bug;
        /**
         * A nested object that stays null when the setup omits it, so readers of its units must
         * check for null.
         */
        public StickyAd sticky_ad;
        public InterstitialAd interstitial_ad;
    }

    public static class StickyAd {
        public String topic_ad_unit;
        public String asset_ad_unit;
    }

    /**
     * Config keeps unit and interval as interstitialAdUnit and interstitialAdInterval.
     */
    public static class InterstitialAd {
        public String unit;
        public int interval;
    }
}
