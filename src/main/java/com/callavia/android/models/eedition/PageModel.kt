package com.callavia.android.models.eedition

/**
 * One e-edition page. page is its printed number as text; preview is a thumbnail URL.
 */
class PageModel(
    val id: String? = null,
    val page: String? = null,
    val section: List<String>? = null,
    val preview: String? = null
)
