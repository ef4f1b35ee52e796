/*
 * Holds a page of version results with paging counts; a version is active when its number equals
 * Configuration's active profile version.
 */
package com.callavia.android.models;

import com.callavia.android.utilities.Configuration;

import java.util.List;

public class AppManVersions {
    public List<AppManVersion> results;
    public int page;
    public int total;


    public static class AppManVersion {
        public String summary;
        public int version;

        public boolean isActive() {
            return version == Configuration.getActiveProfileVersion();
        }
    }

}
