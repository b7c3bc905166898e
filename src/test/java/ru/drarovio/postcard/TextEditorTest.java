/*
 * Runs the text layer flow under Robolectric. The main activity starts the text editor, the editor
 * starts the font dialog, and each result is passed back by hand, because every activity here is
 * built separately. Other tests check the parts of that flow on their own: listing fonts from a
 * folder, the font dialog and spinner adapters, parceling a text item, and drawing text into a
 * bitmap. Layers are read from the application's list, so they outlast a recreated activity. Tests
 * marked NATIVE render with real graphics and fonts.
 */
package ru.drarovio.postcard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTypeface;

import ru.drarovio.postcard.activitys.MainActivity;
import ru.drarovio.postcard.activitys.MakeTextActivity;
import ru.drarovio.postcard.adapters.FontsListAdapter;
import ru.drarovio.postcard.adapters.SpinnerArrayAdapter;
import ru.drarovio.postcard.dialogs.FontSelectDialog;
import ru.drarovio.postcard.items.ImageItem;
import ru.drarovio.postcard.items.Item;
import ru.drarovio.postcard.items.TextItem;
import ru.drarovio.postcard.utils.DrawTextTools;
import ru.drarovio.postcard.utils.FontTools;
import ru.drarovio.postcard.views.PostView;

@RunWith(RobolectricTestRunner.class)
public class TextEditorTest {
	/**
	 * This is the path the item stores for the serif font; the editor's button shows only the name
	 * DejaVuSerif.
	 */
	static final String SERIF = "/system/fonts/DejaVuSerif.ttf";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static List<Item> layers(Activity a) {
		return ((ApplicationEx) a.getApplication()).bitmaps;
	}

	/**
	 * Clicks entry i in the latest popup; the entries are the children of the content view's first
	 * child.
	 */
	static void popupItem(int i) {
		View c = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((ViewGroup) ((ViewGroup) c).getChildAt(0)).getChildAt(i).performClick();
	}

	/**
	 * Takes the next started-for-result intent and asserts that it targets cls. It fails with a
	 * null pointer if nothing was started.
	 */
	static Intent started(Activity a, Class<?> cls) {
		Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	static String text(Activity a, int id) {
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks OK, checks that the editor is finishing, and delivers the editor's result code and
	 * intent to the caller as the answer to req.
	 */
	static void ok(Activity caller, Intent req, Activity editor) {
		editor.findViewById(R.id.okButton).performClick();
		assertTrue(editor.isFinishing());
		shadowOf(caller).receiveResult(req, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}

	/**
	 * Expands group 0 and clicks, by its flat list position, the child whose label equals name. If
	 * no child matches, nothing is clicked and the finishing check fails.
	 */
	static void pickFont(FontSelectDialog d, String name) {
		ExpandableListView list = d.findViewById(R.id.fontsList);
		list.expandGroup(0);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		for (int k = 0; k < a.getChildrenCount(0); k++)
			if (a.getChild(0, k).equals(name))
				list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, k)), k);
		assertTrue(d.isFinishing());
	}

	@Test
	public void addTextFromPopup() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.addImage).performClick();
		popupItem(2);
		Intent req = started(main, MakeTextActivity.class);
		MakeTextActivity ed = Robolectric.buildActivity(MakeTextActivity.class, req).setup().get();
		((EditText) ed.findViewById(R.id.editText)).setText("Hello\nWorld");
		// The font is chosen in a separate dialog activity, and its result is fed back to the
		// editor by hand.
		ed.findViewById(R.id.fontButton).performClick();
		Intent fontReq = started(ed, FontSelectDialog.class);
		FontSelectDialog d = Robolectric.buildActivity(FontSelectDialog.class, fontReq).setup().get();
		pickFont(d, "DejaVuSerif");
		shadowOf(ed).receiveResult(fontReq, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		assertEquals("DejaVuSerif", text(ed, R.id.fontButton));
		// This is the same picker touch as in the canvas test: the centre of the first column,
		// second row, of 24 dp cells, expected to give red.
		View picker = ((ViewGroup) ed.findViewById(R.id.textColorLayout)).getChildAt(0);
		float c = 24 * picker.getResources().getDisplayMetrics().density;
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, c / 2, c * 1.5f, 0));
		ed.findViewById(R.id.alignRight).performClick();
		ok(main, req, ed);
		assertEquals(1, layers(main).size());
		TextItem t = (TextItem) layers(main).get(0);
		assertEquals("Hello\nWorld", t.text);
		// The layer keeps the font's file path, not the name shown on the button.
		assertEquals(SERIF, t.font);
		assertEquals(Color.RED, t.textColor);
		assertEquals(TextItem.RIGHT, t.align);
		assertNotNull(t.getBitmap());
		// The new layer at index 0 is selected and the edit bar is shown.
		assertEquals(0, ((PostView) main.findViewById(R.id.postView)).currentEditItem);
		assertEquals(View.VISIBLE, main.findViewById(R.id.buttonLayout).getVisibility());
	}

	@Test
	public void editTextLayerReplacesItInPlace() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ImageItem img = new ImageItem(Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888));
		TextItem old = new TextItem("Old");
		old.font = SERIF;
		old.align = TextItem.CENTER;
		layers(main).add(img);
		layers(main).add(old);
		// Selecting layer 1 through the list makes textEdit open the editor with number 1, the
		// index of the layer to replace.
		main.findViewById(R.id.layerSelector).performClick();
		popupItem(1);
		main.findViewById(R.id.textEdit).performClick();
		Intent req = started(main, MakeTextActivity.class);
		assertEquals(1, req.getIntExtra("number", -1));
		MakeTextActivity ed = Robolectric.buildActivity(MakeTextActivity.class, req).setup().get();
		// The editor is prefilled from the old item: its text, its font name and centre alignment.
		assertEquals("Old", text(ed, R.id.editText));
		assertEquals("DejaVuSerif", text(ed, R.id.fontButton));
		assertTrue(((RadioButton) ed.findViewById(R.id.alignCenter)).isChecked());
		((EditText) ed.findViewById(R.id.editText)).setText("New");
		ok(main, req, ed);
		// The count stays at 2 and the image layer is still the same object at index 0, so the
		// edit replaced index 1 instead of appending. Font and alignment carry over.
		assertEquals(2, layers(main).size());
		assertSame(img, layers(main).get(0));
		TextItem t = (TextItem) layers(main).get(1);
		assertEquals("New", t.text);
		assertEquals(SERIF, t.font);
		assertEquals(TextItem.CENTER, t.align);
	}

	@Test
	public void makePostCardIntentOpensEditorWithText() {
		// An intent with the action MAKE_POST_CARD and a text extra makes the activity open the
		// editor at once, prefilled with that text.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent("MAKE_POST_CARD").putExtra("text", "Hi")).setup();
		MainActivity main = c.get();
		Intent req = started(main, MakeTextActivity.class);
		MakeTextActivity ed = Robolectric.buildActivity(MakeTextActivity.class, req).setup().get();
		assertEquals("Hi", text(ed, R.id.editText));
		ok(main, req, ed);
		assertEquals("Hi", ((TextItem) layers(main).get(0)).text);
		// After recreation no second editor is started, and the list still holds one layer because
		// it lives on the application.
		c.recreate();
		assertNull(shadowOf(c.get()).getNextStartedActivityForResult());
		assertEquals(1, layers(main).size());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void fontDialogListsSystemFontsAndReturnsPath() throws Exception {
		// Built without an intent, the dialog lists the runtime's system fonts: one group holding
		// DejaVuSans and DejaVuSerif, in either order.
		FontSelectDialog d = Robolectric.buildActivity(FontSelectDialog.class).setup().get();
		ExpandableListAdapter a = ((ExpandableListView) d.findViewById(R.id.fontsList)).getExpandableListAdapter();
		assertEquals(1, a.getGroupCount());
		assertEquals(2, a.getChildrenCount(0));
		assertEquals(new HashSet<>(Arrays.asList("DejaVuSans", "DejaVuSerif")), new HashSet<>(Arrays.asList(a.getChild(0, 0), a.getChild(0, 1))));
		pickFont(d, "DejaVuSans");
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		// The result carries the chosen font's full path under the font extra.
		assertEquals("/system/fonts/DejaVuSans.ttf", shadowOf(d).getResultIntent().getStringExtra("font"));
		// An empty .ttf file still yields a row that shows its name.
		tmp.newFile("Bad.ttf");
		FontsListAdapter bad = new FontsListAdapter(d, Collections.singletonMap("Bad", new FontTools(tmp.getRoot().getPath())));
		assertEquals("Bad", ((TextView) bad.getChildView(0, 0, false, null, null)).getText().toString());
	}

	@Test
	public void spinnerRowsShowEachFontInItsOwnTypeface() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		SpinnerArrayAdapter ad = new SpinnerArrayAdapter(a, R.layout.item_font, Arrays.asList("Default", "DejaVuSans", "Missing"));
		// The Default row has no typeface. Passing the row back as convertView returns the same
		// view, now showing DejaVuSans with a typeface made from DejaVuSans.ttf. An unknown name
		// still shows as plain text.
		TextView row = (TextView) ad.getDropDownView(0, null, null);
		assertEquals("Default", row.getText().toString());
		assertNull(row.getTypeface());
		assertSame(row, ad.getDropDownView(1, row, null));
		assertEquals("DejaVuSans", row.getText().toString());
		assertEquals("DejaVuSans.ttf", ((ShadowTypeface) Shadow.extract(row.getTypeface())).getFontDescription().getFamilyName());
		assertEquals("Missing", ((TextView) ad.getDropDownView(2, null, null)).getText().toString());
	}

	@Test
	public void textItemParcelKeepsEveryField() {
		TextItem t = new TextItem("A\nb");
		t.font = SERIF;
		t.align = TextItem.CENTER;
		t.textSize = 33;
		t.textWidth = 444;
		t.borderSize = 7;
		t.textColor = 0xFF112233;
		t.borderColor = 0xFF445566;
		t.shadow.color = 0x80778899;
		t.shadow.radius = 9;
		t.shadow.dx = 1.5f;
		t.shadow.dy = -2.5f;
		Parcel p = Parcel.obtain();
		t.writeToParcel(p, 0);
		// Rewinds the parcel so that reading starts from the first written field.
		p.setDataPosition(0);
		TextItem r = (TextItem) TextItem.CREATOR.createFromParcel(p);
		assertEquals("A\nb", r.text);
		assertEquals(SERIF, r.font);
		// Every value differs from the others, so two fields swapped in write or read order would
		// fail the check.
		assertArrayEquals(new int[] { TextItem.CENTER, 33, 444, 7, 0xFF112233, 0xFF445566, 0x80778899, 9 },
				new int[] { r.align, r.textSize, r.textWidth, r.borderSize, r.textColor, r.borderColor, r.shadow.color, r.shadow.radius });
		assertEquals(1.5f, r.shadow.dx, 0);
		assertEquals(-2.5f, r.shadow.dy, 0);
	}

	/**
	 * Returns the leftmost and rightmost columns that hold any non-transparent pixel; x only
	 * rises, so the last hit is the maximum. A bitmap with no ink gives width and -1.
	 */
	static int[] ink(Bitmap b) {
		int min = b.getWidth(), max = -1;
		for (int x = 0; x < b.getWidth(); x++)
			for (int y = 0; y < b.getHeight(); y++)
				if (Color.alpha(b.getPixel(x, y)) != 0) {
					min = Math.min(min, x);
					max = x;
				}
		return new int[] { min, max };
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void drawTextBreaksLinesAndAligns() {
		TextItem t = new TextItem("Hello World");
		// Height stands for the number of lines. A forced break makes the bitmap taller, and a
		// width of 200 wraps Hello World to the same two-line height.
		int one = DrawTextTools.makeTextBitmap(t).getHeight();
		t.text = "Hello\nWorld";
		int two = DrawTextTools.makeTextBitmap(t).getHeight();
		assertTrue(two > one);
		t.text = "Hello World";
		t.textWidth = 200;
		assertEquals(two, DrawTextTools.makeTextBitmap(t).getHeight());
		t.text = "Hi";
		t.textWidth = 400;
		// At width 400, left-aligned ink for Hi stays within the first 100 columns; right-aligned,
		// it lies between 300 and 400.
		int[] left = ink(DrawTextTools.makeTextBitmap(t));
		assertTrue(left[0] >= 0 && left[1] < 100);
		t.align = TextItem.RIGHT;
		int[] right = ink(DrawTextTools.makeTextBitmap(t));
		assertTrue(right[0] > 300 && right[1] < 400);
	}

	@Test
	public void fontToolsListsOnlyTtfByName() throws Exception {
		// Only lower-case .ttf files count, so C.TTF, D.otf and readme.txt are skipped, leaving 2.
		// Only the last extension is stripped, so My.Font.ttf gets the name My.Font.
		for (String f : new String[] { "My.Font.ttf", "B.ttf", "C.TTF", "D.otf", "readme.txt" })
			tmp.newFile(f);
		FontTools ft = new FontTools(tmp.getRoot().getPath());
		assertEquals(2, ft.size());
		assertEquals(new HashSet<>(Arrays.asList("My.Font", "B")), new HashSet<>(Arrays.asList(ft.getFontNames())));
		// A name maps to its absolute file path. getFontNumber gives the index of a listed name
		// and -1 for any other, and get past the end returns null.
		assertEquals(new File(tmp.getRoot(), "My.Font.ttf").getAbsolutePath(), ft.getFontFilePath("My.Font"));
		assertEquals(1, ft.getFontNumber(ft.get(1)));
		assertEquals(-1, ft.getFontNumber("C"));
		assertNull(ft.get(2));
	}
}
