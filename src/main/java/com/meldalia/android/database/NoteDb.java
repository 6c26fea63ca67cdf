package com.meldalia.android.database;

/**
 * A note on a page of a catalogue.
 */
public class NoteDb extends BookmarkDB {
    private String text;

    public String getText() { return text; }

    public void setText(String text) { this.text = text; }
}
