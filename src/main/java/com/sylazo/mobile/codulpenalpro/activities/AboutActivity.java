/*
 * Shows a bundled HTML about page in a WebView and turns any link tapped in it into a plain-text
 * e-mail share intent. A purchase flag in the ad preferences picks the layout with or without an
 * ad banner, and the banner is destroyed along with the activity.
 */
package com.sylazo.mobile.codulpenalpro.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.ads.AdView;
import com.sylazo.mobile.codulpenalpro.R;

public class AboutActivity extends Activity {
	
	private boolean mRemoveAds;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The flag defaults to false, so the ad layout is used until a purchase has been recorded.
		mRemoveAds = getSharedPreferences("adds_prefs",MODE_PRIVATE).getBoolean("item_already_purchased", false);
		
		if(mRemoveAds){
			setContentView(R.layout.about_layout);
		} else {
			setContentView(R.layout.about_layout_ads);
		}
		
		WebView wv = (WebView) findViewById(R.id.aboutWEbView);
		wv.loadUrl("file:///android_asset/aboutus.html");
		wv.setWebViewClient(new EmailWebViewClient(this));
	}
	
	// Any link followed in the about page opens an e-mail composer instead
	private class EmailWebViewClient extends WebViewClient {
		Context context;
		public EmailWebViewClient(Context ctx) {
			context = ctx;
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			String[] recipients = {"contact@mail.example"};
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
			emailIntent.putExtra(Intent.EXTRA_TEXT, "Message");
			emailIntent.setType("text/plain");
			context.startActivity(emailIntent);
			// Returning true tells the WebView the URL is handled, so the page itself never
			// navigates away.
			return true;
		}
	}
	@Override
	protected void onDestroy() {
		AdView adView = (AdView)this.findViewById(R.id.adView);
		// findViewById returns null when the inflated layout has no view with this id, hence the
		// check.
		if(adView!=null){
			adView.destroy();
		}
		super.onDestroy();
	}
	
}
