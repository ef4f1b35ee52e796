/*
 * Wraps a list of continue-watching Markers held as results.
 */
package com.callavia.android.models;

import java.util.List;

public class RecentMarkersResponse {

    public List<Marker> results;

    public List<Marker> getResults() {
        return results;
    }
}
