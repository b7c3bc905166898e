/*
 * Holds two mutable flags shared with AdBanner: whether ads may show (starts true) and whether the
 * one-time load toast is pending (starts false).
 */
package ru.drarovio.utilslibrary.ad;

public class AdParams {
	public final static String TAG = "AdParams";

	private boolean mAdShow = true;
	private boolean mBunner = false;

	public boolean isAdShow() {
		return mAdShow;
	}
	public void setAdShow(boolean show) {
		mAdShow = show;
	}
	public boolean isBunner() {
		return mBunner;
	}
	public void setBunner(boolean bunner) {
		mBunner = bunner;
	}

}
