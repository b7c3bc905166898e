/*
 * Base for elements placed on the card; it holds a bitmap along with lock, zoom, angle and
 * position. zoom is set to the bitmap's shorter side whenever a bitmap is assigned or updateZoom
 * runs. Only zoom and position go into a Parcel, and readFromParcel must read them in the order
 * writeToParcel writes them.
 */
package ru.drarovio.postcard.items;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

public class Item implements Parcelable {

	public static final String TAG ="Item";
	protected Bitmap bitmap;
	public boolean lock;
	public float zoom;
	public float angle;
	public float d;

	public Point position=new Point(0,0);
	
	public Item(){
		lock=false;
		angle=0;
	}


	public Bitmap getBitmap() {
		return bitmap;
	}


	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		// For example, a 300x200 bitmap gives zoom 200. A null bitmap throws here, unlike in
		// updateZoom, which skips it.
		zoom=Math.min(bitmap.getWidth(), bitmap.getHeight());
		
	}
	
	public void updateZoom(){
		if(bitmap!=null){
			zoom=Math.min(bitmap.getWidth(), bitmap.getHeight());
		}
	}
	
	public Item(Bitmap bitmap) {
		this();
		this.bitmap=bitmap;
		zoom=Math.min(bitmap.getWidth(), bitmap.getHeight());
		
	}

	/**
	 * Calls this() first so that lock and angle start at their defaults, since they are not
	 * parcelled.
	 */
	public Item(Parcel parcel) {
		this();
		readFromParcel(parcel);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		dest.writeFloat(zoom);
		dest.writeInt(position.x);
		dest.writeInt(position.y);
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public Item createFromParcel(Parcel in) {
			return new Item(in);
		}

		public Item[] newArray(int size) {
			return new Item[size];
		}
	};

	private void readFromParcel(Parcel in) {
		zoom = in.readFloat();
		int x = in.readInt();
		int y = in.readInt();
		position.set(x,y);
	}
}
