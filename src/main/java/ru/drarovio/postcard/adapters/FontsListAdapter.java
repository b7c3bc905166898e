/*
 * Feeds an expandable list from a map whose keys are group titles and whose FontTools values
 * supply each group's children. Each group row shows a key, and each child row shows a font name
 * drawn in that font's own typeface. Every lookup turns the key set into an array and indexes it
 * by groupPosition, so group order is the map's iteration order. Group positions stay meaningful
 * only while the map's keys do not change. Child views are recycled through a ViewHolder stored as
 * the view's tag.
 */
package ru.drarovio.postcard.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.Map;

import ru.drarovio.postcard.R;
import ru.drarovio.postcard.utils.FontTools;

public class FontsListAdapter extends BaseExpandableListAdapter {

	private Context context;
	private Map<String, FontTools> fonts;
	static final String TAG ="SeriesListAdapter";
	public FontsListAdapter(Context context, Map<String, FontTools> fonts) {

		this.context = context;
		this.fonts = fonts;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		// The key array is rebuilt on every call, and an out-of-range groupPosition throws
		// ArrayIndexOutOfBoundsException.
		String[] keys = fonts.keySet().toArray(new String[0]);
		return fonts.get(keys[groupPosition]).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		// Ids are plain positions, so they are unique only within one group; hasStableIds still
		// reports true.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		// Any exception is logged and the row is returned as it stands, so a font file that
		// cannot be read still shows its name.
		try
		{
			ViewHolder holder = null;
			// A row is inflated only when no recycled view is passed in. A recycled view must have
			// come from this method so that its tag holds a ViewHolder.
			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(R.layout.item_font, null);
				holder = new ViewHolder();
				holder.tv_title = (TextView) convertView.findViewById(R.id.fontName);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			String[] keys = fonts.keySet().toArray(new String[0]);
			String font=fonts.get(keys[groupPosition]).get(childPosition);
			holder.tv_title.setText(font);
	
			Typeface tf;
			// A null typeface here also clears any font left on a recycled row by an earlier
			// child.
			if ( font.equals("Default")) {
				tf=null;
			} else {
				// The path comes from the same FontTools that named the child. createFromFile
				// throws if the file cannot be loaded.
				tf= Typeface.createFromFile(fonts.get(keys[groupPosition]).getFontFilePath(font));
				
			}
			holder.tv_title.setTypeface(tf);
		}
		catch (Exception e) {
			Log.e(TAG,e.getLocalizedMessage(),e);
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		String[] keys = fonts.keySet().toArray(new String[0]);
		return fonts.get(keys[groupPosition]).size();
	}

	@Override
	public Object getGroup(int groupPosition) {

		String[] keys = fonts.keySet().toArray(new String[0]);
		return fonts.get(keys[groupPosition]);
	}

	@Override
	public int getGroupCount() {

		return fonts.keySet().size();
	}

	@Override
	public long getGroupId(int groupPosition) {

		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Group rows keep no holder, so the TextView is looked up again on every bind.
			convertView = infalInflater.inflate(R.layout.group_view, null);
		}
		String[] keys = fonts.keySet().toArray(new String[0]);
		TextView textGroup = (TextView) convertView.findViewById(R.id.textGroup);
		textGroup.setText(keys[groupPosition]);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {

		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}
	
	/**
	 * Caches the title view so that recycled rows skip findViewById.
	 */
	private class ViewHolder { 
		TextView tv_title; 
		}
}
