package com.callavia.android.models

import com.google.gson.annotations.SerializedName

/**
 * A continue-watching position: how far (seconds) into a video of duration seconds the user got.
 */
class Marker(
    @SerializedName("asset_id")
    val assetId: String? = null,
    @SerializedName("asset_title")
    val assetTitle: String? = null,
    @SerializedName("asset_summary")
    val assetSummary: String? = null,
    @SerializedName("asset_update_time")
    val assetUpdateTime: String? = null,
    @SerializedName("resource_url")
    val resourceUrl: String? = null,
    @SerializedName("preview_url")
    val previewUrl: String? = null,
    @SerializedName("video_provider")
    val videoProvider: String? = null,
    val duration: Int = 0,
    val seconds: Int = 0
)
