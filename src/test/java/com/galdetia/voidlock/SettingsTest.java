/*
 * Tests the settings screen: information dialogs, the support mail, turning the lock off with the
 * gesture, key-protected entries, brightness, the email account and backup or restore of the
 * preferences file. setUp marks setup as done with the combo 24 25 and makes AsyncTask work run
 * inline. The static helpers click preferences, confirm dialogs, open and return from started
 * screens, and check toasts and service starts. SetupTest reuses them through a static import.
 */
package com.galdetia.voidlock;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen (J1, J3, J13, J14, J16, J18, J20, J22) and the rules of its screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private VoidLockActivity s;

	@Before
	public void setUp() {
		Host.mountStorage();
		// Runs AsyncTask work on the calling thread, so its results and toasts exist as soon as
		// the click returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Host.prefs().edit().putBoolean("needSetup", true).putString("theKeyCombo", "24 25 ").commit();
		s = Robolectric.buildActivity(VoidLockActivity.class).setup().get();
	}

	static void click(PreferenceActivity a, String key) {
		a.findPreference(key).performClick(a.getPreferenceScreen());
		// The one-second idle lets work posted by the click run before the test checks anything.
		Host.idle(1);
	}

	static void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
		Host.idle(1);
	}

	/**
	 * Asserts that the next started activity is of the given type. It builds it with that same
	 * intent so that back() can later return its result against the intent.
	 */
	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	static <T extends Activity> T open(Activity from, Class<T> type) {
		return next(from, type).get();
	}

	static void tap(Activity a, int id) {
		// performClick fires even on a disabled view, so tapping checks first that the user could
		// press it.
		assertTrue(a.findViewById(id).isEnabled());
		a.findViewById(id).performClick();
	}

	static void back(Activity from, Activity child) {
		// Delivers the child's result code and intent to the parent, as the system does when the
		// child finishes.
		shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	static void toast(int text) {
		// Checks only the latest toast, then resets, so a later check cannot match a stale toast
		// and getTextOfLatestToast returns null until a new one appears.
		assertEquals(RuntimeEnvironment.getApplication().getString(text), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
	}

	static String service(boolean started) {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Reads the next started or the next stopped service from the application's shadow queues.
		return (started ? app.getNextStartedService() : app.getNextStoppedService()).getComponent().getClassName();
	}

	@Test
	public void opensWithItsPreferencesAndInformation() {
		assertFalse(s.isFinishing());
		// With startBoot unset, opening settings shows the boot confirm toast. Once startBoot is
		// set, a new screen shows none.
		toast(R.string.bootConfirm);
		Host.prefs().edit().putBoolean("startBoot", true).commit();
		Robolectric.buildActivity(VoidLockActivity.class).setup();
		assertNull(ShadowToast.getTextOfLatestToast());
		String[] keys = {"uninstallInfo", "tips", "benefits", "disadvantages"};
		int[] texts = {R.string.uninstallInfo, R.string.tipsInfo, R.string.homeBenefits, R.string.homeDisadvantage};
		for (int x = 0; x < keys.length; x++) {
			click(s, keys[x]);
			assertEquals(s.getString(texts[x]), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			yes();
		}
		click(s, "emailMe");
		Intent chooser = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Support mail goes through a chooser whose EXTRA_INTENT is an ACTION_SEND naming one
		// recipient.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void turnsTheLockOffWithTheGestureAndOnAgain() {
		Host.saveUnlockGesture();
		CheckBoxPreference lock = (CheckBoxPreference) s.findPreference("turnOn");
		// The click alone leaves the box checked. Only after the dialog and a matching gesture in
		// PasswordConfirm are both the box and the stored turnOn off and ScreenService stopped.
		click(s, "turnOn");
		assertTrue(lock.isChecked());
		yes();
		PasswordConfirm confirm = open(s, PasswordConfirm.class);
		Host.draw(confirm.findViewById(R.id.gestures_overlay), true);
		back(s, confirm);
		assertFalse(lock.isChecked() || Host.prefs().getBoolean("turnOn", true));
		assertEquals(ScreenService.class.getName(), service(false));
		// Turning the lock on needs no confirmation and starts the service right away.
		click(s, "turnOn");
		assertTrue(Host.prefs().getBoolean("turnOn", false));
		assertEquals(ScreenService.class.getName(), service(true));
	}

	@Test
	public void protectedEntriesAskForTheKeys() {
		click(s, "essentials");
		PasswordConfirm confirm = open(s, PasswordConfirm.class);
		// The right keys let the user through essentials, keysConfig and KeyCombination, which
		// shows the stored combo. Leaving PasswordConfirm with its back button closes the settings
		// screen instead.
		Host.press(confirm, 24, 25);
		back(s, confirm);
		assertFalse(s.isFinishing());
		click(s, "keysConfig");
		confirm = open(s, PasswordConfirm.class);
		Host.press(confirm, 24, 25);
		back(s, confirm);
		KeyCombination keys = open(s, KeyCombination.class);
		assertEquals("24 25 ", ((TextView) keys.findViewById(R.id.currentKeyCombo)).getText().toString());
		click(s, "essentials");
		confirm = open(s, PasswordConfirm.class);
		tap(confirm, R.id.backButton);
		back(s, confirm);
		assertTrue(s.isFinishing());
	}

	@Test
	public void brightnessFoundAfterAPauseTakenAndSetByHand() {
		Settings.System.putInt(s.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 77);
		// minBrightness2 takes the current system brightness, here 77, as the stored minimum.
		click(s, "minBrightness2");
		assertEquals(77, Host.prefs().getInt("minScreenBright", -1));
		click(s, "minBrightness");
		ActivityController<FindBrightness> find = next(s, FindBrightness.class);
		tap(find.get(), R.id.press);
		tap(find.get(), R.id.press);
		// While FindBrightness is paused the two idle seconds do not finish it. After resume they
		// do, storing 1 after two presses; in SetupTest one press stores 0.
		find.pause();
		Host.idle(2);
		assertFalse(find.get().isFinishing());
		find.resume();
		Host.idle(2);
		assertTrue(find.get().isFinishing());
		assertEquals(1, Host.prefs().getInt("minScreenBright", -1));
		click(s, "minBrightness3");
		ActivityController<FindBrightness2> byHand = next(s, FindBrightness2.class);
		FindBrightness2 hand = byHand.get();
		TextView value = hand.findViewById(R.id.value);
		tap(hand, R.id.set);
		toast(R.string.testFirst);
		// 256, -1 and a non-number are each rejected with the invalid values toast.
		for (String wrong : new String[] {"256", "-1", "dim"}) {
			value.setText(wrong);
			tap(hand, R.id.test);
			toast(R.string.invalidValues);
		}
		value.setText("40");
		tap(hand, R.id.test);
		tap(hand, R.id.test);
		// A pause and resume during the test leaves the value untested, so set still asks for a
		// test. A full two-second test then confirms it works.
		byHand.pause().resume();
		Host.idle(2);
		tap(hand, R.id.set);
		toast(R.string.testFirst);
		tap(hand, R.id.test);
		Host.idle(2);
		toast(R.string.valueWorks);
		// Changing the text to a value that has not been tested makes set ask for a test again.
		value.setText("dim");
		tap(hand, R.id.set);
		toast(R.string.testFirst);
		value.setText("41");
		tap(hand, R.id.test);
		Host.idle(2);
		// A pause after a test has completed keeps it valid, so set finishes and stores 41.
		byHand.pause().resume();
		tap(hand, R.id.set);
		assertTrue(hand.isFinishing());
		assertEquals(41, Host.prefs().getInt("minScreenBright", -1));
	}

	@Test
	public void emailAccountNeedsBothFields() {
		click(s, "emailAccount");
		EmailAccount account = open(s, EmailAccount.class);
		// Each empty field is reported in order, username first. With both filled the screen
		// returns RESULT_OK and stores both values.
		tap(account, R.id.okay);
		toast(R.string.missingUsername);
		((TextView) account.findViewById(R.id.email)).setText("me@example.org");
		tap(account, R.id.okay);
		toast(R.string.missingPassword);
		((TextView) account.findViewById(R.id.password)).setText("secret");
		tap(account, R.id.okay);
		assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());
		assertEquals("me@example.org", Host.prefs().getString("emailUsername", ""));
		assertEquals("secret", Host.prefs().getString("emailPassword", ""));
	}

	@Test
	public void backsUpAndRestoresThePreferencesFile() throws Exception {
		File prefs = new File(s.getApplicationInfo().dataDir + "/shared_prefs/com.galdetia.voidlock_preferences.xml");
		File saved = new File(Environment.getExternalStorageDirectory(), ".VoidLock/Backup/savedSettings");
		// Restore with no saved file reports not found, and backup with the preferences file
		// deleted reports failure.
		click(s, "restore");
		toast(R.string.backupNotFound);
		prefs.delete();
		click(s, "backup");
		toast(R.string.backupFailed);
		Host.prefs().edit().putString("theKeyCombo", "24 ").commit();
		// The commit rewrites the preferences file; its bytes are what the confirmed backup must
		// copy exactly.
		byte[] before = Files.readAllBytes(prefs.toPath());
		click(s, "backup");
		yes();
		toast(R.string.backupSuccess);
		assertArrayEquals(before, Files.readAllBytes(saved.toPath()));
		// After 25 25 is written, a confirmed restore puts back the saved bytes. After a further
		// click, the preferences read the restored 24 instead.
		Host.prefs().edit().putString("theKeyCombo", "25 25 ").commit();
		click(s, "restore");
		yes();
		toast(R.string.restoreSuccess);
		assertArrayEquals(before, Files.readAllBytes(prefs.toPath()));
		click(s, "notification");
		assertEquals("24 ", Host.prefs().getString("theKeyCombo", null));
	}
}
