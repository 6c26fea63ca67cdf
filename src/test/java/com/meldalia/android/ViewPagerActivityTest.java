/*
 * Tests that ViewPagerActivity shows the "garden" catalogue under Robolectric, using files that
 * each test's setup unzips from the local server's zip/garden address. Every test except the
 * database upgrade test calls open() to build the activity. It then reaches pages, dialogs and
 * menus through small helpers that depend on fixed child positions in the view trees. The
 * assertions check page counts and positions and which image resolution each page shows. They also
 * check video state, the search, note, bookmark, index and mail dialogs, and the stats hits that
 * StubServer records.
 */
package com.meldalia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.meldalia.android.arrayadapters.PagerAdapter;
import com.meldalia.android.database.DatabaseHelper;
import com.meldalia.android.utils.FSUtils;
import com.meldalia.android.widgets.IndexDialog;
import com.meldalia.android.widgets.MyGallery;
import com.meldalia.android.widgetutils.WVideo;
import com.meldalia.stubs.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ViewPagerActivityTest extends StubTest {
	/**
	 * Reassigned by open() and by the recreation test, so helpers always read the current activity
	 * and pager.
	 */
	private Context context;
	/**
	 * Kept so a test can recreate the same activity, for example after a configuration change.
	 */
	private ActivityController<ViewPagerActivity> controller;
	private ViewPagerActivity reader;
	private ViewPager pager;

	/**
	 * Runs before each test, including the database-only one, so the garden files are on disk
	 * before open() reads them.
	 */
	@Before
	public void downloadGarden() throws Exception {
		context = RuntimeEnvironment.getApplication();
		new FSUtils(context).unzip(new URL(StubServer.BASE + "zip/garden").openStream(), "garden");
	}

	/**
	 * setup() takes the activity through create, start and resume with the catalogCode extra; the
	 * helpers below need the adapter, so the method waits for it to be non-null.
	 */
	private void open() {
		controller = Robolectric.buildActivity(ViewPagerActivity.class,
				new Intent(context, ViewPagerActivity.class).putExtra("catalogCode", "garden")).setup();
		reader = controller.get();
		pager = (ViewPager) reader.findViewById(R.id.pager);
		waitFor(() -> pager.getAdapter() != null);
	}

	/**
	 * Asks the PagerAdapter for the fragment at a pager position; the cast assumes every page, the
	 * cover included, is a PageCatolgueFragment.
	 */
	private PageCatolgueFragment item(int position) {
		return (PageCatolgueFragment) ((PagerAdapter) pager.getAdapter()).getFragment(position);
	}

	/**
	 * Assumes the page's root view has a ViewGroup as its first child, whose own first child is
	 * the ImageView; the shadow gives the file path the bitmap was created from, which tells
	 * images_ld and images_hd apart.
	 */
	private static String imageOf(PageCatolgueFragment fragment) {
		ImageView image = (ImageView) ((ViewGroup) ((ViewGroup) fragment.getView()).getChildAt(0)).getChildAt(0);
		return shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromPath();
	}

	/**
	 * Assumes the first widget on the page's wrapper is a WVideo whose first child is the
	 * VideoView.
	 */
	private static VideoView videoOf(PageCatolgueFragment fragment) {
		return (VideoView) ((WVideo) fragment.getWrapper().getWidget().get(0)).getChildAt(0);
	}

	/** The field, button and list of the dialog that a menu item opens. */
	private ViewGroup menuDialog(int menuItem) {
		// getLatestDialog only finds the dialog if the menu click shows it before returning; the
		// content's first child holds field, button and list at indexes 0, 1 and 2.
		shadowOf(reader).clickMenuItem(menuItem);
		Dialog dialog = ShadowDialog.getLatestDialog();
		return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Clicks child 1 after filling child 0, matching the layout menuDialog returns.
	 */
	private static void type(ViewGroup dialog, String text) {
		((EditText) dialog.getChildAt(0)).setText(text);
		dialog.getChildAt(1).performClick();
	}

	private static AdapterView<?> list(ViewGroup dialog) {
		return (AdapterView<?>) dialog.getChildAt(2);
	}

	@Test
	public void opensWithTheSkinAndTheCoverFirst() {
		open();
		assertTrue(new File(new FSUtils(context).getCatalogPath("garden"), "images_hd/1.jpg").exists());
		assertFalse(reader.mProgressDialog.isShowing());
		assertEquals(4, pager.getAdapter().getCount());
		assertTrue(imageOf(item(0)).endsWith("images_ld/cover.jpg"));
		assertTrue(imageOf(item(1)).endsWith("images_ld/1.jpg"));
		// The stats request is checked by polling StubServer.hits through waitFor rather than
		// asserting once.
		waitFor(() -> StubServer.hits.contains("garden/open"));
	}

	@Test
	public void opensWhatIsOnTheDeviceWhenTheSkinFails() throws Exception {
		File xml = new File(new FSUtils(context).getCatalogPath("garden"), "catalog.xml");
		// Points the catalogue's skin reference at skin/none so the skin download fails; the pages
		// must still load from what was unzipped.
		Files.writeString(xml.toPath(), Files.readString(xml.toPath()).replace("skin/garden", "skin/none"));
		open();
		assertEquals(4, pager.getAdapter().getCount());
		// images_hd only appears after a successful skin download, as the first test shows by
		// finding images_hd/1.jpg.
		assertFalse(new File(new FSUtils(context).getCatalogPath("garden"), "images_hd").exists());
	}

	@Test
	public void aThumbnailShowsItsItem() {
		open();
		MyGallery gallery = (MyGallery) reader.findViewById(R.id.gallery1);
		assertEquals(4, gallery.getAdapter().getCount());
		// Selecting item 1 and then item 2 leaves item 1 off screen, so its image drops back to
		// low resolution and its video pauses.
		gallery.performItemClick(null, 1, 1);
		gallery.performItemClick(null, 2, 2);
		assertEquals(2, pager.getCurrentItem());
		assertTrue(imageOf(item(1)).endsWith("images_ld/1.jpg"));
		assertEquals(ShadowVideoView.PAUSE, shadowOf(videoOf(item(1))).getCurrentVideoState());
	}

	@Test
	public void theBarsHideThenATapBringsThemBack() {
		open();
		// Idling 1600 ms of main looper time lets the delayed hiding of the action bar and the
		// bottom bar run.
		ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
		assertFalse(reader.getSupportActionBar().isShowing());
		assertEquals(View.GONE, reader.findViewById(R.id.menu_bar_bottom).getVisibility());
		((ViewGroup) ((ViewGroup) item(0).getView()).getChildAt(0)).getChildAt(0).performClick();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertTrue(reader.getSupportActionBar().isShowing());
		assertEquals(View.VISIBLE, reader.findViewById(R.id.menu_bar_bottom).getVisibility());
		// The home item finishes the activity instead of navigating elsewhere.
		shadowOf(reader).clickMenuItem(android.R.id.home);
		assertTrue(reader.isFinishing());
	}

	@Test
	public void recreationKeepsTheItemAndRotationConvertsIt() {
		open();
		pager.setCurrentItem(2);
		// Recreation in portrait restores position 2 from saved state.
		reader = controller.recreate().get();
		pager = (ViewPager) reader.findViewById(R.id.pager);
		assertEquals(2, pager.getCurrentItem());
		// Landscape pairs pages: 4 portrait items become 3, and portrait position 2 maps to
		// landscape position 1.
		RuntimeEnvironment.setQualifiers("+land");
		reader = controller.recreate().get();
		pager = (ViewPager) reader.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// In landscape the placeholders come from the land wrapper; the one on spread 1 has id 21.
		assertEquals(21, item(1).getLandWrapper().getPlaceholder().get(0).getId().intValue());
		type(menuDialog(R.id.menu_mail), "friend@example.com");
		// The mail text follows the landscape position: "page 1" here, against "page 2" for
		// portrait position 2 in the mail test.
		assertEquals("Garden, page 1", shadowOf(reader).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void thePageShownGetsItsHdImageAndPlaysItsAutoVideos() {
		open();
		pager.setCurrentItem(1);
		assertTrue(imageOf(item(1)).endsWith("images_hd/1.jpg"));
		assertEquals(ShadowVideoView.START, shadowOf(videoOf(item(1))).getCurrentVideoState());
		// A fake drag is begun and ended between the two page changes, so the pager passes through
		// its drag scroll states before item 1 is deselected.
		pager.beginFakeDrag();
		pager.endFakeDrag();
		pager.setCurrentItem(2);
		assertTrue(imageOf(item(1)).endsWith("images_ld/1.jpg"));
		assertEquals(ShadowVideoView.PAUSE, shadowOf(videoOf(item(1))).getCurrentVideoState());
	}

	@Test
	public void aPlaceholderLiesOverItsPageAndShowsItsText() {
		open();
		// The first child of the wrapper is the placeholder area, placed by margins at 20,30 with
		// size 80 by 60.
		FrameLayout.LayoutParams area = (FrameLayout.LayoutParams) item(1).getWrapper().getChildAt(0).getLayoutParams();
		assertEquals(20, area.leftMargin);
		assertEquals(30, area.topMargin);
		assertEquals(80, area.width);
		assertEquals(60, area.height);
		// Clicking the area opens an AlertDialog with the detail's title and text and sends a
		// stats hit naming the page and the detail.
		item(1).getWrapper().getChildAt(0).performClick();
		AlertDialog detail = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rose", shadowOf(detail).getTitle());
		assertEquals("A red rose.", shadowOf(detail).getMessage());
		waitFor(() -> StubServer.hits.contains("garden/Page 1/Detail Rose"));
	}

	@Test
	public void searchListsWhatHoldsTheWordAndShowsItsPage() {
		open();
		ViewGroup search = menuDialog(R.id.menu_search);
		// "zzz" matches nothing; "TUL" finds one result, so the match ignores case.
		type(search, "zzz");
		assertEquals(0, list(search).getCount());
		type(search, "TUL");
		assertEquals(1, list(search).getCount());
		// Clicking the result moves the pager to position 2, and the stats hit carries the word
		// with a leading space.
		list(search).performItemClick(null, 0, 0);
		assertEquals(2, pager.getCurrentItem());
		waitFor(() -> StubServer.hits.contains("garden/search/ Tulip/Page 2"));
	}

	@Test
	public void notesAreAddedForThePageShownRemovedAndFollowed() {
		open();
		pager.setCurrentItem(2);
		ViewGroup notes = menuDialog(R.id.menu_note);
		// A blank note is refused with a toast instead of being stored.
		type(notes, " ");
		assertEquals("Write the note first.", ShadowToast.getTextOfLatestToast());
		type(notes, "Check the price");
		// Dismissing and idling the looper closes the first dialog before the next menu click
		// opens a fresh one.
		ShadowDialog.getLatestDialog().dismiss();
		ShadowLooper.idleMainLooper();
		pager.setCurrentItem(3);
		notes = menuDialog(R.id.menu_note);
		type(notes, "Ask for a discount");
		// Notes from all pages are listed in page order as "Page N: text", where N is the pager
		// position when the note was added.
		assertEquals("Page 2: Check the price", list(notes).getItemAtPosition(0));
		assertEquals("Page 3: Ask for a discount", list(notes).getItemAtPosition(1));
		// A long click on the first row deletes that note; clicking the remaining row jumps to its
		// page, 3.
		list(notes).getOnItemLongClickListener().onItemLongClick(list(notes), null, 0, 0);
		assertEquals(1, list(notes).getCount());
		list(notes).performItemClick(null, 0, 0);
		assertEquals(3, pager.getCurrentItem());
		// Notes are stored per catalogue code, so the other code "kitchen" has none.
		assertEquals(1, new DatabaseHelper(context).getAllNotes("garden").size());
		assertTrue(new DatabaseHelper(context).getAllNotes("kitchen").isEmpty());
	}

	@Test
	public void bookmarksAreAddedRemovedAndFollowed() {
		open();
		pager.setCurrentItem(2);
		ViewGroup bookmarks = menuDialog(R.id.menu_bookmark);
		// The bookmark dialog hides its text field, so only the add button is used.
		assertEquals(View.GONE, bookmarks.getChildAt(0).getVisibility());
		// Two clicks store two entries of "Page 2": after one is removed by a long click, one is
		// still listed.
		bookmarks.getChildAt(1).performClick();
		bookmarks.getChildAt(1).performClick();
		assertEquals("Page 2", list(bookmarks).getItemAtPosition(0));
		list(bookmarks).getOnItemLongClickListener().onItemLongClick(list(bookmarks), null, 0, 0);
		assertEquals(1, list(bookmarks).getCount());
		// Moving to position 0 first makes the jump back to 2 visible.
		pager.setCurrentItem(0);
		list(bookmarks).performItemClick(null, 0, 0);
		assertEquals(2, pager.getCurrentItem());
		waitFor(() -> StubServer.hits.contains("garden/add favourite/Page 2"));
	}

	@Test
	public void theIndexOpensAPlaceholderOnItsPage() {
		open();
		shadowOf(reader).clickMenuItem(R.id.menu_index);
		// Idling lets the fragment transaction that shows the IndexDialog commit before the test
		// looks it up by the empty tag.
		ShadowLooper.idleMainLooper();
		IndexDialog dialog = (IndexDialog) reader.getSupportFragmentManager().findFragmentByTag("");
		StickyListHeadersListView index = (StickyListHeadersListView) ((ViewGroup) dialog.getView()).getChildAt(0);
		assertEquals(4, index.getAdapter().getCount());
		// Row 1 sits under the "Flowers" header; clicking it moves to position 2 and opens the
		// Tulip detail.
		assertEquals("Flowers", ((TextView) index.getAdapter().getHeaderView(1, null, index)).getText().toString());
		index.getWrappedList().performItemClick(null, 1, 1);
		assertEquals(2, pager.getCurrentItem());
		assertEquals("Tulip", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void mailNamesTheCatalogueAndThePage() {
		open();
		pager.setCurrentItem(2);
		type(menuDialog(R.id.menu_mail), "friend@example.com");
		// The send intent carries the typed address as the only recipient and names the catalogue
		// and the current page.
		Intent mail = shadowOf(reader).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("friend@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Garden, page 2", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void anUpgradeKeepsBookmarksAndNotes() {
		// Creates the database at version 5 under the package name. The one-argument constructor
		// that opens it next is relied on to use a later version, so the upgrade must keep both
		// the bookmark and the note.
		DatabaseHelper old = new DatabaseHelper(context, context.getPackageName(), null, 5);
		old.addBookmark("garden", 2);
		old.addNote("garden", 3, "Kept");
		old.close();
		DatabaseHelper upgraded = new DatabaseHelper(context);
		assertEquals(2, upgraded.getAllBookmarks("garden").get(0).getPage());
		assertEquals("Kept", upgraded.getAllNotes("garden").get(0).getText());
	}
}
