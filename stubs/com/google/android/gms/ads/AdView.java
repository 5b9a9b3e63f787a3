// Stand-in for the ad service's banner view (no ad network here): a blank banner that reports
// itself loaded, posted to the main thread as a real load would arrive later.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	private AdListener listener;
	private AdSize size;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
		size = adSize;
	}

	public void setAdListener(AdListener adListener) {
		listener = adListener;
	}

	public void loadAd(AdRequest request) {
		setMinimumHeight((int) (size.height * getResources().getDisplayMetrics().density));
		post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onAdLoaded();
			}
		});
	}

	public void destroy() {
		listener = null;
	}
}
