/*
 * Holds one item's asset id and type, its type, resource URL, HTML and presentation, each bound by
 * SerializedName to a key spelled like the field.
 */
package com.callavia.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Properties {

    /**
     * Expose matters only to a Gson built to skip unexposed fields.
     */
    @SerializedName("asset_id")
    @Expose
    public String asset_id;
    @SerializedName("asset_type")
    @Expose
    public String asset_type;
    @SerializedName("type")
    @Expose
    public String type;
    @SerializedName("resource_url")
    @Expose
    public String resource_url;
    @SerializedName("html")
    @Expose
    public String html;
    @SerializedName("presentation")
    @Expose
    public String presentation;
}
