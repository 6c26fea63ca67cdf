/*
 * Builds one pager item's view from a catalogue code and item index kept in the fragment
 * arguments. onCreateView loads the catalogue, asks PagerAdapter for the item's pages and lays out
 * one equal-width frame per page, each holding an image with a Wrapper over it. When there are no
 * pages, a single frame shows the catalogue's first image instead. downgradeImage and upgradeImage
 * swap pictures by index, so images, wrappers and pages must stay aligned position by position.
 * Tapping any image toggles the action bar through the callbacks.
 */
package com.meldalia.android;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meldalia.android.arrayadapters.PagerAdapter;
import com.meldalia.android.beans.Catalog;
import com.meldalia.android.beans.Page;
import com.meldalia.android.utils.FSUtils;
import com.meldalia.android.utils.XMLUtils;
import com.meldalia.android.widgetutils.Wrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One pager item: the cover, a page, or two pages side by side in landscape, each with its
 * Wrapper laid over the image.
 */
public class PageCatolgueFragment extends Fragment {
	/**
	 * newInstance writes and onCreateView reads the arguments under these keys, so both must use
	 * the same constants.
	 */
	private static final String KEY_CATALOG_CODE = "catalog_code";
	private static final String KEY_ITEM = "item";
	private static final String KEY_CALLBACKS = "callbacks";

	private Catalog catalog;
	private List<Page> pages;
	/**
	 * Entry i here, and in wrappers, belongs to entry i of pages; the image methods and the
	 * getters index on that.
	 */
	private List<ImageView> images = new ArrayList<ImageView>();
	private List<Wrapper> wrappers = new ArrayList<Wrapper>();

	/**
	 * Values go into the arguments Bundle so they are there again when the framework recreates the
	 * fragment, which is why callbacks must be Parcelable.
	 */
	public static PageCatolgueFragment newInstance(String catalogCode, int item, ViewPagerActivity.PagerCallbacks callbacks) {
		Bundle args = new Bundle();
		args.putString(KEY_CATALOG_CODE, catalogCode);
		args.putInt(KEY_ITEM, item);
		args.putParcelable(KEY_CALLBACKS, callbacks);
		PageCatolgueFragment fragment = new PageCatolgueFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		String catalogCode = getArguments().getString(KEY_CATALOG_CODE);
		int item = getArguments().getInt(KEY_ITEM);
		// Declared final so the click listener below can capture it.
		final ViewPagerActivity.PagerCallbacks callbacks = getArguments().getParcelable(KEY_CALLBACKS);
		catalog = new XMLUtils().loadXMLforCatalogPlaceholder(new FSUtils(getActivity()), catalogCode);
		pages = PagerAdapter.getPages(getActivity(), catalog, item);
		// onCreateView can run more than once on the same instance, for example when the pager
		// rebuilds the view; without clearing, old views would stay at the front and shift every
		// index.
		images.clear();
		wrappers.clear();
		LinearLayout layout = new LinearLayout(getActivity());
		// At least one frame: zero pages gives one frame for the first image, and two pages give
		// two frames.
		for (int i = 0; i < Math.max(pages.size(), 1); i++) {
			FrameLayout frame = new FrameLayout(getActivity());
			ImageView image = new ImageView(getActivity());
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callbacks.toggleActionBar();
				}
			});
			images.add(image);
			frame.addView(image);
			if (!pages.isEmpty()) {
				// The page number is the page's 1-based position in the whole catalogue; for
				// example, the third entry of catalog.getPages() gets 3.
				Wrapper wrapper = new Wrapper(getActivity(), pages.get(i), catalogCode, catalog.getPages().indexOf(pages.get(i)) + 1);
				wrappers.add(wrapper);
				frame.addView(wrapper);
			}
			// Width 0 with weight 1 splits the row equally, so two frames each take half.
			layout.addView(frame, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
		if (pages.isEmpty())
			show(images.get(0), PagerAdapter.getFirstImage(getActivity(), catalog, 0));
		else
			downgradeImage();
		return layout;
	}

	/**
	 * BitmapFactory.decodeFile returns null for a file it can't decode, which leaves the image
	 * blank.
	 */
	private void show(ImageView image, File file) {
		image.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
	}

	/** Shows the pages' images_ld pictures. */
	public void downgradeImage() {
		for (int i = 0; i < pages.size(); i++)
			show(images.get(i), new File(new FSUtils(getActivity()).getCatalogImagesLdPath(catalog), pages.get(i).getImage()));
	}

	/** Shows the pages' images_hd pictures, where the skin put them. */
	public void upgradeImage() {
		for (int i = 0; i < pages.size(); i++) {
			File hd = new File(new FSUtils(getActivity()).getCatalogImagesHdPath(catalog), pages.get(i).getImage());
			// Pages whose hd picture isn't on disk keep the picture they already show.
			if (hd.exists())
				show(images.get(i), hd);
		}
	}

	public Wrapper getWrapper() {
		// With no pages nothing was added to wrappers, so the single first-image frame yields
		// null.
		return wrappers.isEmpty() ? null : wrappers.get(0);
	}

	/** The second page's Wrapper in landscape, else null. */
	public Wrapper getLandWrapper() {
		return wrappers.size() > 1 ? wrappers.get(1) : null;
	}
}
