/*
 * Checks under Robolectric that one settings preference makes HomeSwitcher answer the Home intent
 * and records the installed launcher. It then checks that a Home press forwards to that launcher
 * or to VoidLock, depending on the static VoidLock.created flag, and that a second click withdraws
 * HomeSwitcher. switcherIsHome reads the package manager's Home answers, and pressHome runs
 * HomeSwitcher and reports the activity it started.
 */
package com.galdetia.voidlock;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7: Void Lock as Home (J19). */
@RunWith(RobolectricTestRunner.class)
public class HomeSwitcherTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);

	/**
	 * Lists the activities that match the Home intent with default-only matching, then returns
	 * true as soon as one has HomeSwitcher's class name.
	 */
	private boolean switcherIsHome() {
		for (ResolveInfo info : app.getPackageManager().queryIntentActivities(home, PackageManager.MATCH_DEFAULT_ONLY))
			if (info.activityInfo.name.equals(HomeSwitcher.class.getName()))
				return true;
		return false;
	}

	// Home pressed: the system starts HomeSwitcher; returns what it starts
	private String pressHome() {
		// setup() carries HomeSwitcher through create, start and resume, so it has already started
		// its target when the shadow queue is read.
		Robolectric.buildActivity(HomeSwitcher.class, home).setup();
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void homeKeepsLockOrOpensLauncher() throws Exception {
		// With no lock marked as created, a Home press is expected to go to the recorded launcher.
		VoidLock.created = false;
		ComponentName launcher = new ComponentName("org.example.home", "org.example.home.Launcher");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_HOME);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// Adds a fake launcher that answers MAIN with HOME and DEFAULT, so there is exactly one
		// other home activity to record.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
		// Setting needSetup lets the settings screen stay open rather than finish into the
		// first-run Setup screen.
		Host.prefs().edit().putBoolean("needSetup", true).commit();
		VoidLockActivity settings = Robolectric.buildActivity(VoidLockActivity.class).setup().get();
		Preference enable = settings.findPreference("enableHome");
		assertFalse(switcherIsHome());
		// Waits in real time because the launcher list is loaded off the main thread, and the
		// click would run before it is ready.
		Thread.sleep(1000); // the launcher list loads in the background
		enable.performClick(settings.getPreferenceScreen());
		assertTrue(switcherIsHome());
		assertEquals("org.example.home", Host.prefs().getString("launcherPackage", ""));
		assertEquals(launcher.getClassName(), Host.prefs().getString("launcherName", ""));
		assertEquals(launcher.getClassName(), pressHome());
		// Once a lock is marked as created, Home has to bring back VoidLock instead of leaving it
		// for the launcher.
		VoidLock.created = true;
		assertEquals(VoidLock.class.getName(), pressHome());
		enable.performClick(settings.getPreferenceScreen());
		assertFalse(switcherIsHome());
	}
}
