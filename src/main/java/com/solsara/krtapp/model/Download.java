package com.solsara.krtapp.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A portal file saved on this device; uuid is the portal's file id. */
@Entity
public class Download {
    @PrimaryKey
    @NonNull
    public String uuid = "";
    public String fileName;
    public String contentType;
    public String path;
}
