/*
 * Wraps the breaking_news Blocks, read through getBreakingNews.
 */
package com.callavia.android.models;

public class ResponseForBanner {

    public Blocks breaking_news;

    public Blocks getBreakingNews() {
        return breaking_news;
    }
}
