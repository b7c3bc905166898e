/*
 * Tracks one touch pointer by ID, keeping its start point, previous and current positions, and
 * whether it still counts as a long touch.
 */
package ru.drarovio.postcard.utils;

import android.graphics.Point;

import ru.drarovio.postcard.views.PostView;

public class Finger {
	boolean enabled = false;
	public boolean enabledLongTouch = true;
	public long wasDown = System.currentTimeMillis();
	public int ID;
	Point startPoint;
	public Point Before;
	public Point Now;
	
	public Finger (int ID, int x, int y) {
		this.ID = ID;
		startPoint = new Point(x, y);
		this.Before = startPoint;
		this.Now = startPoint;
	}
	
	public void setNow(int x, int y) {
		// The first move resets the start to that point, so Before and Now are equal after the
		// first call.
		if(!enabled) {
			enabled = true;
			startPoint = new Point(x, y);
			this.Before = startPoint;
			this.Now = startPoint;
		}
		this.Before = this.Now;
		this.Now = new Point(x, y);
		// Moving more than 25 px times density from the start clears long touch, and nothing here
		// sets it back.
		if(PostView.checkDistance(this.Now, startPoint) > PostView.density * 25f) {
			enabledLongTouch = false;
		}
	}
}
