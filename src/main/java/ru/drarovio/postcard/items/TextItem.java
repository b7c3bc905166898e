/*
 * Text element whose bitmap is generated from its style fields by DrawTextTools. The bitmap is
 * built on the first getBitmap call and rebuilt only by updateBitmap, so style changes show only
 * after updateBitmap. Both paths reset zoom from the new bitmap. Its Parcel format carries only
 * the text and style fields, not zoom or position.
 */
package ru.drarovio.postcard.items;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import ru.drarovio.postcard.utils.DrawTextTools;

public class TextItem extends Item implements Parcelable {

	/**
	 * Allowed values for align.
	 */
	public final static int LEFT =0;
	public final static int RIGHT =1;
	public final static int CENTER =2;
	public static final String TAG ="TextItem";
	public int textWidth;
	public int textSize;
	public int borderSize;
	public int align;
	public String font;
	public Shadow shadow;
	public String text;
	public int textColor;
	public int borderColor;
	public TextItem() {
		super();
		textWidth = 800;
		textSize = 40;
		borderSize = 5;
		align = TextItem.LEFT;
		textColor = Color.WHITE;
		borderColor = Color.BLACK;
		font ="Default";
		shadow=new Shadow();
	}

	public TextItem(String text) {
		this();
		this.text=text;
	}

	/**
	 * Skips this(), so the style defaults are not set: shadow and font stay null and the sizes
	 * stay zero.
	 */
	public TextItem(Bitmap bitmap) {
		super(bitmap);
	}

	/**
	 * Calls super() rather than this() because every style field comes from the parcel. shadow
	 * must exist before readFromParcel fills in its fields.
	 */
	public TextItem(Parcel in) {
		super();
		shadow=new Shadow();
		readFromParcel(in);
	}

	public Bitmap updateBitmap(){
		bitmap = DrawTextTools.makeTextBitmap(this);
		updateZoom();
		return bitmap;		
	}
	
	@Override
	public Bitmap getBitmap() {
		if (bitmap == null) {
			bitmap = DrawTextTools.makeTextBitmap(this);
			updateZoom();
		}
		return bitmap;
	}
	
	public String getFontName(){
		// Turns a font path into a display name: the text after the last slash, up to ".ttf". For
		// example, /a/b/Sans.ttf gives Sans. A null font or "Default" gives "Default". A path
		// without ".ttf" makes indexOf return -1, and substring then throws.
		String fontName="Default";
		if (font != null) {
			if (!font.equals("Default")) {
				int begin = font.lastIndexOf("/")+1;
				int end = font.indexOf(".ttf");
				fontName = font.substring(begin, end);
			}
		}	
		return fontName;
	}

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// The write order must match readFromParcel field by field.
		dest.writeInt(textSize);
		dest.writeInt(textWidth);
		dest.writeInt(borderSize);
		dest.writeInt(align);
		dest.writeInt(textColor);
		dest.writeInt(borderColor);
		dest.writeInt(shadow.color);
		dest.writeInt(shadow.radius);
		dest.writeFloat(shadow.dx);
		dest.writeFloat(shadow.dy);
		dest.writeString(text);
		dest.writeString(font);
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public TextItem createFromParcel(Parcel in) {
			return new TextItem(in);
		}

		public TextItem[] newArray(int size) {
			return new TextItem[size];
		}
	};

	private void readFromParcel(Parcel in) {
		textSize = in.readInt();
		textWidth = in.readInt();
		borderSize = in.readInt();
		align = in.readInt();
		textColor = in.readInt();
		borderColor = in.readInt();
		shadow.color = in.readInt();
		shadow.radius = in.readInt();
		shadow.dx = in.readFloat();
		shadow.dy = in.readFloat();
		text = in.readString();
		font = in.readString();
	}


}
