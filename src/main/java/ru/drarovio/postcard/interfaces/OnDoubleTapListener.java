/*
 * Callback with one argument-free method for reporting a double tap.
 */
package ru.drarovio.postcard.interfaces;

public interface OnDoubleTapListener {
	public void onDoubleTap();
}
