/*
 * Shows the bundled help page from the app assets in a WebView, choosing the layout with or
 * without ads from a purchase flag in shared preferences, and destroys the ad view on teardown.
 */
package com.sylazo.mobile.codulpenalpro.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.ads.AdView;
import com.sylazo.mobile.codulpenalpro.R;

/**
 * Display help 
 *
 */
public class HelpActivity extends Activity{
	private WebView wv;
	private boolean mRemoveAds;
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mRemoveAds = getSharedPreferences("adds_prefs",Context.MODE_PRIVATE).getBoolean("item_already_purchased", false);
		
		if(mRemoveAds){
			setContentView(R.layout.about_layout);
		} else {
			setContentView(R.layout.about_layout_ads);
		}
		
		wv = (WebView) findViewById(R.id.aboutWEbView);
		wv.loadUrl("file:///android_asset/help.html");
		// set algorithm 
		wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	}

@Override
protected void onDestroy() {
	// The ad view is looked up at teardown, so the null check covers a chosen layout that has
	// none.
	AdView adView = (AdView)findViewById(R.id.adView);
	if (adView != null) {
	adView.destroy();
	}
	super.onDestroy();
}

}
