/*
 * Holds a topic's metadata plus its raw sections JSON, which getSectionsList flattens on demand
 * into a set of path strings. Each top-level entry contributes its "topic" name, and each of its
 * sub_topics contributes "parent/child".
 */
package com.callavia.android.models

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class Topic(
    val id: String,
    val label: String,
    val description: String,
    @SerializedName("user_segment")
    val userSegment: Int,
    val sections: JsonElement?
) {
    /**
     * For example, [{"topic":"news","sub_topics":[{"topic":"local"}]}] yields
     * {"news","news/local"}. The HashSet drops duplicate paths and keeps no order.
     */
    fun getSectionsList(): Set<String> {
        val sectionList = HashSet<String>()
        try {
            if (sections == null || !sections.isJsonArray) return sectionList
            val sectionArray = sections.asJsonArray
            for (i in 0 until sectionArray.size()) {
                val sectionJsonObject = sectionArray[i].asJsonObject
                val section: String = sectionJsonObject["topic"].asString
                sectionList.add(section)
                if (sectionJsonObject["sub_topics"] != null) {
                    val subSectionsArray = sectionJsonObject["sub_topics"].asJsonArray
                    for (j in 0 until subSectionsArray.size()) {
                        val subSectionJsonObject = subSectionsArray[j].asJsonObject
                        val subSection = subSectionJsonObject["topic"].asString
                        sectionList.add("$section/$subSection")
                    }
                }
            }
        } catch (e: Exception) {
            // A malformed entry, such as a non-object element or a missing "topic", ends the walk
            // here. Paths collected before it are still returned.
            e.printStackTrace()
        }
        return sectionList
    }
}
