/*
 * Drives the main screen's popup menus under Robolectric. Buttons open popups, and helpers click
 * their entries by position and answer the resulting activity requests with generated image files.
 * The tests then check the layer list kept on the application and the post view's selected item.
 * setUp builds a fresh activity for each test and takes the layer list from its application, so
 * gallery and selected read the same list the activity changes. The helpers have an order: items
 * opens a popup before popup reads it, and add must come before gallery, which answers the request
 * add started.
 */
package ru.drarovio.postcard;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import ru.drarovio.postcard.activitys.MainActivity;
import ru.drarovio.postcard.activitys.MakeTextActivity;
import ru.drarovio.postcard.items.ImageItem;
import ru.drarovio.postcard.items.Item;
import ru.drarovio.postcard.views.PostView;

@RunWith(RobolectricTestRunner.class)
public class PopupsTest {
	ActivityController<MainActivity> c;
	MainActivity a;
	PostView pv;
	List<Item> layers;

	@Before
	public void setUp() {
		c = Robolectric.buildActivity(MainActivity.class).setup();
		a = c.get();
		pv = a.findViewById(R.id.postView);
		layers = ((ApplicationEx) a.getApplication()).bitmaps;
	}

	/**
	 * Returns the latest popup shown anywhere in the app, so it must be called after the click
	 * that opens the wanted popup.
	 */
	PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * Clicks the button, then returns the first child of the popup's content view; that child's
	 * children are the popup's entries in order.
	 */
	ViewGroup items(int button) {
		a.findViewById(button).performClick();
		return (ViewGroup) ((ViewGroup) popup().getContentView()).getChildAt(0);
	}

	/**
	 * Clicks entry i of the add popup and returns the request it started; the tests use 0 for
	 * gallery, 1 for camera and 2 for text. Returns null if nothing was started.
	 */
	IntentForResult add(int i) {
		items(R.id.addImage).getChildAt(i).performClick();
		return shadowOf(a).getNextStartedActivityForResult();
	}

	/**
	 * Writes a blank w by h bitmap to f in the given format at quality 90. The stream is closed
	 * before returning, so the file is complete when the activity reads it.
	 */
	File image(File f, int w, int h, CompressFormat fmt) throws Exception {
		try (FileOutputStream o = new FileOutputStream(f)) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(fmt, 90, o);
		}
		return f;
	}

	/**
	 * Answers the gallery request with a file URI for a fresh image named after its size. It
	 * returns the last layer's bitmap, which assumes the activity appends the new layer at the
	 * end.
	 */
	Bitmap gallery(IntentForResult r, int w, int h, CompressFormat fmt) throws Exception {
		File f = image(new File(a.getCacheDir(), "p" + w + "x" + h), w, h, fmt);
		shadowOf(a).receiveResult(r.intent, RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		return layers.get(layers.size() - 1).getBitmap();
	}

	void size(Bitmap b, int w, int h) {
		assertEquals(w + "x" + h, b.getWidth() + "x" + b.getHeight());
	}

	/**
	 * A layer counts as selected when the post view's edit index is i and the edit button bar is
	 * visible.
	 */
	void selected(int i) {
		assertEquals(i, pv.currentEditItem);
		assertEquals(View.VISIBLE, a.findViewById(R.id.buttonLayout).getVisibility());
	}

	@Test
	public void galleryAddsSampledImageLayer() throws Exception {
		IntentForResult r = add(0);
		assertEquals(Intent.ACTION_PICK, r.intent.getAction());
		assertEquals("image/*", r.intent.getType());
		assertEquals(0, r.requestCode);
		// A 3000x2000 JPEG is expected back at 1500x1000, half on each side, while a 40x30 PNG
		// keeps its size. The second add selects layer 1.
		size(gallery(r, 3000, 2000, CompressFormat.JPEG), 1500, 1000);
		assertTrue(layers.get(0) instanceof ImageItem);
		selected(0);
		size(gallery(add(0), 40, 30, CompressFormat.PNG), 40, 30);
		selected(1);
	}

	@Test
	public void gallerySamplesPortraitByWidthRounded() throws Exception {
		// A portrait 2000x3000 image is also halved, to 1000x1500, but 1400x2100 is kept whole.
		size(gallery(add(0), 2000, 3000, CompressFormat.JPEG), 1000, 1500);
		size(gallery(add(0), 1400, 2100, CompressFormat.JPEG), 1400, 2100);
	}

	@Test
	public void cameraAddsPhotoAndDeletesFile() throws Exception {
		IntentForResult r = add(1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, r.intent.getAction());
		assertEquals(1, r.requestCode);
		Uri out = r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("file", out.getScheme());
		File f = image(new File(out.getPath()), 640, 480, CompressFormat.JPEG);
		// The camera writes to the EXTRA_OUTPUT path, so the result has no data intent. The photo
		// is read from that file, and the file must be deleted afterwards.
		shadowOf(a).receiveResult(r.intent, RESULT_OK, null);
		size(layers.get(0).getBitmap(), 640, 480);
		selected(0);
		assertFalse(f.exists());
	}

	@Test
	public void textOpensEditorForNewLayer() {
		IntentForResult r = add(2);
		assertEquals(MakeTextActivity.class.getName(), r.intent.getComponent().getClassName());
		// getIntExtra defaults to 0 here, so -1 shows the editor is told explicitly to make a new
		// layer. The request code is 3, not 2.
		assertEquals(-1, r.intent.getIntExtra("number", 0));
		assertEquals(3, r.requestCode);
	}

	@Test
	public void layerSelectorSelectsLayer() throws Exception {
		gallery(add(0), 40, 30, CompressFormat.PNG);
		gallery(add(0), 30, 40, CompressFormat.PNG);
		// Locking hides the button bar first, so the later selected checks show that picking a
		// layer from the list brings the bar back.
		a.findViewById(R.id.layerLock).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.buttonLayout).getVisibility());
		ViewGroup list = items(R.id.layerSelector);
		assertEquals(2, list.getChildCount());
		list.getChildAt(0).performClick();
		selected(0);
		// Picking layer 0 sets the not_secure icon. Picking layer 1 through a new popup sets the
		// secure icon and closes the popup.
		assertEquals(R.drawable.ic_action_device_access_not_secure, lockIcon());
		items(R.id.layerSelector).getChildAt(1).performClick();
		selected(1);
		assertEquals(R.drawable.ic_action_device_access_secure, lockIcon());
		assertFalse(popup().isShowing());
	}

	int lockIcon() {
		// Gives the resource id that the lock button's drawable was created from, read through its
		// shadow.
		return shadowOf(((ImageView) a.findViewById(R.id.layerLock)).getDrawable()).getCreatedFromResId();
	}

	View tool() {
		a.findViewById(R.id.canvasSettings).performClick();
		assertTrue(popup().isShowing());
		return popup().getContentView();
	}

	/**
	 * Calls the bar's listener around setProgress in the order of a user drag, start then stop, so
	 * code that reacts only when tracking stops also runs.
	 */
	void drag(View t, int id, int v) {
		SeekBar b = t.findViewById(id);
		SeekBar.OnSeekBarChangeListener l = shadowOf(b).getOnSeekBarChangeListener();
		l.onStartTrackingTouch(b);
		b.setProgress(v);
		l.onStopTrackingTouch(b);
	}

	/**
	 * Joins the three labels with spaces so that a single assertion shows every mismatch at once.
	 */
	void texts(View t, String s) {
		assertEquals(s, ((TextView) t.findViewById(R.id.textQuickImageSize)).getText() + " "
				+ ((TextView) t.findViewById(R.id.textQuickImageScale)).getText() + " "
				+ ((TextView) t.findViewById(R.id.textQuickImageCorner)).getText());
	}

	void bars(View t, int s, int k, int r) {
		assertEquals(s + " " + k + " " + r, ((SeekBar) t.findViewById(R.id.sizeSeekBar)).getProgress() + " "
				+ ((SeekBar) t.findViewById(R.id.scaleSeekBar)).getProgress() + " "
				+ ((SeekBar) t.findViewById(R.id.cornerSeekBar)).getProgress());
	}

	@Test
	public void canvasSettingsChangeCardAndClearResetsThem() {
		View t = tool();
		t.findViewById(R.id.verticalButton).performClick();
		assertEquals(PostView.TYPE_VERTICAL, pv.getType());
		// The expected labels fit a short side equal to size divided by scale, truncated: 800/1.3
		// gives 615, and after the drags 1000/1.5 gives 666. Switching to horizontal swaps the two
		// sides.
		texts(t, "Size: 615x800 Scale: 1.3 Corners: 0");
		// Progress 500 on the size bar is expected to give size 1000, 20 on the scale bar 1.5, and
		// 30 on the corner bar a radius of 30.
		drag(t, R.id.sizeSeekBar, 500);
		drag(t, R.id.scaleSeekBar, 20);
		drag(t, R.id.cornerSeekBar, 30);
		assertEquals(1000, pv.getSizeView());
		assertEquals(1.5, pv.getScaleView(), 1e-9);
		assertEquals(30f, pv.getCornerRadius(), 0f);
		texts(t, "Size: 666x1000 Scale: 1.5 Corners: 30");
		t.findViewById(R.id.horizontalButton).performClick();
		assertEquals(PostView.TYPE_HORIZONTAL, pv.getType());
		texts(t, "Size: 1000x666 Scale: 1.5 Corners: 30");
		// Touches the centre of the first column, second row, of 24 dp cells in the colour picker;
		// the test expects red.
		float cell = 24 * a.getResources().getDisplayMetrics().density;
		((ViewGroup) t.findViewById(R.id.colorFrameLayout)).getChildAt(0)
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, cell / 2, cell * 1.5f, 0));
		assertEquals(Color.RED, pv.clearColor);
		a.findViewById(R.id.clearButton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs any work the confirmation posted to the main looper before the resets are checked.
		shadowOf(Looper.getMainLooper()).idle();
		// After clearing, the bars return to 300, 12 and 0, matching a square 800x800 card at
		// scale 1.3, and the square button's background turns gray.
		bars(t, 300, 12, 0);
		texts(t, "Size: 800x800 Scale: 1.3 Corners: 0");
		assertEquals(Color.GRAY, ((ColorDrawable) t.findViewById(R.id.squereButton).getBackground()).getColor());
		assertEquals(PostView.TYPE_SQUERE, pv.getType());
	}
}
