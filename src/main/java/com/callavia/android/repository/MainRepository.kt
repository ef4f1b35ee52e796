/*
 * Declares suspend calls that fetch configs, section feeds, live-video schedules, the profile,
 * access-control data and recent markers. Most of them return nullable raw strings.
 */
package com.callavia.android.repository

import com.callavia.android.models.AlertBanner

interface MainRepository {
    suspend fun getMainConfig(suffix: String): String?
    suspend fun getLiveVideoSchedule(url: String): List<AlertBanner.Schedule>?
    suspend fun getSectionFeed(url: String): String?
    suspend fun getSectionsConfig(suffix: String): String?
    suspend fun getProfile(versionSelected: Int): String?
    suspend fun getAccessControlRules(): String?
    suspend fun getAccessControlUserEntitlements(token: String): String?
    suspend fun getRecentMarkers(authToken: String): String?
}
