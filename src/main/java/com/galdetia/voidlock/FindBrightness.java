/*
 * Searches upward for the lowest screen brightness at which the activity keeps running for one
 * second. Each press of the press button, and each later resume, applies brightnessLevel/255 and
 * starts a one-second timer. If the activity is paused first, onPause cancels the timer, raises
 * the level by one and, unless finishing, vibrates; the next resume then tests the new level. When
 * a timer completes, the level is saved as "minScreenBright" and the activity finishes. The
 * keyguard is disabled from onCreate until onDestroy.
 */
package com.galdetia.voidlock;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

public class FindBrightness extends Activity
{

	private CountDownTimer countdown;
	private final String TAG = "FindBrightness";
	private int brightnessLevel = 0;
	/**
	 * Set by the first press; from then on every onResume starts another test.
	 */
	private boolean pressed = false;
	/**
	 * Vibration patterns alternate off and on durations in milliseconds, starting with a delay,
	 * and -1 below plays them once; the found and unfound buttons play them on demand.
	 */
	private long[] foundPattern = {50,50,50,100,50,300,100,200,50,400},
			unFoundPattern = {100,200,};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_brightness);

		myKeyGuard = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		myLock = myKeyGuard.newKeyguardLock(TAG);
		myLock.disableKeyguard();

		/* PRESS BUTTONS */
		TextView press = (TextView) findViewById(R.id.press);
		press.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				pressed = true;
				// Calls the lifecycle method directly to reuse its test-start code.
				onResume();
			}

		});

		TextView unfound = (TextView) findViewById(R.id.unFound);
		unfound.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Vibrator vibrate = (Vibrator) FindBrightness.this.getSystemService(Context.VIBRATOR_SERVICE);
				vibrate.vibrate(unFoundPattern, -1);
			}

		});

		TextView found = (TextView) findViewById(R.id.found);
		found.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Vibrator vibrate = (Vibrator) FindBrightness.this.getSystemService(Context.VIBRATOR_SERVICE);
				vibrate.vibrate(foundPattern, -1);
			}

		});
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// Check if backing out or what is happening
		if (countdown != null)
		{
			countdown.cancel();
			Log.i(TAG, "Countdown Cancelled");
			// A pause during a test counts as a failure at this level: a test at 0 that is
			// interrupted moves on to 1, which is brightness 1/255.
			brightnessLevel++;
			setBrightness();

			if (!isFinishing())
			{
				Vibrator vibrate = (Vibrator) FindBrightness.this.getSystemService(Context.VIBRATOR_SERVICE);
				vibrate.vibrate(unFoundPattern, -1);
			}

		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		Log.i(TAG, "returned to resume");

		if (pressed)
		{
			setBrightness();
			// A second press replaces the running test
			if (countdown != null)
			{
				countdown.cancel();
			}

			countdown = new CountDownTimer(1000, 1000)
			{
				@Override
				public void onTick(long millisUntilFinished)
				{
					Log.i(TAG, "Tick Tock");
				}

				@Override
				public void onFinish()
				{
					Vibrator vibrate = (Vibrator) FindBrightness.this.getSystemService(Context.VIBRATOR_SERVICE);
					vibrate.vibrate(foundPattern, -1);
					setExit();
				}

			}.start();

		}

	}

	private void setBrightness()
	{
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		// Maps 0..255 to the window's 0.0..1.0 scale, so 13 gives about 0.051. The int is cast to
		// float before dividing, or 13/255 would be 0.
		layoutParams.screenBrightness = (float) brightnessLevel / 255;
		getWindow().setAttributes(layoutParams);
	}

	private void setExit()
	{
		setResult(RESULT_OK);
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(FindBrightness.this);
		Editor ed = sharedPrefs.edit();

		ed.putInt("minScreenBright", brightnessLevel).commit();
		Toast.makeText(this, getResources().getString(R.string.brightnessLevelSet) + " " + sharedPrefs.getInt("minScreenBright", -1), Toast.LENGTH_SHORT).show();
		Log.i(TAG, "Min Screen Bright is " + sharedPrefs.getInt("minScreenBright", 0));

		finish();
	}

	/** KEYGUARD */
	private KeyguardLock myLock;
	private KeyguardManager myKeyGuard;

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		myLock.reenableKeyguard();
	}
}
