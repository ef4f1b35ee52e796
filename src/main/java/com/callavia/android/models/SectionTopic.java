/*
 * Represents a section topic with a title, feed and page URLs, a webkit flag with its display
 * value, and an icon. It can be passed through a Parcel, and the read and write methods must keep
 * the same field order. Equality and hashing cover all six fields and treat two nulls as equal.
 */
package com.callavia.android.models;

import android.os.Parcel;
import android.os.Parcelable;

public class SectionTopic implements Parcelable {

    public static final Creator<SectionTopic> CREATOR = new Creator<SectionTopic>() {
        public SectionTopic createFromParcel(Parcel in) {
            return new SectionTopic(in);
        }

        public SectionTopic[] newArray(int size) {
            return new SectionTopic[size];
        }

    };
    public String title = "";
    public String feed_url;
    public String url;
    public boolean webkit_view;
    public String webkit_view_display;
    public String icon;


    /**
     * The order must match writeToParcel, or strings land in the wrong fields.
     */
    public SectionTopic(Parcel in) {
        title = in.readString();
        feed_url = in.readString();
        url = in.readString();
        // The boolean is stored as one byte, and non-zero reads back as true.
        webkit_view = in.readByte() != 0;
        webkit_view_display = in.readString();
        icon = in.readString();
    }

    /**
     * Sets only title and url, leaving feed_url, webkit_view_display and icon null and webkit_view
     * false.
     */
    public SectionTopic(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(feed_url);
        dest.writeString(url);
        dest.writeByte((byte) (webkit_view ? 1 : 0));
        dest.writeString(webkit_view_display);
        dest.writeString(icon);
    }

    /**
     * Each nullable field matches when both are null or both are equal strings, so an unset icon
     * on both sides still counts as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SectionTopic that = (SectionTopic) o;

        if (webkit_view != that.webkit_view) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (feed_url != null ? !feed_url.equals(that.feed_url) : that.feed_url != null)
            return false;
        if (url != null ? !url.equals(that.url) : that.url != null) return false;
        if (webkit_view_display != null ? !webkit_view_display.equals(that.webkit_view_display) : that.webkit_view_display != null)
            return false;
        return icon != null ? icon.equals(that.icon) : that.icon == null;
    }

    /**
     * Combines the same six fields that equals compares, multiplying by 31 at each step. A null
     * field adds 0 and webkit_view adds 1 or 0, so equal topics always hash alike.
     */
    @Override
    public int hashCode() {
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (feed_url != null ? feed_url.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (webkit_view ? 1 : 0);
        result = 31 * result + (webkit_view_display != null ? webkit_view_display.hashCode() : 0);
        result = 31 * result + (icon != null ? icon.hashCode() : 0);
        return result;
    }
}
