/*
 * Builds a page's overlay at construction: a PlaceHolder for each placeholder, then a WVideo for
 * each widget of type video, all positioned by place. Other widget types are skipped.
 */
package com.meldalia.android.widgetutils;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.meldalia.android.beans.Page;
import com.meldalia.android.beans.Placeholder;
import com.meldalia.android.beans.Widgets;

import java.util.Vector;

/**
 * Lays a page's placeholders and widgets over its image, each at its x, y, w, h.
 */
public class Wrapper extends FrameLayout {
	private Vector<PlaceHolder> placeholders = new Vector<PlaceHolder>();
	private Vector<Widget> widgets = new Vector<Widget>();

	public Wrapper(Context context, Page page, String catalogCode, int pageNumber) {
		super(context);
		for (Placeholder placeholder : page.getPlaceholders())
			placeholders.add(new PlaceHolder(this, placeholder, catalogCode, pageNumber));
		for (Widgets widget : page.getWidgets())
			if ("video".equals(widget.getType())) {
				WVideo video = new WVideo(context, widget);
				widgets.add(video);
				place(video, widget.getFrame());
			}
	}

	void place(View view, int[] frame) {
		// frame is {x, y, w, h}: for {10, 20, 100, 50} the child is 100 by 50, placed 10 from the
		// left and 20 from the top.
		LayoutParams params = new LayoutParams(frame[2], frame[3]);
		params.leftMargin = frame[0];
		params.topMargin = frame[1];
		addView(view, params);
	}

	public Vector<Widget> getWidget() {
		return widgets;
	}

	public Vector<PlaceHolder> getPlaceholder() {
		return placeholders;
	}
}
