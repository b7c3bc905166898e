/*
 * Edits the frame and corners of one image layer from the shared layer list. onCreate finds the
 * layer by the "number" extra and builds a working copy. Every seek bar move or colour pick writes
 * one field of the copy and then redraws the preview from it. The layer itself changes only in the
 * OK handler, which calls setItem and then make, so cancelling needs no undo.
 */
package ru.drarovio.postcard.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import ru.drarovio.postcard.ApplicationEx;
import ru.drarovio.postcard.R;
import ru.drarovio.postcard.colorpicker.ColorPickerView;
import ru.drarovio.postcard.items.ImageItem;

/**
 * Image layer editor: frame space, width and colour and the corner radius, previewed on a copy.
 * OK applies the copy to the layer in ApplicationEx.bitmaps itself (extra "number"), so it finishes
 * without RESULT_OK; cancel leaves the layer as it was.
 */
public class MakeBitmapActivity extends Activity {
	/**
	 * The entry in ApplicationEx.bitmaps; it is written only when OK is pressed.
	 */
	private ImageItem layer;
	/**
	 * Working copy that every control writes to and the preview is drawn from.
	 */
	private ImageItem item;
	private ImageView bitmapPreview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_make_bitmap);

		// The cast needs the entry at this index to be an ImageItem, or it throws
		// ClassCastException.
		layer = (ImageItem) ((ApplicationEx) getApplicationContext()).bitmaps.get(getIntent().getIntExtra("number", -1));
		// Copying keeps the live previews from changing the layer before OK.
		item = new ImageItem(layer);
		bitmapPreview = (ImageView) findViewById(R.id.bitmapPreview);

		SeekBar.OnSeekBarChangeListener changeSeek = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// One listener serves all three bars and tells them apart by view id; the progress
				// becomes the field value unchanged, so width bar progress 6 gives frame width 6.
				switch (seekBar.getId()) {
				case R.id.frameSpaceSeekBar:
					item.frame.space = progress;
					break;
				case R.id.frameWidthSeekBar:
					item.frame.width = progress;
					break;
				case R.id.frameCornerSeekBar:
					item.cornerRadius = progress;
					break;
				}
				updatePreview();
			}
		};
		// Each bar starts at the copy's current value, so an untouched bar writes back what the
		// layer already had.
		initSeekBar(R.id.frameSpaceSeekBar, item.frame.space, changeSeek);
		initSeekBar(R.id.frameWidthSeekBar, item.frame.width, changeSeek);
		initSeekBar(R.id.frameCornerSeekBar, (int) item.cornerRadius, changeSeek);

		ColorPickerView picker = new ColorPickerView(this);
		picker.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
			@Override
			public void onColorChanged(int color) {
				item.frame.color = color;
				updatePreview();
			}
		});
		((FrameLayout) findViewById(R.id.frameColorLayout)).addView(picker);

		findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setItem must come before make, so the bitmap is rebuilt from the edited fields
				// and not the old ones.
				layer.setItem(item);
				layer.make();
				finish();
			}
		});
		findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Needed once here because the bars got their progress before their listener, so no
		// callback has drawn the preview yet.
		updatePreview();
	}

	private void initSeekBar(int id, int progress, SeekBar.OnSeekBarChangeListener listener) {
		SeekBar seekBar = (SeekBar) findViewById(id);
		// The progress is set before the listener is attached, so this initial value does not fire
		// onProgressChanged.
		seekBar.setProgress(progress);
		seekBar.setOnSeekBarChangeListener(listener);
	}

	private void updatePreview() {
		// make rebuilds the copy's bitmap from its fields, and getBitmap then returns the new
		// result.
		item.make();
		bitmapPreview.setImageBitmap(item.getBitmap());
	}
}
