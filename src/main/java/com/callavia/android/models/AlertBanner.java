package com.callavia.android.models;

import com.callavia.android.utilities.Constants;
import com.callavia.android.utilities.Utility;

import java.util.List;

/**
 * The main config's "alert_banner": a live stream (url) with an optional broadcast schedule
 * (feed, an XML document loaded into scheduleList). Colours are raw strings from the config.
 */
public class AlertBanner {

    public String feed;
    public String url;
    public String text;
    public String label_text;
    public String inactive_text;
    public String background;
    public String color;
    public String label_color;

    public List<Schedule> scheduleList;

    /**
     * Anything that is not an HLS playlist is played as audio.
     */
    public boolean isAudio() {
        return url != null && !url.contains(Constants.LIVE_VIDEO_SUFFIX);
    }

    /**
     * True while now falls inside a schedule instance. Without a loaded schedule the stream
     * counts as always on.
     */
    public boolean isActive() {
        if (scheduleList == null || scheduleList.isEmpty())
            return true;
        long now = System.currentTimeMillis() / 1000;
        for (Schedule schedule : scheduleList) {
            if (schedule != null && now >= schedule.start && now < schedule.end)
                return true;
        }
        return false;
    }

    public int getBackgroundColor() {
        return Utility.parseColor(background);
    }

    public int getTextColor() {
        return Utility.parseColor(color);
    }

    // The label sits on the banner's background, as on the live video block.
    public int getLabelTextColor() {
        return Utility.parseColor(label_color);
    }

    public int getLabelBackgroundColor() {
        return Utility.parseColor(background);
    }

    // Off air, the label takes the message colours.
    public int getInactiveTextColor() {
        return Utility.parseColor(color);
    }

    public int getInactiveBackgroundColor() {
        return Utility.parseColor(background);
    }

    public String getLiveStreamUrl() {
        return url;
    }

    /**
     * The inline player is for a video stream that is on air.
     */
    public boolean showLivePlayer() {
        return url != null && !url.isEmpty() && !isAudio() && isActive();
    }

    /**
     * The banner shows whenever the player does not: audio streams and streams off air.
     */
    public boolean showLiveBanner() {
        return text != null && !text.isEmpty() && !showLivePlayer();
    }

    /**
     * One &lt;instance start="..." end="..."/&gt; of the schedule feed, in epoch seconds.
     */
    public static class Schedule {
        public long start;
        public long end;
    }
}
