/*
 * Drives ShelfActivity under Robolectric against StubServer's catalogue list. The tests cover the
 * listed titles, category filtering, refresh, the preview login dialog, normal login and logout,
 * and tapping a catalogue to download and then open it. Each test waits with waitFor for the
 * expected state instead of asserting at once. Before each test the static login flag is reset, so
 * one test's login can't carry into another.
 */
package com.meldalia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.meldalia.android.utils.FSUtils;
import com.meldalia.stubs.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ShelfActivityTest extends StubTest {

	@Before
	public void notLogged() {
		// alreadyLogged is static and outlives both the activity and the test, which is why it is
		// reset here.
		ShelfActivity.alreadyLogged = false;
	}

	private static ShelfActivity launch() {
		// setup() takes the activity through creation to a resumed, visible state.
		return Robolectric.buildActivity(ShelfActivity.class).setup().get();
	}

	private static ShelfActivity launchShowing(String... titles) {
		ShelfActivity shelf = launch();
		// The lists are compared for equality, so the order of titles and the absence of extra
		// titles both matter.
		waitFor(() -> titles(shelf).equals(Arrays.asList(titles)));
		return shelf;
	}

	/** Types into the latest dialog's login fields and presses its Login button. */
	private static AlertDialog login(String username, String password) {
		// This acts on whichever dialog was shown last, so call it only after the intended login
		// dialog is open; editText1 takes the username and editText2 the password.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editText1)).setText(username);
		((EditText) dialog.findViewById(R.id.editText2)).setText(password);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return dialog;
	}

	@Test
	public void listsThePublicCatalogues() {
		ShelfActivity shelf = launchShowing("Garden", "Sports");
		assertEquals(View.GONE, shelf.findViewById(R.id.no_catalogs_found).getVisibility());
	}

	@Test
	public void aCategoryShowsOnlyItsCatalogues() {
		ShelfActivity shelf = launchShowing("Garden", "Sports");
		// Waiting for three navigation entries ensures the categories have loaded before one is
		// picked; position 2 leaves only Sports, and position 0 brings both back.
		waitFor(() -> shelf.getSupportActionBar().getNavigationItemCount() == 3);
		shelf.onNavigationItemSelected(2, 2);
		assertEquals(Arrays.asList("Sports"), titles(shelf));
		shelf.onNavigationItemSelected(0, 0);
		assertEquals(Arrays.asList("Garden", "Sports"), titles(shelf));
	}

	@Test
	public void refreshFetchesTheListAgain() {
		ShelfActivity shelf = launchShowing("Garden", "Sports");
		Element garden = (Element) StubServer.catalogs.getElementsByTagName("catalog").item(0);
		// A shallow clone copies Garden's attributes. Appending it to Garden's parent places
		// Winter after Garden and before Sports. The finally block takes it back out of the shared
		// stub document so later tests see the original list.
		Element added = (Element) garden.cloneNode(false);
		added.setAttribute("title", "Winter");
		garden.getParentNode().appendChild(added);
		try {
			shadowOf(shelf).clickMenuItem(BaseActivity.MENU_REFRESH);
			waitFor(() -> titles(shelf).equals(Arrays.asList("Garden", "Winter", "Sports")));
		} finally {
			garden.getParentNode().removeChild(added);
		}
	}

	/**
	 * With the zz qualifier the shelf opens with no catalogues and a login dialog already up, as
	 * the first assertion and the immediate login call show.
	 */
	@Test
	@Config(qualifiers = "zz")
	public void previewRefusesAWrongPasswordAndClosesOnAnEmptyField() {
		ShelfActivity shelf = launch();
		assertEquals(View.VISIBLE, shelf.findViewById(R.id.no_catalogs_found).getVisibility());
		login("anna", "wrong");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Wrong email or password. Please try again.", ShadowToast.getTextOfLatestToast());
		AlertDialog second = login("", "");
		// Running the main looper's queued work lets the empty-field click take effect before the
		// checks: the dialog is closed, no new dialog appeared, no username was stored and nothing
		// is listed.
		shadowOf(shelf.getMainLooper()).idle();
		assertFalse(second.isShowing());
		assertEquals(second, ShadowAlertDialog.getLatestDialog());
		assertEquals("", shelf.getSharedPreferences("CT_PREFERENCES", Context.MODE_PRIVATE).getString("username", ""));
		assertTrue(titles(shelf).isEmpty());
	}

	@Test
	@Config(qualifiers = "zz")
	public void previewLogsInAndRemembersTheLogin() {
		ShelfActivity shelf = launch();
		login("anna", "rose");
		waitFor(() -> titles(shelf).equals(Arrays.asList("Garden", "Sports", "Autumn preview")));
		SharedPreferences saved = shelf.getSharedPreferences("CT_PREFERENCES", Context.MODE_PRIVATE);
		assertEquals("anna", saved.getString("username", ""));
		assertEquals("rose", saved.getString("password", ""));
		// preview users are logged: their catalogues download by themselves
		waitFor(() -> new FSUtils(shelf).hasCatalog("autumn"));
		// A second launch lists the same three titles because the static flag is still set from
		// this login.
		launchShowing("Garden", "Sports", "Autumn preview");
		ShelfActivity.alreadyLogged = false;
		// With the flag cleared, the launch shows the dialog again, prefilled with the saved
		// username.
		launch();
		assertEquals("anna", ((EditText) ShadowAlertDialog.getLatestDialog().findViewById(R.id.editText1)).getText().toString());
	}

	@Test
	public void aLoggedUserSeesTheHiddenCataloguesUntilLogout() {
		ShelfActivity shelf = launchShowing("Garden", "Sports");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(shelf);
		shadowOf(shelf).clickMenuItem(BaseActivity.MENU_LOGIN);
		login("anna", "wrong");
		// The message differs from the preview dialog's wording checked in the earlier test.
		waitFor(() -> "Wrong username or password.".equals(ShadowToast.getTextOfLatestToast()));
		// A failed login writes no is_logged key at all.
		assertFalse(prefs.contains("is_logged"));
		shadowOf(shelf).clickMenuItem(BaseActivity.MENU_LOGIN);
		login("anna", "rose");
		waitFor(() -> titles(shelf).equals(Arrays.asList("Kitchen")));
		assertEquals("rose", prefs.getString("password_login", ""));
		waitFor(() -> new FSUtils(shelf).hasCatalog("kitchen"));

		// A fresh activity keeps the login: only Kitchen is listed and the menu item reads Logout.
		// Clicking it restores the public list and sets is_logged to false.
		ShelfActivity restarted = launchShowing("Kitchen");
		assertEquals("Logout", shadowOf(restarted).getOptionsMenu().findItem(BaseActivity.MENU_LOGIN).getTitle());
		shadowOf(restarted).clickMenuItem(BaseActivity.MENU_LOGIN);
		waitFor(() -> titles(restarted).equals(Arrays.asList("Garden", "Sports")));
		assertFalse(prefs.getBoolean("is_logged", false));
	}

	@Test
	public void tappingACatalogueDownloadsItThenOpensIt() {
		ShelfActivity shelf = launchShowing("Garden", "Sports");
		GridView grid = (GridView) shelf.findViewById(R.id.listCatalog);
		ListAdapter adapter = grid.getAdapter();
		// A one-element array lets the anonymous observer set a flag that the lambda below can
		// read, since captured locals must be effectively final.
		boolean[] redrawn = new boolean[1];
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				redrawn[0] = true;
			}
		});
		// The first tap on a catalogue not on the device starts its download; the observer flags
		// the adapter's refresh afterwards.
		adapter.getView(0, null, grid).performClick();
		waitFor(() -> redrawn[0]);
		assertTrue(new FSUtils(shelf).hasCatalog("garden"));
		// StubServer.hits records the requested paths, so this checks the server saw the download
		// request.
		waitFor(() -> StubServer.hits.contains("download/garden"));
		// A fresh cell built after the download shows the on-device label, and tapping it opens
		// ViewPagerActivity with the catalogue code as an extra.
		View cell = adapter.getView(0, null, grid);
		assertEquals("Garden\nOn the device", ((TextView) cell).getText().toString());
		cell.performClick();
		Intent opened = shadowOf(shelf).getNextStartedActivity();
		assertEquals(ViewPagerActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("garden", opened.getStringExtra("catalogCode"));
	}
}
