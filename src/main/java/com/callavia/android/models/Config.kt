package com.callavia.android.models

/**
 * The app setup built by AppConfiguration from the main config's "setup". Colours are ints,
 * texts are never null.
 */
class Config(
    val tnAppGuid: String,
    val launchAction: String,
    val launchAdUnit: String,
    val backgroundColor: Int,
    val textColor: Int,
    val headerColor: Int,
    val headerTextColor: Int,
    val menuColor: String,
    val menuLabelColor: String,
    val menuLabelTopics: String,
    val menuLabelMoreLinks: String,
    val menuLabelInfo: String,
    val menuTextColor: Int,
    val accentColor: Int,
    val accentTextColor: Int,
    val loginDisplay: String,
    val aboutText: String,
    val aboutURL: String,
    val feedbackEmail: String,
    val privacyTitle: String,
    val privacyURL: String,
    val termsTitle: String,
    val termsURL: String,
    val bannerAdUnit: String,
    val videoAdParams: String,
    val splashAd: String,
    val bannerAdInterval: Int,
    val bannerAdIntervalDisplay: String,
    val videoAdInterval: Int,
    val videoAdUnit: String,
    val weatherPageUrl: String,
    val weatherBug: Boolean,
    val topicAdUnit: String,
    val assetAdUnit: String,
    val interstitialAdUnit: String,
    val interstitialAdInterval: Int,
    // Not in the setup: "enabled" shows the accent bar wherever no block or customization decides.
    val accentBar: String = "enabled"
)
