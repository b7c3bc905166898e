package ru.drarovio.postcard.quickaction;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ru.drarovio.postcard.R;
import ru.drarovio.postcard.items.ActionItem;

/**
 * Popup list of action items, each shown as its icon and, where it has one, its title. A click
 * tells the listener the item's position and action id and closes the popup.
 */
public class QuickAction extends PopupWindows {
	private LinearLayout mTrack;
	private ScrollView mScroller;
	private OnActionItemClickListener mItemClickListener;
	private int mChildPos = 0;
	private int mAnimStyle = QuickTool.ANIM_REFLECT;

	/**
	 * @param orientation QuickTool.HORIZONTAL or QuickTool.VERTICAL
	 */
	public QuickAction(Context context, int orientation) {
		super(context);
		mTrack = new LinearLayout(context);
		mTrack.setOrientation(orientation == QuickTool.VERTICAL ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		mTrack.setBackgroundColor(0xFFF5F5F5);
		mScroller = new ScrollView(context);
		mScroller.addView(mTrack);
		mScroller.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(mScroller);
	}

	/**
	 * @param animStyle one of QuickTool's ANIM_* values
	 */
	public void setAnimStyle(int animStyle) {
		mAnimStyle = animStyle;
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void addActionItem(final ActionItem action) {
		TextView item = new TextView(mContext);
		item.setCompoundDrawablesWithIntrinsicBounds(action.getIcon(), null, null, null);
		item.setText(action.getTitle());
		item.setTextColor(Color.BLACK);
		item.setTextSize(18);
		item.setGravity(Gravity.CENTER_VERTICAL);
		item.setCompoundDrawablePadding(8);
		item.setPadding(8, 8, 8, 8);
		final int pos = mChildPos++;
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemClickListener != null)
					mItemClickListener.onItemClick(QuickAction.this, pos, action.getActionId());
				dismiss();
			}
		});
		mTrack.addView(item);
	}

	/**
	 * Placed by its anchor as QuickTool.show places itself: above it when there is more room there.
	 */
	public void show(View anchor) {
		preShow();
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
		mScroller.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int rootWidth = mScroller.getMeasuredWidth();
		int rootHeight = mScroller.getMeasuredHeight();
		Point screenSize = new Point();
		mWindowManager.getDefaultDisplay().getSize(screenSize);

		int xPos = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				? anchorRect.left - rootWidth : anchorRect.right - rootWidth;
		boolean onTop = anchorRect.top > (screenSize.y - anchorRect.bottom);
		int yPos;
		if (onTop) {
			// A list taller than the room above is cut to that room and scrolls.
			if (rootHeight > anchorRect.top)
				mWindow.setHeight(anchorRect.top);
			yPos = Math.max(0, anchorRect.top - rootHeight);
		} else {
			if (rootHeight > screenSize.y - anchorRect.bottom)
				mWindow.setHeight(screenSize.y - anchorRect.bottom);
			yPos = anchorRect.bottom;
		}
		mWindow.setAnimationStyle(getAnimationStyle(screenSize.x, anchorRect.centerX(), onTop));
		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}

	private int getAnimationStyle(int screenWidth, int requestedX, boolean onTop) {
		int anim = mAnimStyle;
		if (anim == QuickTool.ANIM_AUTO) {
			anim = requestedX <= screenWidth / 4 ? QuickTool.ANIM_GROW_FROM_LEFT
					: requestedX < 3 * (screenWidth / 4) ? QuickTool.ANIM_GROW_FROM_CENTER : QuickTool.ANIM_GROW_FROM_RIGHT;
		}
		switch (anim) {
		case QuickTool.ANIM_GROW_FROM_LEFT:
			return onTop ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left;
		case QuickTool.ANIM_GROW_FROM_RIGHT:
			return onTop ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right;
		case QuickTool.ANIM_GROW_FROM_CENTER:
			return onTop ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center;
		default:
			return onTop ? R.style.Animations_PopUpMenu_Reflect : R.style.Animations_PopDownMenu_Reflect;
		}
	}

	/**
	 * Listener for item clicks: pos is the item's place in the list, actionId the id it was made with.
	 */
	public interface OnActionItemClickListener {
		public abstract void onItemClick(QuickAction source, int pos, int actionId);
	}
}
