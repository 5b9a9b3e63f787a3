/*
 * Shows a smart-banner ad and a back button, then records in the default preferences when the
 * screen was left, as an HHmm integer. A failed ad load stores that time under "notDone" and
 * closes at once. The onAdLoaded callback sets loaded, which decides whether the back button also
 * writes "done". Because the back key is swallowed, the button and a load failure are the exits
 * shown here.
 */
package com.galdetia.voidlock;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DisplayAds extends Activity
{
	private AdView adView;
	private final String TAG = "DisplayAds";
	private TextView back;
	private boolean loaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.display_ads);

		LinearLayout layout = (LinearLayout) findViewById(R.id.adLayout);
		adView = new AdView(this, null);
		adView.setAdUnitId("YOUR_AD_UNIT_ID");
		adView.setAdSize(AdSize.SMART_BANNER);
		layout.addView(adView);

		AdRequest adRequest = new AdRequest.Builder().build();

		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener()
		{
			@Override
			public void onAdFailedToLoad(int errorCode)
			{
				super.onAdFailedToLoad(errorCode);

				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(DisplayAds.this);

				Editor ed = sharedPrefs.edit();
				// Parsing HHmm as an int drops leading zeros: 14:05 becomes 1405 and 00:07 becomes
				// 7.
				ed.putInt("notDone", Integer.parseInt(new SimpleDateFormat("HHmm").format(new Date()))).commit();

				finish();
			}

			@Override
			public void onAdLoaded()
			{
				super.onAdLoaded();
				loaded = true;
			}
		});

		back = (TextView) findViewById(R.id.back);

		// Before a fixed cutoff day, the promotion text shows left-aligned on the back button on
		// about 7 of 9 visits, since a random value in [0,9) is at most 7 with that chance.
		if(Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()))<=20120301)
		{
			if(Math.random()*9<=7)
			{
				back.setText(R.string.promotion1Message);
				back.setGravity(Gravity.LEFT);
			}
		}
		
		back.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if(loaded)
				{
					SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(DisplayAds.this);

					Editor ed = sharedPrefs.edit();
					// Once an ad has loaded, both keys get the same current time; otherwise only
					// "notDone" is updated, below.
					ed.putInt("done", Integer.parseInt(new SimpleDateFormat("HHmm").format(new Date()))).putInt("notDone", Integer.parseInt(new SimpleDateFormat("HHmm").format(new Date()))).commit();
					Log.i(TAG,sharedPrefs.getInt("done", 0)+" ... "+sharedPrefs.getInt("notDone", 0));
				}
				else
				{
					SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(DisplayAds.this);

					Editor ed = sharedPrefs.edit();
					ed.putInt("notDone", Integer.parseInt(new SimpleDateFormat("HHmm").format(new Date()))).commit();
					Log.i(TAG,sharedPrefs.getInt("done", 0)+" ... "+sharedPrefs.getInt("notDone", 0));
				}

				finish();
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		// Releases the ad view before the activity is torn down.
		adView.destroy();
		super.onDestroy();
	}

	/**
	 * Empty override, so the back key does nothing on this screen.
	 */
	@Override
	public void onBackPressed()
	{		
	}
}
