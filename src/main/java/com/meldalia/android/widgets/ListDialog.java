package com.meldalia.android.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.meldalia.android.arrayadapters.PagerAdapter;

/**
 * A reader's dialog: a field, a button and a list. It removes itself on dismiss, so the next
 * opening is for the page shown then.
 */
class ListDialog extends Dialog {
	final EditText text;
	final Button button;
	final ArrayAdapter<String> items;
	final ListView list;

	ListDialog(final Activity activity, final int id, String title, String action) {
		super(activity);
		setTitle(title);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(text = new EditText(activity));
		layout.addView(button = new Button(activity));
		layout.addView(list = new ListView(activity));
		button.setText(action);
		list.setAdapter(items = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1));
		setContentView(layout);
		setOnDismissListener(dialog -> activity.removeDialog(id));
	}

	/** The pager item that shows this page number. */
	static int itemOf(Activity activity, int pageNumber) {
		return PagerAdapter.getItemOfPage(activity, pageNumber - 1);
	}
}
