/*
 * Tests the splash screen. It draws a background and saves it as backBitmapName.png in the files
 * dir, shows the title in a non-default typeface, then starts the menu after 4000 ms and finishes.
 * On a later start, a saved file is shown instead of a fresh drawing.
 */
package com.sylazo.mobile.codulpenalpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.TextView;

import com.sylazo.mobile.codulpenalpro.activities.MenuActivity;
import com.sylazo.mobile.codulpenalpro.activities.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashDrawsAndSavesItsBackgroundThenOpensTheMenu() throws Exception {
		// Runs AsyncTask work inline, so any task the splash starts is done inside setup, before
		// the asserts.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

		BitmapDrawable background = (BitmapDrawable) splash.findViewById(R.id.splashBack).getBackground();
		assertNotNull(background.getBitmap());
		File saved = new File(splash.getFilesDir(), "backBitmapName.png");
		Bitmap savedBitmap = BitmapFactory.decodeFile(saved.getPath());
		assertEquals(background.getBitmap().getWidth(), savedBitmap.getWidth());
		TextView title = splash.findViewById(R.id.bookTitle);
		assertEquals(splash.getString(R.string.splashscreen_title), title.getText().toString());
		assertNotSame(Typeface.DEFAULT, title.getTypeface());

		// At 3900 ms nothing has started; 100 ms more reaches 4000 ms, and the menu starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void aSavedBackgroundIsReusedOnTheNextStart() throws Exception {
		// Built without setup, only to reach the files dir, where a 7 by 5 PNG is written first.
		SplashScreenActivity first = Robolectric.buildActivity(SplashScreenActivity.class).get();
		FileOutputStream out = new FileOutputStream(new File(first.getFilesDir(), "backBitmapName.png"));
		Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		Bitmap shown = ((BitmapDrawable) splash.findViewById(R.id.splashBack).getBackground()).getBitmap();
		// The shown bitmap has the saved file's 7 by 5 size, so the file was loaded rather than
		// drawn again.
		assertEquals(7, shown.getWidth());
		assertEquals(5, shown.getHeight());
	}
}
