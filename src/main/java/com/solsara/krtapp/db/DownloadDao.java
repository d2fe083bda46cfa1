/*
 * Room queries and writes on the Download table, with lookups selecting by the uuid column. Room
 * matches updated and deleted objects to rows by primary key, so an object with no matching row
 * changes nothing.
 */
package com.solsara.krtapp.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.solsara.krtapp.model.Download;

import java.util.List;

@Dao
public interface DownloadDao {
    @Query("SELECT * FROM Download")
    List<Download> getAll();

    @Query("SELECT * FROM download WHERE uuid IN (:downloadIds)")
    List<Download> loadAllByIds(String[] downloadIds);

    @Insert
    void insertAll(Download... downloads);

    @Update
    void update(Download download);

    @Delete
    void delete(Download download);
}
