package com.callavia.android.models.eedition

import com.google.gson.annotations.SerializedName

/**
 * One publication of eedition/list_publications; its id is the pub_id of list_editions.
 */
class Publication(
    val id: String? = null,
    val title: String? = null,
    @SerializedName("preview_url")
    val previewUrl: String? = null
)
