package com.meldalia.android.AsyncTasK;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.meldalia.android.ShelfActivity;
import com.meldalia.android.ViewPagerActivity;
import com.meldalia.android.utils.FSUtils;
import com.meldalia.android.utils.ManageStats;

import java.net.URL;

/**
 * Downloads a catalogue's zip, or its skin zip, into the catalogue's folder. In the reader the
 * pager is then built, even if the download failed; on the shelf the grid is redrawn.
 */
public class DownloadCatalogFile extends AsyncTask<String, Void, Boolean> {
	private static final String TAG = DownloadCatalogFile.class.getSimpleName();
	private Activity activity;
	private String catalogId;

	public DownloadCatalogFile(Activity activity, String catalogId) {
		this.activity = activity;
		this.catalogId = catalogId;
	}

	@Override
	protected Boolean doInBackground(String... urls) {
		try {
			new FSUtils(activity).unzip(new URL(urls[0]).openStream(), catalogId);
			return true;
		} catch (Exception e) {
			Log.w(TAG, e);
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean downloaded) {
		if (activity instanceof ViewPagerActivity) {
			new ManageStats(activity, 6, catalogId).sendStats();
			((ViewPagerActivity) activity).endOnCreate();
		} else if (downloaded) {
			new ManageStats(activity, 5, catalogId).sendStats();
			activity.sendBroadcast(new Intent(ShelfActivity.ResponseReceiver.ACTION_RESP).addCategory(Intent.CATEGORY_DEFAULT));
		}
	}
}
