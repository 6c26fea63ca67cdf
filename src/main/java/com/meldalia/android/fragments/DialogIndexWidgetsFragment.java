/*
 * Shows a catalog's index as a sticky-header list and jumps to the entry the user taps.
 * onCreateView inflates the list. onActivityCreated then reads the catalog code, cover flag and
 * callbacks from the fragment arguments, loads the catalog through XMLUtils and FSUtils, and
 * attaches the adapter and a click listener. A click maps the tapped entry back to its page and to
 * the widget or placeholder with the same id, then passes the page number and that object to the
 * callbacks.
 */
package com.meldalia.android.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.meldalia.android.R;
import com.meldalia.android.arrayadapters.DialogIndexFragmentWidgetsAdapter;
import com.meldalia.android.beans.Catalog;
import com.meldalia.android.beans.Page;
import com.meldalia.android.beans.Placeholder;
import com.meldalia.android.beans.WidgetCategoryDetail;
import com.meldalia.android.beans.Widgets;
import com.meldalia.android.utils.FSUtils;
import com.meldalia.android.utils.XMLUtils;
import com.meldalia.android.widgets.IndexDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Create custom fragments for index widgets
 * */
public class DialogIndexWidgetsFragment extends Fragment {

    private static final String TAG = DialogIndexWidgetsFragment.class.getSimpleName();
    public static final String KEY_FRAGMENT_TYPE = "fragment_type";
    /**
     * KEY_CALLBACKS, KEY_CATALOG_CODE and KEY_HAS_COVER are read from the arguments in
     * onActivityCreated, so the caller must set them before the fragment is attached.
     */
    public static final String KEY_CALLBACKS = "key_callbacks";
    public static final String KEY_CATALOG_CODE = "catalog_code";
    public static final String KEY_HAS_COVER = "key_has_cove";
    private StickyListHeadersListView mListView;
    private IndexDialog.IndexDialogCallbacks mCallbacks;
    private Catalog mBrowsedCatalog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root view is cast to the list, so dialog_index_widgets must have a
        // StickyListHeadersListView as its root.
        mListView = (StickyListHeadersListView) inflater.inflate(R.layout.dialog_index_widgets, container, false);
        return mListView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        FSUtils fsUtils = new FSUtils(getActivity());
        XMLUtils xmlUtils = new XMLUtils();

        String catalogCode = getArguments().getString(KEY_CATALOG_CODE);
        boolean hasCover = getArguments().getBoolean(KEY_HAS_COVER);
        // The callbacks travel as a Parcelable inside the arguments bundle.
        mCallbacks = getArguments().getParcelable(KEY_CALLBACKS);
        mBrowsedCatalog = xmlUtils.loadXMLforCatalogPlaceholder(fsUtils, catalogCode);

        mListView.setAdapter(new DialogIndexFragmentWidgetsAdapter(getActivity(), mBrowsedCatalog, hasCover));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                WidgetCategoryDetail tuple = (WidgetCategoryDetail) mListView.getAdapter()
                        .getItem(pos);
                Object o = null;
                // If no page id matches, pageIndex stays 0 and o stays null, so the callbacks
                // receive page 1 and no object to open.
                int pageIndex = 0;
                for (int i = 0; i < mBrowsedCatalog.getPages().size(); i++) {
                    Page page = mBrowsedCatalog.getPages().get(i);
                    if (page.getPageId().equals(tuple.getPageId())) {
                        pageIndex = i;
                        for (Widgets wid : page.getWidgets())
                            if (String.valueOf(wid.getWidgetId().intValue()).equals(tuple.getId())) {
                                o = wid;
                                break;
                            }
                        // Placeholders are searched after widgets without a break, so a matching
                        // placeholder overrides a matching widget, and the last matching
                        // placeholder wins.
                        for (Placeholder place : page.getPlaceholders())
                            if (String.valueOf(place.getPlaceholderId().intValue()).equals(tuple.getId()))
                                o = place;
                        // Stops at the first page whose id matches.
                        break;
                    }
                }
                // in landscape two pages are shown per spread
                if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    pageIndex = pageIndex / 2;
                // Shifts to a 1-based number: zero-based index 5 becomes 6 in portrait, and in
                // landscape 5 / 2 = 2, which becomes 3.
                pageIndex++;
                mCallbacks.goToPageAndOpenWidget(pageIndex, o);
            }
        });
        super.onActivityCreated(savedInstanceState);
    }

}
