/*
 * Launches the app from its package's launcher intent under Robolectric with native graphics,
 * checks that the login screen with its map view comes up and takes the longitude of a simulated
 * GPS fix, then prints the texts of every visible view and renders the screen at 480x800 into
 * target/start.png. collectTexts walks the view tree depth first, skipping hidden branches.
 */
package com.galdera.drivingcoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.map.MapView;
import com.galdera.drivingcoach.Utils.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a launcher would: prints the first screen's visible texts and saves it as
 * target/start.png (the README's start command runs this test alone).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

	@Test
	public void launcherIntentOpensLoginWithMapAndLocation() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Granted before the screen starts, so that its location requests are allowed.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		assertTrue(app instanceof MyApplication);
		assertNotNull(JPushInterface.getRegistrationID(app));

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class comes from the manifest's launcher entry, not from a fixed name.
		Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity a = Robolectric.buildActivity(cls, launch).setup().get();
		assertTrue(a instanceof LoginActivity);
		assertTrue(a.findViewById(R.id.Login_bmapView) instanceof MapView);

		// Fix at 30.5, 114.3; once idle() has run the delivery, the screen's longitude field holds
		// the text "114.3".
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.5);
		fix.setLongitude(114.3);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(fix);
		idle();
		assertEquals("114.3", ((LoginActivity) a).longitude);

		View root = a.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		System.out.println("Screen " + cls.getSimpleName() + ":" + texts);
		Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// Measured exactly to the bitmap's size, so the drawing fills it.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		root.draw(new Canvas(b));
		// The target folder must already exist, since FileOutputStream does not create it.
		try (FileOutputStream o = new FileOutputStream(new File("target", "start.png"))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}

	/**
	 * A view that is not VISIBLE is skipped along with all its children; a TextView with empty
	 * text prints its hint instead, so an empty field shows what it asks for.
	 */
	private static void collectTexts(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			out.append(" [").append(t.length() > 0 ? t : ((TextView) v).getHint()).append(']');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectTexts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
