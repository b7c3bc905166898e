/*
 * Activity that lets the user pick a font from a grouped list and returns the font's file path to
 * the caller. It fills an insertion-ordered map with one group, the system fonts directory, and
 * hands that same map to FontsListAdapter. A clicked child is resolved with the same key-array
 * indexing the adapter uses. The path goes back under the extra "font" with RESULT_OK.
 */
package ru.drarovio.postcard.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.drarovio.postcard.R;
import ru.drarovio.postcard.adapters.FontsListAdapter;
import ru.drarovio.postcard.utils.FontTools;

public class FontSelectDialog extends Activity{

	/**
	 * LinkedHashMap keeps insertion order, which fixes the group positions shared by the adapter
	 * and the click listener.
	 */
	Map<String, FontTools> fonts = new LinkedHashMap<String, FontTools>();
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_font_select);
		setTitle(R.string.font_select_dialog_title);
		// The group title comes from a string resource, and a second put with the same title would
		// replace this group, not add one.
		fonts.put(getString(R.string.dialog_font_system),new FontTools("/system/fonts"));

		ExpandableListView listView = (ExpandableListView) findViewById(R.id.fontsList);
		FontsListAdapter adapter = new FontsListAdapter(this, fonts);
		listView.setAdapter(adapter);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {


				String[] keys = fonts.keySet().toArray(new String[0]);
				String font=fonts.get(keys[groupPosition]).get(childPosition);
						
				Intent intent = new Intent();
				intent.putExtra("font", fonts.get(keys[groupPosition]).getFontFilePath(font));
			    // The result must be set before finish() for it to reach the calling activity.
			    setResult(RESULT_OK, intent);
			    finish();
				return false;
			}
		});		
	}
	
}
