/*
 * Flattens every page's widgets and placeholders into index rows and sorts them by category. It
 * then numbers the categories in their sorted order, so the sticky list can group rows under one
 * header per category. Rows and headers are plain padded TextViews, reused when the list hands one
 * back.
 */
package com.meldalia.android.arrayadapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldalia.android.beans.Catalog;
import com.meldalia.android.beans.Page;
import com.meldalia.android.beans.Placeholder;
import com.meldalia.android.beans.WidgetCategoryDetail;
import com.meldalia.android.beans.Widgets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * The index: a row a widget or placeholder of the catalogue, under its category's header.
 */
public class DialogIndexFragmentWidgetsAdapter extends BaseAdapter implements StickyListHeadersAdapter {
	private Context context;
	private List<WidgetCategoryDetail> rows = new ArrayList<WidgetCategoryDetail>();
	private List<String> categories = new ArrayList<String>();

	public DialogIndexFragmentWidgetsAdapter(Context context, Catalog catalog, boolean hasCover) {
		this.context = context;
		// Within a page, widgets come before placeholders, and pages keep their document order
		// until the sort.
		for (Page page : catalog.getPages()) {
			for (Widgets widget : page.getWidgets())
				rows.add(new WidgetCategoryDetail(String.valueOf(widget.getWidgetId()), page.getPageId(), widget.getName(), widget.getCategory()));
			for (Placeholder placeholder : page.getPlaceholders())
				rows.add(new WidgetCategoryDetail(String.valueOf(placeholder.getPlaceholderId()), page.getPageId(), placeholder.getName(), placeholder.getCategory()));
		}
		// Collections.sort is stable, so rows of the same category keep their page order and their
		// widget-before-placeholder order.
		Collections.sort(rows, new Comparator<WidgetCategoryDetail>() {
			@Override
			public int compare(WidgetCategoryDetail a, WidgetCategoryDetail b) {
				return a.getCategory().compareTo(b.getCategory());
			}
		});
		// Categories end up in sorted order with no duplicates. For example, rows Audio, Audio,
		// Video give [Audio, Video], so their header ids are 0 and 1.
		for (WidgetCategoryDetail row : rows)
			if (!categories.contains(row.getCategory()))
				categories.add(row.getCategory());
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public WidgetCategoryDetail getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private TextView text(String text, View convertView) {
		// Reuses the recycled view only when it is a TextView, and otherwise builds a new one.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		view.setText(text);
		view.setPadding(16, 16, 16, 16);
		return view;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return text(getItem(position).getName(), convertView);
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		TextView header = text(getItem(position).getCategory(), convertView);
		header.setBackgroundColor(Color.LTGRAY);
		return header;
	}

	@Override
	public long getHeaderId(int position) {
		// The header id is the category's position in the sorted list. Adjacent rows with equal
		// ids share one header, and they are adjacent because the rows are sorted.
		return categories.indexOf(getItem(position).getCategory());
	}
}
