/*
 * Puts an invisible clickable View over the placeholder's frame in the Wrapper. A tap shows an
 * alert with the placeholder's name and text, and sends a ManageStats event carrying the catalogue
 * code, page number and name.
 */
package com.meldalia.android.widgetutils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.meldalia.android.beans.Placeholder;
import com.meldalia.android.utils.ManageStats;

/**
 * A tappable area of a page: shows the placeholder's name and text.
 */
public class PlaceHolder {
	private Context context;
	private Placeholder placeholder;
	private String catalogCode;
	private int pageNumber;

	public PlaceHolder(Wrapper wrapper, Placeholder placeholder, String catalogCode, int pageNumber) {
		this.context = wrapper.getContext();
		this.placeholder = placeholder;
		this.catalogCode = catalogCode;
		this.pageNumber = pageNumber;
		View area = new View(context);
		area.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				click();
			}
		});
		// Wrapper.place reads the frame as x, y, width, height.
		wrapper.place(area, placeholder.getFrame());
	}

	public Integer getId() {
		return placeholder.getPlaceholderId();
	}

	public void click() {
		new AlertDialog.Builder(context).setTitle(placeholder.getName()).setMessage(placeholder.getText())
				.setPositiveButton(android.R.string.ok, null).show();
		new ManageStats(context, 4, catalogCode, String.valueOf(pageNumber), placeholder.getName()).sendStats();
	}
}
