/*
 * Builds the app's about dialog on a builder supplied by the caller. The message joins two string
 * resources with the app version from Misc. Its two buttons open store pages through ACTION_VIEW
 * intents started on the stored context. Every call writes its settings into the same builder.
 */
package ru.drarovio.postcard.dialogs;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import ru.drarovio.postcard.Constants;
import ru.drarovio.postcard.R;
import ru.drarovio.utilslibrary.Misc;

public class Dialogs {

	public static final String TAG = "Dialogs";
	private Context context;
	private AlertDialog.Builder builder;

	public Dialogs(Context context, AlertDialog.Builder builder) {

		this.builder = builder;
		this.context = context;
	}

	/**
	 * Only ID_DIALOG_ABOUT builds a dialog; every other id returns null. Each call sets message,
	 * title and buttons on the same shared builder.
	 */
	public AlertDialog showDialog(int id) {

		switch (id) {
		case Constants.ID_DIALOG_ABOUT:

			// The message begins and ends with a newline and puts a blank line between the two
			// resource strings. The version follows the second string after a space.
			builder.setMessage("\n"
					+ context.getString(R.string.dlg_message_content) + "\n\n"
					+ context.getString(R.string.dlg_title_content) + " "
					+ Misc.getVersionApp(context) + "\n");
			builder.setTitle(R.string.app_name);
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setPositiveButton(context.getString(R.string.about_dlg_pbutton), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					try {
						// The market scheme needs an app that can handle it. Without one,
						// startActivity throws ActivityNotFoundException, which is logged, so the
						// click only closes the dialog.
						Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
						Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
						context.startActivity(goToMarket);
					} catch (ActivityNotFoundException e) {
						Log.e(TAG, e.getLocalizedMessage(), e);
					}
				}
			});
			builder.setNegativeButton(context.getString(R.string.about_dlg_nbutton), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					try {
						// Opens a store search for the publisher's apps, with the same failure
						// handling as the positive button.
						Uri uri = Uri.parse("market://search?q=pub:\"Example Developer\"");
						Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
						context.startActivity(goToMarket);
					} catch (ActivityNotFoundException e) {
						Log.e(TAG, e.getLocalizedMessage(), e);
					}
				}
			});
			// create() returns a new dialog without showing it, so the caller must show it.
			return builder.create();

		}
		return null;
	}
}
