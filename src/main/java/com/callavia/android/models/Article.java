/*
 * Models an article that Gson decodes from JSON, with helpers that derive display values from the
 * raw fields. The content list goes through FailSafeContentAdapter, which accepts a non-array
 * value and drops non-object entries instead of failing the whole parse. getChildren filters
 * relationship children against that content list and moves videos to the front. An asset already
 * embedded in the body as an image or asset block is therefore not listed again, and
 * isImageCollection builds on that filtered list. Author is Parcelable, and its parcel layout is
 * fixed by field order.
 */
package com.callavia.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Article {

    /**
     * Read-only in practice: the adapter's write throws UnsupportedOperationException, so Gson
     * cannot serialize this field.
     */
    @JsonAdapter(FailSafeContentAdapter.class)
    @SerializedName("content")
    public List<Content> content;
    public String id;
    public List<Author> authors;

    public String start_time;
    public String update_time;
    public String slug;
    public Tags tags;
    public String url;
    public String canonical_url;
    public String title;
    public String summary;
    public PreviewImage preview_image;
    public Object links;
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
     * True only for type "collection" whose filtered children are all images. A collection with no
     * remaining children also returns true because the loop never runs. Missing asset types read
     * as "" through Child.getAsset_type, so they count as non-image.
     */
    public boolean isImageCollection() {
        if (type != null && type.equals("collection")) {
            for (Child child : getChildren()) {
                if (!child.getAsset_type().equals("image"))
                    return false;
            }
            return true;
        }
        return false;
    }

    public List<Child> getChildren() {
        List<Child> childs = new ArrayList<>();
        // A child whose id matches an image or asset block already present in content is left out
        // of the result.
        if (relationships.getChild().size() > 0) {
            for (Child child : relationships.getChild()) {
                if (!isAssetInContent(child.getId()))
                    childs.add(child);
            }
        }

        // Collections.sort is stable, so videos move ahead of everything else and each group keeps
        // its original order; e.g. [image A, video B, audio C, video D] becomes [B, D, A, C].
        Collections.sort(childs, (c1, c2) -> {
            if (c1.getAsset_type().equals("video") && !c2.getAsset_type().equals("video")) {
                return -1;
            } else if (!c1.getAsset_type().equals("video") && c2.getAsset_type().equals("video")) {
                return 1;
            }
            return 0;
        });

        return childs;
    }


    private boolean isAssetInContent(String id) {
        for (Content content : content) {
            // Ids are compared case-insensitively and only against entries typed image or asset
            // (also case-insensitive); entries with a null type are ignored.
            if (content.type != null && (content.type.equalsIgnoreCase("image") || content.type.equalsIgnoreCase("asset")) &&
                    content.properties.asset_id.equalsIgnoreCase(id))
                return true;
        }

        return false;
    }

    public boolean isUrlCanonical() {
        if (canonical_url != null && !canonical_url.isEmpty()) {
            // Checks the part from the last slash onward, slash included. For
            // ".../some-story_abc.html" that is "/some-story_abc.html", which holds both an
            // underscore and a hyphen, so the result is true. A URL that does not end in .html
            // gives false.
            if (canonical_url.contains("/") && canonical_url.endsWith(".html")) {
                String slug = canonical_url.substring(canonical_url.lastIndexOf("/"));
                return slug.contains("_") && slug.contains("-");
            }

        }

        return false;
    }

    public String getCanonicalId() {
        if (canonical_url != null && !canonical_url.isEmpty()) {
            if (canonical_url.contains("_")) {
                try {
                    // Takes the 36 characters after the last underscore. When fewer remain,
                    // substring throws, the stack trace is printed and "" is returned; a URL
                    // without an underscore also yields "".
                    return canonical_url.substring(canonical_url.lastIndexOf("_") + 1, canonical_url.lastIndexOf("_") + 37);
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
            }
        }
        return "";
    }

    public String getSection() {
        if (tags != null && tags.section != null && !tags.section.isEmpty()) {
            // Only the first section tag is used; missing tags or an empty list give "".
            return tags.section.get(0);
        }
        return "";
    }

    public String getFlagsString() {
        StringBuilder builder = new StringBuilder();
        if (flags != null && !flags.isEmpty()) {
            for (String flag : flags) {
                // Each flag is upper-cased and its underscores become spaces, so ["breaking_news",
                // "live"] becomes "BREAKING NEWS, LIVE" once the final separator is trimmed.
                builder.append(flag.toUpperCase().replace("_", " "));
                builder.append(", ");
            }
            // drop the trailing separator
            if (builder.toString().endsWith(", ")) {
                // The two single-character deletions remove the trailing space and then the comma.
                builder.deleteCharAt(builder.length() - 1);
                builder.deleteCharAt(builder.length() - 1);
            }
        }
        return builder.toString();
    }

    public class Sibling {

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

    public class Relationships {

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

    public class Child {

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
            // Returns "" instead of null, so getChildren's sort and isImageCollection can call
            // equals on the result without a null check.
            return asset_type == null ? "" : asset_type;
        }

        public void setAsset_type(String asset_type) {
            this.asset_type = asset_type;
        }

    }

    private static final class FailSafeContentAdapter extends TypeAdapter<List<Content>> {

        @Override
        public void write(final JsonWriter writer, final List<Content> value) {
            throw new UnsupportedOperationException();
        }

        @Override
        public List<Content> read(final JsonReader jsonReader) throws IOException {
            // Any non-array value (object, string, number or null) is consumed with skipValue so
            // the reader stays in step, and an empty list is returned in its place.
            if (jsonReader.peek() != JsonToken.BEGIN_ARRAY) {
                jsonReader.skipValue();
                return new ArrayList<>();
            }

            // The array is first read as raw elements so each can be checked before conversion. A
            // plain Gson instance is used, so adapters registered on the outer Gson do not apply
            // here.
            List<JsonElement> deserializedContent = new Gson().fromJson(jsonReader, new TypeToken<List<JsonElement>>() {
            }.getType());

            List<Content> contentList = new ArrayList<>();
            for (JsonElement json : deserializedContent) {
                // Strings, numbers, nested arrays and nulls inside the array are skipped; e.g.
                // [{...}, "x", {...}] yields two Content items.
                if (!(json instanceof JsonObject)) {
                    continue;
                }
                Content content = new Gson().fromJson(json, Content.class);
                contentList.add(content);
            }

            return contentList;
        }

    }

    public static class Author implements Parcelable {

        public String id;
        public String screen_name;
        public String first_name;
        public String last_name;
        public String email;
        public String title;
        public String avatar_url;

        /**
         * Reads the seven strings in exactly the order writeToParcel writes them; changing the
         * order on one side only would shift every field.
         */
        protected Author(Parcel in) {
            id = in.readString();
            screen_name = in.readString();
            first_name = in.readString();
            last_name = in.readString();
            email = in.readString();
            title = in.readString();
            avatar_url = in.readString();
        }

        /**
         * Required by the Parcelable contract so Android can rebuild Author instances and arrays
         * from a parcel.
         */
        public static final Creator<Author> CREATOR = new Creator<Author>() {
            @Override
            public Author createFromParcel(Parcel in) {
                return new Author(in);
            }

            @Override
            public Author[] newArray(int size) {
                return new Author[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(screen_name);
            dest.writeString(first_name);
            dest.writeString(last_name);
            dest.writeString(email);
            dest.writeString(title);
            dest.writeString(avatar_url);
        }
    }
}
