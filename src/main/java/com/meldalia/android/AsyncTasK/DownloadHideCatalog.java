/*
 * Builds the hidden-catalogues URL from the app id, username and password, fetches it on a worker
 * thread through the shared DownloadHelper under the "login" mode, and treats a non-empty list as
 * the server accepting the login. Back on the UI thread it either stores the login in the default
 * shared preferences and calls back into the hosting BaseActivity, or shows a toast.
 */
package com.meldalia.android.AsyncTasK;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.meldalia.android.BaseActivity;
import com.meldalia.android.R;
import com.meldalia.android.services.DownloadHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Logs a user in: fetches the app's hidden catalogues for that user and, if the server accepts,
 * saves the login and shows them.
 */
public class DownloadHideCatalog extends AsyncTask<Void, Void, Boolean> {
	/**
	 * Must be a BaseActivity, because onPostExecute casts it to call refreshLogin and
	 * downloadCatalogsIfLogged.
	 */
	private Context context;
	private String username;
	private String password;
	private String appId;

	public DownloadHideCatalog(Context context, String username, String password, String appId) {
		this.context = context;
		this.username = username;
		this.password = password;
		this.appId = appId;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			// Each value is URL-encoded, so a password such as a&b reaches the server as a%26b
			// instead of splitting the query.
			String url = context.getString(R.string.baseurl_secure) + context.getString(R.string.gethiddencatalogs)
					+ "?app=" + URLEncoder.encode(appId, "UTF-8") + "&user=" + URLEncoder.encode(username, "UTF-8")
					+ "&password=" + URLEncoder.encode(password, "UTF-8");
			// An empty map counts as refusal, and a failed fetch also ends here, since
			// DownloadHelper's load returns an empty map when the list can't be had.
			return !DownloadHelper.getInstance(context).getCatalogs(url, context, "login").isEmpty();
		} catch (UnsupportedEncodingException e) {
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean accepted) {
		if (accepted) {
			// These three keys are the ones BaseActivity reads for the menu and removes on logout.
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("is_logged", true)
					.putString("username_login", username).putString("password_login", password).commit();
			((BaseActivity) context).refreshLogin();
			((BaseActivity) context).downloadCatalogsIfLogged();
		} else {
			Toast.makeText(context, "Wrong username or password.", Toast.LENGTH_LONG).show();
		}
	}
}
