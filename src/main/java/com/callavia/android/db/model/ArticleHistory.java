/*
 * Room entity for one article-history row. Room fills it through the all-fields constructor, since
 * it is the only one.
 */
package com.callavia.android.db.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.callavia.android.utilities.Utility;

/**
 * An article the user opened. viewedAt (epoch millis) orders the history, newest first.
 */
@Entity(tableName = "article_history")
public class ArticleHistory {

    /**
     * The primary key allows at most one history row per article id.
     */
    @PrimaryKey
    @NonNull
    public String id;
    public String source;
    public String title;
    public String assetType;
    public String url;
    public String thumbnail;
    public long viewedAt;
    public String publishedDate;
    public String flags;

    public ArticleHistory(@NonNull String id, String source, String title, String assetType, String url, String thumbnail,
                          long viewedAt, String publishedDate, String flags) {
        this.id = id;
        this.source = source;
        this.title = title;
        this.assetType = assetType;
        this.url = url;
        this.thumbnail = thumbnail;
        this.viewedAt = viewedAt;
        this.publishedDate = publishedDate;
        this.flags = flags;
    }

    /**
     * This formats publishedDate, not viewedAt, so the time shown is when the article was
     * published rather than when it was read.
     */
    public String getTimeStamp() {
        return Utility.getInstance().convertDateShort(publishedDate);
    }
}
