package com.meldalia.android.widgets;

import android.app.Dialog;

import com.meldalia.android.ViewPagerActivity;
import com.meldalia.android.beans.Catalog;

/**
 * The catalogue's bookmarks: add the page shown, tap one to go to its page, hold one to remove it.
 */
public class FavoriteDialog {

	public static Dialog getDialog(ViewPagerActivity activity, String catalogId, int position, Catalog catalog, boolean hasCover) {
		return NoteDialog.getDialog(activity, catalogId, position, false);
	}
}
