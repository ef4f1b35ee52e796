/*
 * Room queries for the article_history table: reading the whole history, checking one id, and
 * adding, updating or deleting rows.
 */
package com.callavia.android.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.callavia.android.db.model.ArticleHistory;

import java.util.List;

@Dao
public interface ArticleHistoryDao {

    // Newest first: DbUtil keeps the head of this list and deletes the rest.
    @Query("SELECT * FROM article_history ORDER BY viewedAt DESC")
    List<ArticleHistory> getAll();

    @Query("SELECT EXISTS(SELECT 1 FROM article_history WHERE id = :id)")
    boolean isSaved(String id);

    /**
     * Room's default conflict strategy aborts on an existing id, so an article already stored has
     * to go through update.
     */
    @Insert
    void insert(ArticleHistory history);

    @Update
    void update(ArticleHistory history);

    @Query("DELETE FROM article_history WHERE id = :id")
    void delete(String id);

    @Query("DELETE FROM article_history")
    void deleteAll();
}
