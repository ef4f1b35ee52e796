/*
 * Requests a banner through an AdLoader and places the ad manager view it gets back into rlBanner.
 * The holder keeps no state beyond its binding and the listener it is given. Each bind sends a
 * request, and the result fills the container whenever the callback arrives. Load events go to the
 * adListener passed in by the creator of the holder.
 */
package com.callavia.android.articledetail.viewholders

import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.formats.AdManagerAdViewOptions
import com.google.android.gms.ads.formats.OnAdManagerAdViewLoadedListener
import com.callavia.android.databinding.ItemBannerFullscreenAdBinding

class BannerFullScreenViewHolder(
    val binding: ItemBannerFullscreenAdBinding,
    val adListener: AdListener
) :
    RecyclerView.ViewHolder(binding.root) {

    /**
     * Each call builds a new loader and starts a fresh load. The ad view replaces the one in
     * rlBanner later, from the load callback, not during binding.
     */
    fun bindViewHolder(unitId: String) {
        // The loader accepts any of three sizes: wide skyscraper, full width with automatic
        // height, or medium rectangle, and the served ad uses one of them.
        val adLoader = AdLoader.Builder(binding.root.context, unitId)
            .withAdListener(adListener)
            .forAdManagerAdView(OnAdManagerAdViewLoadedListener { adManagerAdView ->
                adManagerAdView.layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
                )
                // Clearing first leaves exactly one ad view in the container, even when a second
                // load result arrives for the same holder.
                binding.rlBanner.removeAllViews()
                binding.rlBanner.addView(adManagerAdView)
            }, AdSize.WIDE_SKYSCRAPER, AdSize(AdSize.FULL_WIDTH, AdSize.AUTO_HEIGHT), AdSize.MEDIUM_RECTANGLE)
            .withAdManagerAdViewOptions(
                AdManagerAdViewOptions.Builder()
                    .build()
            )
            .build()

        // A default request with no targeting or extras.
        val adRequest = AdRequest.Builder().build()
        adLoader.loadAd(adRequest)
    }
}
