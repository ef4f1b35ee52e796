package com.callavia.android.models.eedition

import com.google.gson.annotations.SerializedName

/**
 * One edition of eedition/list_editions. date is yyyy-MM-dd, the form AccessControl.verifyEdition
 * reads.
 */
class Edition(
    val id: String? = null,
    val date: String? = null,
    val title: String? = null,
    @SerializedName("preview_url")
    val previewUrl: String? = null
)
