/*
 * Builds one ListDialog for either the notes or the bookmarks of a catalogue, backed by
 * DatabaseHelper. A load runnable refills the list from the database after each change. The click
 * handlers query the rows again and index into them by list position, so the list order and the
 * query order must match. The public getDialog always chooses notes.
 */
package com.meldalia.android.widgets;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import com.meldalia.android.ViewPagerActivity;
import com.meldalia.android.beans.Catalog;
import com.meldalia.android.database.BookmarkDB;
import com.meldalia.android.database.DatabaseHelper;
import com.meldalia.android.database.NoteDb;
import com.meldalia.android.utils.ManageStats;

import java.util.List;

/**
 * The catalogue's notes: add one for the page shown, tap one to go to its page, hold one to
 * remove it.
 */
public class NoteDialog {

	public static Dialog getDialog(ViewPagerActivity activity, String catalogId, int position, Catalog catalog, boolean hasCover) {
		return getDialog(activity, catalogId, position, true);
	}

	/** The notes' dialog, or without notes the bookmarks'. */
	static Dialog getDialog(final ViewPagerActivity activity, final String catalogId, final int position, final boolean notes) {
		// The dialog id, title and button text follow the mode, and the button names the position
		// as the page.
		final ListDialog dialog = new ListDialog(activity, notes ? ViewPagerActivity.DIALOG_NOTE : ViewPagerActivity.DIALOG_FAVORITE,
				notes ? "Notes" : "Bookmarks", (notes ? "Add a note to page " : "Bookmark page ") + position);
		final DatabaseHelper db = new DatabaseHelper(activity);
		final Runnable load = () -> {
			dialog.items.clear();
			for (BookmarkDB row : rows(db, catalogId, notes))
				dialog.items.add("Page " + row.getPage() + (notes ? ": " + ((NoteDb) row).getText() : ""));
		};
		load.run();
		// Bookmarks need no text, so the field is hidden.
		dialog.text.setVisibility(notes ? View.VISIBLE : View.GONE);
		dialog.button.setOnClickListener(v -> {
			String text = dialog.text.getText().toString().trim();
			if (!notes) {
				db.addBookmark(catalogId, position);
				new ManageStats(activity, 3, catalogId, String.valueOf(position)).sendStats();
			} else if (text.isEmpty()) {
				Toast.makeText(activity, "Write the note first.", Toast.LENGTH_SHORT).show();
			} else {
				db.addNote(catalogId, position, text);
				dialog.text.setText("");
			}
			load.run();
		});
		dialog.list.setOnItemClickListener((parent, view, i, id) -> {
			// Stored page numbers are 1-based; itemOf turns one into the pager item before going
			// there.
			activity.goToPage(ListDialog.itemOf(activity, rows(db, catalogId, notes).get(i).getPage()));
			dialog.dismiss();
		});
		dialog.list.setOnItemLongClickListener((parent, view, i, id) -> {
			int rowId = rows(db, catalogId, notes).get(i).getId();
			if (notes)
				db.removeNote(rowId);
			else
				db.removeBookmark(rowId);
			load.run();
			// Returning true consumes the long press so no item click follows.
			return true;
		});
		return dialog;
	}

	private static List<? extends BookmarkDB> rows(DatabaseHelper db, String catalogId, boolean notes) {
		return notes ? db.getAllNotes(catalogId) : db.getAllBookmarks(catalogId);
	}
}
