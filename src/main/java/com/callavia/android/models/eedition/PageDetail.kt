/*
 * Describes one edition page and pulls its drawable assets out of a raw JSON map keyed by asset
 * id. getPageAssets turns each entry of type cutout or image into a PageAsset, reading its title
 * and byline from the entry's properties object.
 */
package com.callavia.android.models.eedition

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.callavia.android.utilities.getJsonObject
import com.callavia.android.utilities.getString

class PageDetail(
    val uuid: String? = null,
    val title: String? = null,
    val sections: List<Any>? = null,
    val resources: ResourceModel? = null,
    val segments: List<Segment>? = null,
    private val assets: JsonElement) {

    fun getPageAssets(): List<PageAsset> {
        val result = ArrayList<PageAsset>()
        // When assets isn't a JSON object, the result is empty. Entries of any other type are left
        // out, and each kept entry's map key becomes its id.
        if (assets is JsonObject) {
            for ((key, value) in assets.entrySet()) {
                val jsonObject = value?.asJsonObject
                if (jsonObject != null && (jsonObject.getString("type") == "cutout" || jsonObject.getString("type") == "image")) {
                    result.add(
                        PageAsset(
                            key, jsonObject.getString("type"), jsonObject.getString("url"),
                            jsonObject.getJsonObject("properties").getString("title"),
                            jsonObject.getJsonObject("properties").getString("byline")
                        )
                    )
                }
            }
        }

        return result
    }
}
