/*
 * Stores per-catalog bookmarks and notes in a local SQLite database and also creates the
 * VersionControl and Stats tables. The Android open helper runs onCreate or onUpgrade the first
 * time a readable or writable database is requested, so every query method here goes through
 * getReadableDatabase or getWritableDatabase first. Bookmarks and notes are rows keyed by an
 * autoincrement id and filtered by a catalog id string: add methods insert one row, get methods
 * read all rows of one catalog into bean lists, and remove methods delete by id.
 */
package com.meldalia.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.meldalia.android.beans.Catalog;

import java.util.ArrayList;
import java.util.List;

/**
 * Create app databases (Version Control, Statistics, Bookmarks, Notes)
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "sampleapp.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the database file and calls
     * onUpgrade when the stored one is lower.
     */
    private static final int DATABASE_VERSION = 6;

    //Bookmarks table name
    public static final String BOOKMARKS_TABLE = "bookmarks";

    // Bookmarks Table Columns names
    public static final String BOOKMARKS_ID = "id";
    public static final String BOOKMARKS_CATALOGID = "catalogId";
    public static final String BOOKMARKS_PAGE = "page";

    //Notes table name
    public static final String NOTE_TABLE = "notes";

    // Notes Table Columns names
    public static final String NOTE_ID = "id";
    public static final String NOTE_CATALOGID = "catalogId";
    public static final String NOTE_PAGE = "page";
    public static final String NOTE_TEXT = "text";


    /**
     * IF NOT EXISTS lets this run on every create and upgrade without touching an existing table,
     * and ON CONFLICT REPLACE makes an insert that reuses an existing id replace that row instead
     * of failing.
     */
    private static final String BOOKMARKS_CREATE = "CREATE TABLE IF NOT EXISTS "
            + BOOKMARKS_TABLE + " (" + BOOKMARKS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + BOOKMARKS_CATALOGID + " VARCHAR, "
            + BOOKMARKS_PAGE + " INTEGER, "
            + "UNIQUE(" + BOOKMARKS_ID + ") ON CONFLICT REPLACE)";

    /**
     * Same shape as the bookmarks table plus a text column, so notes are also selected by catalog
     * id.
     */
    private static final String NOTES_CREATE = "CREATE TABLE IF NOT EXISTS "
            + NOTE_TABLE + " (" + NOTE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + NOTE_CATALOGID + " VARCHAR, "
            + NOTE_PAGE + " INTEGER, "
            + NOTE_TEXT + " VARCHAR, "
            + "UNIQUE(" + NOTE_ID + ") ON CONFLICT REPLACE)";

    /**
     * Set only by the four-argument constructor or setContext, and read by createPath for the
     * package name.
     */
    private Context context;
    private Catalog catalog;

    public void setContext(Context context) {
        this.context = context;
    }

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                          int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    /**
     * Builds the external storage path of the catalog database file
     * @param catalog Catalog
     */
    public void createPath(Catalog catalog) {

        try {
            String path = "";
            // For catalog id "C1" the finished string is the external storage directory, then the
            // package name, then /Sampleapp/C1/database.xml.
            path = path + Environment.getExternalStorageDirectory() + "/";
            path = path + context.getPackageName() + "/Sampleapp/";
            path = path + catalog.getCatalogId() + "/database.xml";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	public DatabaseHelper(Context context) {
        // The database file is named after the application package rather than DATABASE_NAME, and
        // this constructor leaves the context field unset.
        super(context, context.getApplicationContext().getPackageName(), null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All four statements share one try, so if one fails the later ones are skipped and the
        // error is only printed.
        try {
            //get and create VersionControl table
            String query = "CREATE TABLE IF NOT EXISTS VersionControl (idCatalog VARCHAR PRIMARY KEY, version VARCHAR, updates VARCHAR);";
            db.execSQL(query);

            //get and create Stats table
            query = "CREATE TABLE IF NOT EXISTS Stats (idStats INTEGER PRIMARY KEY AUTOINCREMENT, url VARCHAR);";
            db.execSQL(query);

            query = BOOKMARKS_CREATE;
            db.execSQL(query);

            query = NOTES_CREATE;
            db.execSQL(query);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only VersionControl and Stats are dropped, so their rows are lost on upgrade while bookmarks
     * and notes keep theirs; onCreate then rebuilds what is missing, and its repeated bookmark and
     * note creates do nothing because of IF NOT EXISTS.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        //delete tables if already exist
        String query = "DROP TABLE IF EXISTS VersionControl";
        db.execSQL(query);
        query = "DROP TABLE IF EXISTS Stats";
        db.execSQL(query);

        //creation tables
        query = BOOKMARKS_CREATE;
        db.execSQL(query);

        query = NOTES_CREATE;
        db.execSQL(query);

        //Update
        onCreate(db);
    }

    public List<BookmarkDB> getAllBookmarks(String catalogId) {
        SQLiteDatabase db = this.getReadableDatabase();

        List<BookmarkDB> bookmarkDBs = new ArrayList<BookmarkDB>();

        final String selectQuery = "SELECT * FROM " + BOOKMARKS_TABLE + " WHERE " + BOOKMARKS_CATALOGID + " = ?";

        // The catalog id is bound as a selection argument instead of being concatenated into the
        // SQL.
        Cursor c = db.rawQuery(selectQuery, new String[] { String.valueOf(catalogId) });

        // moveToFirst is false for an empty result, so a catalog without bookmarks yields an empty
        // list.
        if (c.moveToFirst()) {
            do {
                BookmarkDB td = new BookmarkDB();
                // Columns are looked up by name, so the column order returned by SELECT * does not
                // matter.
                td.setId(c.getInt(c.getColumnIndex(BOOKMARKS_ID)));
                td.setCatalogId(c.getString(c.getColumnIndex(BOOKMARKS_CATALOGID)));
                td.setPage(c.getInt(c.getColumnIndex(BOOKMARKS_PAGE)));
                bookmarkDBs.add(td);
            } while (c.moveToNext());
        }
        c.close();

        return bookmarkDBs;
    }

    public void removeBookmark(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // An id with no row deletes nothing and raises no error.
        db.delete(BOOKMARKS_TABLE, BOOKMARKS_ID + " =? ", new String[] { String.valueOf(id) });
    }

    public List<NoteDb> getAllNotes(String catalogID) {
        SQLiteDatabase db = this.getReadableDatabase();

        List<NoteDb> noteDbs = new ArrayList<NoteDb>();

        final String selectQuery = "SELECT * FROM " + NOTE_TABLE + " WHERE " + NOTE_CATALOGID + " = ?";

        // Same pattern as getAllBookmarks: bound catalog id, empty list when nothing matches,
        // cursor closed before returning.
        Cursor c = db.rawQuery(selectQuery, new String[] { String.valueOf(catalogID) });

        if (c.moveToFirst()) {
            do {
                NoteDb td = new NoteDb();
                td.setId(c.getInt(c.getColumnIndex(NOTE_ID)));
                td.setCatalogId(c.getString(c.getColumnIndex(NOTE_CATALOGID)));
                td.setPage(c.getInt(c.getColumnIndex(NOTE_PAGE)));
                td.setText(c.getString(c.getColumnIndex(NOTE_TEXT)));
                noteDbs.add(td);
            } while (c.moveToNext());
        }
        c.close();

        return noteDbs;
    }

    public void removeNote(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(NOTE_TABLE, NOTE_ID + " =? ", new String[] { String.valueOf(id) });
    }

    /**
     * The id is left out so SQLite assigns the next autoincrement value, and nothing stops
     * duplicates: each call adds a new row even for the same catalog and page.
     */
    public void addBookmark(String catalogId, int page) {
        ContentValues values = new ContentValues();
        values.put(BOOKMARKS_CATALOGID, catalogId);
        values.put(BOOKMARKS_PAGE, page);
        getWritableDatabase().insert(BOOKMARKS_TABLE, null, values);
    }

    /**
     * Like addBookmark, each call inserts a new row with a fresh id.
     */
    public void addNote(String catalogId, int page, String text) {
        ContentValues values = new ContentValues();
        values.put(NOTE_CATALOGID, catalogId);
        values.put(NOTE_PAGE, page);
        values.put(NOTE_TEXT, text);
        getWritableDatabase().insert(NOTE_TABLE, null, values);
    }

}
