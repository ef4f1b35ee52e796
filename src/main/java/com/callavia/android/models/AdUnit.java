package com.callavia.android.models;

/**
 * A block's "ad_unit". interval is how many assets go between banners.
 */
public class AdUnit {

    public String video_ad_unit;
    public String unit;
    public String pos;
    public int interval;
}
