/*
 * Opens each launcher activity of the app's own package under Robolectric, as a launcher would,
 * and follows screens that finish themselves and start another until one stays open. For that
 * final screen it prints the visible text, any showing alert dialog and the path of a PNG of the
 * window. The PNG is drawn into a bitmap under native graphics mode. print walks the view tree
 * depth-first.
 */
package com.galdetia.voidlock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): opens each launcher entry of the manifest as a launcher would, prints the
 * text of the screen that shows and writes a PNG of it to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Marks external storage as mounted, so app code that checks the storage state sees it
		// available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(main, 0)) {
			Intent intent = new Intent(main).setClassName(app, entry.activityInfo.name);
			System.out.println("== " + entry.loadLabel(app.getPackageManager()));
			Activity activity = null;
			while (intent != null && intent.getComponent() != null) {
				// setup() drives the activity through create, start and resume. The inner loop
				// drains every started intent. If the activity is finishing, the last intent that
				// names a component becomes the next screen. Otherwise the loop ends on this
				// screen.
				activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
				intent = null;
				for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; )
					if (activity.isFinishing() && next.getComponent() != null)
						intent = next;
			}
			System.out.println("screen: " + activity.getClass().getSimpleName());
			View decor = activity.getWindow().getDecorView();
			print(decor);
			// This is the latest dialog of the whole run, not necessarily of this screen, so only
			// one still showing is printed.
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog.isShowing())
				System.out.println("dialog: " + shadowOf(dialog).getTitle() + " - " + shadowOf(dialog).getMessage());
			// The size comes from the laid-out decor view; a width or height of zero makes
			// createBitmap throw.
			Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(picture));
			// Relative to the working directory; two screens with the same simple class name write
			// the same file.
			File png = new File("target", activity.getClass().getSimpleName() + ".png");
			FileOutputStream out = new FileOutputStream(png);
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("picture: " + png.getAbsolutePath());
		}
	}

	private static void print(View view) {
		// A hidden or gone view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int x = 0; x < ((ViewGroup) view).getChildCount(); x++)
				print(((ViewGroup) view).getChildAt(x));
	}
}
