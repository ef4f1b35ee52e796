/*
 * Reads typed values from a Gson JsonObject. It returns a default (empty string, false, zero, or a
 * new empty object or array) when the key is missing or the stored element cannot be converted.
 */
package com.callavia.android.utilities

import com.google.gson.JsonArray
import com.google.gson.JsonObject

fun JsonObject.getString(key: String): String {
    if (!has(key))
        return ""
    var value = ""
    // Conversion errors, such as a nested object read as a string, are swallowed and the default
    // is kept.
    try {
        value = get(key).asString
    } catch (_: Exception) {
    }

    return value
}

fun JsonObject.getBoolean(key: String): Boolean {
    if (!has(key))
        return false
    var value = false
    try {
        value = get(key).asBoolean
    } catch (_: Exception) {
    }

    return value
}

fun JsonObject.getInt(key: String): Int {
    if (!has(key))
        return 0
    var value = 0
    try {
        // A non-numeric string such as "abc" throws here and yields 0.
        value = get(key).asInt
    } catch (_: Exception) {
    }

    return value
}

fun JsonObject.getLong(key: String): Long {
    if (!has(key))
        return 0
    var value = 0L
    try {
        value = get(key).asLong
    } catch (_: Exception) {
    }

    return value
}

fun JsonObject.getJsonObject(key: String): JsonObject {
    if (!has(key))
        // The new object is not added to the receiver, so writes to it do not reach the parent.
        return JsonObject()
    return try {
        get(key).asJsonObject
    } catch (_: Exception) {
        JsonObject()
    }
}

fun JsonObject.getJsonArray(key: String): JsonArray {
    if (!has(key))
        return JsonArray()
    return try {
        get(key).asJsonArray
    } catch (_: Exception) {
        JsonArray()
    }
}
