/*
 * Sends one stats hit as an HTTP GET on a worker thread. The static send is shared with
 * SendBufferStats, which uses its result to decide whether a buffered row may be deleted.
 */
package com.meldalia.android.AsyncTasK;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one stats URL.
 */
public class UpdateStats extends AsyncTask<Void, Void, Boolean> {
	private String url;

	public UpdateStats(Context context, String url) {
		this.url = url;
	}

	/** True when the stats server took the hit. */
	static boolean send(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// getResponseCode performs the request, and any status but 200, other 2xx codes
			// included, counts as a failure.
			int code = connection.getResponseCode();
			connection.disconnect();
			return code == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			Log.w("UpdateStats", e);
			return false;
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return send(url);
	}

	public void startMyTask(UpdateStats task) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
