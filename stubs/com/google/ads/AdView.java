/*
 * Stand-in for the ad service's banner view (com.google.ads.AdView). It fetches and shows no ads:
 * it draws the plain band that the layouts reserve for the banner, so each screen keeps its shape.
 */
package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xDD, 0xDD, 0xDD));
		setTextColor(Color.DKGRAY);
		setGravity(Gravity.CENTER);
		setText("Ad");
	}

	/** Releases the banner; the stand-in holds nothing, so it only leaves the view empty. */
	public void destroy() {
		setText("");
	}
}
