/*
 * Holds a bookmark row's id, catalogue id and page as plain settable fields; NoteDb extends it
 * with a text.
 */
package com.meldalia.android.database;

/**
 * A bookmarked page of a catalogue.
 */
public class BookmarkDB {
    private int id;
    private String catalogId;
    private int page;

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public String getCatalogId() { return catalogId; }

    public void setCatalogId(String catalogId) { this.catalogId = catalogId; }

    public int getPage() { return page; }

    public void setPage(int page) { this.page = page; }
}
