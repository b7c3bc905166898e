package ru.drarovio.utilslibrary.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Puts an AdView into a LinearLayout. If the constructor throws, noError becomes false and loadAd
 * does nothing.
 */
public class AdBanner {
	public final static String TAG = "AdBanner";

	private SharedPreferences prefs;
	private AdView adView;
	private boolean noError = true;

	public interface OnResizeAdListener {
		public void resizeAd();
	}

	public AdBanner(String idAdd, final Context context, final LinearLayout ln, final String message, final AdParams adParams) {
		this(idAdd, context, ln, message, adParams, null);
	}

	public AdBanner(String idAdd, final Context context, final LinearLayout ln, final String message, final AdParams adParams, final OnResizeAdListener listener) {
		try {
			adView = new AdView(context);
			adView.setVisibility(View.GONE);
			adView.setAdUnitId(idAdd);
			// SMART_BANNER is used only on API 15 and up. Older devices get the fixed BANNER size.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				adView.setAdSize(AdSize.SMART_BANNER);
			} else {
				adView.setAdSize(AdSize.BANNER);				
			}
			prefs = PreferenceManager.getDefaultSharedPreferences(context);

			// Called before any ad loads, so the host can lay out for a hidden banner.
			if (listener != null)
				listener.resizeAd();
			if (adParams.isAdShow()) {
				adView.setAdListener(new AdListener() {
					
					@Override
					public void onAdOpened() {
					}
					
					@Override
					public void onAdLoaded() {
						adView.setVisibility(View.VISIBLE);
						if (listener != null)
							listener.resizeAd();
						if (message != null) {
							try {
								if (adParams.isBunner()) {
									Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
									// Clearing the flag means the toast shows once per AdParams,
									// not on every later load.
									adParams.setBunner(false);
								}
							} catch (Exception e) {
								Log.e(TAG, e.getLocalizedMessage(), e);
							} catch (OutOfMemoryError e) {
								Log.e(TAG, "Out of memory error :(", e);
							}
						}
					}
					
					@Override
					public void onAdLeftApplication() {
						adView.pause();
						adView.setVisibility(View.GONE);
						// Saves the time the user left, so loadAd skips requests for the following
						// three minutes.
						adParams.setAdShow(false);

						SharedPreferences.Editor ed = prefs.edit();
						ed.putInt("ad_date", getDate());
						ed.commit();

						if (listener != null)
							listener.resizeAd();
					}
					
					@Override
					public void onAdFailedToLoad(int errorCode) {
					}
					
					@Override
					public void onAdClosed() {
					}
				});
				// The view joins the layout only when ads are enabled.
				ln.addView(adView);
			} else {
				adView.pause();
				adView.setVisibility(View.GONE);
				if (listener != null)
					listener.resizeAd();
			}
		} catch (Exception e) {
			noError = false;
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}

	public void loadAd(AdParams adParams) {
		if (noError) {
			// ads stay off for a while after the user left the app through one
			int date_reload = prefs.getInt("ad_date", 0) + 180;
			// The stamp is in seconds, so loading resumes three minutes after leaving, across
			// any change of day or year. With no saved value, 0 + 180 is below any current
			// date, so the ad loads.
			if (date_reload < getDate()) {
				adView.loadAd(new AdRequest.Builder().build());
			} else {
				adParams.setAdShow(false);
			}
		}
	}

	private int getDate() {
		// Seconds since 1970, which fit an int until 2038.
		return (int) (System.currentTimeMillis() / 1000);
	}

	public void hide() {
		if (adView != null) {
			adView.pause();
			adView.setVisibility(View.GONE);
		}
	}
}
