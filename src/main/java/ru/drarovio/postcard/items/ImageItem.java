/*
 * Image element that can be drawn with rounded corners and a stroked frame. make() draws the
 * source bitmap into a separate drawBitmap using the current frame and cornerRadius. getBitmap
 * returns that rendering when one exists, and otherwise the source itself. Changes to frame or
 * cornerRadius show only after make() runs again, and resetDraw drops the rendering. The copy
 * constructor and setItem copy the frame by value, share the source bitmap and clear the
 * rendering.
 */
package ru.drarovio.postcard.items;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class ImageItem extends Item {

	public static final String TAG ="ImageItem";
	public Frame frame;
	public float cornerRadius;
	protected Bitmap drawBitmap;
	public ImageItem() {
		super();
		cornerRadius=0;
		drawBitmap=null;
		frame=new Frame();
	}
  /**
   * Does not call make(), so the copy shows the plain source until make() runs.
   */
  public ImageItem(ImageItem item){
  	this.lock=item.lock;
  	this.angle=item.angle;
		this.position= new Point(item.position.x, item.position.y);
  	this.cornerRadius=item.cornerRadius;
  	this.drawBitmap=null;
  	this.frame=new Frame(item.frame.space,item.frame.width,item.frame.color);
  	this.bitmap=item.bitmap;
  	this.zoom=item.zoom;
	}
  

  
  public void setItem(ImageItem item){
  	this.lock=item.lock;
  	this.angle=item.angle;
		this.position= new Point(item.position.x, item.position.y);
  	this.cornerRadius=item.cornerRadius;
  	this.drawBitmap=null;
  	this.frame=new Frame(item.frame.space,item.frame.width,item.frame.color);
  	this.bitmap=item.bitmap;
  	this.zoom=item.zoom;
	
  }
	public ImageItem(Bitmap bitmap) {
		super(bitmap);
		cornerRadius=0;
		drawBitmap=null;
		frame=new Frame();
	}	
	public void resetDraw(){
		drawBitmap=null;
	}
	
	@Override
	public Bitmap getBitmap() {
		return drawBitmap==null?bitmap:drawBitmap;
	}

	public void make(){

		if (frame.width > 0) {
			// Growth in each dimension is the gap on both sides plus the full stroke. For example,
			// space 10 and width 6 make the bitmap 26 pixels wider and taller.
			int frameWidth=frame.space*2 + frame.width;
			drawBitmap = Bitmap.createBitmap(
					bitmap.getWidth() + frameWidth,
					bitmap.getHeight() + frameWidth,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(drawBitmap);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(frame.color);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(frame.width);
			// The stroke is centred on this rectangle, so an inset of width/2 keeps all of it
			// inside the bitmap. With space 10, width 6 and a 100x100 source, the rectangle runs
			// from 3 to 123 and the stroke covers 0 to 126.
			Rect frameRect = new Rect(
					frame.width/2, 
					frame.width/2, 
					bitmap.getWidth() + frame.space*2 +frame.width/2,
					bitmap.getHeight() + frame.space*2 +frame.width/2
					);
			if(cornerRadius>0){
					// The picture is offset by half the stroke plus the gap. In the example above
					// it spans 13 to 113, centred inside the frame rectangle.
					canvas.drawBitmap(getRoundedCornerBitmap(bitmap), frame.width/2 + frame.space, frame.width/2 + frame.space, null);
					RectF rectf = new RectF(frameRect);
					// The frame's corners use the same radius as the picture's corners.
					canvas.drawRoundRect(rectf, cornerRadius, cornerRadius,
							paint);
			}else{
				canvas.drawBitmap(bitmap,  frame.width/2 + frame.space, frame.width/2 + frame.space, null);
				canvas.drawRect(frameRect,paint);
			}
		} else {
			if(cornerRadius>0){
			// With no frame, the rendering is just the rounded copy, the same size as the source.
			drawBitmap=getRoundedCornerBitmap(bitmap);
			}else{
				// With no frame and no rounding, the rendering is cleared so getBitmap falls back
				// to the source.
				drawBitmap = null;
			}
		}
	}
	

	/**
	 * Returns a same-size copy clipped to a rounded rectangle of radius cornerRadius. An opaque
	 * rounded mask is drawn first, then SRC_IN keeps source pixels only where the mask is, leaving
	 * the corners transparent.
	 */
	public Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff000000;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

}
