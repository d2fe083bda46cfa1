/*
 * Room database definition with the Download entity at schema version 1, giving access to its DAO.
 */
package com.solsara.krtapp.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.solsara.krtapp.model.Download;

@Database(entities = {Download.class}, version = 1)
public abstract class AppDatabase extends RoomDatabase {
    public abstract DownloadDao downloadDao();
}
