// Stand-in for the ad SDK's AdListener: the callbacks that an ad reports to. No ad ever fills here.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdClosed() {
	}
}
