/*
 * Reuses ListDialog with its list hidden. The field takes one address, and the button starts a
 * send intent with the catalogue title as subject and the title plus position as body.
 */
package com.meldalia.android.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.meldalia.android.ViewPagerActivity;
import com.meldalia.android.beans.Catalog;

/**
 * Mails an address about the catalogue and the page shown.
 */
public class MailDialog {

	public static Dialog getDialog(final Activity activity, final Catalog catalog, final int position) {
		final ListDialog dialog = new ListDialog(activity, ViewPagerActivity.DIALOG_MAIL, "Mail", "Send");
		dialog.list.setVisibility(View.GONE);
		dialog.text.setHint("Address");
		dialog.button.setOnClickListener(v -> {
			// EXTRA_EMAIL takes a String array, here holding one address.
			Intent mail = new Intent(Intent.ACTION_SEND).setType("message/rfc822")
					.putExtra(Intent.EXTRA_EMAIL, new String[] { dialog.text.getText().toString() })
					.putExtra(Intent.EXTRA_SUBJECT, catalog.getTitle())
					.putExtra(Intent.EXTRA_TEXT, catalog.getTitle() + ", page " + position);
			activity.startActivity(mail);
			// Dismissing also removes the dialog from the activity, through ListDialog's listener.
			dialog.dismiss();
		});
		return dialog;
	}
}
