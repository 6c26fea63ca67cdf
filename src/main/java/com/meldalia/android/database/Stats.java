/*
 * Wraps the Stats table that buffers hits. URLs are appended, read back as idStats and url in id
 * order, and deleted one row at a time by id. Each call takes an open database that the caller
 * owns.
 */
package com.meldalia.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The Stats table: stats URLs buffered while offline.
 */
public class Stats {

    public void addUrl(SQLiteDatabase db, String url) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        db.insert("Stats", null, values);
    }

    public Cursor getStats(SQLiteDatabase db) {
        // The column order matters, because SendBufferStats reads the id at index 0 and the url at
        // index 1.
        return db.query("Stats", new String[] { "idStats", "url" }, null, null, null, null, "idStats");
    }

    public void removeStats(SQLiteDatabase db, int id) {
        db.delete("Stats", "idStats = ?", new String[] { String.valueOf(id) });
    }
}
