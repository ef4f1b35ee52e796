/*
 * Models an article that Gson decodes from JSON, keeping the body as rendered text rather than raw
 * blocks. Gson cannot create a Spanned by itself, so the static sContentDeserializer must be
 * registered for the content field's type. It turns a plain string, or a list of paragraph blocks,
 * into HTML-rendered text. Small helpers report video type, provider and banner status from the
 * decoded fields.
 */
package com.callavia.android.models;

import android.text.Html;
import android.text.Spanned;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ArticleString {

    public String id;

    public String start_time;
    public String update_time;
    public String slug;
    public Tags tags;
    public String url;
    public String canonical_url;
    public String title;
    public String summary;
    public PreviewImage preview_image;
    public String screenshot_url;
    public String resource_url;
    public boolean hide_headlines;
    public String type;
    public List<String> flags;
    public int revision;
    public boolean published;
    public String byline;
    public String presentation;
    public boolean hide_details;
    public int priority;
    public String source;
    public Relationships relationships;
    /**
     * Gson cannot build a Spanned on its own, so this field needs a deserializer such as
     * sContentDeserializer.
     */
    public Spanned content;

    public VideoMetadata video_metadata;

    /**
     * Returns "" when video_metadata or its type is absent, so callers always get a non-null
     * string.
     */
    public String getVideoType() {
        if (video_metadata != null) {
            if (video_metadata.type != null) {
                return video_metadata.type;
            }
        }
        return "";
    }

    /**
     * Any exception, a null input or a JSON object ends in an empty Spanned instead of failing the
     * whole parse.
     */
    public static JsonDeserializer<Spanned> sContentDeserializer = (json, typeOfT, context) -> {
        try {
            if (json != null) {
                if (json.isJsonPrimitive()) {
                    return Html.fromHtml(json.getAsString());
                } else if (json.isJsonArray()) {
                    JsonArray array = json.getAsJsonArray();
                    StringBuilder stringBuilder = new StringBuilder();
                    for (JsonElement e : array) {
                        JsonObject obj = e.getAsJsonObject();
                        if (obj.get("type") != null && obj.get("type").getAsString().equals("para")) {
                            stringBuilder.append(obj.get("content").getAsString());
                            stringBuilder.append("<br><br>");
                        }
                    }

                    if (array.size() > 0) {
                        stringBuilder.delete(stringBuilder.length() - 2, stringBuilder.length());
                    }

                    return Html.fromHtml(stringBuilder.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Html.fromHtml("");
    };

    /**
     * Chooses between two fixed provider labels with a substring test on resource_url; any URL
     * without the first label's text maps to the second label.
     */
    public String getProvider() {
        if (resource_url.contains("field59")) {
            return "field59";
        } else {
            return "BLOX";
        }
    }

    public static class Sibling {

        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("asset_type")
        @Expose
        private String asset_type;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getAsset_type() {
            return asset_type;
        }

        public void setAsset_type(String asset_type) {
            this.asset_type = asset_type;
        }

    }

    public static class Relationships {

        @SerializedName("child")
        @Expose
        private List<Child> child = null;
        @SerializedName("parent")
        @Expose
        private List<Object> parent = null;
        @SerializedName("sibling")
        @Expose
        private List<Sibling> sibling = null;

        public List<Child> getChild() {
            return child;
        }

        public void setChild(List<Child> child) {
            this.child = child;
        }

        public List<Object> getParent() {
            return parent;
        }

        public void setParent(List<Object> parent) {
            this.parent = parent;
        }

        public List<Sibling> getSibling() {
            return sibling;
        }

        public void setSibling(List<Sibling> sibling) {
            this.sibling = sibling;
        }

    }

    public static class Child {

        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("asset_type")
        @Expose
        private String asset_type;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getAsset_type() {
            return asset_type;
        }

        public void setAsset_type(String asset_type) {
            this.asset_type = asset_type;
        }

    }

    public static class VideoMetadata {
        /**
         * Package-private and read only through getVideoType; Gson sets it by reflection.
         */
        String type;
    }

    /**
     * True only when type is exactly "banner"; the comparison is case-sensitive.
     */
    public boolean isBannerAd() {
        return type != null && type.equals("banner");
    }
}
