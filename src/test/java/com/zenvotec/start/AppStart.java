/*
 * Launches the app's entry screen the way the home screen would and reports what it shows.
 * Resolving a MAIN/LAUNCHER intent through the package manager picks the activity, Robolectric
 * drives it through its lifecycle, and draining the main looper lets posted work finish. The decor
 * view is then walked for visible texts, and afterwards measured, laid out and drawn at display
 * size into a bitmap saved as a PNG.
 */
package com.zenvotec.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.campus.CampusServer;

/**
 * The start (README): starts the campus stand-in, then launches the manifest's MAIN/LAUNCHER
 * activity as Android does, prints the
 * texts on its screen and saves a screenshot of it to target/screen.png. Run only on request
 * (-Dtest=AppStart), not with the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		// The server is started before the activity is built, because setup may already call it.
		CampusServer.start();
		// setPackage limits resolution to this application's own activities.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// resolveActivity returns null when no activity declares MAIN/LAUNCHER, and the next line
		// would then throw a NullPointerException.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
		// asSubclass throws ClassCastException if the resolved class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		// setup() runs create, start, postCreate, resume and visible, and passing the launch
		// intent makes it what getIntent() returns.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Runs the tasks queued on the main looper, so views filled by posted callbacks already
		// hold their text.
		shadowOf(Looper.getMainLooper()).idle();

		View root = activity.getWindow().getDecorView();
		System.out.println("Screen of " + launcher.getName() + ":");
		printTexts(root);

		// With the qualifiers above, 360dp at xhdpi's density of 2 gives 720 pixels, and 640dp
		// gives 1280.
		int nWidth = activity.getResources().getDisplayMetrics().widthPixels;
		int nHeight = activity.getResources().getDisplayMetrics().heightPixels;
		// EXACTLY makes the root take the full screen size whatever its content asks for, and draw
		// needs both the measure and the layout pass to have run.
		root.measure(View.MeasureSpec.makeMeasureSpec(nWidth, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(nHeight, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, nWidth, nHeight);
		Bitmap bitmap = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The relative path resolves against the JVM working directory, and FileOutputStream
		// throws FileNotFoundException if the target folder does not exist.
		File png = new File("target/screen.png");
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality argument of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	/**
	 * Walks depth-first in child order, and returning on a view that is not VISIBLE skips its
	 * whole subtree.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Empty texts are not printed, and subclasses such as Button and EditText match the
		// instanceof check too.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
		}
	}
}
