package com.galdetia.voidlock;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The tests' host: what a device supplies (storage, time), and the user's finger and keys. */
final class Host {

	private static int draws = 0;

	private Host() {
	}

	static void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/**
	 * Draws a circle, or else a zigzag, on the view with one finger, then lets the overlay finish the
	 * gesture. No two circles are quite the same, as by hand (the same one twice scores NaN).
	 */
	static void draw(View view, boolean circle) {
		long start = SystemClock.uptimeMillis();
		int height = 100 + 6 * (draws++ % 4);
		for (int x = 0; x <= 48; x++) {
			double angle = 2 * Math.PI * x / 48;
			float px = circle ? 160 + 100 * (float) Math.cos(angle) : 40 + 5 * x;
			float py = circle ? 220 + height * (float) Math.sin(angle) : (x / 8 % 2 == 0 ? 120 + 25 * (x % 8) : 320 - 25 * (x % 8));
			int action = x == 0 ? MotionEvent.ACTION_DOWN : x == 48 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(start, start + 10 * x, action, px, py, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
		idle(2);
	}

	/** Presses and releases each key on the activity's window. */
	static void press(Activity activity, int... keyCodes) {
		for (int keyCode : keyCodes) {
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		}
	}

	/** Saves a circle as the Unlock gesture through GestureBuilder, as the first-run setup does. */
	static void saveUnlockGesture() {
		GestureBuilder builder = Robolectric.buildActivity(GestureBuilder.class).setup().get();
		draw(builder.findViewById(R.id.gestures_overlay), true);
		builder.findViewById(R.id.addGesture).performClick();
	}
}
