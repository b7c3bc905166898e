/*
 * Shows a popup with controls for an image frame: three shape buttons, size, scale and corner seek
 * bars, and a color picker. setRootViewId inflates the layout and wires every control to the
 * shared fields size, scale, radius and type and to onChangeListener. updateTextValue turns those
 * fields into the labels. init pushes stored values back into the controls, and show measures the
 * layout and places the window beside the anchor, with an animation picked by setAnimationStyle.
 * Dismissal reaches the outside listener through onDismiss.
 */
package ru.drarovio.postcard.quickaction;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import ru.drarovio.postcard.R;
import ru.drarovio.postcard.colorpicker.ColorPickerView;
import ru.drarovio.postcard.views.PostView;

/**
 * Popup window with tools for an image: frame type, size, scale, corner radius and color.
 */
public class QuickTool extends PopupWindows implements PopupWindow.OnDismissListener {
	private View mRootView;
	private TextView textQuickImageSize, textQuickImageScale, textQuickImageRadius;
	/**
	 * Width of the measured layout, taken on the first show and reused on later ones.
	 */
	private int rootWidth = 0;
	/**
	 * Slider value for size; the shown pixel side is this plus 500, so the default 300 means 800.
	 */
	private int size = 300;
	/**
	 * Slider value for scale in fortieths above 1; the default 12 shows as 1.3.
	 */
	private int scale = 12;
	private int radius = 0;
	// 0 = square, 1 = vertical, 2 = horizontal
	private int type = PostView.TYPE_SQUERE;

	/**
	 * Reset by show; when true, onDismiss skips the dismiss listener.
	 */
	private boolean mDidAction;

	/**
	 * Set to ANIM_REFLECT by the constructor and read by setAnimationStyle.
	 */
	private int mAnimStyle;

	private OnDismissListener mDismissListener;
	private OnChangeListener onChangeListener;
	private LayoutInflater mInflater;

	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	public static final int ANIM_GROW_FROM_LEFT = 1;
	public static final int ANIM_GROW_FROM_RIGHT = 2;
	public static final int ANIM_GROW_FROM_CENTER = 3;
	public static final int ANIM_REFLECT = 4;
	public static final int ANIM_AUTO = 5;

	private Context context;
	/**
	 * Constructor for quick tool. Inflates the given layout and sets
	 * Animate mode to Reflect.
	 * 
	 * @param context
	 *            Context
	 * @param id
	 *            Layout resource id
	 */
	public QuickTool(Context context, int id) {
		super(context);
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		setRootViewId(id);
		mAnimStyle = ANIM_REFLECT;
	}

	/**
	 * Callback interface when a tool value is changed.
	 * 
	 */
	public interface OnChangeListener {
		public void onChange(int ID, int progress);
	}

	/**
	 * Set listener on tool changes.
	 * 
	 * @param onChangeListener
	 *            Listener
	 */
	public void setOnChangeListener(OnChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}

	/**
	 * Set root view.
	 * 
	 * @param id
	 *            Layout resource id
	 */
	public void setRootViewId(int id) {
		// Inflating replaces the previous content; the label fields must be found before
		// updateTextValue runs on the next line.
		mRootView = (ViewGroup) mInflater.inflate(id, null);
		textQuickImageSize = (TextView) mRootView.findViewById(R.id.textQuickImageSize);
		textQuickImageScale = (TextView) mRootView.findViewById(R.id.textQuickImageScale);
		textQuickImageRadius = (TextView) mRootView.findViewById(R.id.textQuickImageCorner);
		updateTextValue();
		final ImageView squereButton = (ImageView) mRootView.findViewById(R.id.squereButton);
		final ImageView verticalButton = (ImageView) mRootView.findViewById(R.id.verticalButton);
		final ImageView horizontalButton = (ImageView) mRootView.findViewById(R.id.horizontalButton);
		// Square is marked as selected at start, matching the default type.
		squereButton.setBackgroundColor(Color.GRAY);
		View.OnClickListener typeCickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All three buttons are cleared before the tapped one is greyed, so only one shows
				// as selected.
				squereButton.setBackgroundColor(0);
				verticalButton.setBackgroundColor(0);
				horizontalButton.setBackgroundColor(0);
				v.setBackgroundColor(Color.GRAY);
				switch (v.getId()) {
				case R.id.squereButton:
					// The listener receives the button id and the new PostView type before the
					// type field changes. These handlers call onChangeListener without a check, so
					// one must be set before the popup is used.
					onChangeListener.onChange(v.getId(), PostView.TYPE_SQUERE);
					type = PostView.TYPE_SQUERE;
					break;
				case R.id.verticalButton:
					onChangeListener.onChange(v.getId(), PostView.TYPE_VERTICAL);
					type = PostView.TYPE_VERTICAL;
					break;
				case R.id.horizontalButton:
					onChangeListener.onChange(v.getId(), PostView.TYPE_HORIZONTAL);
					type = PostView.TYPE_HORIZONTAL;
					break;
				}
				// Refreshes the size label, whose width or height depends on the new type.
				updateTextValue();
			}
		};
		squereButton.setOnClickListener(typeCickListener);
		verticalButton.setOnClickListener(typeCickListener);
		horizontalButton.setOnClickListener(typeCickListener);
		SeekBar.OnSeekBarChangeListener changeSeek = new SeekBar.OnSeekBarChangeListener() {
			// Holds the latest progress of whichever bar moved, so the release handler can report
			// it.
			int value;

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The listener hears of a slider only on release, once per drag, with its final
				// value, while the labels follow every step.
				onChangeListener.onChange(seekBar.getId(), value);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				value = progress;
				// One listener serves all three bars; the bar id picks the field to update.
				switch (seekBar.getId()) {
				case R.id.sizeSeekBar:
					size = progress;
					break;
				case R.id.scaleSeekBar:
					scale = progress;
					break;
				case R.id.cornerSeekBar:
					radius = progress;
					break;
				}
				updateTextValue();
			}
		};
		((SeekBar) mRootView.findViewById(R.id.sizeSeekBar)).setOnSeekBarChangeListener(changeSeek);
		((SeekBar) mRootView.findViewById(R.id.scaleSeekBar)).setOnSeekBarChangeListener(changeSeek);
		((SeekBar) mRootView.findViewById(R.id.cornerSeekBar)).setOnSeekBarChangeListener(changeSeek);
		// The picker is created in code and added into colorFrameLayout; every color change goes
		// straight to the listener with that frame's id as the ID.
		ColorPickerView picker = new ColorPickerView(context);
		picker.setTag("landscape");
		picker.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
			@Override
			public void onColorChanged(int color) {
				onChangeListener.onChange(R.id.colorFrameLayout, color);
			}
		});
		((FrameLayout) mRootView.findViewById(R.id.colorFrameLayout)).addView(picker);
		mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(mRootView);
	}
	
	/**
	 * Rebuilds the three labels from the fields. With the defaults size 300 and scale 12, the
	 * scale reads 1.3 and a square reads 800x800. A vertical frame reads 615x800, since 800 / 1.3
	 * is 615.38 truncated, and a horizontal one reads 800x615.
	 */
	public void updateTextValue() {
		textQuickImageScale.setText(context.getString(R.string.quick_image_scale, 1 + scale / 40.0));
		textQuickImageRadius.setText(context.getString(R.string.quick_image_corner, radius));
		switch (type) {
		case PostView.TYPE_SQUERE:
			textQuickImageSize.setText(context.getString(R.string.quick_image_size, String.format("%dx%d", size + 500, size + 500)));
			break;
		case PostView.TYPE_VERTICAL:
			textQuickImageSize.setText(context.getString(R.string.quick_image_size, String.format("%dx%d", (int) ((size + 500) / (1.0 + scale / 40.0)), size + 500)));
			break;
		case PostView.TYPE_HORIZONTAL:
			textQuickImageSize.setText(context.getString(R.string.quick_image_size, String.format("%dx%d", size + 500, (int) ((size + 500) / (1.0 + scale / 40.0)))));
			break;
		}
	}

	/**
	 * Inverse of the display mapping: s = 800, k = 1.5 gives size 300 and scale 20. The scale is
	 * rounded, since (k - 1) * 40 can fall just short of a whole number (1.075 gives 2.999...).
	 */
	public void init(int s, double k, float r, int t) {
		size = s - 500;
		scale= (int) Math.round((k - 1) * 40);
		radius = (int) r;
		type = t;
		final ImageView squereButton = (ImageView) mRootView.findViewById(R.id.squereButton);
		final ImageView verticalButton = (ImageView) mRootView.findViewById(R.id.verticalButton);
		final ImageView horizontalButton = (ImageView) mRootView.findViewById(R.id.horizontalButton);
		squereButton.setBackgroundColor(0);
		verticalButton.setBackgroundColor(0);
		horizontalButton.setBackgroundColor(0);
		// Marks the button for the restored type; a type outside the three leaves none marked.
		switch (type) {
		case PostView.TYPE_SQUERE:
			squereButton.setBackgroundColor(Color.GRAY);
			break;
		case PostView.TYPE_VERTICAL:
			verticalButton.setBackgroundColor(Color.GRAY);
			break;
		case PostView.TYPE_HORIZONTAL:
			horizontalButton.setBackgroundColor(Color.GRAY);
			break;
		}
		((SeekBar) mRootView.findViewById(R.id.sizeSeekBar)).setProgress(size);
		((SeekBar) mRootView.findViewById(R.id.scaleSeekBar)).setProgress(scale);
		((SeekBar) mRootView.findViewById(R.id.cornerSeekBar)).setProgress(radius);
		// The setProgress calls above may already have run onProgressChanged on the shared seek
		// listener, which rewrites the fields from the bars and refreshes the labels. No onChange
		// is sent, because that only happens on release.
		updateTextValue();
	}
	
	/**
	 * Show quickAction popup. Popup is automatically positioned, on top or bottom of anchor view.
	 */
	public void show (View anchor) {
		preShow();
		
		// Cleared on every show, so a later dismissal reaches the dismiss listener unless
		// mDidAction is set again.
		mDidAction 		= false;
		
		int xPos, yPos;
		
		int[] 	location 		= new int[2];
		
		// Anchor bounds in screen coordinates, used for both axes below.
		anchor.getLocationOnScreen(location);
        
		Rect anchorRect 	= new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] 
		                                                          + anchor.getHeight());

		mRootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		int rootHeight 		= mRootView.getMeasuredHeight();		
		
		// Only the first measured width is kept, so later changes in content width do not move the
		// popup.
		if (rootWidth == 0) {
			rootWidth			= mRootView.getMeasuredWidth();		
		}
		
		int screenWidth;
		int screenHeight;
		// getSize exists from API 14; older versions fall back to the display's own width and
		// height.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			Point screenSize = new Point();
			mWindowManager.getDefaultDisplay().getSize(screenSize);
			screenWidth	= screenSize.x;
			screenHeight	= screenSize.y;
		} else {
			screenWidth	= mWindowManager.getDefaultDisplay().getWidth();
			screenHeight	= mWindowManager.getDefaultDisplay().getHeight();
		}		
		
		// In landscape the popup ends at the anchor's left edge; in portrait its right edge lines
		// up with the anchor's right edge.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			xPos 	= anchorRect.left - rootWidth;	
		} else {
			xPos 	= anchorRect.right - rootWidth;	
		}
		
		// The popup opens on the side with more room. With a 1920 px screen and an anchor from
		// 1200 to 1300, the 1200 px above beats the 620 px below, so the popup sits above with its
		// bottom at 1200.
		boolean onTop	= anchorRect.top > (screenHeight - anchorRect.bottom);
				
		if (onTop) {
			yPos 		= anchorRect.top - rootHeight;
		} else {
			yPos	 	= anchorRect.bottom ;
		}
		// The anchor's horizontal center only matters for ANIM_AUTO.
		setAnimationStyle(screenWidth, anchorRect.centerX(), onTop);
		
		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}
	
	/**
	 * Set animation style
	 * 
	 * @param screenWidth screen width
	 * @param requestedX distance from left edge
	 * @param onTop flag to indicate where the popup should be displayed. Set TRUE if displayed on top of anchor view
	 * 		  and vice versa
	 */
	private void setAnimationStyle(int screenWidth, int requestedX, boolean onTop) {	
		// Each style has an up and a down variant, picked by onTop.
		switch (mAnimStyle) {
		case ANIM_GROW_FROM_LEFT:
			mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
			break;
				
		case ANIM_GROW_FROM_RIGHT:
			mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);	
			break;
				
		case ANIM_GROW_FROM_CENTER:
			mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);			
			break;
		
		case ANIM_REFLECT:
			mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Reflect : R.style.Animations_PopDownMenu_Reflect);	
			break;
		
		case ANIM_AUTO:
			// The screen is split into quarters by integer division. At 1080 px wide, a center up
			// to 270 grows from the left, 271 to 809 from the center, and 810 and beyond from the
			// right.
			if (requestedX <= screenWidth / 4) {
				mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
			} else if (requestedX > screenWidth / 4 && requestedX < 3 *(screenWidth / 4)) {
				mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
			} else {
				mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
			}
			
			break;
		}
	}	
	
	/**
	 * Set listener on window dismissed. 
	 * 
	 * @param listener
	 */
	public void setOnDismissListener(QuickTool.OnDismissListener listener) {
		// Registers this object with the base class so that onDismiss below runs, then keeps the
		// outside listener it forwards to.
		setOnDismissListener(this);
		
		mDismissListener = listener;
	}
	
	@Override
	public void onDismiss() {
		// The outside listener is skipped when none is set or mDidAction is true.
		if (!mDidAction && mDismissListener != null) {
			mDismissListener.onDismiss();
		}
	}
	
	/**
	 * Listener for window dismiss
	 */
	public interface OnDismissListener {			
		public abstract void onDismiss();
	}
}
