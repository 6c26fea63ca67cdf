/*
 * Shows a downloaded catalog as a swipeable ViewPager of page fragments, with a thumbnail gallery,
 * an options menu of dialogs and a bottom bar that fades in and out together with the action bar.
 * On a first launch it loads the catalog description, starts a download task for the skin and
 * shows a progress dialog that cannot be cancelled. On recreation it reads the saved pager
 * position and orientation from shared preferences and calls endOnCreate directly. endOnCreate
 * wires the adapter, gallery and page-change listener, which swaps image quality and pauses or
 * starts videos between the page left and the page entered. PagerCallbacks lets the index dialog
 * move the pager and click a placeholder widget on the target page.
 */
package com.meldalia.android;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.meldalia.android.AsyncTasK.DownloadCatalogFile;
import com.meldalia.android.arrayadapters.ImageAdapter;
import com.meldalia.android.arrayadapters.PagerAdapter;
import com.meldalia.android.beans.Catalog;
import com.meldalia.android.beans.Placeholder;
import com.meldalia.android.utils.FSUtils;
import com.meldalia.android.utils.HeapLogger;
import com.meldalia.android.utils.XMLUtils;
import com.meldalia.android.widgets.FavoriteDialog;
import com.meldalia.android.widgets.IndexDialog;
import com.meldalia.android.widgets.MailDialog;
import com.meldalia.android.widgets.MyGallery;
import com.meldalia.android.widgets.NoteDialog;
import com.meldalia.android.widgets.SearchDialog;
import com.meldalia.android.widgetutils.PlaceHolder;
import com.meldalia.android.widgetutils.WVideo;
import com.meldalia.android.widgetutils.Widget;
import com.meldalia.android.widgetutils.Wrapper;

import java.io.File;
import java.util.Vector;

public class ViewPagerActivity extends ActionBarActivity{
	private static final String TAG = ViewPagerActivity.class.getSimpleName();

	private FSUtils fsutils;

	public static final String KEY_POSITION = "position";

	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog, so each value must stay
	 * distinct.
	 */
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;

	public static final int DIALOG_MAIL = 5;
	public static final int DIALOG_FAVORITE = 1;	
	public static final int DIALOG_SEARCH = 4;
	public static final int DIALOG_NOTE = 2;	
	public static final int DIALOG_INDEX = 6;
	public static final String KEY_CHANGING_ORIENTATION = "changing_orientation";
	public static final String KEY_ORIENTATION = "orientation";

	public static final String PREFS_NAME="Prefs";
	private String mCatalogCode;

	public ProgressDialog mProgressDialog;

	private Catalog browsedCatalog;


	// position container (for orientation changing)
	private int mPosition;
	private int mOrientation; // the orientation this instance was built in
	private boolean orientationChanged; // since the saved position was taken

	private static boolean hasCover; // memorizza se il catalogo ha una cover
	// differente dalla prima pagina

	protected int currentPage = 0;

	private PagerAdapter adapter;
	private ViewPager viewPager;

	private RelativeLayout menuBarBottom;

	/**
	 * Starts true, so the first toggle, posted 1500 ms after endOnCreate, hides the action bar and
	 * fades out the bottom bar.
	 */
	private boolean isOpen = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.ViewPagerActivity);
		
		fsutils = new FSUtils(this);
		mOrientation = getResources().getConfiguration().orientation;
		setContentView(R.layout.fragment_pager);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		// The launching intent must carry extras with a catalogCode string; it is read again on
		// the next line to load the catalog.
		mCatalogCode = getIntent().getExtras().getString("catalogCode");

		XMLUtils xmlutils = new XMLUtils();
		browsedCatalog = xmlutils.loadXMLforCatalogPlaceholder(fsutils, getIntent().getExtras().getString("catalogCode"));

		attachElements();
		viewPager = (ViewPager) findViewById(R.id.pager);
		// Keeps one page on each side of the current one alive in the adapter.
		viewPager.setOffscreenPageLimit(1);		
				
		
		if (savedInstanceState == null) { 					
			// sono al primo loading dell'avtivity

			startDownload(browsedCatalog.getUrlSkin(), browsedCatalog.getCatalogId());
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(getString(R.string.alert_wait));
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		} else { // sono in un riattivazione di processo
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			mPosition = settings.getInt(KEY_POSITION, 0);
			// A missing stored orientation defaults to the current one, so it counts as unchanged.
			orientationChanged = settings.getInt(KEY_ORIENTATION, mOrientation) != mOrientation;
			endOnCreate();	
		}		
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}

	/**
	 * State goes into the private "Prefs" SharedPreferences rather than outState, because onCreate
	 * reads position and orientation back from there.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();  

		// This is the pager item index, which stands for a pair of pages in landscape, hence the
		// conversion in endOnCreate.
		editor.putInt(KEY_POSITION, viewPager.getCurrentItem());		
		editor.putBoolean(KEY_CHANGING_ORIENTATION, true);
		editor.putInt(KEY_ORIENTATION, mOrientation);

		// The progress dialog is dismissed here so it is not left showing while the activity is
		// recreated.
		if (mProgressDialog != null)
			if (mProgressDialog.isShowing())
				mProgressDialog.dismiss();

		// Commit the edits!
		editor.commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.viewpager_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if(itemId == android.R.id.home){
			finish();
		}else if (itemId == R.id.menu_search) {
			showDialog(DIALOG_SEARCH);
		} else if (itemId == R.id.menu_note) {
			showDialog(DIALOG_NOTE);
		} else if (itemId == R.id.menu_bookmark) {
			showDialog(DIALOG_FAVORITE);
		} else if (itemId == R.id.menu_index) {
			showDialog(DIALOG_INDEX);
		} else if (itemId == R.id.menu_mail) {
			showDialog(DIALOG_MAIL);
		}
		// Every branch falls through to the superclass, whose result is returned.
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Needs browsedCatalog loaded and viewPager found, which onCreate does before calling it.
	 */
	public void endOnCreate(){
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				toggle();
			}
		}, 1500);

		adapter = new PagerAdapter(this, browsedCatalog, mCatalogCode, null, null, new PagerCallbacks());
		viewPager.setAdapter(adapter);
		// ok andiamo a settare la posizione corretta in caso di rotazione dello schermo
		if (mPosition != 0){
			// The saved position is kept, or converted when it came from the other orientation,
			// using integer division. Example: saved 4 gives (4 + 1)/2 = 2 in landscape (pages 3
			// and 4), and saved 3 gives 3*2 - 1 = 5 in portrait. A saved 0 is never converted, so
			// the pager stays on its first item.
			if (!orientationChanged)
				viewPager.setCurrentItem(mPosition, false);
			else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) 
				viewPager.setCurrentItem((mPosition + 1)/2, false);
			else
				viewPager.setCurrentItem(mPosition*2 - 1, false);
		}
		// Set before the listener is created so the listener's prevPage starts at the restored
		// item.
		currentPage = viewPager.getCurrentItem();

		final MyGallery gallery = (MyGallery) findViewById(R.id.gallery1);
		gallery.setNumberPages(browsedCatalog.getPagesCount());
		ImageAdapter imgAdapter = new ImageAdapter(this, browsedCatalog, null, null); 		
		gallery.setAdapter(imgAdapter);		

		// A cover.jpg in the catalog's low-definition image folder marks a separate cover; the
		// static flag feeds the page conversion in onCreateDialog and the note and favorite
		// dialogs.
		File pathCover = new File(fsutils.getCatalogImagesLdPath(browsedCatalog) + File.separator + "cover.jpg");	
		hasCover = pathCover.exists();

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Captured when the listener is built, from the restored currentPage.
			int prevPage = currentPage;

			@SuppressLint("NewApi")
			public void onPageSelected(int position) {
				currentPage = position;

				// When the same page is selected again, nothing is downgraded or paused.
				if (prevPage != currentPage) {
					// The fragment for the page left can be null, so it is checked before use.
					PageCatolgueFragment f = (PageCatolgueFragment) adapter.getFragment(prevPage);
					if (f != null)
					{
						f.downgradeImage();
						if (f.getWrapper() != null) {
							for (Widget widget : f.getWrapper().getWidget()) {
								if (widget instanceof WVideo) {
									WVideo wv = (WVideo)widget;
									wv.pauseVideoRemote();
									}											
								}
							}	
						}						
					}				

				PageCatolgueFragment f = (PageCatolgueFragment) adapter.getFragment(position);
				if (f != null) {
					f.upgradeImage();
					if (f.getWrapper() != null) {
						for (Widget widget : f.getWrapper().getWidget()) {
							if (widget instanceof WVideo) {
								WVideo wv = (WVideo)widget;
								// Only videos whose start mode is "auto" begin playing on arrival;
								// the others wait for the user.
								if ("auto".equals(wv.getStartVideo())) {
									wv.startVideoRemote();
									}
								}
							}
						}
					}
				prevPage = position;
				}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

			public void onPageScrollStateChanged(int val) {
				if (val == ViewPager.SCROLL_STATE_DRAGGING) {
					// prevPage is also set when a drag starts; onPageSelected sets it for every
					// page change, including one made through setCurrentItem.
					prevPage = currentPage;
				}
			}
		});

		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The gallery position is used directly as the pager item, with no orientation
				// conversion.
				viewPager.setCurrentItem(position, false);
			}
		});



		// Closes the progress dialog that onCreate opened on a first launch.
		if (mProgressDialog != null)
			if (mProgressDialog.isShowing())
				mProgressDialog.dismiss();

	}

	@Override
	protected Dialog onCreateDialog(int id) {	
		Dialog dialog = null;
		// Converts the pager item to a page number: in landscape item 2 becomes 4, or 3 with a
		// cover, matching the mapping endOnCreate uses in reverse.
		int position = currentPage;
		if (getResources()
				.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			position *= 2;
			if (hasCover)
				position--;
		}

		switch (id) {
		case DIALOG_DOWNLOAD_PROGRESS:
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage("Please wait...");
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
			dialog = mProgressDialog;
			break;

		case DIALOG_SEARCH:
			// Search needs API 11 or later; on older versions a toast is shown and no dialog is
			// returned.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				dialog = SearchDialog.getDialog(this, browsedCatalog);
			} else {
				Toast.makeText(this,
						"Funzionalit\u00e0  disponibile dalla versione 11 di Android.\nLa tua versione"
								+ " \u00e8 la numero: " + Build.VERSION.SDK_INT,
								Toast.LENGTH_SHORT).show();
			}
			break;
		case DIALOG_NOTE:
			dialog = NoteDialog.getDialog(this, browsedCatalog.getCatalogId(), position, browsedCatalog, hasCover);

			break;

		case DIALOG_FAVORITE:
			dialog = FavoriteDialog.getDialog(this, browsedCatalog.getCatalogId(), position, browsedCatalog, hasCover);

			break;
		case DIALOG_MAIL:						
			dialog = MailDialog.getDialog(this, browsedCatalog, position);

			break;
		// The index is shown as a fragment dialog right away, so dialog stays null; a new
		// PagerCallbacks is passed as a parcelable so the dialog can move the pager.
		case DIALOG_INDEX:
			IndexDialog indexDialog = new IndexDialog();

			Bundle data = new Bundle();
			data.putString("key_catalog_code", browsedCatalog.getCatalogId());
			data.putBoolean("key_has_cover", hasCover);
			data.putParcelable("key_callback", new PagerCallbacks());

			indexDialog.setArguments(data);

			indexDialog.show(getSupportFragmentManager(), "");			
			break;
		default:
			break;
		}

		// Null for the index case, the older-API search case and unknown ids.
		return dialog;
	}

	private void startDownload(String urldisplay, String catalogId) {		
		// The task gets this activity and the catalog id; the skin URL is its only execute
		// argument.
		DownloadCatalogFile downloadTask = new DownloadCatalogFile(this,catalogId);
		downloadTask.execute(urldisplay);  
	}


	@Override
	protected void onResume() {

		HeapLogger.logHeap();
		super.onResume();
	}

	private void attachElements()
	{
		menuBarBottom = (RelativeLayout) findViewById(R.id.menu_bar_bottom);
	}

	public void goToPage(Integer pageNumber)
	{
		// Unlike the callbacks, this uses the default setCurrentItem, which scrolls smoothly.
		viewPager.setCurrentItem(pageNumber);
	}

	
	/*Gestione della animazione del menu ActionBar*/
	
	@SuppressLint("NewApi") public void toggle() {
		// The state flips first, so both the action bar and the bottom bar follow the new value.
		isOpen = !isOpen;
			
		if (isOpen)
			getSupportActionBar().show();
		else
			getSupportActionBar().hide();

		AlphaAnimation anim_bottom;

			if (isOpen) {
				// Made visible before the fade-in, since a collapse leaves it GONE.
				menuBarBottom.setVisibility(View.VISIBLE);
				anim_bottom = new AlphaAnimation(0.0f, 1.0f);
			} else {
				anim_bottom = new AlphaAnimation(1.0f, 0.0f);
				// The bar is only set GONE once the fade-out ends, so it stays visible while
				// fading.
				anim_bottom.setAnimationListener(collapseListener);
			}
		

		anim_bottom.setDuration(250);
		anim_bottom.setInterpolator(new AccelerateInterpolator(1.0f));

		menuBarBottom.startAnimation(anim_bottom);
	}

	Animation.AnimationListener collapseListener = new Animation.AnimationListener() {

		public void onAnimationEnd(Animation animation) {

				menuBarBottom.setVisibility(View.GONE);

		}

		public void onAnimationRepeat(Animation animation) {

		}

		public void onAnimationStart(Animation animation) {
		}
	};

	/**
	 * Callback handed to IndexDialog; it carries no parcel data, and since it is an inner class
	 * every instance acts on this activity's pager and bars.
	 */
	public class PagerCallbacks implements IndexDialog.IndexDialogCallbacks {

		public PagerCallbacks() {
		}

		public PagerCallbacks(Parcel in) {
		}

		public void goToPage(int newPage) {				
			viewPager.setCurrentItem(newPage, false);
		}

		/*
		 * Metodo aggiunto per posizionarmi sit un placeholder in una pagina
		 * dell'indice
		 */
		public void goToPageAndOpenWidget(int numPage, Object placeholder) {
			// Jumps without animation, then asks the adapter for that page's fragment, which must
			// already exist because its wrapper is read without a null check.
			viewPager.setCurrentItem(numPage, false);

			PageCatolgueFragment pageFragment = (PageCatolgueFragment) ((PagerAdapter) viewPager.getAdapter())
					.getFragment(numPage);
			Wrapper pageWrapper = pageFragment.getWrapper();

			// The main wrapper is searched first, and a match returns at once, so the landscape
			// wrapper is only searched when nothing matched there.
			if (placeholder instanceof Placeholder) {
				Vector<PlaceHolder> placeholders = pageWrapper.getPlaceholder();
				for (PlaceHolder p : placeholders) {
					// Ids are compared by int value, because comparing the Integer objects with ==
					// would compare references.
					if (p.getId().intValue() == ((Placeholder)placeholder).getPlaceholderId().intValue()) {
						p.click();
						return;
					}
				}
			}

			// The landscape wrapper may be null, and is then skipped.
			Wrapper pageWrapperLand = pageFragment.getLandWrapper();
			if (pageWrapperLand != null && placeholder instanceof Placeholder) {
				Vector<PlaceHolder> placeholders = pageWrapperLand.getPlaceholder();
				for (PlaceHolder p : placeholders) {
					if (p.getId().intValue() == ((Placeholder)placeholder).getPlaceholderId().intValue()) {
						p.click();
						break;
					}
				}
			}
		}

		public void toggleActionBar() {
			toggle();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
		}

		public final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			public PagerCallbacks createFromParcel(Parcel in) {
				return new PagerCallbacks(in);
			}

			public PagerCallbacks[] newArray(int size) {
				return new PagerCallbacks[size];
			}
		};
	}
}
