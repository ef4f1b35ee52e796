/*
 * Holds the app's setup configuration as a process-wide singleton. setConfiguration parses a JSON
 * setup response with Gson, turns null strings into empty strings and color settings into ints,
 * and stores a single Config. The config-backed getters all go through getConfig. When nothing is
 * stored yet, getConfig re-parses the main config saved in Prefs, so values come back after a
 * process restart as long as that saved string exists. When no Config can be obtained, the getters
 * return fallbacks: empty strings, false, 0, or fixed colors and intervals. zipcode alone skips
 * Config and reads Prefs, falling back to the Configuration default.
 */
package com.callavia.android.global

import android.graphics.Color
import com.google.gson.Gson
import com.callavia.android.db.Prefs
import com.callavia.android.models.AlertBanner
import com.callavia.android.models.Block
import com.callavia.android.models.BlockSections
import com.callavia.android.models.Config
import com.callavia.android.models.Customization
import com.callavia.android.models.ForYouTopic
import com.callavia.android.models.Marker
import com.callavia.android.models.Monetization
import com.callavia.android.models.MoreLinks
import com.callavia.android.models.Navigation
import com.callavia.android.models.PaywallSetup
import com.callavia.android.models.SectionTopic
import com.callavia.android.models.SetupElement
import com.callavia.android.models.SiteExpModel
import com.callavia.android.models.WeatherElement
import com.callavia.android.utilities.Configuration
import com.callavia.android.utilities.Utility

object AppConfiguration {
    /**
     * The one parsed setup. It stays null until setConfiguration runs, either from a direct call
     * or from getConfig's lazy restore.
     */
    private var config: Config? = null
    private var monetization: Monetization? = null
    private var paywall: PaywallSetup? = null
    private var customization: Customization? = null
    private var navigation: Navigation? = null
    private var weatherElement: WeatherElement? = null

    private var siteExpModel: SiteExpModel? = null
    private var alertBanner: AlertBanner? = null

    private val assetFeed: MutableList<Block> = ArrayList()

    private val pinnedContent: MutableList<Block> = ArrayList()

    private val breakingNews: MutableList<Block> = ArrayList()

    private val topics: MutableList<SectionTopic> = ArrayList()

    private val moreLinks: MutableList<MoreLinks> = ArrayList()

    private val forYouTopics: MutableList<ForYouTopic> = ArrayList()

    private val productIds: MutableList<String> = ArrayList()

    private val blockSections: MutableList<BlockSections> = ArrayList()

    private val continueWatching: MutableList<Marker> = ArrayList()

    /**
     * Parses the response into a SetupElement and replaces config wholesale, without merging with
     * any earlier Config. Optional strings are normalized from null to empty, so the Config holds
     * no nulls for them. Interval numbers are copied as they are.
     */
    fun setConfiguration(response: String?) {
        val setupElement = Gson().fromJson(response, SetupElement::class.java)
        val setup = setupElement.setup
        val tn_app_guid = "<TN_APP_GUID>"
        var launch_action = setup.launch_action
        if (launch_action == null) launch_action = ""

        var launch_ad_unit = setup.launch_ad_unit
        if (launch_ad_unit == null) launch_ad_unit = ""
        val banner_ad_interval = setup.banner_ad_interval
        var banner_ad_interval_display = setup.banner_ad_interval_display
        if (banner_ad_interval_display == null) banner_ad_interval_display = ""
        var banner_ad_unit = setup.banner_ad_unit
        if (banner_ad_unit == null) banner_ad_unit = ""
        // Background, header and accent colors go through Utility.parseColor. The default color
        // getters below treat a resulting 0 as unset.
        val background_color = Utility.parseColor(setup.background_color)
        // Text colors are a two-way switch: only the exact string "dark" gives black. Anything
        // else, including null or "Dark", gives white. The header and menu text colors follow the
        // same rule.
        val text_color = if (setup.text_color == "dark") Color.BLACK else Color.WHITE
        val header_color = Utility.parseColor(setup.header_color)
        val header_text_color = if (setup.header_text_color == "dark") Color.BLACK else Color.WHITE
        var menu_color = setup.menu_color
        if (menu_color == null) menu_color = ""
        var menu_label_color = setup.menu_label_color
        if (menu_label_color == null) menu_label_color = ""
        var menu_label_topics = setup.menu_label_topics
        if (menu_label_topics == null) menu_label_topics = ""
        var menu_label_more_links = setup.menu_label_more_links
        if (menu_label_more_links == null) menu_label_more_links = ""
        var menu_label_info = setup.menu_label_info
        if (menu_label_info == null) menu_label_info = ""
        val menu_text_color = if (setup.menu_text_color == "dark") Color.BLACK else Color.WHITE
        val accent_color = Utility.parseColor(setup.accent_color)
        val accent_color_text = Utility.parseColor(setup.accent_color_text)
        var login_display = setup.login_display
        if (login_display == null) login_display = ""
        var about_text = setup.about_text
        if (about_text == null) about_text = ""
        var about_url = setup.about_url
        if (about_url == null) about_url = ""
        var submit_feedback_email = setup.submit_feedback_email
        if (submit_feedback_email == null) submit_feedback_email = ""
        var privacy_text = setup.privacy_text
        if (privacy_text == null) privacy_text = ""
        var privacy_url = setup.privacy_url
        if (privacy_url == null) privacy_url = ""
        var terms_text = setup.terms_text
        if (terms_text == null) terms_text = ""
        var terms_url = setup.terms_url
        if (terms_url == null) terms_url = ""
        var video_ad_params = setup.video_ad_params
        if (video_ad_params == null) video_ad_params = ""
        var splash_ad = setup.splash_ad
        if (splash_ad == null) splash_ad = ""
        val video_ad_interval = setup.video_ad_interval

        var video_ad_unit = setup.video_ad_unit
        if (video_ad_unit == null) video_ad_unit = ""
        var weather_page_url = setup.weather_page_url
        if (weather_page_url == null) weather_page_url = ""
        val weather = setup.weather_bug
        val stickyAds = setup.sticky_ad
        var topicAdUnit = ""
        var assetAdUnit = ""
        // Sticky ads are optional. Without a sticky_ad object, both the topic and asset ad units
        // stay empty.
        if (stickyAds != null) {
            topicAdUnit = stickyAds.topic_ad_unit
            if (topicAdUnit == null) topicAdUnit = ""

            assetAdUnit = stickyAds.asset_ad_unit
            if (assetAdUnit == null) assetAdUnit = ""
        }
        val interstitialAd = setup.interstitial_ad
        var interstitialAdUnit = ""
        var interstitialAdInterval = 0
        // Without an interstitial_ad object, the unit stays empty and the interval stays 0. That
        // matches what interstitialAdInterval returns when no config exists at all.
        if (interstitialAd != null) {
            interstitialAdUnit = interstitialAd.unit
            if (interstitialAdUnit == null) interstitialAdUnit = ""

            interstitialAdInterval = interstitialAd.interval
        }
        // accentBar is left at its default value
        config = Config(
            tn_app_guid, launch_action, launch_ad_unit,
            background_color, text_color,
            header_color, header_text_color,
            menu_color, menu_label_color, menu_label_topics, menu_label_more_links, menu_label_info,
            menu_text_color,
            accentColor = accent_color, accentTextColor = accent_color_text,
            loginDisplay = login_display, aboutText = about_text, aboutURL = about_url,
            feedbackEmail = submit_feedback_email, privacyTitle = privacy_text, privacyURL = privacy_url,
            termsTitle = terms_text, termsURL = terms_url, bannerAdUnit = banner_ad_unit,
            videoAdParams = video_ad_params,
            splashAd = splash_ad,
            bannerAdInterval = banner_ad_interval,
            bannerAdIntervalDisplay = banner_ad_interval_display,
            videoAdInterval = video_ad_interval,
            videoAdUnit = video_ad_unit,
            weatherPageUrl = weather_page_url, weatherBug = weather, topicAdUnit = topicAdUnit,
            assetAdUnit = assetAdUnit, interstitialAdUnit = interstitialAdUnit,
            interstitialAdInterval = interstitialAdInterval
        )
    }

    // Lazily restores the configuration from the saved main config
    private fun getConfig(): Config? {
        // Restores only when nothing is stored yet. An empty saved string leaves config null, so
        // every later getter call reads Prefs again until a config is saved or set directly.
        if (config == null) {
            val main_config = Prefs.getMainConfig()
            if (main_config.isNotEmpty()) setConfiguration(main_config)
        }
        return config
    }

    /**
     * String getters from here on return an empty string when no Config can be obtained, so
     * callers need an isEmpty check rather than a null check.
     */
    val launchAdUnit: String
        get() {
            val config = getConfig()
            return config?.launchAdUnit ?: ""
        }

    val defaultTextColor: Int
        get() {
            val config = getConfig()
            var defColor = 0
            if (config != null) defColor = config.textColor
            // 0 stands for unset here, whether the config is missing or the color itself is 0, and
            // it falls back to black. Because Color.TRANSPARENT is also 0, a fully transparent
            // text color becomes black.
            if (defColor == 0) defColor = Color.BLACK
            return defColor
        }

    val defaultHeaderColor: Int
        get() {
            val config = getConfig()
            var defColor = 0
            if (config != null) defColor = config.headerColor
            // The header color falls back to white while the header text color below falls back to
            // black, so the default header is dark text on white.
            if (defColor == 0) defColor = Color.WHITE
            return defColor
        }
    val defaultHeaderTextColor: Int
        get() {
            val config = getConfig()
            var defColor = 0
            if (config != null) defColor = config.headerTextColor
            if (defColor == 0) defColor = Color.BLACK
            return defColor
        }
    val defaultAccentColor: Int
        get() {
            val config = getConfig()
            var defColor = 0
            if (config != null) defColor = config.accentColor
            // Mirrors the header pair: the accent color defaults to white and the accent text
            // color to black.
            if (defColor == 0) defColor = Color.WHITE
            return defColor
        }

    val defaultAccentTextColor: Int
        get() {
            val config = getConfig()
            var defColor = 0
            if (config != null) defColor = config.accentTextColor
            if (defColor == 0) defColor = Color.BLACK
            return defColor
        }

    val defaultBackgroundColor: Int
        get() {
            val config = getConfig()
            var defColor = 0
            if (config != null) defColor = config.backgroundColor
            // A zero or missing background color becomes white, which pairs with the black default
            // of defaultTextColor.
            if (defColor == 0) defColor = Color.WHITE
            return defColor
        }

    val termsText: String
        get() {
            val config = getConfig()
            return config?.termsTitle ?: ""
        }

    val termsUrl: String
        get() {
            val config = getConfig()
            return config?.termsURL ?: ""
        }

    val aboutText: String
        get() {
            val config = getConfig()
            return config?.aboutText ?: ""
        }

    val aboutUrl: String
        get() {
            val config = getConfig()
            return config?.aboutURL ?: ""
        }

    val privacyText: String
        get() {
            val config = getConfig()
            return config?.privacyTitle ?: ""
        }

    val privacyUrl: String
        get() {
            val config = getConfig()
            return config?.privacyURL ?: ""
        }

    val feedBackEmail: String
        get() {
            val config = getConfig()
            return config?.feedbackEmail ?: ""
        }

    val labelMore: String
        get() {
            val config = getConfig()
            return config?.menuLabelMoreLinks ?: ""
        }

    val labelTopics: String
        get() {
            val config = getConfig()
            return config?.menuLabelTopics ?: ""
        }

    val accentBar: String
        get() {
            val config = getConfig()
            return config?.accentBar ?: ""
        }

    val bannerAdUnit: String
        get() {
            val config = getConfig()
            return config?.bannerAdUnit ?: ""
        }
    val videoAdParams: String
        get() {
            val config = getConfig()
            return config?.videoAdParams ?: ""
        }

    val splashAd: String
        get() {
            val config = getConfig()
            return config?.splashAd ?: ""
        }

    val videoAdUnit: String
        get() {
            val config = getConfig()
            return config?.videoAdUnit ?: ""
        }

    val bannerAdIntervalDisplay: String
        get() {
            val config = getConfig()
            return config?.bannerAdIntervalDisplay ?: ""
        }

    val weatherUrl: String
        get() {
            val config = getConfig()
            return config?.weatherPageUrl ?: ""
        }

    val bannerAdInterval: Int
        get() {
            val config = getConfig()
            var bannerInterval = 0
            if (config != null) {
                bannerInterval = config.bannerAdInterval
            }
            // The interval is floored to 1 when it is 0 or no config exists. For example, a
            // configured banner interval of 0 yields 1. Negative values pass through unchanged.
            if (bannerInterval == 0) bannerInterval = 1
            return bannerInterval
        }

    val videoAdInterval: Int
        get() {
            val config = getConfig()
            var videoInterval = 0
            if (config != null) {
                videoInterval = config.videoAdInterval
            }
            // Unlike bannerAdInterval, no floor is applied, so an unset interval comes back as 0.
            return videoInterval
        }

    val weatherBug: Boolean
        get() {
            val config = getConfig()
            // Weather display is off when no config can be restored.
            return config?.weatherBug ?: false
        }

    val topicAdUnit: String
        get() {
            val config = getConfig()
            return config?.topicAdUnit ?: ""
        }

    val assetAdUnit: String
        get() {
            val config = getConfig()
            return config?.assetAdUnit ?: ""
        }

    val interstitialAdUnit: String
        get() {
            val config = getConfig()
            return config?.interstitialAdUnit ?: ""
        }

    val interstitialAdInterval: Int
        get() {
            val config = getConfig()
            return config?.interstitialAdInterval ?: 0
        }

    val zipcode: String
        get() {
            val zipcode: String = Prefs.getZipcode()
            // A saved zipcode wins. An empty one falls through to the default from Configuration.
            if (zipcode.isNotEmpty()) {
                return zipcode
            }
            return Configuration.getDefaultZipcode()
        }

}
