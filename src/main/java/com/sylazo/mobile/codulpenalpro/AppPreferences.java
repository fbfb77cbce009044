/*
 * Persists two display settings, text size and typeface, in a private shared-preferences file, and
 * every write commits at once. saveTextSize divides the size by the density given to the
 * constructor before storing it. The typeface is stored as a flag: 1 for serif, 0 otherwise.
 */
package com.sylazo.mobile.codulpenalpro;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

public class AppPreferences {
	private static final String APP_SHARED_PREFS = "com.android.myproject.AppPreferences"; 
	private SharedPreferences appSharedPrefs;
	private SharedPreferences.Editor prefsEditor;
	private final String TYPEFACE_TAG = "mytypeface";
	private final String SIZE_TAG = "myfontsize";
	private final int SERIF_FONT = 1;
	private float density;
	private final int defaultSize = 27;
	
	
	public AppPreferences(Context context, float density) {
		this.appSharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
		this.prefsEditor = appSharedPrefs.edit();
		this.density = density;
	}
	
	public float getTextSize() {
		// With nothing stored, the default 27 is scaled by density, e.g. 27 / 1.5 = 18.
		return appSharedPrefs.getFloat(SIZE_TAG, defaultSize/density);	
	}

	public Typeface getTypeface() {
		return appSharedPrefs.getInt(TYPEFACE_TAG, 0)==SERIF_FONT ? Typeface.SERIF : null;
	}
	
	public void saveTextSize(float size) {
		prefsEditor.putFloat(SIZE_TAG, size/density);
		prefsEditor.commit();
		
	}
	
	public void saveTypeface(Typeface typeface) {
		// Any non-null typeface is stored as serif, and null is stored as 0, which getTypeface
		// reads back as null.
		prefsEditor.putInt(TYPEFACE_TAG, typeface==null ? 0: SERIF_FONT);
		prefsEditor.commit();
	}
	
	public void save(Typeface typeface, float size) {
		prefsEditor.putFloat(SIZE_TAG, size);
		prefsEditor.putInt(TYPEFACE_TAG, typeface==null ? 0: SERIF_FONT);
		prefsEditor.commit();
	}
	
}
