/*
 * Keeps app files under a named folder on external storage when it is mounted, or else in the app
 * cache directory, and creates that root on construction. Subfolder lookups create the subfolder
 * first. The clear methods delete the direct entries of the root or of one subfolder.
 */
package ru.drarovio.utilslibrary.file;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class ExternalFileCache implements FileCache {

	static final String TAG = "ExternalFileCache";
	private File appDir;
	
	public ExternalFileCache(Context context, String appDirectory) {
		// Any state other than MEDIA_MOUNTED, including a read-only mount, selects the internal
		// cache directory.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			appDir = new File(Environment.getExternalStorageDirectory(), appDirectory);
		else
			appDir = context.getCacheDir();
		if (!appDir.exists())
			appDir.mkdirs();
	}

	public File getAppDir() {
		return appDir;
	}
	
	@Override
	public File getSubDirFile(String dirName, String filename) {
		File subDir = new File(appDir, dirName);
		if (!subDir.exists())
			subDir.mkdirs();
		return new File(subDir, filename);
	}

	@Override
	public File getFile(String filename) {
		return new File(appDir, filename);
	}

	@Override
	public void clear() {
		try {
			File[] files = appDir.listFiles();
			// A null listing ends in the catch and is only logged; File.delete returns false for
			// non-empty subfolders.
			for(File f : files) {
				f.delete();
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	@Override
	public void clear(String dirName) {
		try {
			File subDir = new File(appDir, dirName);
			if (subDir.exists()) {
				File[] files = subDir.listFiles();
				for(File f : files) {
					f.delete();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

}
