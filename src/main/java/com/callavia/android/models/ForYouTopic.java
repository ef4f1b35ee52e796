package com.callavia.android.models;

/**
 * One row of the profile's personalization topics. A header is a top-level topic and is its own
 * parent; a sub-topic's parent is the header's name.
 */
public class ForYouTopic {

    public String name;
    public String alternate_name;
    public boolean isHeader;
    public String parent;

    public ForYouTopic(String name, String alternate_name, boolean isHeader, String parent) {
        this.name = name;
        this.alternate_name = alternate_name;
        this.isHeader = isHeader;
        this.parent = parent;
    }

    public String getLabel() {
        return alternate_name != null && !alternate_name.isEmpty() ? alternate_name : name;
    }

    /**
     * The name stored in the For You sections and sent as a search section: "news" for a header,
     * "news/local" for a sub-topic.
     */
    public String getSystemName() {
        return isHeader ? name : parent + "/" + name;
    }
}
