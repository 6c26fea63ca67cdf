/*
 * Gives the gallery one thumbnail per reader item, sized 120 by 160 and decoded from the image
 * that PagerAdapter.getFirstImage picks. The count and order therefore follow the current
 * orientation in the same way the pager does.
 */
package com.meldalia.android.arrayadapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.meldalia.android.beans.Catalog;

/**
 * The gallery's thumbnails: one a pager item, cover first.
 */
public class ImageAdapter extends BaseAdapter {
	private Context context;
	private Catalog catalog;

	public ImageAdapter(Context context, Catalog catalog, Object unused1, Object unused2) {
		this.context = context;
		this.catalog = catalog;
	}

	@Override
	public int getCount() {
		return PagerAdapter.getItemsCount(context, catalog);
	}

	@Override
	public Object getItem(int position) {
		return PagerAdapter.getFirstImage(context, catalog, position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView thumbnail = new ImageView(context);
		// getItem returns a File, whose toString gives the path that decodeFile reads.
		thumbnail.setImageBitmap(BitmapFactory.decodeFile(getItem(position).toString()));
		thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
		thumbnail.setLayoutParams(new Gallery.LayoutParams(120, 160));
		return thumbnail;
	}
}
