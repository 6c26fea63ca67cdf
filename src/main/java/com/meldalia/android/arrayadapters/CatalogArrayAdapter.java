/*
 * Feeds the shelf grid. Each cell is the platform's one-line layout used as a TextView, showing
 * the title and whether FSUtils finds the catalogue on disk. A tap opens ViewPagerActivity with
 * the id as catalogCode when the catalogue is present. Otherwise it starts a DownloadCatalogFile
 * for the zip URL that DownloadHelper recorded when the list loaded.
 */
package com.meldalia.android.arrayadapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.meldalia.android.AsyncTasK.DownloadCatalogFile;
import com.meldalia.android.ViewPagerActivity;
import com.meldalia.android.beans.CatalogPlaceholder;
import com.meldalia.android.services.DownloadHelper;
import com.meldalia.android.utils.FSUtils;

import java.util.List;

/**
 * A cell per catalogue: its title and whether it is on the device. A tap opens it, or downloads it.
 */
public class CatalogArrayAdapter extends ArrayAdapter<CatalogPlaceholder> {

	public CatalogArrayAdapter(Context context, List<CatalogPlaceholder> catalogs) {
		super(context, android.R.layout.simple_list_item_1, catalogs);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cell = (TextView) super.getView(position, convertView, parent);
		final CatalogPlaceholder catalog = getItem(position);
		// Checked when the cell is drawn, so a cell shows its new state only after the grid
		// redraws.
		final boolean onDevice = new FSUtils(getContext()).hasCatalog(catalog.getId());
		cell.setText(catalog.getTitle() + "\n" + (onDevice ? "On the device" : "Tap to download"));
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The context must be an Activity, since DownloadCatalogFile takes one.
				if (onDevice)
					getContext().startActivity(new Intent(getContext(), ViewPagerActivity.class).putExtra("catalogCode", catalog.getId()));
				else
					new DownloadCatalogFile((Activity) getContext(), catalog.getId())
							.execute(DownloadHelper.getInstance(getContext()).getZipUrl(catalog.getId()));
			}
		});
		return cell;
	}
}
