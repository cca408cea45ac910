/*
 * A Robolectric test that finds the app's single launcher activity and sends a sticky battery
 * broadcast so the home screen has a battery state to show. It then runs the activity through its
 * lifecycle, prints the time, date and battery views, and renders the window into a PNG. Native
 * graphics mode makes the screenshot real pixels.
 */
package com.dalvetia.theone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: opens the app as the phone's launcher would, prints what the home screen shows and
 * saves a screenshot to target/home.png. Run it with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
		// Fails unless exactly one activity in this package answers the launcher intent.
		assertEquals(1, found.size());
		launch.setClassName(app, found.get(0).activityInfo.name);
		// The broadcast is sticky, so a receiver the activity registers later still gets it: level
		// 76 of scale 100, and plugged 2, which is BatteryManager's USB value.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 76).putExtra("scale", 100).putExtra("plugged", 2));

		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		// setup drives the activity through create, start, resume and becoming visible. The cast
		// requires the launcher activity to be MainActivity.
		MainActivity home = (MainActivity) Robolectric.buildActivity(launcher, launch).setup().get();
		// Runs the tasks posted to the main looper, so the views hold their final text before they
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Started " + launch.getComponent().flattenToShortString());
		System.out.println("Time:    " + home.timeView.getText());
		System.out.println("Date:    " + home.dateView.getText());
		System.out.println("Battery: " + home.powerView.getText());

		View screen = home.getWindow().getDecorView();
		// After setup the decor view has its laid-out size, which sets the bitmap's dimensions.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		// The path is relative to the working directory, and the target folder must already exist.
		FileOutputStream out = new FileOutputStream("target/home.png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/home.png");
	}
}
