/*
 * Holds one page asset's metadata, with a bitmap that can be filled in later.
 */
package com.callavia.android.models.eedition

import android.graphics.Bitmap

class PageAsset(
    val id: String,
    val type: String,
    val url: String?,
    val title: String,
    val byline: String,
    var bitmap: Bitmap? = null
)
