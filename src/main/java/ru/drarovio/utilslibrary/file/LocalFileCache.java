/*
 * Implements the same cache contract as ExternalFileCache, but rooted at the app's internal files
 * directory. That directory is read from the stored Context on every call.
 */
package ru.drarovio.utilslibrary.file;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class LocalFileCache implements FileCache {
	static final String TAG = "LocalFileCache";
	private Context mContext;
	
	public LocalFileCache(Context context) {
		mContext = context;
	}

	@Override
	public File getFile(String filename) {
		return new File(mContext.getFilesDir(), filename);
	}

	@Override
	public void clear() {
		try {
			// If listFiles returns null, the loop throws, and the error is only logged.
			File[] files = mContext.getFilesDir().listFiles();
			for(File f : files)
				f.delete();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	@Override
	public File getSubDirFile(String dirName, String filename) {
		File subDir = new File(mContext.getFilesDir(), dirName);
		if (!subDir.exists())
			subDir.mkdirs();
		// The subfolder exists before the File is returned, but the file itself is not created
		// here.
		return new File(subDir, filename);
	}

	@Override
	public void clear(String dirName) {
		try {
			File subDir = new File(mContext.getFilesDir(), dirName);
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

	public File getAppDir() {
		return mContext.getFilesDir();
	}

}
