package com.meldalia.android.arrayadapters;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.meldalia.android.PageCatolgueFragment;
import com.meldalia.android.ViewPagerActivity;
import com.meldalia.android.beans.Catalog;
import com.meldalia.android.beans.Page;
import com.meldalia.android.utils.FSUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * The reader's items: item 0 is the cover, then one page an item in portrait (item p shows page
 * p), two pages a spread in landscape (page index i in item i / 2 + 1).
 */
public class PagerAdapter extends FragmentStatePagerAdapter {
	private Context context;
	private Catalog catalog;
	private String catalogCode;
	private ViewPagerActivity.PagerCallbacks callbacks;
	private SparseArray<Fragment> fragments = new SparseArray<Fragment>();

	public PagerAdapter(FragmentActivity activity, Catalog catalog, String catalogCode, Object unused1, Object unused2,
						ViewPagerActivity.PagerCallbacks callbacks) {
		super(activity.getSupportFragmentManager());
		this.context = activity;
		this.catalog = catalog;
		this.catalogCode = catalogCode;
		this.callbacks = callbacks;
	}

	private static int pagesPerItem(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1;
	}

	public static int getItemsCount(Context context, Catalog catalog) {
		int n = pagesPerItem(context);
		return (catalog.getPagesCount() + n - 1) / n + 1;
	}

	/** The pages that an item shows: none for the cover. */
	public static List<Page> getPages(Context context, Catalog catalog, int item) {
		int n = pagesPerItem(context);
		int first = (item - 1) * n;
		return item == 0 ? Collections.<Page>emptyList() : catalog.getPages().subList(first, Math.min(first + n, catalog.getPagesCount()));
	}

	/** The low-resolution image that stands first in an item: the cover's, else the first page's. */
	public static File getFirstImage(Context context, Catalog catalog, int item) {
		File folder = new File(new FSUtils(context).getCatalogImagesLdPath(catalog));
		File cover = new File(folder, "cover.jpg");
		if (item == 0 && cover.exists())
			return cover;
		return new File(folder, catalog.getPages().get(Math.max(item - 1, 0) * pagesPerItem(context)).getImage());
	}

	/** The item that shows the page of this index. */
	public static int getItemOfPage(Context context, int pageIndex) {
		return pageIndex / pagesPerItem(context) + 1;
	}

	@Override
	public Fragment getItem(int position) {
		return PageCatolgueFragment.newInstance(catalogCode, position, callbacks);
	}

	@Override
	public int getCount() {
		return getItemsCount(context, catalog);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		fragments.put(position, fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		fragments.remove(position);
		super.destroyItem(container, position, object);
	}

	/** The live fragment of an item, or null. */
	public Fragment getFragment(int position) {
		return fragments.get(position);
	}
}
