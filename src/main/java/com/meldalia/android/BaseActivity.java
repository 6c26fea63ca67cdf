/*
 * Gives the shelf screens their shared behaviour. On a fresh launch it sends a start stat and
 * flushes the buffered stats. It builds the options menu and handles refresh, logout and the login
 * dialog, which runs DownloadHideCatalog. It also fills the action bar's list navigation with
 * categories and, when one is picked, refills the catalogue grid from DownloadHelper's last list.
 * Subclasses supply refresh, refreshLogin and showPreviewLogin.
 */
package com.meldalia.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;

import com.meldalia.android.AsyncTasK.DownloadCatalogFile;
import com.meldalia.android.AsyncTasK.DownloadHideCatalog;
import com.meldalia.android.arrayadapters.CatalogArrayAdapter;
import com.meldalia.android.beans.CatalogPlaceholder;
import com.meldalia.android.beans.Category;
import com.meldalia.android.services.DownloadHelper;
import com.meldalia.android.utils.FSUtils;
import com.meldalia.android.utils.ManageStats;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The shelf's base: preview flag, catalogue URL, menu (refresh, login and logout), category
 * navigation, stats at start.
 */
public abstract class BaseActivity extends ActionBarActivity implements ActionBar.OnNavigationListener {
	/**
	 * Menu item ids that onOptionsItemSelected matches on.
	 */
	static final int MENU_REFRESH = 1;
	static final int MENU_LOGIN = 2;

	/**
	 * Holds the categories in the order of the navigation list after its "All" entry, so
	 * navigation position p maps to categories.get(p - 1).
	 */
	private List<Category> categories = new ArrayList<Category>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs only on a fresh launch and not when the activity is recreated, for example after a
		// rotation, so each start sends one stat.
		if (savedInstanceState == null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			// The flag is read before it is set, so the very first launch sends 0 and every later
			// launch sends 1.
			ManageStats stats = new ManageStats(this, prefs.getBoolean("started", false) ? 1 : 0);
			prefs.edit().putBoolean("started", true).commit();
			stats.sendStats();
			stats.checkBuffer();
		}
	}

	public boolean isPreview() {
		return getResources().getBoolean(R.bool.preview);
	}

	public String getCatalogsUrl() {
		// Joins the secure base URL and the list path, then appends /dev/ with the device string
		// and /ver/ with the api string, all taken from resources.
		return getString(R.string.baseurl_secure) + getString(R.string.getcatalogslist) + "/dev/" + getString(R.string.device)
				+ "/ver/" + getString(R.string.api);
	}

	private boolean isLogged() {
		return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_logged", false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_REFRESH, Menu.NONE, "Refresh");
		// Preview builds show no login item, and its title follows the saved is_logged flag.
		if (!isPreview())
			menu.add(Menu.NONE, MENU_LOGIN, Menu.NONE, isLogged() ? "Logout" : "Login");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_REFRESH) {
			refresh();
		} else if (item.getItemId() == MENU_LOGIN && isLogged()) {
			PreferenceManager.getDefaultSharedPreferences(this).edit().remove("is_logged").remove("username_login")
					.remove("password_login").commit();
			supportInvalidateOptionsMenu();
			refresh();
		} else if (item.getItemId() == MENU_LOGIN) {
			// The dialog's layout must contain editText1 for the username and editText2 for the
			// password.
			final View view = getLayoutInflater().inflate(R.layout.login, null);
			new AlertDialog.Builder(this).setTitle("Login").setView(view)
					.setPositiveButton("Login", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String username = ((EditText) view.findViewById(R.id.editText1)).getText().toString();
							String password = ((EditText) view.findViewById(R.id.editText2)).getText().toString();
							startMyTask(new DownloadHideCatalog(BaseActivity.this, username, password, getString(R.string.appId)));
						}
					}).setNegativeButton("Cancel", null).show();
		}
		return super.onOptionsItemSelected(item);
	}

	/** The menu then shows Logout. */
	public void showLoginButton() {
		supportInvalidateOptionsMenu();
	}

	public void startMyTask(AsyncTask<Void, ?, ?> task) {
		// The thread pool lets several tasks run at once instead of queuing on AsyncTask's serial
		// default executor.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/** Shows "All" and the categories in the action bar; may be called off the UI thread. */
	public void setCategoryAdapter(final List<Category> list) {
		// Posted to the UI thread because action-bar views may only be touched there. The
		// categories field is swapped in the same runnable, so it always matches the adapter that
		// is shown.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				categories = list;
				ArrayAdapter<String> names = new ArrayAdapter<String>(getSupportActionBar().getThemedContext(),
						android.R.layout.simple_spinner_dropdown_item);
				// "All" takes position 0, which shifts each category down by one.
				names.add("All");
				for (Category category : list)
					names.add(category.getName());
				getSupportActionBar().setDisplayShowTitleEnabled(false);
				getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
				getSupportActionBar().setListNavigationCallbacks(names, BaseActivity.this);
			}
		});
	}

	private CatalogArrayAdapter getGridAdapter() {
		return (CatalogArrayAdapter) ((GridView) findViewById(R.id.listCatalog)).getAdapter();
	}

	/** Shows in the grid the catalogues of the chosen category, or all of them. */
	@Override
	public boolean onNavigationItemSelected(int position, long id) {
		CatalogArrayAdapter adapter = getGridAdapter();
		// Returns false while the grid has no adapter yet, so picking a category before the grid
		// exists does nothing.
		if (adapter == null)
			return false;
		adapter.clear();
		for (Map.Entry<Category, List<CatalogPlaceholder>> entry : DownloadHelper.getInstance(this).getLastCatalogs().entrySet())
			if (position == 0 || entry.getKey() == categories.get(position - 1))
				adapter.addAll(entry.getValue());
		return true;
	}

	/** When the user is logged, downloads each catalogue of the grid that is not on the device. */
	public void downloadCatalogsIfLogged() {
		// Preview builds download even without a login.
		if (!isPreview() && !isLogged())
			return;
		FSUtils fsutils = new FSUtils(this);
		CatalogArrayAdapter adapter = getGridAdapter();
		// The grid's adapter must already be set. Each missing catalogue starts its own
		// DownloadCatalogFile on AsyncTask's default executor.
		for (int i = 0; i < adapter.getCount(); i++) {
			String catalogId = adapter.getItem(i).getId();
			if (!fsutils.hasCatalog(catalogId))
				new DownloadCatalogFile(this, catalogId).execute(DownloadHelper.getInstance(this).getZipUrl(catalogId));
		}
	}

	public abstract void refresh();

	public abstract void refreshLogin();

	public abstract void showPreviewLogin();
}
