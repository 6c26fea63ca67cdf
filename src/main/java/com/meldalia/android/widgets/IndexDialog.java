/*
 * A dialog fragment whose only content is a child fragment added into a plain FrameLayout. The
 * caller must supply the key_* arguments, which are copied under the child's own keys.
 */
package com.meldalia.android.widgets;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.meldalia.android.fragments.DialogIndexWidgetsFragment;

/**
 * The catalogue's index: shows a DialogIndexWidgetsFragment with this dialog's arguments.
 */
public class IndexDialog extends DialogFragment {

	/**
	 * Extends Parcelable so an implementation can travel in the arguments bundle and survive
	 * recreation.
	 */
	public interface IndexDialogCallbacks extends Parcelable {
		void goToPageAndOpenWidget(int numPage, Object placeholder);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout layout = new FrameLayout(getActivity());
		// The child is added into the container by this id, so the layout needs it.
		layout.setId(android.R.id.list);
		// After recreation the child fragment manager restores the child itself, so adding it
		// again would stack a second copy.
		if (savedInstanceState == null) {
			Bundle args = new Bundle();
			args.putString(DialogIndexWidgetsFragment.KEY_CATALOG_CODE, getArguments().getString("key_catalog_code"));
			args.putBoolean(DialogIndexWidgetsFragment.KEY_HAS_COVER, getArguments().getBoolean("key_has_cover"));
			args.putParcelable(DialogIndexWidgetsFragment.KEY_CALLBACKS, getArguments().getParcelable("key_callback"));
			DialogIndexWidgetsFragment fragment = new DialogIndexWidgetsFragment();
			fragment.setArguments(args);
			getChildFragmentManager().beginTransaction().add(android.R.id.list, fragment).commit();
		}
		return layout;
	}
}
