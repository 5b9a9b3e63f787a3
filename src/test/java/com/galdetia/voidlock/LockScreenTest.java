/*
 * Drives the lock screen flow with Robolectric shadows. A screen-off broadcast leads ScreenService
 * to start VoidLock and post a notification, unless a call is ringing or a lock is already up. It
 * covers unlocking by gesture or key combo, with mug shots on failure and an ad screen after
 * unlock. It also covers gestures saved as commands: opening an app, toggling Wi-Fi, or briefly
 * showing time, date and battery. reset clears the static flags shared by these classes, so each
 * test starts with no lock, call or running service.
 */
package com.galdetia.voidlock;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowTelephonyManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 3: the lock screen (J4, J5, J6, J7, J21). */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * These flags are static, so they would otherwise carry over from an earlier test in the same
	 * run.
	 */
	@Before
	public void reset() {
		VoidLock.created = false;
		ScreenService.call = false;
		ScreenService.runningService = false;
		ScreenOnReceiver.screenOff = false;
		Host.mountStorage();
	}

	/**
	 * Pops one started activity from the shadow queue; null means nothing more was started, so
	 * tests can assert that a step launched nothing.
	 */
	private String next() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	private VoidLock lock() {
		return Robolectric.buildActivity(VoidLock.class).setup().get();
	}

	// The system turns the screen off; the service start it causes is delivered
	private void screenOff(ServiceController<ScreenService> service) {
		// The broadcast only reaches receivers once the main looper runs, hence the idle that
		// follows.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Host.idle(1);
		// Robolectric queues the service start instead of running it, so the queued intent is
		// delivered to the existing service by hand.
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
	}

	@Test
	public void screenOffShowsLockOnce() {
		Host.prefs().edit().putBoolean("turnOn", true).commit();
		ServiceController<ScreenService> service = Robolectric.buildService(ScreenService.class).create();
		// Creating the service leaves the system keyguard disabled.
		assertFalse(shadowOf(ScreenService.myKeyGuard.newKeyguardLock("t")).isEnabled());
		ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
		// Two PHONE_STATE broadcasts in a row must leave the same listener in place; assertSame
		// would fail if the second one registered a new listener.
		app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
		Host.idle(1);
		PhoneStateListener listener = phone.getListener();
		app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
		Host.idle(1);
		assertSame(listener, phone.getListener());
		// While a call rings, screen-off starts no lock, and next() returns null.
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
		screenOff(service);
		assertNull(next());
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		screenOff(service);
		Intent start = shadowOf(app).getNextStartedActivity();
		assertEquals(VoidLock.class.getName(), start.getComponent().getClassName());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());
		// Running the started VoidLock sets its created state, so the third screen-off must not
		// start a second lock.
		Robolectric.buildActivity(VoidLock.class, start).setup();
		screenOff(service);
		assertNull(next());
		Host.prefs().edit().putBoolean("notification", false).commit();
		// A fresh start command, after notification is turned off, removes the posted
		// notification: the count goes from 1 to 0.
		service.withIntent(new Intent(app, ScreenService.class)).startCommand(0, 2);
		assertEquals(0, shadowOf(nm).size());
		// Destroying the service schedules it to start again.
		service.destroy();
		assertEquals(ScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void gestureOrKeysUnlockAndFailuresTakePic() {
		Host.saveUnlockGesture();
		// The combo is the key codes separated by spaces, each followed by a space: 24, 25, 24.
		Host.prefs().edit().putString("theKeyCombo", "24 25 24 ").putBoolean("enableCamera", true).commit();
		VoidLock lock = lock();
		View layer = lock.findViewById(R.id.gestureLayer);
		// The first failed drawing and the wrong keys 24 then 26 start nothing. The second failed
		// drawing starts TakePic because enableCamera is on.
		Host.draw(layer, false);
		Host.press(lock, 24, 26);
		assertNull(next());
		Host.draw(layer, false);
		assertEquals(TakePic.class.getName(), next());
		// The circle matches the saved Unlock gesture, so the lock finishes, clears created and
		// starts DisplayAds.
		Host.draw(layer, true);
		assertTrue(lock.isFinishing());
		assertFalse(VoidLock.created);
		assertEquals(DisplayAds.class.getName(), next());

		Host.prefs().edit().putBoolean("enableCamera", false).commit();
		lock = lock();
		// With the camera off, three failed drawings in a row still start no activity.
		for (int x = 0; x < 3; x++)
			Host.draw(lock.findViewById(R.id.gestureLayer), false);
		// Keys typed in separate press calls build one sequence: 24 25 leaves the lock open, and
		// the final 24 completes 24 25 24 and unlocks.
		Host.press(lock, 24, 25);
		assertNull(next());
		assertFalse(lock.isFinishing());
		Host.press(lock, 24);
		assertTrue(lock.isFinishing());
	}

	@Test
	public void leftLockComesBack() {
		// The service has to exist for a stopped lock to be brought back.
		Robolectric.buildService(ScreenService.class).create();
		Host.prefs().edit().putString("theKeyCombo", "24 ").commit();
		ActivityController<VoidLock> lock = Robolectric.buildActivity(VoidLock.class).setup();
		// Stopping the lock while still locked makes it start VoidLock again. After a key unlock,
		// stopping starts only DisplayAds and nothing after it.
		lock.pause().stop();
		Host.idle(1);
		assertEquals(VoidLock.class.getName(), next());
		lock = Robolectric.buildActivity(VoidLock.class).setup();
		Host.press(lock.get(), 24);
		lock.pause().stop();
		Host.idle(1);
		assertEquals(DisplayAds.class.getName(), next());
		assertNull(next());
	}

	@Test
	public void adScreenOncePerHour() {
		Host.prefs().edit().putString("theKeyCombo", "24 ").commit();
		Host.press(lock(), 24);
		Intent ads = shadowOf(app).getNextStartedActivity();
		DisplayAds screen = Robolectric.buildActivity(DisplayAds.class, ads).setup().get();
		Host.idle(1);
		View banner = ((ViewGroup) screen.findViewById(R.id.adLayout)).getChildAt(0);
		// The banner's height is 50 dp converted to pixels with the screen density, for example
		// 100 px at density 2.0.
		assertEquals((int) (50 * screen.getResources().getDisplayMetrics().density), banner.getHeight());
		View back = screen.findViewById(R.id.back);
		int[] at = new int[2];
		back.getLocationInWindow(at);
		assertTrue(back.getHeight() > 0);
		// The back button must be drawn with nonzero height and end within the window's decor
		// view, so it can be reached.
		assertTrue(at[1] + back.getHeight() <= screen.getWindow().getDecorView().getHeight());
		back.performClick();
		assertTrue(screen.isFinishing());
		// Leaving the ad screen stores an int under notDone. The following unlock then finishes
		// the lock without starting DisplayAds again.
		assertNotEquals(-1, Host.prefs().getInt("notDone", -1));
		VoidLock lock = lock();
		Host.press(lock, 24);
		assertTrue(lock.isFinishing());
		assertNull(next());
	}

	// Saves a circle through GestureBuilder as the command picked in the dialog of the view
	private void save(int type, int item) throws InterruptedException {
		GestureBuilder builder = Robolectric.buildActivity(GestureBuilder.class).setup().get();
		while (ShadowAlertDialog.getLatestAlertDialog() == null) {
			Thread.sleep(200);
			builder.findViewById(type).performClick();
		}
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		Host.draw(builder.findViewById(R.id.gestures_overlay), true);
		builder.findViewById(R.id.addGesture).performClick();
	}

	@Test
	public void appGestureOpensApp() throws Exception {
		ComponentName other = new ComponentName("org.example.notes", "org.example.notes.Main");
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		// Registers one launcher-category activity, so item 0 of the applications dialog is this
		// app.
		pm.addActivityIfNotPresent(other);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(other, filter);
		save(R.id.applications, 0);
		VoidLock lock = lock();
		Host.draw(lock.findViewById(R.id.gestureLayer), true);
		assertTrue(lock.isFinishing());
		// The app gesture opens the chosen app first, then the ad screen, and finishes the lock.
		assertEquals(other.getClassName(), next());
		assertEquals(DisplayAds.class.getName(), next());
	}

	@Test
	public void wifiGestureTogglesOnlyWhenAllowed() throws Exception {
		save(R.id.settings, 0);
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		boolean on = wifi.isWifiEnabled();
		VoidLock lock = lock();
		// Without the permissionWifi preference, the Wi-Fi gesture leaves Wi-Fi as it was. With
		// the preference set, the same gesture flips it. The lock stays open in both cases.
		Host.draw(lock.findViewById(R.id.gestureLayer), true);
		assertEquals(on, wifi.isWifiEnabled());
		Host.prefs().edit().putBoolean("permissionWifi", true).commit();
		Host.draw(lock.findViewById(R.id.gestureLayer), true);
		assertEquals(!on, wifi.isWifiEnabled());
		assertFalse(lock.isFinishing());
	}

	@Test
	public void glimpseShowsTimeForAWhile() throws Exception {
		// A sticky battery broadcast with level 40 of scale 100 is what the glimpse reads, and it
		// shows as 40%.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 100));
		save(R.id.gestureType, 0);
		VoidLock lock = lock();
		Host.draw(lock.findViewById(R.id.gestureLayer), true);
		TextView battery = lock.findViewById(R.id.battery);
		assertEquals("40%", battery.getText().toString());
		for (int id : new int[] { R.id.time, R.id.date, R.id.battery })
			assertEquals(View.VISIBLE, lock.findViewById(id).getVisibility());
		// After four idle seconds the time, date and battery views are hidden again, and the lock
		// has not finished.
		Host.idle(4);
		for (int id : new int[] { R.id.time, R.id.date, R.id.battery })
			assertEquals(View.GONE, lock.findViewById(id).getVisibility());
		assertFalse(lock.isFinishing());
	}
}
