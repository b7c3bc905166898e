/*
 * Robolectric tests for the image-layer editor, the card preview and ImageItem rendering.
 * openEditor drives MainActivity into MakeBitmapActivity and sets the frame controls to fixed
 * values. The first test checks that cancel leaves the layer alone and that OK changes it without
 * a RESULT_OK. The other tests check the preview PNG's size and the pixels that make produces for
 * corners and frames.
 */
package ru.drarovio.postcard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import ru.drarovio.postcard.activitys.MainActivity;
import ru.drarovio.postcard.activitys.MakeBitmapActivity;
import ru.drarovio.postcard.activitys.PreviewActivity;
import ru.drarovio.postcard.items.Frame;
import ru.drarovio.postcard.items.ImageItem;
import ru.drarovio.postcard.items.TextItem;
import ru.drarovio.postcard.views.PostView;

@RunWith(RobolectricTestRunner.class)
public class ImageEditorTest {

	/**
	 * Solid opaque blue, so any pixel the rendering leaves or clears is easy to check.
	 */
	static Bitmap blue(int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		return b;
	}

	/**
	 * Assumes layer 0 exists and that R.id.textEdit opens the image editor for it with request
	 * code 3. The request is also stored in req[0], so the test can route the editor's result back
	 * to main.
	 */
	static MakeBitmapActivity openEditor(MainActivity main, ShadowActivity.IntentForResult[] req) {
		main.findViewById(R.id.textEdit).performClick();
		ShadowActivity.IntentForResult r = req[0] = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(3, r.requestCode);
		assertEquals(0, r.intent.getIntExtra("number", -1));
		assertEquals(MakeBitmapActivity.class.getName(), r.intent.getComponent().getClassName());
		MakeBitmapActivity ed = Robolectric.buildActivity(MakeBitmapActivity.class, r.intent).setup().get();
		((SeekBar) ed.findViewById(R.id.frameSpaceSeekBar)).setProgress(10);
		((SeekBar) ed.findViewById(R.id.frameWidthSeekBar)).setProgress(6);
		((SeekBar) ed.findViewById(R.id.frameCornerSeekBar)).setProgress(30);
		// The ColorPickerView is the first child of the colour container.
		View picker = ((ViewGroup) ed.findViewById(R.id.frameColorLayout)).getChildAt(0);
		// Same cell size formula as ColorPickerView, so the touch point matches its grid at any
		// density.
		float c = 24 * picker.getResources().getDisplayMetrics().density;
		// (c/2, 1.5c) is the centre of column 0, row 1; that cell is HSV hue 0 at full saturation
		// and value, which is red.
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, c / 2, c * 1.5f, 0));
		return ed;
	}

	/**
	 * NATIVE graphics mode is needed so that getPixel returns real rendered colours.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void frameEditorAppliesOnOkOnly() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Bitmap raw = blue(100, 80);
		ImageItem img = new ImageItem(raw);
		((PostView) main.findViewById(R.id.postView)).addItem(img);
		ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
		MakeBitmapActivity ed = openEditor(main, req);
		ed.findViewById(R.id.cancelButton).performClick();
		assertTrue(ed.isFinishing());
		// assertSame proves cancel did not even rebuild the layer's bitmap.
		assertSame(raw, img.getBitmap());
		assertEquals(0, img.frame.width);
		ed = openEditor(main, req);
		ed.findViewById(R.id.okButton).performClick();
		assertTrue(ed.isFinishing());
		// OK must finish without RESULT_OK, because the editor has already changed the layer
		// itself.
		assertNotEquals(Activity.RESULT_OK, shadowOf(ed).getResultCode());
		// Feeding the non-OK result back to main checks that main does not undo or overwrite the
		// layer.
		shadowOf(main).receiveResult(req[0].intent, shadowOf(ed).getResultCode(), shadowOf(ed).getResultIntent());
		ImageItem layer = (ImageItem) ((ApplicationEx) main.getApplication()).bitmaps.get(0);
		Bitmap b = layer.getBitmap();
		assertEquals(126, b.getWidth());
		assertEquals(106, b.getHeight());
		assertEquals(Color.RED, layer.frame.color);
		// (63,1) is near the middle of the top edge, inside the red frame.
		assertEquals(Color.RED, b.getPixel(63, 1));
		// The corner pixel is transparent because of the corner radius of 30.
		assertEquals(0, Color.alpha(b.getPixel(0, 0)));
	}

	@Test
	public void previewWritesCardPngAndShowsIt() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		PostView pv = main.findViewById(R.id.postView);
		pv.setType(PostView.TYPE_VERTICAL);
		pv.addItem(new ImageItem(blue(100, 80)));
		pv.addItem(new TextItem("Hi"));
		main.findViewById(R.id.previewButton).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(PreviewActivity.class.getName(), i.getComponent().getClassName());
		Bitmap png = BitmapFactory.decodeFile(i.getStringExtra("file"));
		// The vertical card type gives a width of 615 against a height of 800.
		assertEquals(615, pv.bitmap.getWidth());
		assertEquals(pv.bitmap.getWidth(), png.getWidth());
		assertEquals(pv.bitmap.getHeight(), png.getHeight());
		PreviewActivity p = Robolectric.buildActivity(PreviewActivity.class, i).setup().get();
		Bitmap shown = ((BitmapDrawable) ((ImageView) p.findViewById(R.id.previewImage)).getDrawable()).getBitmap();
		assertEquals(615, shown.getWidth());
		assertEquals(800, shown.getHeight());
	}

	/**
	 * Checks that corners only clear pixels, that nothing-to-do returns the source bitmap, and
	 * that a frame grows the bitmap with a gap between frame and image.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void makeRendersByFrameAndCorners() {
		Bitmap raw = blue(100, 80);
		ImageItem it = new ImageItem(raw);
		it.cornerRadius = 20;
		it.make();
		Bitmap r = it.getBitmap();
		assertEquals(100, r.getWidth());
		assertEquals(80, r.getHeight());
		assertEquals(0, Color.alpha(r.getPixel(0, 0)));
		assertEquals(Color.BLUE, r.getPixel(50, 40));
		it.cornerRadius = 0;
		it.make();
		// With radius 0 and no frame, make hands back the source bitmap itself and not a copy.
		assertSame(raw, it.getBitmap());
		it.frame = new Frame(4, 2, Color.RED);
		it.make();
		Bitmap f = it.getBitmap();
		assertEquals(110, f.getWidth());
		assertEquals(90, f.getHeight());
		assertEquals(Color.RED, f.getPixel(0, 0));
		assertEquals(Color.RED, f.getPixel(109, 89));
		// (3,3) lies in the transparent space between the red outer edge and the blue image that
		// starts at (5,5).
		assertEquals(0, Color.alpha(f.getPixel(3, 3)));
		assertEquals(Color.BLUE, f.getPixel(5, 5));
		assertEquals(Color.BLUE, f.getPixel(104, 84));
	}
}
