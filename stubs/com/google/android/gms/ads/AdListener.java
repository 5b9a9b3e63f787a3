// Stand-in for the ad service's listener (no ad network here): the callbacks DisplayAds overrides.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
