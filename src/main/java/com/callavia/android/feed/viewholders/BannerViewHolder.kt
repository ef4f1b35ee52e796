package com.callavia.android.feed.viewholders

import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.formats.AdManagerAdViewOptions
import com.callavia.android.databinding.ItemBannerAdBinding

class BannerViewHolder(
    val binding: ItemBannerAdBinding,
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Loads a new ad for unitId on every bind and puts the returned view in rlBanner in place of
     * the one shown before. The request accepts the standard banner, 300x50 or medium rectangle
     * sizes.
     */
    fun bindViewHolder(unitId : String) {

        // The ad view fills the width and wraps its height.
        AdLoader.Builder(binding.root.context, unitId)
            .forAdManagerAdView({ adView ->
                adView.layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                )
                binding.rlBanner.removeAllViews()
                binding.rlBanner.addView(adView)
            },
                AdSize.BANNER,
                AdSize(300, 50),
                AdSize.MEDIUM_RECTANGLE)
            .withAdManagerAdViewOptions (
                AdManagerAdViewOptions.Builder().build()
            )
            .build()
            .loadAd(AdRequest.Builder().build())

    }
}
