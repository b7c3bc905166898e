/*
 * Tests the utility library's file caches and fling detector under Robolectric. check runs one
 * script on any cache against the folder it is expected to use. fling builds a detector whose page
 * callbacks append p or n to a string, so each case shows which page turn, if any, a single fling
 * caused.
 */
package ru.drarovio.utilslibrary;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Environment;
import android.view.MotionEvent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import ru.drarovio.utilslibrary.file.ExternalFileCache;
import ru.drarovio.utilslibrary.file.FileCache;
import ru.drarovio.utilslibrary.file.LocalFileCache;
import ru.drarovio.utilslibrary.gesture.PageNavigator;
import ru.drarovio.utilslibrary.gesture.ViewGestureDetector;

@RunWith(RobolectricTestRunner.class)
public class UtilsLibraryTest {
	Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * getSubDirFile creates the subfolder. clear() with no name removes the top-level files but
	 * keeps subfolders. Clearing a missing subfolder must not throw, and clearing Cache deletes
	 * its file.
	 */
	static void check(FileCache fc, File root) throws Exception {
		assertEquals(root, fc.getAppDir());
		assertTrue(root.isDirectory());
		File top = fc.getFile("a.txt"), sub = fc.getSubDirFile("Cache", "b.txt");
		assertEquals(new File(root, "a.txt"), top);
		assertEquals(new File(root, "Cache/b.txt"), sub);
		assertTrue(sub.getParentFile().isDirectory());
		assertTrue(top.createNewFile() && sub.createNewFile());
		fc.clear();
		assertFalse(top.exists());
		assertTrue(sub.exists());
		fc.clear("Missing");
		fc.clear("Cache");
		assertFalse(sub.exists());
	}

	@Test
	public void fileCachesGiveAndClearFiles() throws Exception {
		check(new LocalFileCache(ctx), ctx.getFilesDir());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		check(new ExternalFileCache(ctx, "PostCard"), new File(Environment.getExternalStorageDirectory(), "PostCard"));
		// With storage removed, the external cache falls back to the app's cache folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		check(new ExternalFileCache(ctx, "PostCard"), ctx.getCacheDir());
	}

	static String fling(Boolean orientation, float x2, float y2) {
		StringBuilder sb = new StringBuilder();
		ViewGestureDetector d = new ViewGestureDetector(new PageNavigator() {
			public void prev() {
				sb.append('p');
			}

			public void next() {
				sb.append('n');
			}
		}, orientation);
		// Every fling starts at 500,500 with a down event (0) and ends with a move event (2).
		// onFling is expected to return false whether or not a page turned.
		assertFalse(d.onFling(MotionEvent.obtain(0, 0, 0, 500, 500, 0), MotionEvent.obtain(0, 0, 2, x2, y2, 0), 0, 0));
		return sb.toString();
	}

	@Test
	public void flingPastThresholdsTurnsPages() {
		// A move of 121 along the axis turns the page: a negative move gives next and a positive
		// one gives prev. A move of 120 does nothing. A sideways drift of 250 is allowed, but 251
		// cancels the turn. Vertical works the same way with the axes swapped.
		assertEquals("n", fling(ViewGestureDetector.Horizontal, 379, 750));
		assertEquals("p", fling(ViewGestureDetector.Horizontal, 621, 250));
		assertEquals("", fling(ViewGestureDetector.Horizontal, 380, 500));
		assertEquals("", fling(ViewGestureDetector.Horizontal, 620, 500));
		assertEquals("", fling(ViewGestureDetector.Horizontal, 300, 751));
		assertEquals("n", fling(ViewGestureDetector.Vertical, 750, 379));
		assertEquals("p", fling(ViewGestureDetector.Vertical, 250, 621));
		assertEquals("", fling(ViewGestureDetector.Vertical, 500, 380));
		assertEquals("", fling(ViewGestureDetector.Vertical, 500, 620));
		assertEquals("", fling(ViewGestureDetector.Vertical, 249, 300));
	}
}
