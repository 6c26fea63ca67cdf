/*
 * A Gallery subclass that only stores a page count given through setNumberPages.
 */
package com.meldalia.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The reader's strip of thumbnails.
 */
public class MyGallery extends Gallery {
	/**
	 * Stays 0 until setNumberPages is called.
	 */
	private int numberPages;

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNumberPages(int numberPages) {
		this.numberPages = numberPages;
	}
}
