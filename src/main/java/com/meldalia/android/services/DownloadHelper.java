package com.meldalia.android.services;

import android.content.Context;
import android.util.Log;

import com.meldalia.android.beans.CatalogPlaceholder;
import com.meldalia.android.beans.Category;
import com.meldalia.android.utils.XMLUtils;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Talks to the catalogue server. One instance, which keeps the session cookie, the lists fetched
 * under each mode and the zip URL of each catalogue.
 */
public class DownloadHelper {
	private static final String TAG = DownloadHelper.class.getSimpleName();
	private static DownloadHelper instance;

	private Context context;
	private Map<String, Map<Category, List<CatalogPlaceholder>>> catalogs = new HashMap<String, Map<Category, List<CatalogPlaceholder>>>();
	private Map<Category, List<CatalogPlaceholder>> lastCatalogs = new LinkedHashMap<Category, List<CatalogPlaceholder>>();
	private Map<String, String> zips = new HashMap<String, String>();

	public static synchronized DownloadHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadHelper();
			CookieHandler.setDefault(new CookieManager());
		}
		instance.context = context.getApplicationContext();
		return instance;
	}

	/** With a URL, fetches the list and keeps it under mode; with null, what mode kept. */
	public Map<Category, List<CatalogPlaceholder>> getCatalogs(String url, Context context, String mode) {
		if (url != null)
			catalogs.put(mode, load(url));
		Map<Category, List<CatalogPlaceholder>> map = catalogs.get(mode);
		lastCatalogs = map == null ? new LinkedHashMap<Category, List<CatalogPlaceholder>>() : map;
		return lastCatalogs;
	}

	/** What getCatalogs returned last. */
	public Map<Category, List<CatalogPlaceholder>> getLastCatalogs() {
		return lastCatalogs;
	}

	public void getUrlAboutZip(String url) {
		load(url);
	}

	public String getZipUrl(String catalogId) {
		return zips.get(catalogId);
	}

	/** True when the server accepts; the username and password are then saved in CT_PREFERENCES. */
	public boolean makeLogin(String url, String username, String password) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url + "?user=" + URLEncoder.encode(username, "UTF-8")
					+ "&password=" + URLEncoder.encode(password, "UTF-8")).openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return false;
		} catch (IOException e) {
			Log.w(TAG, e);
			return false;
		}
		context.getSharedPreferences("CT_PREFERENCES", Context.MODE_PRIVATE).edit()
				.putString("username", username).putString("password", password).commit();
		return true;
	}

	/** The list at url, empty when it can't be had; keeps each catalogue's zip URL. */
	private Map<Category, List<CatalogPlaceholder>> load(String url) {
		Map<Category, List<CatalogPlaceholder>> map = new LinkedHashMap<Category, List<CatalogPlaceholder>>();
		try {
			map = new XMLUtils().loadCatalogs(new URL(url).openStream());
		} catch (Exception e) {
			Log.w(TAG, e);
		}
		for (List<CatalogPlaceholder> list : map.values())
			for (CatalogPlaceholder catalog : list)
				zips.put(catalog.getId(), catalog.getZip());
		return map;
	}
}
