/*
 * A custom view that paints a list of image items onto an offscreen bitmap and lets the user
 * select, drag, pinch-zoom and rotate them by touch. createBitmap sizes the offscreen bitmap from
 * type, sizeView and scaleView. onDraw calls makePreview to repaint every item, optionally rounds
 * the corners, then stretches the result into the rectangle set by onSizeChanged. onTouchEvent
 * tracks fingers and selects the topmost unlocked item under a new touch; on each move it calls
 * checkGestures, which edits that item. The item list must be supplied through setBitmaps before
 * the view draws or is touched.
 */
package ru.drarovio.postcard.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ru.drarovio.postcard.items.Item;
import ru.drarovio.postcard.utils.Finger;

public class PostView extends View {
	/**
	 * Items in draw order: index 0 is painted first, the last on top, and hit-testing scans from
	 * the end so the topmost item wins.
	 */
	private List<Item> bitmaps;

	public Bitmap bitmap;
	/**
	 * bitmapSrc covers the whole offscreen bitmap and bitmapDest the whole view, so the bitmap is
	 * stretched to fill the view.
	 */
	Rect bitmapSrc, bitmapDest;

	public float viewWidth, viewHeight;

	/**
	 * Bitmap pixels per view pixel, recomputed each frame; touch coordinates are multiplied by
	 * these to compare them with item positions, which are in bitmap space.
	 */
	private float scaleW, scaleH;

	private boolean editMode = true;

	/**
	 * Active pointers, kept in the same order as the event's pointer indices, since ACTION_MOVE
	 * reads them by index.
	 */
	private ArrayList<Finger> fingers = new ArrayList<Finger>();

	private OnLongTapListener longTapListener;
	private OnDoubleTapListener doubleTapListener;
	private OnCurrentChangeListener currentChangeListener;

	private Handler handler = new Handler();
	public float cornerRadius = 0.0f;

	public int maxWidth = 0;
	public int maxHeight = 0;

	/**
	 * Fires 3000 ms after a touch down, only if exactly one finger is still down and has not
	 * already fired; clearing the flag makes it fire once per finger.
	 */
	Runnable longPress = new Runnable() {
		@Override
		public void run() {
			if (fingers.size() == 1 && fingers.get(0).enabledLongTouch) {
				fingers.get(0).enabledLongTouch = false;
				if (longTapListener != null) {
					longTapListener.onLongTap();
				}
				vibrator.vibrate(200);
			}
		}
	};
	private long lastTapTime;
	private Point lastTapPosition;

	public static final String TAG = "PostView";
	private int type = TYPE_SQUERE;
	/**
	 * With these defaults a vertical card is 800 / 1.3 = 615 by 800 pixels.
	 */
	private int sizeView = 800;
	private double scaleView = 1.3;
	public int clearColor;
	/**
	 * Index into bitmaps of the selected item, or -1 for none.
	 */
	public int currentEditItem;
	private Vibrator vibrator;

	public PostView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// density is static, so all PostViews share it; it turns the dp thresholds used in touch
		// handling into pixels.
		density = getResources().getDisplayMetrics().density;
		clearColor = Color.WHITE;
		vibrator =(Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		currentEditItem = -1;
		createBitmap();
	}

	public void setOnLongTapListener(OnLongTapListener listener) {
		longTapListener = listener;
	}

	public void setOnDoubleTapListener(OnDoubleTapListener listener) {
		doubleTapListener = listener;

	}
	public void setOnCurrentChangeListener(OnCurrentChangeListener listener) {
		currentChangeListener = listener;

	}

	/**
	 * This setter and the other size setters rebuild the offscreen bitmap, because its size
	 * depends on type, sizeView and scaleView.
	 */
	public void setSizeView(int sizeView) {
		this.sizeView = sizeView;
		createBitmap();
		invalidate();
	}

	public int getSizeView() {
		return sizeView;
	}

	public void setScaleView(double scaleView) {
		this.scaleView = scaleView;
		createBitmap();
		invalidate();
	}

	public double getScaleView() {
		return scaleView;
	}

	/**
	 * Unlike the size setters this does not redraw; the radius shows on the next invalidate.
	 */
	public void setCornerRadius(float cornerRadius) {
		this.cornerRadius = cornerRadius;
	}

	public float getCornerRadius() {
		return cornerRadius;
	}

	public int getClearColor() {
		return clearColor;
	}
	public final static int TYPE_SQUERE = 0;
	public final static int TYPE_VERTICAL = 1;
	public final static int TYPE_HORIZONTAL = 2;

	public void setType(int type) {
		this.type = type;
		createBitmap();
		invalidate();
	}

	public int getType() {
		return type;
	}

	public List<Item> getBitmaps() {
		return bitmaps;
	}

	/**
	 * The list is kept by reference, so adds, moves and removals made here also change the
	 * caller's list.
	 */
	public void setBitmaps(List<Item> bitmaps) {
		this.bitmaps = bitmaps;
	}
	public void setCurrent(int current) {
		currentEditItem = current;
		currentChangeListener.currentChange(currentEditItem);
	}
	/**
	 * Moves the selected item one step later, so it is painted above its neighbour, and the
	 * selection follows it; nothing happens for the last item or with no selection.
	 */
	public void currentUp() {
		if(currentEditItem>=0 && currentEditItem<bitmaps.size()-1){
			Item item = bitmaps.get(currentEditItem);
			bitmaps.remove(currentEditItem);
			bitmaps.add(currentEditItem+1, item);
			currentEditItem++;
			currentChangeListener.currentChange(currentEditItem);
		}
	}
	/**
	 * Moves the selected item one step earlier, beneath its neighbour; nothing happens at index 0
	 * or with no selection.
	 */
	public void currentDown() {
		if(currentEditItem>0){
			Item item = bitmaps.get(currentEditItem);
			bitmaps.remove(currentEditItem);
			bitmaps.add(currentEditItem-1, item);
			currentEditItem--;
			currentChangeListener.currentChange(currentEditItem);
		}
	}
	/**
	 * The selection moves to the previous item; removing index 0 selects the new last item
	 * instead, e.g. with three items it becomes 1, or stays -1 if the list is now empty.
	 */
	public void currentRemove() {
		if(currentEditItem>=0){
			bitmaps.remove(currentEditItem);
			currentEditItem--;
			if(currentEditItem==-1 && bitmaps.size()>0)
				currentEditItem = bitmaps.size()-1;
			currentChangeListener.currentChange(currentEditItem);
		}
	}
	/**
	 * Frees the old bitmap first. Square uses sizeView for both sides; vertical divides the width
	 * and horizontal the height by scaleView, truncated to int.
	 */
	private void createBitmap() {
		if (bitmap != null)
			bitmap.recycle();
		bitmap = null;
		switch (type) {
		case TYPE_SQUERE:
		default:
			bitmap = Bitmap.createBitmap(sizeView, sizeView,
					Bitmap.Config.ARGB_8888);
			break;

		case TYPE_VERTICAL:
			bitmap = Bitmap.createBitmap((int) (sizeView / scaleView), sizeView,
					Bitmap.Config.ARGB_8888);
			break;

		case TYPE_HORIZONTAL:
			bitmap = Bitmap.createBitmap(sizeView,
					(int) (sizeView / scaleView), Bitmap.Config.ARGB_8888);
			break;
		}
		bitmapSrc = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Example: an 800-pixel bitmap in a 400-pixel view gives 2, so a touch at x 100 maps to
		// bitmap x 200.
		scaleW = (bitmap.getWidth() / viewWidth);
		scaleH = (bitmap.getHeight() / viewHeight);

		makePreview();
		if(cornerRadius>0)
			bitmap = getRoundedCornerBitmap(bitmap);
		canvas.drawBitmap(bitmap, bitmapSrc, bitmapDest, null);
		super.onDraw(canvas);
	}

	/**
	 * Repaints the bitmap from scratch each call. zoom is the drawn length of an item's shorter
	 * side: scaling by zoom / size draws a 200x100 image with zoom 50 at 100x50, its top-left at
	 * position.
	 */
	public void makePreview() {
		int l = bitmaps.size();

		Canvas tempC = new Canvas(bitmap);
		bitmap.eraseColor(clearColor);

		if (l > 0) {
			for (Item item : bitmaps) {
				Bitmap b = item.getBitmap();
				int size = Math.min(b.getWidth(), b.getHeight());

				tempC.save();
				tempC.translate(item.position.x, item.position.y);
				tempC.scale(item.zoom / size, item.zoom / size);
				Rect src = new Rect(0, 0, b.getWidth(), b.getHeight());
				tempC.drawBitmap(b, src, src, null);
				tempC.restore();
			}
		}

	}

	/**
	 * Paints a rounded rectangle on a transparent bitmap, then draws the source with SRC_IN so
	 * only pixels inside the shape keep it and the corners stay transparent.
	 */
	public Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(clearColor);
		canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}
	/**
	 * A new item goes on top and becomes the selection.
	 */
	public void addItem(Item item) {
		bitmaps.add(item);
		currentEditItem = bitmaps.size()-1;
		currentChangeListener.currentChange(currentEditItem);
		invalidate();
	}
	public void addBitmap(Bitmap bitmap) {
		bitmaps.add(new Item(bitmap));
		currentEditItem = bitmaps.size()-1;
		currentChangeListener.currentChange(currentEditItem);
		invalidate();
	}
	/**
	 * Sets every canvas parameter and rebuilds the bitmap once; the items are kept and the
	 * selection listener is not called.
	 */
	public void init(int size, double scaleView, float cornerRadius, int type, int clearColor) {
		this.clearColor = clearColor;
		this.type = type;
		this.scaleView = scaleView;
		this.sizeView = size;
		this.cornerRadius = cornerRadius;
		currentEditItem = -1;
		createBitmap();
		invalidate();
	}
	/**
	 * Restores the constructor defaults and empties the shared item list.
	 */
	public void clear() {
		clearColor = Color.WHITE;
		bitmaps.clear();
		type = TYPE_SQUERE;
		scaleView = 1.3;
		sizeView = 800;
		cornerRadius = 0.0f;
		currentEditItem = -1;
		currentChangeListener.currentChange(currentEditItem);
		createBitmap();
		invalidate();
	}
	public static float density;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int pointerId = event.getPointerId(event.getActionIndex());
		int action = event.getActionMasked();

		if (action == MotionEvent.ACTION_DOWN
				|| action == MotionEvent.ACTION_POINTER_DOWN) {
			
			// Hit-testing uses pointer index 0, even when a second finger goes down.
			int currentPosX = (int) event.getX();
			int currentPosY = (int) event.getY();
			
			fingers.add(event.getActionIndex(), new Finger(pointerId,
					(int) event.getX(event.getActionIndex()), (int) event.getY(event.getActionIndex())));
			
			// When a second finger lands, the angle between the first two pointers becomes the
			// item's baseline d for rotation; with no selection, get(-1) throws and the exception
			// is logged.
			if (action == MotionEvent.ACTION_POINTER_DOWN){
				try{
					bitmaps.get(currentEditItem).d = rotation(new Point((int) event.getX(0),
							(int) event.getY(0)), new Point(
									(int) event.getX(1), (int) event.getY(1)));
				}catch (IndexOutOfBoundsException e) {
					Log.e(TAG, e.getLocalizedMessage(), e);
				}
			}
			int l = bitmaps.size();
			currentEditItem = -1;
			// topmost unlocked item under the touch point
			for (int i = l-1; i >= 0; i--) {
				Bitmap b = bitmaps.get(i).getBitmap();
				int size = Math.min(b.getWidth(), b.getHeight());
				// Drawn size by the same formula as makePreview; the scaled touch point must lie
				// strictly inside this box, and locked items are skipped.
				int scalebw = (int) ((bitmaps.get(i).zoom / size) * b.getWidth());
				int scalebh = (int) ((bitmaps.get(i).zoom / size) * b.getHeight());

				if (bitmaps.get(i).position.x < currentPosX * scaleW && bitmaps.get(i).position.y < currentPosY * scaleH && bitmaps.get(i).position.x+scalebw > currentPosX * scaleW && bitmaps.get(i).position.y+scalebh > currentPosY * scaleH && !bitmaps.get(i).lock) {
					currentEditItem = i;
					break;
				}
			}
			
			currentChangeListener.currentChange(currentEditItem);
			// Every down restarts the long-press timer, which is scheduled only when a listener is
			// set.
			handler.removeCallbacks(longPress);
			if (longTapListener != null)
				handler.postDelayed(longPress, 3000);
			return true;
		}

		// A cancel drops all fingers but keeps the selection.
		if (action == MotionEvent.ACTION_CANCEL) {
			fingers.clear();
			return true;
		}

		if (action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_POINTER_UP) {
			// A double tap needs this finger down under 100 ms, pressed 1 to 199 ms after the
			// previous release and near its position; e.g. release at 1000, down at 1150, up at
			// 1220. On the first tap lastTapTime is 0, so the timing check fails before the null
			// lastTapPosition is read.
			Finger fng = fingers.get(event.getActionIndex());
			if((System.currentTimeMillis()-fng.wasDown)/*dt*/ < 100 && (fng.wasDown-lastTapTime)/*dt*/ < 200 && (fng.wasDown-lastTapTime)/*dt*/>0 && (checkDistance(fng.Now, lastTapPosition)/*distance*/ < (25 * density /*конвертация из пикселей экранов с различной плвтностью*/)/*условие подвижности*/)) {
					if (doubleTapListener != null)
						doubleTapListener.onDoubleTap();
			}
			// Each release, double tap or not, becomes the reference for the next.
			lastTapTime = System.currentTimeMillis();
			lastTapPosition = fng.Now;
			fingers.remove(fingers.get(event.getActionIndex()));
			return true;
		}

		if (action == MotionEvent.ACTION_MOVE) {
		    try{
		    	// A pointer-count mismatch or other error is logged, and the event is still
		    	// consumed.
		    	for (int i = 0; i < fingers.size(); i++) {
					fingers.get(i).setNow((int) event.getX(i),
						(int) event.getY(i));
				}
				if (bitmaps.size() > 0)
					checkGestures();
				invalidate();
				return true;
		    }catch (Exception e) {
				Log.e(TAG, e.getLocalizedMessage(), e);
			}
		}

		return true;
	}

	/**
	 * Applies the motion since the last event to the selected item: one finger drags it, two
	 * fingers pinch-zoom and rotate it.
	 */
	public void checkGestures() {
		if (currentEditItem >= 0) {
			Finger finger;
			Item item;
			finger = fingers.get(0);
			item = bitmaps.get(currentEditItem);

			if (fingers.size() > 1) {

				if (editMode) {
					float distanceNew = checkDistance(finger.Now,
							fingers.get(1).Now);
					float distanceOld = checkDistance(finger.Before,
							fingers.get(1).Before);
					float oldZoom = item.zoom;

					// Spreading the fingers by 10 px adds 10 to zoom. Zoom never drops below 25
					// dp.
					item.zoom = Math.max(distanceNew - distanceOld
							+ item.zoom, 25 * density);

					// Shifting by half the zoom change keeps a square item's centre fixed; e.g.
					// zoom 100 to 120 moves position back by 10.
					item.position.x -= (item.zoom - oldZoom) / 2;
					item.position.y -= (item.zoom - oldZoom) / 2;

					// Rotation is applied only once a finger moves more than 5 px, which filters
					// out jitter. Each qualifying move adds r - d, and d then takes r, so the
					// angle follows the fingers.
					if (checkDistance(finger.Now, finger.Before) > 5
							|| checkDistance(fingers.get(1).Now,
									fingers.get(1).Before) > 5) {
						float r = rotation(fingers.get(0).Now,
								fingers.get(1).Now);
						float rb = r - item.d;
						// Java's remainder keeps the sign, so the angle stays strictly between
						// -360 and 360.
						item.angle = (item.angle + rb) % 360;
						item.d = r;
					}
				}
			} else {
				if (editMode) {
					item.position.x += finger.Now.x - finger.Before.x;
					item.position.y += finger.Now.y - finger.Before.y;
				}
			}
		}

	}

	/**
	 * Integer differences are squared before the float square root.
	 */
	public static float checkDistance(Point b, Point a) {
		return (float) Math.sqrt((b.x - a.x) * (b.x - a.x) + (b.y - a.y)
				* (b.y - a.y));
	}

	public float rotation(Point start, Point end) {
		// This is the direction of the line from start to end, in degrees.
		// Example: (10,0) to (10,10) gives 90.
		double a = Math.atan2(end.y - start.y, end.x - start.x);
		return (float) ((180.0 * a) / Math.PI);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Stored for the bitmap-to-view ratios computed in onDraw.
		viewWidth = w;
		viewHeight = h;
		bitmapDest = new Rect(0, 0, (int) viewWidth, (int) viewHeight);
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Rect rect = new  Rect();
		getLocalVisibleRect(rect);
		// The first pass takes the measured size as the maximum; later passes only grow it from a
		// non-empty visible rectangle.
		if(maxWidth==0 && maxHeight==0){
			maxWidth = getMeasuredWidth();
			maxHeight = getMeasuredHeight();
		}else if(rect.width()>0 && rect.height()>0){
			if(rect.width() > maxWidth)
				maxWidth = rect.width();
			if(rect.height() > maxHeight)
				maxHeight = rect.height() ;
		}
		Log.v("---- ", ""+rect);
		Log.v("---- m", maxWidth+"x"+maxHeight);
		Log.v("---- mw", getMeasuredWidth()+"x"+getMeasuredHeight());
		
		int mWidth = maxWidth;
		int mHeight = maxHeight;

		int noscrollMaxWidth = maxWidth;
		int noscrollMaxHeight = maxHeight;
		
		switch (type) {
		case TYPE_SQUERE:
		default:
			int min = Math.min(noscrollMaxWidth, noscrollMaxHeight);
			setMeasuredDimension(min, min);
			break;

		// Tries full height with width height / scaleView; if too wide, fits the width instead.
		// Example: maximum 600x1000 and scale 1.3 gives width 769, too wide, so the size becomes
		// 600x780.
		case TYPE_VERTICAL:
			mWidth = (int) (noscrollMaxHeight / scaleView);
			mHeight = noscrollMaxHeight;
			if(mWidth > noscrollMaxWidth){
				mWidth = noscrollMaxWidth;
				mHeight = (int) (mWidth*scaleView);
				// If even the width-fitted height exceeds the measured height, the height is
				// capped there and the width is recomputed from it.
				if(mHeight > getMeasuredHeight()){
					mHeight = getMeasuredHeight();
					mWidth = (int) (mHeight / scaleView);
					maxHeight = getMeasuredHeight();
				}
			}
			setMeasuredDimension(mWidth, mHeight);
			break;

		// Mirrors the vertical case with width and height swapped.
		case TYPE_HORIZONTAL:
			mWidth = noscrollMaxWidth;
			mHeight = (int) (noscrollMaxWidth / scaleView);
			if(mHeight > noscrollMaxHeight){
				mHeight = noscrollMaxHeight;
				mWidth = (int) (mHeight*scaleView);
				if(mWidth > getMeasuredWidth()){
					mWidth = getMeasuredWidth();
					mHeight = (int) (mWidth / scaleView);
					maxWidth = getMeasuredWidth();
				}
			}
			setMeasuredDimension(mWidth, mHeight);
			break;

		}
		Log.v("---- c", mWidth+"x"+mHeight);
	}

	public static interface OnLongTapListener {
		public void onLongTap();
	}
	public static interface OnDoubleTapListener {
		public void onDoubleTap();
	}
	/**
	 * current is the new selected index, with -1 meaning no selection.
	 */
	public static interface OnCurrentChangeListener {
		public void currentChange(int current);
	}

}
