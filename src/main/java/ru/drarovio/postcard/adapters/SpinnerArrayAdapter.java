/*
 * Draws each drop-down entry of a string spinner in the font it names, turning names into file
 * paths through a FontTools over /system/fonts. Only the drop-down rows are customised; the closed
 * spinner uses ArrayAdapter's default view. Rows come from the layout id given to the constructor,
 * which must contain a TextView with id fontName.
 */
package ru.drarovio.postcard.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ru.drarovio.postcard.R;
import ru.drarovio.postcard.utils.FontTools;

public class SpinnerArrayAdapter extends ArrayAdapter<String> {

	private Context context;
	private FontTools fontTools;
	private int textViewResourceId;
	static final String TAG ="SpinnerArrayAdapter";
	public SpinnerArrayAdapter(Context context, int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);
		this.context=context;
		this.textViewResourceId=textViewResourceId;
		// One FontTools is created per adapter, and every drop-down row shares it for name-to-path
		// lookups.
		this.fontTools = new FontTools("/system/fonts");
	}


	@Override
	public View getDropDownView(int position, 	View convertView, ViewGroup parent) {
		try
		{
			ViewHolder holder = null;
			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// The caller's layout is inflated here, not a fixed one, so R.id.fontName has to
				// exist in it for tv_text to be found.
				convertView = infalInflater.inflate(textViewResourceId, null);
				holder = new ViewHolder();
				holder.tv_text = (TextView) convertView.findViewById(R.id.fontName);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			String font=getItem(position);
	
			holder.tv_text.setText(font);
			Typeface tf;
			// "Default" maps to a null typeface. A name whose font file cannot be read keeps the
			// row's current typeface.
			if ( font.equals("Default")) {
				tf=null;
			} else {
				tf= Typeface.createFromFile(fontTools.getFontFilePath(font));
				
			}
			holder.tv_text.setTypeface(tf);		
		}
		catch (Exception e) {
			Log.e(TAG,e.getLocalizedMessage(),e);
		}
		return convertView;
	}

	private class ViewHolder { 
		TextView tv_text; 
		}

}
