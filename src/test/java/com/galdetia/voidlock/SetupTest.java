/*
 * Tests the ways into the app other than the settings screen. On first run settings hands off to
 * Setup for gesture, keys and brightness, or to a restore of a backup. SummonVoid either starts
 * the lock or asks for device admin and locks the keyguard. A shortcut toggles the lock, with the
 * keys asked before turning it off. Boot starts the lock, and the key screens only accept a combo
 * begun again from its first key. Helpers come from SettingsTest; setUp clears the static flags
 * and runs AsyncTask work inline.
 */
package com.galdetia.voidlock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.galdetia.voidlock.SettingsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** First-run setup (J2) and the other ways in: summon (J8), toggle shortcut (J9), boot (J10). */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Host.mountStorage();
		VoidLock.created = false;
		ScreenService.runningService = false;
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * A null intent builds the activity with a default launch intent.
	 */
	private static <T extends Activity> T build(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void firstRunSetsGestureKeysAndBrightness() {
		// With empty preferences, settings finishes at once and starts Setup.
		VoidLockActivity settings = build(VoidLockActivity.class, null);
		assertTrue(settings.isFinishing());
		Setup setup = open(settings, Setup.class);
		// Setting keys stays disabled until a gesture is saved; saving it writes the gestures file
		// to external storage.
		assertFalse(setup.findViewById(R.id.setKeys).isEnabled());
		tap(setup, R.id.setGesture);
		GestureBuilder builder = open(setup, GestureBuilder.class);
		Host.draw(builder.findViewById(R.id.gestures_overlay), true);
		tap(builder, R.id.addGesture);
		back(setup, builder);
		assertTrue(new File(Environment.getExternalStorageDirectory(), ".VoidLock/Gestures/gestures").exists());
		tap(setup, R.id.setKeys);
		KeyCombination keys = open(setup, KeyCombination.class);
		// The pressed keys are stored only after replace and its confirm dialog, as the
		// space-separated codes followed by a space.
		Host.press(keys, 24, 25);
		tap(keys, R.id.replaceKeys);
		yes();
		assertEquals("24 25 ", Host.prefs().getString("theKeyCombo", ""));
		Host.press(keys, 24, 25);
		back(setup, keys);
		tap(setup, R.id.findBrightness);
		FindBrightness find = open(setup, FindBrightness.class);
		tap(find, R.id.press);
		Host.idle(2);
		// One press in FindBrightness stores a minimum brightness of 0.
		assertEquals(0, Host.prefs().getInt("minScreenBright", -1));
		back(setup, find);
		// Exiting sets needSetup, starts ScreenService and opens a settings screen that stays
		// open.
		tap(setup, R.id.exit);
		assertTrue(Host.prefs().getBoolean("needSetup", false));
		assertEquals(ScreenService.class.getName(), service(true));
		assertFalse(open(setup, VoidLockActivity.class).isFinishing());
	}

	@Test
	public void offersToRestoreABackup() throws Exception {
		File backup = new File(Environment.getExternalStorageDirectory(), ".VoidLock/Backup/savedSettings");
		backup.getParentFile().mkdirs();
		// Writes a minimal preferences map as the backup; Setup offers it in its first shown
		// dialog.
		Files.write(backup.toPath(), "<map><boolean name=\"needSetup\" value=\"true\" /></map>".getBytes());
		Setup setup = open(build(VoidLockActivity.class, null), Setup.class);
		AlertDialog offer = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		offer.getButton(BUTTON_POSITIVE).performClick();
		Host.idle(1);
		toast(R.string.restoreSuccess);
		assertTrue(setup.isFinishing());
		File prefs = new File(app.getApplicationInfo().dataDir + "/shared_prefs/com.galdetia.voidlock_preferences.xml");
		// The preferences file must be a byte-for-byte copy of the backup. needSetup comes from
		// it, so settings then opens without redirecting.
		assertArrayEquals(Files.readAllBytes(backup.toPath()), Files.readAllBytes(prefs.toPath()));
		assertFalse(build(VoidLockActivity.class, null).isFinishing());
	}

	@Test
	public void aBackupThatCannotBeReadIsNotRestored() {
		// The backup path is made a directory, so it exists but cannot be read as a file;
		// restoring reports failure and Setup stays.
		new File(Environment.getExternalStorageDirectory(), ".VoidLock/Backup/savedSettings").mkdirs();
		Setup setup = open(build(VoidLockActivity.class, null), Setup.class);
		((AlertDialog) ShadowDialog.getShownDialogs().get(0)).getButton(BUTTON_POSITIVE).performClick();
		Host.idle(1);
		toast(R.string.restoreFailed);
		assertFalse(setup.isFinishing());
	}

	@Test
	public void summonsTheLockOrLocksThroughTheDeviceAdmin() {
		// With the lock on, SummonVoid finishes and starts VoidLock, which marks itself created.
		Host.prefs().edit().putBoolean("needSetup", true).putBoolean("turnOn", true).commit();
		SummonVoid summon = build(SummonVoid.class, null);
		assertTrue(summon.isFinishing());
		open(summon, VoidLock.class);
		assertTrue(VoidLock.created);
		Host.prefs().edit().putBoolean("turnOn", false).commit();
		// With the lock off and no active admin, SummonVoid asks the system to add VoidAdmin as
		// device admin.
		Intent ask = shadowOf(build(SummonVoid.class, null)).getNextStartedActivity();
		ComponentName admin = new ComponentName(app, SummonVoid.VoidAdmin.class);
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
		assertEquals(admin, ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
		shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
		KeyguardManager keyguard = app.getSystemService(KeyguardManager.class);
		assertFalse(keyguard.isKeyguardLocked());
		// Once VoidAdmin is active, SummonVoid starts nothing and the keyguard becomes locked.
		assertNull(shadowOf(build(SummonVoid.class, null)).getNextStartedActivity());
		assertTrue(keyguard.isKeyguardLocked());
	}

	@Test
	public void toggleShortcutTurnsTheLockOnAndOffWithTheKeys() {
		// A create-shortcut request returns RESULT_OK with the shortcut's name and the intent it
		// launches.
		LockToggle toggle = build(LockToggle.class, new Intent(Intent.ACTION_CREATE_SHORTCUT));
		assertEquals(Activity.RESULT_OK, shadowOf(toggle).getResultCode());
		Intent result = shadowOf(toggle).getResultIntent();
		assertEquals("Void Lock Toggle", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		Host.prefs().edit().putBoolean("turnOn", false).putString("theKeyCombo", "24 ").commit();
		// Launched while the lock is off, the shortcut turns it on at once, finishes and starts
		// ScreenService.
		assertTrue(build(LockToggle.class, shortcut).isFinishing() && Host.prefs().getBoolean("turnOn", false));
		assertEquals(ScreenService.class.getName(), service(true));
		toggle = build(LockToggle.class, shortcut);
		// While the lock is on, the shortcut first asks for the keys. With the combo entered it
		// turns the lock off and stops the service.
		PasswordConfirm confirm = open(toggle, PasswordConfirm.class);
		Host.press(confirm, 24);
		back(toggle, confirm);
		assertTrue(toggle.isFinishing());
		assertFalse(Host.prefs().getBoolean("turnOn", true));
		assertEquals(ScreenService.class.getName(), service(false));
	}

	@Test
	public void bootStartsTheLockOnlyWhenOnAndStartBoot() {
		// Three cases: both on, startBoot off, turnOn off. Only the first starts VoidLock after
		// the boot broadcast.
		for (boolean[] on : new boolean[][] {{true, true}, {true, false}, {false, true}}) {
			Host.prefs().edit().putBoolean("turnOn", on[0]).putBoolean("startBoot", on[1]).commit();
			app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
			Host.idle(1);
			Intent start = shadowOf(app).getNextStartedActivity();
			assertEquals(on[0] && on[1] ? VoidLock.class.getName() : null, start == null ? null : start.getComponent().getClassName());
		}
	}

	@Test
	public void keysConfirmOnlyAfterARestartFromTheFirstKey() {
		// For 24 25, the wrong sequence 24 26 25 does not confirm: the 25 after a wrong key is not
		// taken as the second key. A fresh 24 25 then does.
		confirms(PasswordConfirm.class, "24 25 ", new int[] {24, 26, 25}, 24, 25);
		confirms(PasswordConfirm.class, "24 ", new int[] {26}, 24);
		confirms(KeyCombination.class, "24 ", new int[] {26}, 24);
	}

	private static void confirms(Class<? extends Activity> screen, String combo, int[] wrong, int... right) {
		// Stores the combo, presses the wrong keys and expects the screen still open. It then
		// presses the right keys and expects RESULT_OK.
		Host.prefs().edit().putString("theKeyCombo", combo).commit();
		Activity confirm = build(screen, null);
		Host.press(confirm, wrong);
		assertFalse(confirm.isFinishing());
		Host.press(confirm, right);
		assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
	}
}
