/*
 * Edits a text layer in a working TextItem: text, alignment, sizes, three colours and the font.
 * The item starts either as a copy of an existing layer or as a new item. Each control writes one
 * field of the item and redraws the preview. The font comes back from FontSelectDialog through
 * onActivityResult. OK does not touch the shared list: it returns the item and its number to the
 * caller, which decides what to do with them.
 */
package ru.drarovio.postcard.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import ru.drarovio.postcard.ApplicationEx;
import ru.drarovio.postcard.R;
import ru.drarovio.postcard.colorpicker.ColorPickerView;
import ru.drarovio.postcard.dialogs.FontSelectDialog;
import ru.drarovio.postcard.items.TextItem;

/**
 * Text layer editor. Extra "number" is the layer to edit, -1 or none for a new one; extra "text"
 * starts a new layer with that text. Returns RESULT_OK with the TextItem in "item" and "number".
 */
public class MakeTextActivity extends Activity {
	/**
	 * Working item; it is sent back whole on OK.
	 */
	private TextItem item;
	/**
	 * Index of the layer being edited, or -1 for a new layer; it is returned unchanged so the
	 * caller knows which case it is.
	 */
	private int number;
	private ImageView textPreview;
	private Button fontButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_make_text);

		// Any negative value is treated as a new layer, not only -1.
		number = getIntent().getIntExtra("number", -1);
		item = new TextItem("");
		// The layer's writeToParcel output is read back with TextItem(Parcel), so the entry at
		// this index must write a layout that this constructor can read.
		if (number >= 0) {
			// Начинаем с параметров редактируемого слоя: копия через его же parcel
			Parcel parcel = Parcel.obtain();
			((ApplicationEx) getApplicationContext()).bitmaps.get(number).writeToParcel(parcel, 0);
			// Rewinding is needed because writing leaves the position at the end, and reading from
			// there would find no data.
			parcel.setDataPosition(0);
			item = new TextItem(parcel);
			parcel.recycle();
		} else if (getIntent().getStringExtra("text") != null) {
			// The "text" extra is used only for a new layer; when a number is given, the copied
			// layer's text wins.
			item.text = getIntent().getStringExtra("text");
		}

		textPreview = (ImageView) findViewById(R.id.textPreview);
		fontButton = (Button) findViewById(R.id.fontButton);
		fontButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 1 is the only one onActivityResult handles.
				startActivityForResult(new Intent(MakeTextActivity.this, FontSelectDialog.class), 1);
			}
		});

		EditText editText = (EditText) findViewById(R.id.editText);
		// The text is set before the watcher is added, so this does not trigger afterTextChanged.
		editText.setText(item.text);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				item.text = s.toString();
				updatePreview();
			}
		});

		RadioGroup alignGroup = (RadioGroup) findViewById(R.id.alignGroup);
		// Any align value other than RIGHT or CENTER checks the left button.
		alignGroup.check(item.align == TextItem.RIGHT ? R.id.alignRight : item.align == TextItem.CENTER ? R.id.alignCenter : R.id.alignLeft);
		alignGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than the right or center button maps to LEFT, matching the
				// mapping used when the group is first set.
				item.align = checkedId == R.id.alignRight ? TextItem.RIGHT : checkedId == R.id.alignCenter ? TextItem.CENTER : TextItem.LEFT;
				updatePreview();
			}
		});

		SeekBar.OnSeekBarChangeListener changeSeek = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// One listener serves all three bars, told apart by view id; progress is stored
				// unchanged, so 12 on the size bar gives textSize 12.
				switch (seekBar.getId()) {
				case R.id.textSizeSeekBar:
					item.textSize = progress;
					break;
				case R.id.borderSizeSeekBar:
					item.borderSize = progress;
					break;
				case R.id.shadowRadiusSeekBar:
					item.shadow.radius = progress;
					break;
				}
				updatePreview();
			}
		};
		// Each bar starts at the item's value before its listener is attached, so starting up
		// fires no callback.
		initSeekBar(R.id.textSizeSeekBar, item.textSize, changeSeek);
		initSeekBar(R.id.borderSizeSeekBar, item.borderSize, changeSeek);
		initSeekBar(R.id.shadowRadiusSeekBar, item.shadow.radius, changeSeek);

		// One picker per colour; the container id passed here decides which colour field a touch
		// sets.
		addColorPicker(R.id.textColorLayout);
		addColorPicker(R.id.borderColorLayout);
		addColorPicker(R.id.shadowColorLayout);

		findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The TextItem goes into the extra as a Parcelable; the caller gets its own copy,
				// not this object.
				Intent intent = new Intent();
				intent.putExtra("item", item);
				// -1 here tells the caller that the item is new and is not a replacement for an
				// existing layer.
				intent.putExtra("number", number);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		updatePreview();
	}

	private void initSeekBar(int id, int progress, SeekBar.OnSeekBarChangeListener listener) {
		SeekBar seekBar = (SeekBar) findViewById(id);
		seekBar.setProgress(progress);
		seekBar.setOnSeekBarChangeListener(listener);
	}

	/**
	 * The id is final because the listener keeps it to pick the field to set; an id not in the
	 * switch only redraws.
	 */
	private void addColorPicker(final int id) {
		ColorPickerView picker = new ColorPickerView(this);
		picker.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
			@Override
			public void onColorChanged(int color) {
				switch (id) {
				case R.id.textColorLayout:
					item.textColor = color;
					break;
				case R.id.borderColorLayout:
					item.borderColor = color;
					break;
				case R.id.shadowColorLayout:
					item.shadow.color = color;
					break;
				}
				updatePreview();
			}
		});
		((FrameLayout) findViewById(id)).addView(picker);
	}

	private void updatePreview() {
		// The font button label is refreshed on every redraw, so it follows a font picked in the
		// dialog.
		fontButton.setText(item.getFontName());
		// updateBitmap renders the item and returns the bitmap, which the preview shows.
		textPreview.setImageBitmap(item.updateBitmap());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled font dialog or any other request leaves the font as it was.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			item.font = data.getStringExtra("font");
			updatePreview();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
