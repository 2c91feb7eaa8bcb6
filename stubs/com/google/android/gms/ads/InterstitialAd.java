// Stand-in for the ad SDK's InterstitialAd: no ad ever fills. Each loadAd reports
// onAdFailedToLoad(ERROR_CODE_NO_FILL) on the main looper after the call has returned, to the
// listener set by then, and isLoaded() stays false.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
	private AdListener mListener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (mListener != null) {
					mListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
				}
			}
		});
	}

	public boolean isLoaded() {
		return false;
	}

	/**
	 * Does nothing in the stub. The SDK shows an ad that has loaded.
	 */
	public void show() {
	}
}
