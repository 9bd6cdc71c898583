/*
 * Reads a flag from a private preferences file and, when it is not set, shows a dialog that cannot
 * be cancelled, so only its two buttons end it; the flag is only ever set to true, so the dialog
 * does not come back once accepted.
 */
package com.dorbetra;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.dorbetra.callback.CallBack;

/**
 * The licence agreement shown at start. Accepting is remembered and runs the callback; refusing
 * finishes the activity. Once accepted, later starts run the callback at once.
 */
public class UtoooEula {
	private static final String PREFERENCES_EULA = "eula";
	private static final String PREFERENCE_EULA_ACCEPTED = "eula.accepted";

	public static void show(final Activity activity, final CallBack callBack) {
		final SharedPreferences preferences = activity.getSharedPreferences(
				PREFERENCES_EULA, Activity.MODE_PRIVATE);
		// A missing flag reads as false, so a first start always shows the dialog.
		if (preferences.getBoolean(PREFERENCE_EULA_ACCEPTED, false)) {
			callBack.excute();
			return;
		}
		new AlertDialog.Builder(activity)
				.setTitle(R.string.eula_title)
				.setMessage(R.string.Eula_Content)
				.setCancelable(false)
				.setPositiveButton(R.string.eula_accept,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// commit writes the flag before the callback runs, so it is kept
								// even if the callback fails.
								preferences.edit()
										.putBoolean(PREFERENCE_EULA_ACCEPTED, true)
										.commit();
								callBack.excute();
							}
						})
				.setNegativeButton(R.string.eula_refuse,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								activity.finish();
							}
						})
				.show();
	}
}
