/*
 * Holds one feed item as public fields and derives display values from them: a provider label from
 * the resource URL, a banner flag, a parsed publication date and its formatted timestamp, the
 * image URL to load, and an election badge flag. Nothing here validates the fields, so each helper
 * deals with absent values in its own way.
 */
package com.callavia.android.models;

import android.content.Context;

import com.callavia.android.utilities.Configuration;
import com.callavia.android.utilities.Utility;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Card implements Serializable {
    public String id;
    public String type;
    public String title = "";
    public String uuid = "";
    public String url;
    public String pubDate;
    public String keywords;
    public String flags;
    public String source;
    public String thumb_orientation;
    public String thumbnail;
    public String asset_type;
    public String asset_icon = "";
    public String unit;
    public String style;
    public String summary;
    public String mime_type;
    public String resource_url;
    public List<RelatedContent> related_content;

    /**
     * Returns the default label unless resource_url contains the substring field59 anywhere in it.
     * Unlike getImageUrl, this needs resource_url to be non-null.
     */
    public String getProvider() {
        String provider = "BLOX";
        if (resource_url.contains("field59")) {
            provider = "field59";
        }
        return provider;
    }

    public boolean isBanner() {
        return style != null && style.equals("banner");
    }

    public Date getDate() {
        try {
            // Day and month names are English, as the feed sends them, whatever the device locale.
            // A null or unparseable pubDate yields one second past the epoch, never null.
            return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US).parse(this.pubDate);
        } catch (Exception e) {
            return new Date(1000);
        }
    }

    public String getTimeStamp(Context context) {
        return Configuration.formatBlockDate(context, getDate());
    }

    /**
     * Prefers resource_url when it is non-empty and Utility.isResourceImage accepts it, then a
     * non-empty thumbnail, then the literal word empty. Callers get a non-null string and must
     * compare it to that word rather than test for null.
     */
    public String getImageUrl() {
        String url = "empty";
        if (resource_url != null && !resource_url.isEmpty()
                && Utility.isResourceImage(resource_url))
            url = resource_url;
        else if (thumbnail != null && !thumbnail.isEmpty())
            url = thumbnail;
        return url;
    }

    /**
     * Needs both the site-wide marketing flag and a keywords substring match, so a null keywords
     * hides the badge even when the flag is on.
     */
    public boolean shouldShowElectionBadge() {
        boolean result = Configuration.getSiteExpModel().showStoriesMarketing();
        if (result) {
            result = keywords != null && keywords.contains("election2024");
        }
        return result;
    }
}
