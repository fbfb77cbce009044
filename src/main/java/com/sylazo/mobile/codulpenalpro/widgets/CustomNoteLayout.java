/*
 * Note-editing layout that, once bound to an EditNoteActivity through setActivity, catches Back
 * before the input method handles it and asks the activity to cancel the edit. It also reports the
 * screen orientation by comparing the default display's width and height. Key handling is skipped
 * while no activity is set, but getScreenOrientation reads the activity directly, so setActivity
 * must come first.
 */
package com.sylazo.mobile.codulpenalpro.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Display;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.sylazo.mobile.codulpenalpro.activities.EditNoteActivity;

public class CustomNoteLayout extends LinearLayout {
	
	private EditNoteActivity activity;

	public CustomNoteLayout(Context context) {
		super(context);
	}
	
	public CustomNoteLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setActivity(EditNoteActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Runs before the input method sees the key, so Back cancels the note edit while the keyboard
	 * is active, once, when the key is released.
	 */
	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		if (activity != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
					&& imm.isActive()) {
				activity.onCancelClicked(null);
			}
		}
		// The event is still passed on to the default pre-IME handling rather than consumed here.
		return super.dispatchKeyEventPreIme(event);
	}
	
	public int getScreenOrientation()
	{
	    Display display = activity.getWindowManager().getDefaultDisplay(); 
	    int orientation;

	    // Equal sides give square; for example 800 by 480 is landscape and 480 by 800 is portrait.
	    if (display.getWidth() == display.getHeight())
	    {
	        orientation = Configuration.ORIENTATION_SQUARE;
	    }
	    else if (display.getWidth() < display.getHeight())
	    {
	        orientation = Configuration.ORIENTATION_PORTRAIT;
	    }
	    else
	    {
	        orientation = Configuration.ORIENTATION_LANDSCAPE;
	    }
	    return orientation;
	}
}
