/*
 * Robolectric tests for glimpse text panels: creating two panels through the editor's name dialog,
 * reopening one by a click to change and resave it, deleting the other by long press, rejecting
 * empty and duplicate names, and coping when a plain file stands where the panel folder belongs.
 * setUp removes files left in GlimpseTextList.PATH by earlier tests. write walks the whole
 * new-panel path and returns the editor so each caller can check whether it finished.
 */
package com.galdetia.voidlock;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import java.io.File;
import java.nio.file.Files;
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
public class GlimpseTextTest {

	@Before
	public void setUp() {
		Host.mountStorage();
		Host.prefs().edit().clear().putBoolean("needSetup", true).commit();
		File[] old = new File(GlimpseTextList.PATH).listFiles(); // PATH is fixed at the first test's storage
		// listFiles gives null when the folder does not exist yet, which the loop condition
		// guards.
		for (int i = 0; old != null && i < old.length; i++)
			old[i].delete();
	}

	@Test
	public void textPanels() throws Exception {
		Host.saveUnlockGesture();
		ActivityController<GlimpseTextList> c = GestureScreensTest.through("glimpseText", GlimpseTextList.class);
		GlimpseTextList list = c.get();
		// A fresh name saves the panel and finishes the editor.
		assertTrue(write(list, "Hello", "a").isFinishing());
		write(list, "Bye", "b");
		// Pause and resume make the list reread the folder, which now holds both files.
		c.pause().resume();
		Host.idle(1);
		ListView view = list.getListView();
		assertEquals(2, view.getCount());
		// Listing order is not assumed: a is the row of "a.txt" and 1 - a the other.
		int a = view.getItemAtPosition(0).equals("a.txt") ? 0 : 1;

		// Clicking a row opens the editor on that file, whose text must load into the field.
		view.performItemClick(view.getChildAt(a), a, a);
		Activity edit = GestureScreensTest.next(list, GlimpseTextEditor.class).get();
		EditText text = edit.findViewById(R.id.textEntry);
		assertEquals("Hello", text.getText().toString());
		text.setText("Changed");
		edit.findViewById(R.id.okay).performClick();
		assertTrue(edit.isFinishing());
		// Okay on an existing file overwrites it without asking for a name.
		assertEquals("Changed", read("a.txt"));

		view.getChildAt(1 - a).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Delete removes the file as well as the row.
		assertFalse(new File(GlimpseTextList.PATH, "b.txt").exists());
		assertEquals(1, view.getCount());
		assertEquals("a.txt", view.getItemAtPosition(0));
	}

	@Test
	public void noPanels() throws Exception {
		File path = new File(GlimpseTextList.PATH);
		// Deleting the folder works only when it is empty, which setUp ensured.
		path.delete();
		path.getParentFile().mkdirs();
		path.createNewFile(); // a file where the folder should be cannot be listed
		// Listing a plain file gives no entries, and the list must still open, empty.
		assertEquals(0, Robolectric.buildActivity(GlimpseTextList.class).setup().get().getListView().getCount());
		GestureBuilder builder = Robolectric.buildActivity(GestureBuilder.class).setup().get();
		Thread.sleep(200);
		builder.findViewById(R.id.gestureType).performClick();
		// Picks item 1 of the gesture type dialog while the panel folder cannot be listed.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		path.delete();
		Host.draw(builder.findViewById(R.id.gestures_overlay), true);
		builder.findViewById(R.id.addGesture).performClick();
		Activity confirm = GestureScreensTest.confirm();
		Host.draw(confirm.findViewById(R.id.gestures_overlay), true);
		// PasswordConfirm must still accept the drawing after this setup.
		assertTrue(confirm.isFinishing());
	}

	@Test
	public void names() throws Exception {
		Activity list = Robolectric.buildActivity(GlimpseTextList.class).setup().get();
		write(list, "Hello", "a");
		// An empty name keeps the editor open and shows a toast.
		Activity edit = write(list, "Other", "");
		assertTrue(ShadowToast.showedToast(edit.getString(R.string.enterNameFirst)));
		assertFalse(edit.isFinishing());
		edit = write(list, "Other", "a");
		assertTrue(ShadowToast.showedToast(edit.getString(R.string.nameExists)));
		assertFalse(edit.isFinishing());
		// The rejected duplicate left the first panel's text untouched.
		assertEquals("Hello", read("a.txt"));
	}

	private static String read(String name) throws Exception {
		// Reads the file bytes directly, independent of GlimpseTextEditor.read.
		return new String(Files.readAllBytes(new File(GlimpseTextList.PATH, name).toPath()), "UTF-8");
	}

	// newGesture -> editor: type the text, okay, give the name, okay
	private static Activity write(Activity list, String text, String name) {
		list.findViewById(R.id.newGesture).performClick();
		Activity edit = GestureScreensTest.next(list, GlimpseTextEditor.class).get();
		((EditText) edit.findViewById(R.id.textEntry)).setText(text);
		edit.findViewById(R.id.okay).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText(name);
		ask.getButton(BUTTON_POSITIVE).performClick();
		Host.idle(1);
		return edit;
	}
}
