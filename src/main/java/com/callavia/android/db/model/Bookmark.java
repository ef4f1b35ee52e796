package com.callavia.android.db.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.callavia.android.utilities.Utility;

import java.util.Objects;

/**
 * A saved asset. synced is true once the server's list holds it too.
 */
@Entity(tableName = "bookmark")
public class Bookmark {

    @PrimaryKey
    @NonNull
    public String id = "";
    public String title;
    public String date;
    public String contentType;
    public String previewUrl;
    public String mediaUrl;
    public boolean synced;

    public Bookmark() {
    }

    @Ignore
    public Bookmark(@NonNull String id, String title, String date, String previewUrl, String contentType, String mediaUrl) {
        this.id = id;
        this.title = title;
        this.date = date;
        this.previewUrl = previewUrl;
        this.contentType = contentType;
        this.mediaUrl = mediaUrl;
    }

    public String getTimeStamp() {
        return Utility.getInstance().convertDateShort(date);
    }

    /**
     * Identity is id alone: the bookmark sync matches local rows against the server's list with
     * List.contains.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Bookmark that = (Bookmark) o;
        return id.equals(that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
