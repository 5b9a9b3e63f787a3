/*
 * Tests the mug shot against a local GreenMail SMTP server whose port is stored in the app's smtp
 * preferences. shoot opens the settings test shot, runs the TakePic it starts and hands it a
 * surface by hand. It then expects exactly one timestamp-named JPEG under the MugShots folder. The
 * tests check which camera is chosen, and that the shot is mailed with wait and sent toasts only
 * when an account is stored. A last test checks that enabling mug shots asks for an account and
 * stays checked only if one is given.
 */
package com.galdetia.voidlock;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.File;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J15, J16: the test shot, its mail, and the account the mug shot needs. */
@RunWith(RobolectricTestRunner.class)
public class MugShotTest {

	/**
	 * The same value is the SMTP login and the address the mail is expected to come from and go
	 * to.
	 */
	private static final String OWNER = "owner@127.0.0.1";
	private GreenMail mail;

	/** A GreenMail SMTP server on 127.0.0.1, where the app's mail goes. */
	@Before
	public void setUp() {
		Host.mountStorage();
		// Port 0 with dynamicPort lets the server take a free port; the chosen port is then
		// written to smtpPort as a string.
		mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
		mail.start();
		mail.setUser(OWNER, OWNER, "secret");
		// clear() removes any account left from before, so only the tests that store one expect
		// mail.
		Host.prefs().edit().clear().putBoolean("needSetup", true).putString("smtpHost", "127.0.0.1")
				.putString("smtpPort", "" + mail.getSmtp().getPort()).commit();
	}

	@After
	public void tearDown() {
		mail.stop();
	}

	/**
	 * Registers one camera with its facing direction, under the given id, for the shadow camera to
	 * report.
	 */
	private static void camera(int id, int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(id, info);
	}

	/** Settings "testShot", then the TakePic it starts, given its surface as the window system would. */
	private static String shoot() {
		VoidLockActivity settings = Robolectric.buildActivity(VoidLockActivity.class).setup().get();
		settings.findPreference("testShot").performClick(settings.getPreferenceScreen());
		TakePic pic = Robolectric.buildActivity(TakePic.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		SurfaceView surface = pic.findViewById(R.id.cameraSurface);
		// Robolectric never creates the surface, so every registered callback is told it exists;
		// TakePic is expected to finish right after.
		for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(surface.getHolder());
		assertTrue(pic.isFinishing());
		String[] shots = new File(Environment.getExternalStorageDirectory(), ".VoidLock/MugShots").list();
		assertEquals(1, shots.length);
		// The file name must be eight digits, an underscore, six digits and .jpg.
		assertTrue(shots[0], shots[0].matches("\\d{8}_\\d{6}\\.jpg"));
		return shots[0];
	}

	private static boolean toast(int id) {
		return ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(id));
	}

	@Test
	public void testShotIsSavedAndMailedFromFrontCamera() throws Exception {
		camera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		camera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
		Host.prefs().edit().putString("emailUsername", OWNER).putString("emailPassword", "secret").commit();
		String shot = shoot();
		// With a back camera as 0 and a front camera as 1, camera 1 is opened, so the front camera
		// is chosen.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(toast(R.string.emailWait));
		assertTrue(mail.waitForIncomingEmail(20000, 1));
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		mail.getReceivedMessages()[0].writeTo(raw);
		String m = raw.toString("UTF-8");
		for (String line : new String[] {"From: " + OWNER, "To: " + OWNER, "Content-Type: image/jpeg", "filename=" + shot})
			assertTrue(m, m.contains(line));
		// Polls up to 100 times, with a 100 ms sleep and a looper idle each round, for the
		// mailSent toast. Sending finishes off the main thread and its toast has to be posted
		// back.
		for (int x = 0; x < 100 && !toast(R.string.mailSent); x++) {
			Thread.sleep(100);
			Host.idle(1);
		}
		assertTrue(toast(R.string.mailSent));
	}

	@Test
	public void withoutAccountTheShotIsOnlySaved() throws Exception {
		camera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		shoot();
		// With only a back camera, id 0 is opened. Without an account there is no wait toast and
		// no mail within a second.
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		Host.idle(1);
		assertFalse(toast(R.string.emailWait));
		assertFalse(mail.waitForIncomingEmail(1000, 1));
	}

	@Test
	public void enablingMugShotAsksForAccount() {
		VoidLockActivity settings = Robolectric.buildActivity(VoidLockActivity.class).setup().get();
		CheckBoxPreference box = (CheckBoxPreference) settings.findPreference("enableCamera");
		// The first pass cancels and the box ends unchecked. The second leaves each field empty in
		// turn, expecting its toast, then fills both and the box stays checked.
		for (boolean okay : new boolean[] {false, true}) {
			box.performClick(settings.getPreferenceScreen());
			assertTrue(box.isChecked());
			Intent ask = shadowOf(settings).getNextStartedActivity();
			Activity account = Robolectric.buildActivity(EmailAccount.class, ask).setup().get();
			if (okay) {
				account.findViewById(R.id.okay).performClick();
				assertTrue(toast(R.string.missingUsername));
				((EditText) account.findViewById(R.id.email)).setText(OWNER);
				account.findViewById(R.id.okay).performClick();
				assertTrue(toast(R.string.missingPassword));
				((EditText) account.findViewById(R.id.password)).setText("secret");
				account.findViewById(R.id.okay).performClick();
			} else
				account.findViewById(R.id.cancel).performClick();
			assertTrue(account.isFinishing());
			// The account screen's result is handed back to the settings screen by hand, as the
			// system would on finish.
			shadowOf(settings).receiveResult(ask, shadowOf(account).getResultCode(), null);
			assertEquals(okay, box.isChecked());
		}
		assertEquals("secret", Host.prefs().getString("emailPassword", ""));
		// Once an account is stored, unchecking and checking the box again starts no account
		// screen.
		box.performClick(settings.getPreferenceScreen());
		box.performClick(settings.getPreferenceScreen());
		assertNull(shadowOf(settings).getNextStartedActivity());
	}
}
