package ru.drarovio.postcard.items;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickAction: an icon, an optional title and the id handed to its click listener.
 */
public class ActionItem {
	private int actionId;
	private String title;
	private Drawable icon;

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	public ActionItem(int actionId, Drawable icon) {
		this(actionId, null, icon);
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}

	public Drawable getIcon() {
		return icon;
	}
}
