package com.sylazo.mobile.codulpenalpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.sylazo.mobile.codulpenalpro.activities.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as its launcher does: the splash, then, 4 s later, the screen it opens. Each is
 * drawn to a PNG under target/screens (robolectric.properties sets native graphics). Run by the README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// Runs the work queued during start-up, so the splash is drawn as it settles.
		shadowOf(Looper.getMainLooper()).idle();
		draw(splash, "1-splash.png");
		// Moves the paused clock 4 s ahead, so the splash's delayed start of the next screen
		// fires.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Intent next = shadowOf(splash).getNextStartedActivity();
		// The next screen is taken from the intent, so this follows whatever the splash opens.
		Class<? extends Activity> opened = Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity menu = Robolectric.buildActivity(opened, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		draw(menu, "2-menu.png");
	}

	private static void draw(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// createBitmap throws on a zero width or height, so the decor view must already be laid
		// out.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		// The result is ignored; mkdirs returns false when the folder already exists.
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Launch: " + activity.getClass().getSimpleName() + " drawn to target/screens/" + name);
	}
}
