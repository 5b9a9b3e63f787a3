/*
 * The lock activity dims its window, sets show-when-locked, starts ScreenService if it is not
 * running, and loads the shared gesture library. Each drawn gesture whose best prediction scores
 * above "targetScore" goes to command, which splits the entry name on commas and unlocks, launches
 * an app, toggles WiFi or mobile data, briefly shows time, date and battery or a text panel, or
 * takes a picture; weaker or missing matches count as failures. Key releases are matched one by
 * one against the codes in "theKeyCombo". The static created flag is read by HomeSwitcher and by
 * onStop.
 */
package com.galdetia.voidlock;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The lock screen. It stays until the Unlock gesture or the key combination is given.
 */
public class VoidLock extends Activity {

	/** True from onCreate until the screen is unlocked or destroyed. */
	protected static boolean created = false;
	private final String TAG = "VoidLock";
	private SharedPreferences sharedPrefs;
	private GestureLibrary gestureLib;
	private TextView time, date, battery, glimpseText;
	/**
	 * Runs the delayed hide of glimpsed views on the main thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * pass is true while the keys so far match the combination; picTaking keeps onStop from
	 * broadcasting while TakePic is in front.
	 */
	private boolean pass = true, picTaking = false;
	/**
	 * counter is the index of the next expected key; failures counts wrong gestures and keys since
	 * the last picture.
	 */
	private int counter = 0, failures = 0;
	private String[] combination;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		created = true;
		setContentView(R.layout.darkness);
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Space-separated key codes, for example "24 25 24" for volume up, down, up; an empty
		// preference splits to one empty string, which parseInt rejects.
		combination = sharedPrefs.getString("theKeyCombo", "").split(" ");

		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		// Stored on a 0..255 scale and mapped to 0..1, so 51 gives 0.2; the default 0 asks for the
		// lowest brightness.
		layoutParams.screenBrightness = (float) sharedPrefs.getInt("minScreenBright", 0) / 255;
		layoutParams.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
		getWindow().setAttributes(layoutParams);

		if (!ScreenService.runningService)
			startService(new Intent(this, ScreenService.class));

		gestureLib = GestureLibraries.fromFile(Environment
				.getExternalStorageDirectory().toString()
				+ "/.VoidLock/Gestures/gestures");
		// A failed load leaves the library empty, so every drawn gesture then counts as a failure.
		if (!gestureLib.load()) {
			Log.e(TAG, "Unable to Load Gestures");
		}
		GestureOverlayView gestures = (GestureOverlayView) findViewById(R.id.gestureLayer);
		gestures.setOrientation(sharedPrefs.getInt("gOrientation", 0));
		gestures.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {
			public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
				ArrayList<Prediction> predictions = gestureLib.recognize(gesture);
				// The comparison is strict: with the default 2, a score of exactly 2.0 fails.
				if (predictions.size() > 0 && predictions.get(0).score > sharedPrefs.getInt("targetScore", 2)) {
					command(predictions.get(0).name.split(","));
				} else {
					fail();
				}
			}
		});

		time = (TextView) findViewById(R.id.time);
		date = (TextView) findViewById(R.id.date);
		battery = (TextView) findViewById(R.id.battery);
		glimpseText = (TextView) findViewById(R.id.glimpseText);
	}

	// Names are those GestureBuilder saves: type[,command[,text file]]
	private void command(String[] name) {
		// Each branch compares name[0] with a string resource; name[1] and name[2] are read only
		// in branches whose entries carry those parts.
		if (name[0].equals(getString(R.string.unlock))) {
			unlock();
		} else if (name[0].equals(getString(R.string.applications))) {
			// Unlock runs first so the launched app opens as the lock screen finishes.
			unlock();
			Intent launch = getPackageManager().getLaunchIntentForPackage(name[1]);
			if (launch != null)
				startActivity(launch);
		} else if (name[0].equals(getString(R.string.settings))) {
			String[] settingsNames = getResources().getStringArray(R.array.settingsNames);
			// Each toggle runs only when its permission preference is on; otherwise the gesture
			// does nothing and is not counted as a failure.
			if (name[1].equals(settingsNames[0]) && sharedPrefs.getBoolean("permissionWifi", false)) {
				WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
				wifi.setWifiEnabled(!wifi.isWifiEnabled());
			} else if (name[1].equals(settingsNames[1]) && sharedPrefs.getBoolean("permissionData", false)) {
				TelephonyManager phone = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				phone.setDataEnabled(!phone.isDataEnabled());
			}
		} else if (name[0].equals(getString(R.string.invisible))) {
			String[] hiddenNames = getResources().getStringArray(R.array.hiddenNames);
			if (name[1].equals(hiddenNames[0])) {
				Date now = new Date();
				time.setText(DateFormat.getTimeFormat(this).format(now));
				date.setText(DateFormat.getDateFormat(this).format(now));
				Intent status = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
				// Level is scaled to a percentage, so level 45 of scale 50 shows 90%; the scale
				// default of 100 avoids dividing by zero when that extra is missing.
				if (status != null)
					battery.setText(status.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
							/ status.getIntExtra(BatteryManager.EXTRA_SCALE, 100) + "%");
				glimpse(time, date, battery);
			} else if (name[1].equals(hiddenNames[1])) {
				// name[2] is the panel's file name; an unreadable file shows empty text.
				glimpseText.setText(GlimpseTextEditor.read(new File(GlimpseTextList.PATH, name[2])));
				glimpse(glimpseText);
			}
		} else if (name[0].equals(getString(R.string.testing))) {
			// Takes a picture at once, without counting a failure.
			takePic();
		}
	}

	// Shows the views for a few seconds
	private void glimpse(final TextView... views) {
		// Each call schedules its own hide 5000 ms later, so views shown again within that time
		// are hidden by the earlier timer.
		for (TextView view : views)
			view.setVisibility(View.VISIBLE);
		handler.postDelayed(new Runnable() {
			public void run() {
				for (TextView view : views)
					view.setVisibility(View.GONE);
			}
		}, 5000);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes every key-down delivered to this activity, so none reaches default handling.
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The combination is matched on key release.
		exitConfirmation(event.getKeyCode());
		return true;
	}

	private void exitConfirmation(int keyCode) {
		if (pass == true) {
			try {
				// A combination token that is not a number is only logged and changes no state.
				if (keyCode == Integer.parseInt(combination[counter])) {
					counter++;
					if (counter == combination.length) {
						unlock();
					}
				} else {
					// A wrong key resets progress and counts one failure; later keys are ignored
					// until the combination's first key comes again.
					pass = false;
					counter = 0;
					fail();
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		} else if (pass == false) {
			// See if it's the start of the combo
			if (keyCode == Integer.parseInt(combination[0])) {
				// counter was reset to 0, so this counts the first key; a one-key combination
				// unlocks right away.
				pass = true;
				counter++;
				if (counter == combination.length) {
					unlock();
				}
			}
		}
	}

	private void fail() {
		failures++;
		// A picture is taken only when the camera option is on and failures reach errorAmount;
		// with the default "3" the third failure takes one and restarts the count.
		if (sharedPrefs.getBoolean("enableCamera", false)
				&& failures >= Integer.parseInt(sharedPrefs.getString("errorAmount", "3"))) {
			failures = 0;
			takePic();
		}
	}

	private void takePic() {
		// Set before leaving so onStop does not broadcast; onResume clears it when this screen is
		// back in front.
		picTaking = true;
		startActivity(new Intent(this, TakePic.class));
	}

	private void unlock() {
		// Cleared before finish so onStop sends no broadcast as the screen goes away.
		created = false;
		finish();
		// No ad screen when it was closed within the last hour (times are HHmm)
		int now = Integer.parseInt(new SimpleDateFormat("HHmm").format(new Date()));
		// The HHmm values are subtracted as plain numbers: notDone 1420 and now 1450 give 30, so
		// no ad screen; the default now - 100 gives exactly 100 and shows it; a stored value later
		// than now, as after midnight, gives a negative and shows it too.
		int since = now - sharedPrefs.getInt("notDone", now - 100);
		if (since < 0 || since >= 100)
			startActivity(new Intent(this, DisplayAds.class));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back from TakePic means the picture screen is gone, so onStop may broadcast
		// again.
		picTaking = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Left while still locked: VoidReceiver brings it back
		if (created && !ScreenService.call && !picTaking)
			sendBroadcast(new Intent(ScreenService.GONE_INTENT));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also cleared here so HomeSwitcher does not send Home back to a destroyed screen.
		created = false;
	}
}
