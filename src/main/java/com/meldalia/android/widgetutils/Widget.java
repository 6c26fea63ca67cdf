package com.meldalia.android.widgetutils;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A widget laid over a page, such as a video.
 */
public abstract class Widget extends FrameLayout {

	public Widget(Context context) {
		super(context);
	}
}
