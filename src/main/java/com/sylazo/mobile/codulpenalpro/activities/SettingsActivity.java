/*
 * Runs a settings screen where a seek bar sets the preview text size and two buttons switch the
 * preview between the default and serif typefaces, saving each change at once through
 * AppPreferences, next to an in-app purchase that removes ads. onCreate reads two flags from the
 * "adds_prefs" preferences. If the item is bought, it hides the ad view; otherwise, when billing
 * is supported, it restores past transactions behind a progress dialog or enables the buy button.
 * CustomPurchaseObserver gets billing results through ResponseHandler, writes both flags back, and
 * toggles the button and ad view.
 */
package com.sylazo.mobile.codulpenalpro.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.dungeons.BillingService;
import com.example.dungeons.Consts;
import com.example.dungeons.PurchaseDatabase;
import com.example.dungeons.PurchaseObserver;
import com.example.dungeons.ResponseHandler;
import com.google.ads.AdView;
import com.sylazo.mobile.codulpenalpro.AppPreferences;
import com.sylazo.mobile.codulpenalpro.R;

public class SettingsActivity extends Activity {

	private CustomPurchaseObserver mCustomPurchaseObserver;
	private BillingService mBillingService;
	private Handler mHandler;
	private PurchaseDatabase mPurchaseDatabase;
	/**
	 * Read from the saved purchase flag, then set true when a purchase or a restored transaction
	 * matches the remove-ads product id.
	 */
	private boolean mRemoveAdds;
	/**
	 * Defaults to true when nothing is stored, so the first run restores transactions;
	 * onRestoreTransactionsResponse stores false after a successful restore.
	 */
	private boolean shouldRestoreTransactions;
	private Button mBuyButton;
	/**
	 * Shown while transactions are restored and dismissed in onRestoreTransactionsResponse
	 * whatever the response code.
	 */
	private ProgressDialog mProgressDialog;
	
	
	
	private static final String TAG = "Settings";
	private AppPreferences preferences;
	private SeekBar seekbar;
	private TextView font_txt;
	private TextView preview;
	private Button serifBut;
	private Button normalBut;
	
	/**
	 * Key in the "adds_prefs" preferences marking the remove-ads item as bought;
	 * onPurchaseStateChange writes it as true.
	 */
	public static final String ITEM_PURCHASED_TAG = "item_already_purchased";
	private static final int DIALOG_CANNOT_CONNECT_ID = 1;
	private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
	private static final String SHOULD_RESTORE_TRANSACTION_TAG = "should_restore_transaction_tag";
	private static final String DB_INITIALIZED = "db_initialized";
	
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        
        final SharedPreferences prefs = getSharedPreferences("adds_prefs", 0);
		mRemoveAdds = prefs.getBoolean(ITEM_PURCHASED_TAG, false);
		
		shouldRestoreTransactions = prefs.getBoolean(SHOULD_RESTORE_TRANSACTION_TAG, true);
		
        mBuyButton = (Button) findViewById(R.id.buyButton);
		// Starts disabled; it is enabled only when billing is supported and no restore is pending,
		// or later by an observer callback.
		mBuyButton.setEnabled(false);
		
        //get preferences
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        preferences = new AppPreferences(this, dm.density);
        
        //init views
        seekbar = (SeekBar) findViewById(R.id.seek_bar);
        font_txt = (TextView) findViewById(R.id.font_size);
        preview = (TextView) findViewById(R.id.settings_preview);
        serifBut = (Button) findViewById(R.id.serifButton);
        normalBut = (Button) findViewById(R.id.normalButton);
        
        //update text
        preview.setTextSize(preferences.getTextSize());
        // Progress 0 maps to size 15. A stored size of 20.7 is cut to 20 by the cast before the
        // subtraction, giving progress 5 and the label "20".
        seekbar.setProgress((int)preferences.getTextSize()-15);
        font_txt.setText(seekbar.getProgress()+15+"");
        // Exactly one font button is enabled, the one for the typeface not in use, where a null
        // typeface means the default font.
        serifBut.setEnabled(preferences.getTypeface()==null);
        normalBut.setEnabled(preferences.getTypeface()!=null);
        preview.setTypeface(preferences.getTypeface());
        
    	//seek bar change listener
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) 
			{
				// Each move saves at once. getTextSize() returns pixels while setTextSize(float)
				// takes scaled units, so the saved value is the pixel size, which depends on
				// density and font scale.
				font_txt.setText((progress + 15)+"");
				preview.setTextSize(progress + 15);
				//save it
				preferences.saveTextSize(preview.getTextSize());
			}
		});
        
        mProgressDialog = new ProgressDialog(this);
        // Not cancelable, so the user waits for the restore response before using the screen.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getResources().getString(R.string.restoring_transactions));
        
        mHandler = new Handler();
        mCustomPurchaseObserver = new CustomPurchaseObserver(mHandler);
        mBillingService = new BillingService();
        mBillingService.setContext(this);
        
        // Registered here as well as in onStart, so the observer is in place before the billing
        // calls below.
        ResponseHandler.register(mCustomPurchaseObserver);
        mPurchaseDatabase = new PurchaseDatabase(this);
        
        // When the item is already bought, no billing call is made and only the ad is hidden.
        if( mRemoveAdds == false)
        {
        	// When billing is not supported, the buy button stays disabled.
        	if (mBillingService.checkBillingSupported("inapp")) {
        		
        		Log.e(TAG, "checkBillingSupported=true");
        		//enable add buy button
                if(shouldRestoreTransactions == true)
                {
                	// The restore result decides the button state later, in
                	// onRestoreTransactionsResponse.
                	mProgressDialog.show();
					mBillingService.restoreTransactions();
                }
                else
                {
                	mBuyButton.setEnabled(true);	
                }
                
        	}
        }
        else
        {
        	//hide advertisement
			findViewById(R.id.adView).setVisibility(View.GONE);
        }
    }
    
    /*
     * onStart() if app uses billing service
     */
    
    @Override
    protected void onStart() {
		super.onStart();
		ResponseHandler.register(mCustomPurchaseObserver);
		
	}
	 /*
     * onStop() if app uses billing service
     */
	@Override
	protected void onStop() {
		super.onStop();
		
		// Paired with the register call in onStart.
		ResponseHandler.unregister(mCustomPurchaseObserver);
	}
	
	
    
    /*
     * destroy components if app uses billing service
     */
    @Override
    protected void onDestroy() {
    	
		//destroy the ad
		AdView adView = (AdView) findViewById(R.id.adView);
        // The ad is destroyed before super.onDestroy, and the database and billing service opened
        // in onCreate are released after it.
        if (adView != null)
            adView.destroy();
        
		super.onDestroy();
		mPurchaseDatabase.close();
		mBillingService.unbind();
	}
    
    /**
     * Disables the clicked button, saves a null typeface and re-enables the serif button, so
     * exactly one font button stays enabled.
     */
    public void onClickNormFont(View view){
    	//set font
    	view.setEnabled(false);
    	preview.setTypeface(null);
    	preferences.saveTypeface(null);
    	findViewById(R.id.serifButton).setEnabled(true);
    }
    
    /**
     * Same pattern as onClickNormFont, saving Typeface.SERIF and re-enabling the normal-font
     * button.
     */
    public void onClickSerifFont(View view){
    	//set font
    	view.setEnabled(false);
    	preview.setTypeface(Typeface.SERIF);
    	preferences.saveTypeface(Typeface.SERIF);
    	findViewById(R.id.normalButton).setEnabled(true);
    }
   
    
    
    /*
     * Different stages of the app billing service
     */
    private class CustomPurchaseObserver extends PurchaseObserver {
		/**
		 * Hands the activity and the handler created in onCreate to PurchaseObserver.
		 */
		public CustomPurchaseObserver(Handler handler) {
			super(SettingsActivity.this, handler);
		}

		@Override
		public void onBillingSupported(boolean supported, String type) {
			// A null type is handled like "inapp"; any other type is ignored. When billing is
			// supported, restoreDatabase runs before the buy button is enabled.
			if (type == null || type.equals("inapp")) {
				if (supported) {
					restoreDatabase();
					//enable add buy button
					mBuyButton.setEnabled(true);
				}
			}
		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState,
				String itemId, int quantity, long purchaseTime,
				String developerPayload) {
			if (purchaseState == Consts.PurchaseState.PURCHASED) {
				// Only the id equal to the remove_adds_product_id string counts; other purchased
				// items change nothing.
				if(itemId.equals(getResources().getString(R.string.remove_adds_product_id)))
				{
					mRemoveAdds = true;
					//set preference to not show ad anymore
					SharedPreferences prefs = getSharedPreferences("adds_prefs", 0);
					SharedPreferences.Editor edit = prefs.edit();
					edit.putBoolean(SettingsActivity.ITEM_PURCHASED_TAG, true);
					// commit writes synchronously, so the next onCreate reads true, skips billing
					// and hides the ad.
					edit.commit();
					// hide advertisement
					findViewById(R.id.adView).setVisibility(View.GONE);
					
					//disable add buy button
					mBuyButton.setEnabled(false);
				}
				
			}
		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
				Consts.ResponseCode responseCode) {
		}

		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
				Consts.ResponseCode responseCode) {
			
			// Dismissed before the response check, so the dialog closes even when the restore
			// fails.
			mProgressDialog.dismiss();
			
			// Only RESULT_OK stores false for the restore flag; any other code leaves it true, so
			// the next onCreate restores again.
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				// Update the shared preferences so that we don't perform
				// a RestoreTransactions again.
				SharedPreferences prefs = getSharedPreferences("adds_prefs", 0);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean(SHOULD_RESTORE_TRANSACTION_TAG, false);
				edit.commit();
				
				Cursor cursor = mPurchaseDatabase.queryAllPurchasedItems();
				// A null cursor counts as no purchases, and the buy button is enabled.
				if ((cursor == null) || (cursor.getCount() == 0)) 
				{
					//no purchased items in local db
					//enable add buy button
					mBuyButton.setEnabled(true);  
					
					// Update the shared preferences so that we don't perform
					// a RestoreTransactions again.
					edit.commit();              
				} 
				else
				{  	
					final String currentProductId = getResources().getString(R.string.remove_adds_product_id);
					try {
						// getColumnIndexOrThrow throws if "_id" is missing; the finally block
						// still closes the cursor.
						int productIdCol = cursor.getColumnIndexOrThrow("_id");
						// Stops at the first match: rows [other, remove-ads, other] set the flag
						// on the second row and skip the third.
						while (cursor.moveToNext()) 
						{
							String productId = cursor.getString(productIdCol);
							if(productId.equals(currentProductId))
							{
								mRemoveAdds = true;
								break;
							}
						}
						
						// The flag may already have been true before the loop, and then the button
						// is disabled as well.
						if(mRemoveAdds == true)
						{
							//disable add buy button
							mBuyButton.setEnabled(false);
						}
					} 
					finally {
						cursor.close();
					}
				}
			}
		}
		
	}
	
	private void restoreDatabase()
	{
	}
	
	/**
	 * Requests the "elemina_add_product" item of type "inapp" with no developer payload; the
	 * result comes back through the observer callbacks.
	 */
	public void buyClicked(View view) {
		mBillingService.requestPurchase("elemina_add_product", "inapp", null);
	}
}
