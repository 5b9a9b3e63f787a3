/*
 * Robolectric tests that reach the gesture screens through the settings screen: a settings entry
 * opens PasswordConfirm, a drawing on its overlay must give RESULT_OK, and that result makes the
 * settings start the target screen. They cover listing, adding and deleting library entries,
 * storing the overlay orientation, the empty list view, the score shown for a drawn gesture, and
 * the target-score dialog, including rejected input and a target too high to pass.
 */
package com.galdetia.voidlock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GestureScreensTest {

	@Before
	public void setUp() {
		Host.mountStorage();
		// clear() and the put go into one commit, so needSetup is the only stored key and every
		// other preference starts at its default.
		Host.prefs().edit().clear().putBoolean("needSetup", true).commit();
	}

	// the screen that the activity started, as the system would open it
	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> screen) {
		// Takes the next started intent off the queue, so successive calls check activity starts
		// in order.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Building from the captured intent passes its extras on, as the system would.
		return Robolectric.buildActivity(screen, intent).setup();
	}

	// settings entry -> PasswordConfirm, the Unlock circle drawn -> the screen the settings open
	static <T extends Activity> ActivityController<T> through(String key, Class<T> screen) {
		VoidLockActivity settings = Robolectric.buildActivity(VoidLockActivity.class).setup().get();
		// Clicking the preference starts PasswordConfirm for a result rather than the target
		// screen.
		settings.findPreference(key).performClick(settings.getPreferenceScreen());
		Activity confirm = next(settings, PasswordConfirm.class).get();
		Host.draw(confirm.findViewById(R.id.gestures_overlay), true);
		assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
		// Feeds the confirm result back by hand; the settings then start the requested screen,
		// which next picks up.
		shadowOf(settings).receiveResult(confirm.getIntent(), Activity.RESULT_OK, null);
		return next(settings, screen);
	}

	static Activity confirm() {
		return Robolectric.buildActivity(PasswordConfirm.class).setup().get();
	}

	@Test
	public void gestureLibrary() {
		Host.saveUnlockGesture();
		ActivityController<GestureViewer> c = through("gestureLibrary", GestureViewer.class);
		GestureViewer viewer = c.get();
		ListView list = viewer.getListView();
		// Asks the adapter for the row directly; its left compound drawable is the thumbnail.
		TextView row = (TextView) list.getAdapter().getView(0, null, list);
		assertEquals("Unlock", row.getText().toString());
		assertNotNull(row.getCompoundDrawables()[0]);

		viewer.findViewById(R.id.newGesture).performClick();
		// Pausing before GestureBuilder and resuming after makes GestureViewer's onResume reload
		// the file with the new entry.
		c.pause();
		Activity builder = next(viewer, GestureBuilder.class).get();
		Host.draw(builder.findViewById(R.id.gestures_overlay), false);
		builder.findViewById(R.id.settings).performClick();
		// Item 0 of the settings dialog yields the entry name "Settings,WiFi" checked below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		builder.findViewById(R.id.addGesture).performClick();
		c.resume();
		assertEquals(2, list.getCount());
		// Sorted order puts "Settings,WiFi" before "Unlock".
		assertEquals("Settings,WiFi", list.getItemAtPosition(0));

		Host.idle(1);
		list.getChildAt(0).performLongClick();
		// Item 0 is the menu's only item, delete.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(1, list.getCount());
		// Reloads the file separately to prove the deletion was saved, not only dropped from the
		// adapter.
		GestureLibrary lib = GestureLibraries.fromFile(Environment.getExternalStorageDirectory() + "/.VoidLock/Gestures/gestures");
		lib.load();
		assertEquals("[Unlock]", lib.getGestureEntries().toString());

		for (int o : new int[] {GestureOverlayView.ORIENTATION_HORIZONTAL, GestureOverlayView.ORIENTATION_VERTICAL}) {
			// Relies on ORIENTATION_HORIZONTAL being 0 to choose the button; each new
			// PasswordConfirm must read back the value just stored.
			viewer.findViewById(o == 0 ? R.id.horizontal : R.id.vertical).performClick();
			assertEquals(o, ((GestureOverlayView) confirm().findViewById(R.id.gestures_overlay)).getOrientation());
		}
	}

	@Test
	public void emptyLibrary() {
		// With no library file the adapter is empty, so the list shows its empty view.
		TextView empty = (TextView) Robolectric.buildActivity(GestureViewer.class).setup().get().getListView().getEmptyView();
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals("No gestures yet.", empty.getText().toString());
	}

	@Test
	public void gestureTest() {
		Host.saveUnlockGesture();
		Activity test = through("gestureTest", GesturesTest.class).get();
		TextView score = test.findViewById(R.id.score), det = test.findViewById(R.id.detScore);
		Host.draw(test.findViewById(R.id.gestures_overlay), true);
		String[] shown = score.getText().toString().split(": ");
		assertEquals("Unlock", shown[0]);
		// The top score must beat the default target of 2, which detScore also shows.
		assertTrue(Double.parseDouble(shown[1]) > 2);
		assertEquals("2", det.getText().toString());
	}

	@Test
	public void detectionScore() {
		Activity test = Robolectric.buildActivity(GesturesTest.class).setup().get();
		TextView det = test.findViewById(R.id.detScore);
		// With no saved library, a drawing gives the no-gestures text.
		Host.draw(test.findViewById(R.id.gestures_overlay), true);
		assertEquals(test.getString(R.string.noGestures), ((TextView) test.findViewById(R.id.score)).getText().toString());

		// Empty input is rejected with a toast and the stored target keeps its default.
		setTarget(det, "");
		assertTrue(ShadowToast.showedToast(test.getString(R.string.invalidValues)));
		assertEquals(2, Host.prefs().getInt("targetScore", 2));
		setTarget(det, "1000");
		assertEquals("1000", det.getText().toString());
		Host.saveUnlockGesture();
		Activity confirm = confirm();
		// With the target at 1000 the drawn gesture scores too low, so PasswordConfirm must stay
		// open.
		Host.draw(confirm.findViewById(R.id.gestures_overlay), true);
		assertFalse(confirm.isFinishing());
	}

	private static void setTarget(TextView det, String value) {
		det.performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText(value);
		// Presses the positive button, the path that parses and stores the value.
		ask.getButton(BUTTON_POSITIVE).performClick();
		Host.idle(1);
	}
}
