package ru.drarovio.postcard.activitys;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import ru.drarovio.postcard.R;

/**
 * Shows the card's picture from the PNG file named by extra "file".
 */
public class PreviewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);
		ImageView previewImage = (ImageView) findViewById(R.id.previewImage);
		previewImage.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("file")));
	}
}
