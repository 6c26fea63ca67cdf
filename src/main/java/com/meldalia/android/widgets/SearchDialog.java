/*
 * Searches case-insensitively through the names of every page's placeholders and widgets. Each
 * matching name is listed, and its 1-based page number is kept in a parallel list. A tap goes to
 * that page and reports the choice to ManageStats.
 */
package com.meldalia.android.widgets;

import android.app.Dialog;

import com.meldalia.android.ViewPagerActivity;
import com.meldalia.android.beans.Catalog;
import com.meldalia.android.beans.Page;
import com.meldalia.android.beans.Placeholder;
import com.meldalia.android.beans.Widgets;
import com.meldalia.android.utils.ManageStats;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the catalogue's placeholders and widgets whose name holds a word.
 */
public class SearchDialog {

	public static Dialog getDialog(final ViewPagerActivity activity, final Catalog catalog) {
		final ListDialog dialog = new ListDialog(activity, ViewPagerActivity.DIALOG_SEARCH, "Search", "Search");
		final List<Integer> pageNumbers = new ArrayList<Integer>();
		dialog.button.setOnClickListener(v -> {
			// An empty word matches every name, since contains of an empty string is true.
			String word = dialog.text.getText().toString().toLowerCase();
			dialog.items.clear();
			// Both lists are cleared together so position i in the adapter keeps pointing at
			// pageNumbers entry i.
			pageNumbers.clear();
			for (Page page : catalog.getPages()) {
				List<String> names = new ArrayList<String>();
				for (Placeholder placeholder : page.getPlaceholders())
					names.add(placeholder.getName());
				for (Widgets widget : page.getWidgets())
					names.add(widget.getName());
				for (String name : names)
					if (name.toLowerCase().contains(word)) {
						dialog.items.add(name);
						// indexOf plus one makes the first page 1, and itemOf subtracts it again
						// for the pager.
						pageNumbers.add(catalog.getPages().indexOf(page) + 1);
					}
			}
		});
		dialog.list.setOnItemClickListener((parent, view, position, id) -> {
			int pageNumber = pageNumbers.get(position);
			activity.goToPage(ListDialog.itemOf(activity, pageNumber));
			new ManageStats(activity, 7, catalog.getCatalogId(), String.valueOf(pageNumber), dialog.items.getItem(position)).sendStats();
			dialog.dismiss();
		});
		return dialog;
	}
}
