/*
 * Attaches a dismissible banner ad to an included layout and inserts placeholder banner cards into
 * block asset lists. showBannerAd makes the container visible only once the ad loads.
 * fillBlockWithAdCards reads the mode and interval from AppConfiguration, then inserts Cards
 * styled "banner" into each ad-enabled block's assets, using either the global interval or the
 * block's own ad unit interval.
 */
package com.callavia.android.utilities

import android.view.View
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.callavia.android.databinding.IncludeBannerAdsBinding
import com.callavia.android.global.AppConfiguration
import com.callavia.android.models.Block
import com.callavia.android.models.Card

/**
 * A null or empty unit returns before any view or listener is set. Each other call adds one more
 * AdView to adView.
 */
fun IncludeBannerAdsBinding.showBannerAd(adUnit: String?) {
    if (adUnit.isNullOrEmpty())
        return

    imageCloseAds.setOnClickListener {
        root.visibility = View.GONE
    }
    val bannerView = AdView(root.context)
    bannerView.adSize = AdSize.BANNER
    bannerView.adUnitId = adUnit
    val adRequest = AdRequest.Builder().build()
    bannerView.loadAd(adRequest)
    adView.addView(bannerView)
    root.setBackgroundColor(Configuration.getStickyAdColor())
    // Only onAdLoaded makes the container visible, so a failed load leaves its visibility
    // unchanged.
    bannerView.adListener = object : AdListener() {
        override fun onAdLoaded() {
            super.onAdLoaded()
            root.visibility = View.VISIBLE
        }
    }
}

// Inserts banner cards into each block's assets, either every N assets ("assets")
// or at the interval given by the block's own ad unit ("manual").
fun fillBlockWithAdCards(list: List<Block>): List<Block> {
    // Only the outer list is copied. The Block objects and their assets lists are shared with the
    // caller, so insertions also show up in the input.
    val newList = list.toMutableList()
    var bannerAssets = false
    var bannerIndex = false
    val bannerAdIntervalDisplay = AppConfiguration.bannerAdIntervalDisplay
    // The mode match ignores case. Any other value leaves both flags false, so no banners are
    // added.
    when {
        bannerAdIntervalDisplay.equals("assets", true) -> bannerAssets = true
        bannerAdIntervalDisplay.equals("manual", true) -> bannerIndex = true
    }
    val interval = AppConfiguration.bannerAdInterval
    var index: Int
    for (block in newList) {
        if (!block.shouldIncludeAds())
            continue
        val assets = block.assets
        if (bannerAssets && assets != null && interval != 0) {
            var count = 0
            var i = 0
            // The bound is re-read on each pass as the list grows. With interval 2, a b c d
            // becomes a b B c d B: count reaches the interval at i 2 and i 5, and each insert
            // moves i past the new banner.
            while (i <= assets.size) {
                index = -1

                if (count > 0)
                    index = count % interval

                if (index == 0) {
                    if (i > 0) {
                        val bannerCard = Card()
                        bannerCard.style = "banner"
                        bannerCard.asset_type = "banner"
                        assets.add(i, bannerCard)
                        i++
                    }
                    count = 0
                }
                count++
                if (assets.size == 1 && count == interval) {
                    val bannerCard = Card()
                    bannerCard.style = "banner"
                    bannerCard.asset_type = "banner"
                    assets.add(assets.size, bannerCard)
                    break
                }
                i++
            }
        }
        val adUnit = block.adUnit
        if (bannerIndex && adUnit != null && adUnit.pos != null) {
            val bannerInterval = adUnit.interval
            if (assets != null && bannerInterval > 0) {
                var i = 0
                // Index 0 is skipped, then a banner goes after every bannerInterval assets. With 2,
                // a b c d becomes a b B c d B.
                while (i < assets.size + 1) {
                    if (i > 0) {
                        val bannerCard = Card()
                        bannerCard.style = "banner"
                        bannerCard.asset_type = "banner"
                        assets.add(i, bannerCard)
                        i++
                    }
                    i += bannerInterval
                }
            }
        }
    }

    return newList
}
