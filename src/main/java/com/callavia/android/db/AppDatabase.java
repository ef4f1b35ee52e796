package com.callavia.android.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.callavia.android.db.dao.ArticleHistoryDao;
import com.callavia.android.db.dao.BookmarkDao;
import com.callavia.android.db.model.ArticleHistory;
import com.callavia.android.db.model.Bookmark;

/**
 * Built once by AppController. DbUtil queries it on the main thread, so the builder allows that.
 */
@Database(entities = {Bookmark.class, ArticleHistory.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    public abstract BookmarkDao bookmarkDao();

    public abstract ArticleHistoryDao articleHistoryDao();
}
