/*
 * Gson mapping for one content entry. The known string properties are typed, but first_asset is
 * kept as a raw JsonObject, and items and content are declared as Object, so Gson fills them with
 * its generic maps, lists, strings or numbers and callers must check their shape.
 */
package com.callavia.android.models;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Content {

    /**
     * Has no Expose annotation, as with relationships, so a Gson instance that requires Expose
     * skips both fields.
     */
    public JsonObject first_asset;
    public Relationships relationships;
    @SerializedName("thumbnail_url")
    @Expose
    public String thumbnail_url;
    @SerializedName("format")
    @Expose
    public String format;
    @SerializedName("title")
    @Expose
    public String title;
    @SerializedName("type")
    @Expose
    public String type;
    @SerializedName("collection_mode")
    @Expose
    public String collection_mode;
    @SerializedName("items")
    @Expose
    public Object items;
    @SerializedName("properties")
    @Expose
    public Properties properties;
    @SerializedName("content")
    @Expose
    public Object content = null;

    public static class Relationships {

        public List<String> child;
    }

}
