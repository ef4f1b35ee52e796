/*
 * Represents one search result, built from a Card, rebuilt from a Parcel or created empty for
 * later filling. Equality and hashing use id alone, so two results with the same id count as one
 * in sets and maps. getDate parses update_time with a fallback, and getTimeStamp passes that date
 * to Configuration for display.
 */
package com.callavia.android.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.callavia.android.utilities.Configuration;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class SearchItem implements Parcelable {

    /**
     * Android calls this to rebuild a SearchItem from a Parcel, for example when it is passed
     * between screens.
     */
    public static final Creator<SearchItem> CREATOR = new Creator<SearchItem>() {
        @Override
        public SearchItem createFromParcel(Parcel in) {
            return new SearchItem(in);
        }

        @Override
        public SearchItem[] newArray(int size) {
            return new SearchItem[size];
        }
    };
    public String id;
    public String title;
    public String type;
    public String start_time;
    public String summary;
    public boolean published;
    public String update_time;
    public String preview_url;

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one order without
     * the other shifts values into the wrong fields.
     */
    protected SearchItem(Parcel in) {
        id = in.readString();
        title = in.readString();
        type = in.readString();
        start_time = in.readString();
        summary = in.readString();
        // The boolean travels as one byte, and any non-zero value means true.
        published = in.readByte() != 0;
        update_time = in.readString();
        preview_url = in.readString();
    }

    public boolean isVideo() {
        return type.equals("video");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SearchItem that = (SearchItem) o;
        // Only id is compared, so two items with different titles or times but the same id are
        // equal.
        return id.equals(that.id);
    }

    @Override
    public int hashCode() {
        // Hashes id alone so that equal items always share a hash code.
        return Objects.hash(id);
    }

    /**
     * Tries an RFC-style pattern first, then an ISO-style pattern with no space before the zone.
     * Day and month names are matched in English, as the server sends them. If neither pattern
     * parses, including a null update_time, it returns one second after the epoch instead of
     * throwing.
     */
    public Date getDate() {
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
            return inputFormat.parse(update_time);
        } catch (Exception e) {
            try {
                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz", Locale.getDefault());
                return inputFormat.parse(update_time);
            } catch (Exception e2) {
                return new Date(1000);
            }
        }
    }

    public String getTimeStamp(Context context) {
        return Configuration.formatBlockDate(context, getDate());
    }


    /**
     * The Card's pubDate fills both start_time and update_time, so getDate reads the publication
     * date. Card-built items are always marked published.
     */
    public SearchItem(Card card) {
        this.id = card.uuid;
        this.title = card.title;
        this.type = card.type;
        this.start_time = card.pubDate;
        this.summary = card.summary;
        this.published = true;
        this.update_time = card.pubDate;
        this.preview_url = card.resource_url;
    }

    public SearchItem() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(type);
        dest.writeString(start_time);
        dest.writeString(summary);
        // Written as 1 or 0 so the byte check in the Parcel constructor restores it.
        dest.writeByte((byte) (published ? 1 : 0));
        dest.writeString(update_time);
        dest.writeString(preview_url);
    }
}
