/*
 * Shows a splash screen with a framed background, then after four seconds opens MenuActivity and
 * finishes. On a first launch the background is built at runtime: a cover asset is stretched to
 * the display, and corner and line tiles, scaled by a snapped width ratio, are drawn on it.
 * ImageSaver then writes the result as a PNG in the files directory. Later launches decode that
 * PNG instead of redrawing. The ratio field links the two drawing steps, so createBackgroundBitmap
 * must run before the frame is drawn.
 */
package com.sylazo.mobile.codulpenalpro.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.widget.TextView;

import com.sylazo.mobile.codulpenalpro.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SplashScreenActivity extends Activity {

	/** Duration of wait **/
	private final int SPLASH_DURATION = 4000;
	/**
	 * onCreate reads this file and ImageSaver writes it, so both must use the same name.
	 */
	private final String BACKGROUND_FILE_NAME = "backBitmapName.png";
	/**
	 * Display width over cover asset width, set by createBackgroundBitmap, then snapped to 0.25,
	 * 0.5, 0.75 or 1.0 by getSplashBitmap to size the corners and line offsets.
	 */
	private float ratio;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splashscreen);
		// Retrieves the previous saved bitmap
		String backgPath = getFilesDir().getPath() + "/";
		File file = new File(backgPath, BACKGROUND_FILE_NAME);
		// When the cached PNG exists, the frame drawing is skipped entirely; deleting the file
		// forces a rebuild on the next launch.
		if (file.exists()) {
			Bitmap background = BitmapFactory
					.decodeFile(file.getAbsolutePath());
			findViewById(R.id.splashBack).setBackgroundDrawable(
					new BitmapDrawable(getResources(), background));
		} else {
			findViewById(R.id.splashBack).setBackgroundDrawable(
					new BitmapDrawable(getResources(), getSplashBitmap()));
		}

		// Editing the Title of Book
		Typeface customTypeFace = Typeface.createFromAsset(getAssets(),
				"fonts/samantha_upright_diacritice.ttf");
		TextView bookTitle = (TextView) findViewById(R.id.bookTitle);
		bookTitle.setTypeface(customTypeFace);
		bookTitle.setText(getResources().getString(R.string.splashscreen_title));

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				/** Create an Intent that will start the Menu-Activity. **/
				Intent mainIntent = new Intent(SplashScreenActivity.this,
						MenuActivity.class);
				SplashScreenActivity.this.startActivity(mainIntent);
				// Finishing removes the splash from the back stack, so Back from the menu does not
				// return here.
				SplashScreenActivity.this.finish();
			}

		}, SPLASH_DURATION);
	}


	/**
	 * Left empty so Back is ignored while the splash waits; the delayed runnable is the only way
	 * off this screen.
	 */
	@Override
	public void onBackPressed() {

	}
	
	/**
	 * Encodes and writes the background off the main thread, so the splash is shown without
	 * waiting for PNG compression.
	 */
	private class ImageSaver extends AsyncTask<ImageDetail, Void, Void> {

		@Override
		protected Void doInBackground(ImageDetail... params) {
			Log.w("", "save image in background");
			Bitmap backBitmap = params[0].getBitmap();
			String backgPath = params[0].getPath();
			OutputStream fOut = null;
			File file = new File(backgPath, BACKGROUND_FILE_NAME);

			try {
				fOut = new FileOutputStream(file);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}

			// PNG is lossless, so the quality value 90 has no effect.
			backBitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut);

			try {
				fOut.flush();
				fOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Corners sit contentMargin (20 px) in from each screen edge. Line tiles are repeated between
	 * them, and a slice cut from one tile fills whatever gap the whole tiles leave.
	 */
	private Bitmap getSplashBitmap() {
		Bitmap backBitmap = createBackgroundBitmap();
		Canvas canvas = new Canvas(backBitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);

		Bitmap topLeftBitmap = null, topRightBitmap = null;
		Bitmap botLeftBitmap = null, botRightBitmap = null;
		Bitmap horizLineBitmap = null, vertLineBitmap = null;
		try {
			topLeftBitmap = getBitmapFromAsset("corner_t_l.png");
			topRightBitmap = getBitmapFromAsset("corner_t_r.png");
			botLeftBitmap = getBitmapFromAsset("corner_b_l.png");
			botRightBitmap = getBitmapFromAsset("corner_b_r.png");
			horizLineBitmap = getBitmapFromAsset("horizontal_line.png");
			vertLineBitmap = getBitmapFromAsset("vertical_line.png");

			// For example, a 480 px display with an 800 px cover gives 0.6, which falls in the
			// band up to 0.62 and becomes 0.5. Any ratio of 1 or more is held at 1, so tiles are
			// never enlarged.
			if (ratio >= 1.0f) {
				ratio = 1.0f;
			} else {
				if (ratio <= 0.32f) {
					ratio = 0.25f;
				} else if (ratio <= 0.62f) {
					ratio = 0.50f;
				} else if (ratio <= 0.87f) {
					ratio = 0.75f;
				} else {
					ratio = 1.0f;
				}

				if (ratio != 1.0f) {
					// All corners are scaled to the size of the original top-left corner
					int scaledCornerSize = (int) (topLeftBitmap.getWidth() * ratio);
					Log.w("", "" + scaledCornerSize);
					topLeftBitmap = Bitmap.createScaledBitmap(topLeftBitmap,
							scaledCornerSize, scaledCornerSize, true);
					topRightBitmap = Bitmap.createScaledBitmap(topRightBitmap,
							scaledCornerSize, scaledCornerSize, true);
					botLeftBitmap = Bitmap.createScaledBitmap(botLeftBitmap,
							scaledCornerSize, scaledCornerSize, true);
					botRightBitmap = Bitmap.createScaledBitmap(botRightBitmap,
							scaledCornerSize, scaledCornerSize, true);
				}
			}
		} catch (IOException e) {
		}

		int cornerSize = topLeftBitmap.getWidth();
		// Both offsets shrink with the ratio: 16 px at 1.0, 8 px at 0.5, 4 px at 0.25.
		int linePaddingToCorner = (int)(16 * ratio);
		int lineMargin = (int)(16 * ratio);
		int contentMargin = 20;
		int topY = contentMargin;
		int leftX = contentMargin;
		int botY = canvas.getHeight() - topRightBitmap.getHeight()
				- contentMargin;
		int rightX = canvas.getWidth() - topRightBitmap.getWidth()
				- contentMargin;
		int horizLineWidth = horizLineBitmap.getWidth();
		int vertLineHeight = vertLineBitmap.getHeight();

		// With cornerSize 32, margin 20 and padding 8, the first tile starts at 60.
		int location = cornerSize + contentMargin + linePaddingToCorner;
		// Where no tile fits, the leftover piece starts right at location.
		int lastLocation = location;

		// Draw the four corners
		canvas.drawBitmap(topLeftBitmap, leftX, topY, paint);
		canvas.drawBitmap(topRightBitmap, rightX, topY, paint);
		canvas.drawBitmap(botLeftBitmap, leftX, botY, paint);
		canvas.drawBitmap(botRightBitmap, rightX, botY, paint);
		Log.i("", "top:" + topY + " left:" + leftX + " right:"
				+ rightX + " bot:" + botY);
		// Draw the two horizontal lines
		while (location <= rightX
				- linePaddingToCorner
				- horizLineWidth) {
			canvas.drawBitmap(horizLineBitmap, location, contentMargin + lineMargin, paint);
			canvas.drawBitmap(horizLineBitmap, location, botY + cornerSize
					- lineMargin, paint);
			lastLocation = location + horizLineWidth;
			location += horizLineWidth;
		}

		// If needed, expands horizontal lines to cover entire width.
		if (lastLocation < rightX - linePaddingToCorner) {
			int size = (rightX - linePaddingToCorner)
					- lastLocation;
			Log.e("last", "WIDTH LASTLOCATION:" + lastLocation + " size:"
					+ size);

			Bitmap remainBitmap = Bitmap.createBitmap(horizLineBitmap, 0, 0,
					size, horizLineBitmap.getHeight());
			canvas.drawBitmap(remainBitmap, lastLocation, contentMargin + lineMargin, paint);
			canvas.drawBitmap(remainBitmap, lastLocation, botY + cornerSize
					- lineMargin, paint);
		}

		// Both directions start from the same offset.
		location = cornerSize + contentMargin + linePaddingToCorner;
		lastLocation = location;
		// Draw the two vertical lines
		while (location <= botY - linePaddingToCorner - vertLineHeight) {
			canvas.drawBitmap(vertLineBitmap, contentMargin + lineMargin, location, paint);
			canvas.drawBitmap(vertLineBitmap, rightX + cornerSize - lineMargin,
					location, paint);
			lastLocation = location + vertLineHeight;
			location += vertLineHeight;
		}

		// If needed, expands vertical lines to cover entire height.
		if (lastLocation < botY - linePaddingToCorner) {
			int size = (botY - linePaddingToCorner) - lastLocation;
			Log.e("last", "HEIGHT LASTLOCATION:" + lastLocation + " size:" + size);
			Bitmap remainBitmap = Bitmap.createBitmap(vertLineBitmap, 0, 0,
					vertLineBitmap.getWidth(), size);
			canvas.drawBitmap(remainBitmap,  contentMargin + lineMargin,
					lastLocation, paint);
			canvas.drawBitmap(remainBitmap, rightX + cornerSize - lineMargin,
					lastLocation, paint);
		}

		String backgPath = getFilesDir().getPath() + "/";
		ImageDetail imageDetail = new ImageDetail(
				Bitmap.createBitmap(backBitmap), backgPath);
		// Saving is asynchronous, so if the app is reopened before the file is written, onCreate
		// simply draws the frame again.
		new ImageSaver().execute(imageDetail);
		return backBitmap;
	}

	/**
	 * Stretches the cover to exactly the display's pixel size, ignoring its aspect ratio.
	 */
	private Bitmap createBackgroundBitmap() {
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		Bitmap backBitmap = null;
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		Bitmap originalBackground = null;
		try {
			originalBackground = getBitmapFromAsset("coperta_15.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Only the width enters the ratio; for example, 720 over 800 gives 0.9, which is later
		// snapped to 1.0.
		ratio = (((float) width) / originalBackground.getWidth());
		Log.e("", "" + width + "    " + originalBackground.getWidth() + "   "
				+ ratio);
		backBitmap = Bitmap.createScaledBitmap(originalBackground, width,
				height, true);
		return backBitmap;
	}

	/**
	 * The asset stream is handed to the decoder and closed once it is read.
	 */
	private Bitmap getBitmapFromAsset(String asset) throws IOException {
		AssetManager assetManager = getAssets();
		InputStream inputStream = assetManager.open(asset);

		// Transforms the inputStream to a bitmap
		Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
		inputStream.close();
		return bitmap;
	}

	private class ImageDetail {
		private Bitmap bitmap;
		private String path;

		public ImageDetail(Bitmap bitmap, String path) {
			this.bitmap = bitmap;
			this.path = path;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}

		public String getPath() {
			return path;
		}
	}
}
