/*
 * Room queries for the bookmark table, including existence checks by id and the rows not yet
 * synced.
 */
package com.callavia.android.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.callavia.android.db.model.Bookmark;

import java.util.List;

@Dao
public interface BookmarkDao {

    @Query("SELECT EXISTS(SELECT 1 FROM bookmark WHERE id = :id)")
    boolean isBookmarked(String id);

    // Oldest first (a replaced row counts as new); the Saved tab reverses it.
    @Query("SELECT * FROM bookmark ORDER BY rowid")
    List<Bookmark> getAll();

    /**
     * Gives the unsynced rows in the same insertion order as getAll.
     */
    @Query("SELECT * FROM bookmark WHERE synced = 0 ORDER BY rowid")
    List<Bookmark> getUnsynced();

    /**
     * REPLACE deletes any row with the same id and inserts this one, so saving again also resets
     * synced to this object's value.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Bookmark bookmark);

    @Update
    void update(Bookmark bookmark);

    @Query("DELETE FROM bookmark WHERE id = :id")
    void delete(String id);
}
