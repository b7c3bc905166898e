/*
 * Robolectric tests of MainActivity and its PostView. They cover the starting screen, the layer
 * panel, touch editing, clearing by button and by shake, the about dialog, and state kept across
 * recreation. Because ApplicationEx.bitmaps is the list PostView edits, the tests check layer
 * order there. Helpers click views, read the latest popup or dialog, and send touch events with
 * several pointers. The ad test moves the system clock to check how long ads stay off after the
 * banner is clicked.
 */
package ru.drarovio.postcard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.time.Instant;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import ru.drarovio.postcard.activitys.MainActivity;
import ru.drarovio.postcard.items.ImageItem;
import ru.drarovio.postcard.items.Item;
import ru.drarovio.postcard.views.PostView;
import ru.drarovio.utilslibrary.ad.AdBanner;
import ru.drarovio.utilslibrary.ad.AdParams;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * JUnit makes a new instance for each test, so every test starts with a fresh activity that
	 * has gone through setup.
	 */
	ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
	MainActivity a = c.get();
	ApplicationEx app = (ApplicationEx) a.getApplication();

	PostView pv() {
		return a.findViewById(R.id.postView);
	}

	void click(int id) {
		a.findViewById(id).performClick();
	}

	int vis(int id) {
		return a.findViewById(id).getVisibility();
	}

	/**
	 * Reads the most recently shown PopupWindow, so it must follow the click that opens the popup.
	 */
	ViewGroup popup() {
		return (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/**
	 * Idling the main looper runs the work the button click posted before the test asserts.
	 */
	void press(int b) {
		dialog().getButton(b).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Opens the canvas settings popup as a side effect, so later popup() calls see it.
	 */
	String sizeText() {
		click(R.id.canvasSettings);
		return ((TextView) popup().findViewById(R.id.textQuickImageSize)).getText().toString();
	}

	static Item img() {
		return new ImageItem(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
	}

	int lockIcon() {
		return shadowOf(((ImageView) a.findViewById(R.id.layerLock)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Coordinates come as x,y pairs, one per pointer, with ids 0, 1 and so on; touch(v, MOVE,
	 * 20,20,50,50) sends two pointers.
	 */
	static void touch(View v, int action, int... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
		}
		// Pointer count n lets one helper send both single and multi-touch events.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/**
	 * The default canvas is an 800x800 white square with the layer panel hidden, and its list is
	 * the application's shared list.
	 */
	@Test
	public void mainScreenOpens() {
		PostView p = pv();
		// Drawing once builds p.bitmap; the 1x1 target does not matter.
		p.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
		assertEquals(800, p.bitmap.getWidth());
		assertEquals(800, p.bitmap.getHeight());
		assertEquals(Color.WHITE, p.bitmap.getPixel(799, 799));
		assertEquals(View.GONE, vis(R.id.buttonLayout));
		assertSame(app.bitmaps, p.getBitmaps());
		View ad = ((ViewGroup) a.findViewById(R.id.mainReklama)).getChildAt(0);
		assertTrue(ad instanceof AdView);
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertTrue(((InterstitialAd) ReflectionHelpers.getField(a, "interstitial")).isLoaded());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	/**
	 * With two layers, index 2 selects nothing, so the panel is hidden.
	 */
	@Test
	public void layerPanelLocksMovesAndDeletes() {
		PostView p = pv();
		Item i0 = img(), i1 = img();
		p.addItem(i0);
		p.addItem(i1);
		p.setCurrent(2);
		assertEquals(View.GONE, vis(R.id.buttonLayout));
		p.setCurrent(1);
		assertEquals(View.VISIBLE, vis(R.id.buttonLayout));
		assertEquals(R.drawable.ic_action_device_access_not_secure, lockIcon());
		click(R.id.layerLock);
		assertTrue(i1.lock);
		assertEquals(R.drawable.ic_action_device_access_secure, lockIcon());
		// Locking the current layer hides its panel, but picking it from the layer list shows the
		// panel again.
		assertEquals(View.GONE, vis(R.id.buttonLayout));
		click(R.id.layerSelector);
		ViewGroup track = (ViewGroup) popup().getChildAt(0);
		assertEquals(2, track.getChildCount());
		track.getChildAt(1).performClick();
		assertEquals(View.VISIBLE, vis(R.id.buttonLayout));
		assertEquals(R.drawable.ic_action_device_access_secure, lockIcon());
		click(R.id.layerLock);
		assertFalse(i1.lock);
		assertEquals(R.drawable.ic_action_device_access_not_secure, lockIcon());
		assertEquals(View.VISIBLE, vis(R.id.buttonLayout));
		click(R.id.layerDown);
		assertEquals(Arrays.asList(i1, i0), app.bitmaps);
		assertEquals(0, p.currentEditItem);
		// A second move down at index 0 is clamped, so the following move up leaves i0 at index 0
		// and i1 back at index 1; moving up at the top index also stays put.
		click(R.id.layerDown);
		click(R.id.layerUp);
		assertEquals(Arrays.asList(i0, i1), app.bitmaps);
		assertEquals(1, p.currentEditItem);
		click(R.id.layerUp);
		assertEquals(1, p.currentEditItem);
		click(R.id.layerDown);
		click(R.id.layerDelete);
		assertEquals(Arrays.asList(i0), app.bitmaps);
		assertEquals(0, p.currentEditItem);
		click(R.id.layerDelete);
		assertTrue(app.bitmaps.isEmpty());
		// Deleting the last layer leaves no current layer (-1) and hides the panel.
		assertEquals(-1, p.currentEditItem);
		assertEquals(View.GONE, vis(R.id.buttonLayout));
	}

	/**
	 * i1 is locked, so the touch at (20,20) falls through to i0 under it; a 10-pixel horizontal
	 * drag changes only x.
	 */
	@Test
	public void touchSelectsDragsAndZooms() {
		PostView p = pv();
		Item i0 = img(), i1 = img();
		p.addItem(i0);
		p.addItem(i1);
		i1.lock = true;
		p.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
		touch(p, MotionEvent.ACTION_DOWN, 20, 20);
		assertEquals(0, p.currentEditItem);
		touch(p, MotionEvent.ACTION_MOVE, 25, 25);
		touch(p, MotionEvent.ACTION_MOVE, 35, 25);
		assertTrue(i0.position.x > 0);
		assertEquals(0, i0.position.y);
		touch(p, MotionEvent.ACTION_UP, 35, 25);
		i1.lock = false;
		// (200,200) is outside both 100x100 images, so nothing is selected.
		touch(p, MotionEvent.ACTION_DOWN, 200, 200);
		assertEquals(-1, p.currentEditItem);
		assertEquals(View.GONE, vis(R.id.buttonLayout));
		touch(p, MotionEvent.ACTION_UP, 200, 200);
		touch(p, MotionEvent.ACTION_DOWN, 20, 20);
		assertEquals(1, p.currentEditItem);
		assertEquals(View.VISIBLE, vis(R.id.buttonLayout));
		// The second pointer is added with its index in the action bits; spreading it from (30,30)
		// to (50,50) zooms only the selected layer.
		touch(p, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20, 20, 30, 30);
		touch(p, MotionEvent.ACTION_MOVE, 20, 20, 30, 30);
		touch(p, MotionEvent.ACTION_MOVE, 20, 20, 50, 50);
		assertTrue(i1.zoom > 100);
		assertEquals(100f, i0.zoom, 0);
		touch(p, MotionEvent.ACTION_MOVE, 20, 20, 20, 62);
		touch(p, MotionEvent.ACTION_MOVE, 20, 20, -10, 50);
		assertEquals(90f, i1.angle, 0.01f);
		touch(p, MotionEvent.ACTION_CANCEL, 20, 20, -10, 50);
		// After CANCEL, a fresh one-finger drag of 10 pixels moves x by exactly 10, so no stale
		// pinch state remains.
		int x = i1.position.x;
		touch(p, MotionEvent.ACTION_DOWN, 20, 20);
		touch(p, MotionEvent.ACTION_MOVE, 20, 20);
		touch(p, MotionEvent.ACTION_MOVE, 30, 20);
		assertEquals(x + 10, i1.position.x);
	}

	/**
	 * Negative keeps layers and type; positive restores type 0, size 800, white and an empty list,
	 * and the size label shows the reset size.
	 */
	@Test
	public void clearDialogResetsCanvas() {
		PostView p = pv();
		click(R.id.canvasSettings);
		popup().findViewById(R.id.verticalButton).performClick();
		p.clearColor = Color.RED;
		p.setSizeView(1000);
		p.addItem(img());
		click(R.id.clearButton);
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1, app.bitmaps.size());
		assertEquals(1, p.getType());
		click(R.id.clearButton);
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(app.bitmaps.isEmpty());
		assertEquals(0, p.getType());
		assertEquals(800, p.getSizeView());
		assertEquals(Color.WHITE, p.getClearColor());
		assertEquals(800, p.bitmap.getWidth());
		assertEquals(View.GONE, vis(R.id.buttonLayout));
		assertEquals("Size: 800x800", sizeText());
	}

	/**
	 * Gravity alone on z opens no dialog; a strong x reading does, and pausing must unregister the
	 * sensor listener.
	 */
	@Test
	public void shakeOpensClearDialogUntilPaused() {
		ShadowSensorManager s = shadowOf((SensorManager) a.getSystemService(Context.SENSOR_SERVICE));
		shake(s, 0, 0, 9.81f);
		assertNull(dialog());
		shake(s, 20, 0, 0);
		assertTrue(dialog().isShowing());
		assertEquals(a.getString(R.string.dialog_clear_canvas_title), shadowOf(dialog()).getMessage().toString());
		c.pause();
		assertTrue(s.getListeners().isEmpty());
	}

	static void shake(ShadowSensorManager s, float x, float y, float z) {
		s.sendSensorEventToListeners(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), new float[] {x, y, z}).build());
	}

	/**
	 * checkActivities(true) makes starting an intent that nothing can handle throw, so the second
	 * OK shows that a missing store app is handled without finishing.
	 */
	@Test
	public void aboutDialogShowsVersionAndSurvivesMissingStore() {
		shadowOf(a).clickMenuItem(R.id.item_about);
		assertTrue(shadowOf(dialog()).getMessage().toString().contains(" 1.0\n"));
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=ru.drarovio.postcard", shadowOf(a).getNextStartedActivity().getDataString());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(a).clickMenuItem(R.id.item_about);
		press(AlertDialog.BUTTON_NEGATIVE);
		press(AlertDialog.BUTTON_POSITIVE);
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());
	}

	/**
	 * A vertical type with size 1000 gives width 930; scale 1.075 shows as seek bar progress 3.
	 */
	@Test
	public void canvasSettingsAndLayersSurviveRecreation() {
		PostView p = pv();
		click(R.id.canvasSettings);
		popup().findViewById(R.id.verticalButton).performClick();
		((ViewGroup) popup().findViewById(R.id.colorFrameLayout)).getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 30, 0));
		p.setSizeView(1000);
		p.setScaleView(1.075);
		p.setCornerRadius(20);
		Item it = img();
		p.addItem(it);
		c.recreate();
		a = c.get();
		PostView q = pv();
		assertNotSame(p, q);
		assertEquals(1000, q.getSizeView());
		assertEquals(1, q.getType());
		assertEquals(1.075, q.getScaleView(), 0);
		assertEquals(20f, q.getCornerRadius(), 0);
		assertEquals(Color.RED, q.getClearColor());
		// The bitmap is rebuilt from the saved settings, and the layer list is still the same
		// shared object.
		assertEquals(930, q.bitmap.getWidth());
		assertSame(app.bitmaps, q.getBitmaps());
		assertEquals(Arrays.asList(it), app.bitmaps);
		assertEquals("Size: 930x1000", sizeText());
		assertEquals(3, ((SeekBar) popup().findViewById(R.id.scaleSeekBar)).getProgress());
	}

	@Test
	@Config(instrumentedPackages = "ru.drarovio.utilslibrary.ad")
	public void leavingThroughBannerTurnsAdsOffForThreeMinutes() {
		// 181000 ms later is past the 180000 ms (three minutes) that ads stay off after the banner
		// is clicked.
		long left = Instant.parse("2026-12-31T23:59:00Z").toEpochMilli();
		SystemClock.setCurrentTimeMillis(left);
		View ad = ((ViewGroup) a.findViewById(R.id.mainReklama)).getChildAt(0);
		ad.performClick();
		assertEquals(View.GONE, ad.getVisibility());
		assertFalse(app.adParams.isAdShow());
		AdParams ps = new AdParams();
		LinearLayout ln = new LinearLayout(a);
		// AdParams is created before the window ends, so a banner loaded at this time stays
		// hidden.
		new AdBanner("x", a, ln, null, ps).loadAd(ps);
		assertFalse(ps.isAdShow());
		assertEquals(View.GONE, ln.getChildAt(0).getVisibility());
		SystemClock.setCurrentTimeMillis(left + 181000);
		AdParams later = new AdParams();
		new AdBanner("x", a, ln, null, later).loadAd(later);
		assertTrue(later.isAdShow());
		// The second banner goes into the same layout, so it is child 1.
		assertEquals(View.VISIBLE, ln.getChildAt(1).getVisibility());
		c.recreate();
		a = c.get();
		// After recreation, the activity adds no banner to the ad container.
		assertEquals(0, ((ViewGroup) a.findViewById(R.id.mainReklama)).getChildCount());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}
}
