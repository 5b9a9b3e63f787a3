/*
 * Lets the user choose a minimum screen brightness from 0 to 255 by hand and try it before saving.
 * Test applies the typed value and starts a one-second timer. If the timer completes, full
 * brightness returns and the value counts as tested. If the activity is paused first, onPause
 * cancels the timer and steps the value up by one through the plus button, and onResume shows full
 * brightness with a value-not-working message. Set stores the value as "minScreenBright" only
 * while tested holds, and any text change clears it. The keyguard stays disabled from onCreate
 * until onDestroy.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class FindBrightness2 extends Activity
{
	private EditText value;
	private TextView minus, plus, test, set;
	private SharedPreferences sharedPrefs;
	/**
	 * tested gates the set button; progress carries a failed test from onPause to the following
	 * onResume.
	 */
	private boolean tested = false, progress = false;
	private CountDownTimer countdown;
	private final String TAG = "FindBrightness2";

	/** KEYGUARD */
	private KeyguardLock myLock;
	private KeyguardManager myKeyGuard;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_brightness2);

		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		myKeyGuard = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		myLock = myKeyGuard.newKeyguardLock("FindBrightness2");
		myLock.disableKeyguard();

		value = (EditText) findViewById(R.id.value);
		test = (TextView) findViewById(R.id.test);
		set = (TextView) findViewById(R.id.set);
		minus = (TextView) findViewById(R.id.minus);
		plus = (TextView) findViewById(R.id.plus);

		setDefault();
		setButtonListeners();
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// Check if backing out or what is happening
		if (countdown != null)
		{
			countdown.cancel();
			// Nulling the timer keeps a later pause from being counted as a second failure.
			countdown = null;
			Log.i(TAG, "Countdown Cancelled");

			if (!isFinishing())
			{
				// Goes through the plus handler, so the value stays within 255 and the text change
				// clears tested; at 255 only the reached-max toast appears and the value stays.
				plus.performClick();
				progress = true;
				setBrightness(255);
				long[] unFoundPattern =
				{ 20, 30, 30, 50, 50, 60, };
				Vibrator vibrate = (Vibrator) FindBrightness2.this.getSystemService(Context.VIBRATOR_SERVICE);
				vibrate.vibrate(unFoundPattern, -1);
			}

		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if (progress)
		{
			// progress is set only by onPause after a failed test, so this runs once on the return
			// and then clears.
			setBrightness(255);
			Toast.makeText(this, R.string.valueNotWork, Toast.LENGTH_LONG).show();
			progress = false;
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		myLock.reenableKeyguard();
	}

	private void setDefault()
	{
		// -1 marks an unset preference; without a saved level the field starts at 13.
		if (sharedPrefs.getInt("minScreenBright", -1) != -1)
		{
			value.setText(String.valueOf(sharedPrefs.getInt("minScreenBright", -1)));
		}
		else
		{
			value.setText("13");
		}
	}

	private void setButtonListeners()
	{
		/** TEST */
		test.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				try
				{
					// Parsing throws on empty or non-numeric text, which the catch below reports;
					// 0 and 255 are both accepted.
					if (Integer.parseInt(value.getText().toString()) >= 0)
					{
						if (Integer.parseInt(value.getText().toString()) <= 255)
						{
							setBrightness(Integer.parseInt(value.getText().toString()));
							// A test started again replaces the running one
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
									// Returns the window to full brightness, 1.0, after the trial.
									setBrightness(255);
									Toast.makeText(FindBrightness2.this, R.string.valueWorks, Toast.LENGTH_LONG).show();
									tested = true;
									progress = false;
									// Done, so a later pause is no failure
									countdown = null;
								}

							}.start();

						}
						else
						{
							Toast.makeText(FindBrightness2.this, R.string.invalidValues, Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						Toast.makeText(FindBrightness2.this, R.string.invalidValues, Toast.LENGTH_LONG).show();
					}
				}
				catch (NumberFormatException e)
				{
					// Empty or non-numeric input
					Toast.makeText(FindBrightness2.this, R.string.invalidValues, Toast.LENGTH_LONG).show();
				}
			}

		});

		/** TYPED VALUE */
		value.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void afterTextChanged(Editable s)
			{
				// Any changed value, typed or stepped by plus and minus, must be tested again before it is saved
				tested = false;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
		});

		/** SET */
		set.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Plus, minus and typing clear tested, so a changed value must be tested again
				// before it is saved.
				if (tested)
				{
					setResult(RESULT_OK);
					SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(FindBrightness2.this);
					Editor ed = sharedPrefs.edit();

					ed.putInt("minScreenBright", Integer.parseInt(value.getText().toString())).commit();
					Toast.makeText(FindBrightness2.this, getResources().getString(R.string.brightnessLevelSet) + " " + sharedPrefs.getInt("minScreenBright", -1), Toast.LENGTH_SHORT).show();
					Log.i(TAG, "Min Screen Bright is " + sharedPrefs.getInt("minScreenBright", 0));

					finish();
				}
				else
				{
					Toast.makeText(FindBrightness2.this, R.string.testFirst, Toast.LENGTH_SHORT).show();
				}
			}

		});

		/** MINUS */
		minus.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				try
				{
					// Example: "0" gives -1 < 0, so the reached-min toast shows and the text
					// stays, while "12" becomes "11". Text that does not parse resets to "0".
					if (Integer.parseInt(value.getText().toString()) - 1 < 0)
					{
						Toast.makeText(FindBrightness2.this, R.string.reachedMin, Toast.LENGTH_SHORT).show();
					}
					else
					{
						value.setText(String.valueOf(Integer.parseInt(value.getText().toString()) - 1));
					}
				}
				catch (Exception e)
				{
					value.setText("0");
				}

			}
		});

		/** PLUS */
		plus.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				try
				{
					// Example: "255" gives 256 > 255 and shows the reached-max toast, while "13"
					// becomes "14", and unparseable text resets to "255". A value above 255 typed
					// by hand is also refused here, though minus can still lower it.
					if (Integer.parseInt(value.getText().toString()) + 1 > 255)
					{
						Toast.makeText(FindBrightness2.this, R.string.reachedMax, Toast.LENGTH_SHORT).show();
					}
					else
					{
						value.setText(String.valueOf(Integer.parseInt(value.getText().toString()) + 1));
					}
				}
				catch (Exception e)
				{
					value.setText("255");
				}
			}
		});
	}

	private void setBrightness(int brightnessLevel)
	{
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		// Maps 0..255 to the window's 0.0..1.0 brightness; 255 gives 1.0, the full level used
		// after each test.
		layoutParams.screenBrightness = (float) brightnessLevel / 255;
		getWindow().setAttributes(layoutParams);
	}
}
