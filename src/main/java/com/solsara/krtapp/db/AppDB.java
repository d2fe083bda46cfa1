/*
 * Lazily creates one Room database named PEAppDB from the application context and hands it out
 * through a single AppDB instance. Main-thread queries are allowed, so DAO calls may run on the UI
 * thread.
 */
package com.solsara.krtapp.db;

import android.content.Context;

import androidx.room.Room;

import com.solsara.krtapp.PEApplication;

public class AppDB {
    private static AppDB instance;
    private AppDatabase db;
    public static AppDB getInstance()
    {
        if(instance==null) instance = new AppDB();
        return instance;
    }

    public AppDatabase getDB()
    {
        if(db==null) {
            Context c = PEApplication.getAppContext();
            db = Room.databaseBuilder(c, AppDatabase.class,"PEAppDB").allowMainThreadQueries().build();
        }
        return db;
    }
}
