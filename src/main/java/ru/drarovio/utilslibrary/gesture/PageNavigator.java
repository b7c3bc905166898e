/*
 * Receives page-turn commands, such as those that ViewGestureDetector issues on flings.
 */
package ru.drarovio.utilslibrary.gesture;

public interface PageNavigator {
	public void prev();
	public void next();
}
