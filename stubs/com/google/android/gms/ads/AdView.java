/*
 * Stand-in for the ad service's banner view: no ad server is reached. loadAd reports a blank
 * banner as loaded, and a click on it is the user leaving the app through the ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
	private AdListener adListener = new AdListener();
	private AdSize adSize = AdSize.BANNER;

	public AdView(Context context) {
		super(context);
		setBackgroundColor(Color.LTGRAY);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				adListener.onAdOpened();
				adListener.onAdLeftApplication();
			}
		});
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		adListener.onAdLoaded();
	}

	public void pause() {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		int width = adSize.width < 0 ? MeasureSpec.getSize(widthMeasureSpec) : (int) (adSize.width * density);
		setMeasuredDimension(width, (int) (adSize.height * density));
	}
}
