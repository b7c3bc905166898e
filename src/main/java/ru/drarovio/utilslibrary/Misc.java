/*
 * Reads the running app's version name from the package manager. It returns the literal "?" when
 * the lookup throws.
 */
package ru.drarovio.utilslibrary;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class Misc {
	public static final String TAG = "Misc";

	/**
	 * get aplication version
	 * @param context
	 * @return String version or "?" if fail
	 */
	public static String getVersionApp(Context context) {
        // The "?" default is kept only when the lookup throws; the catch logs the error and leaves
        // it in place.
        String sVersion = "?";
        try {
            sVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
        }
        return sVersion;
    }
}
