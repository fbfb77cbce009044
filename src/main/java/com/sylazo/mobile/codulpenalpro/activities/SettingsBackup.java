/*
 * Shows a settings screen where a seek bar sets the preview text size and two buttons pick the
 * default or serif typeface, storing each change right away through AppPreferences, next to an
 * in-app purchase that drops ads. Two booleans in the "adds_prefs" preferences drive onCreate. A
 * bought item hides the ad view; otherwise supported billing starts a transaction restore under a
 * progress dialog or enables the buy button. CustomPurchaseObserver, registered with
 * ResponseHandler, records purchases and finished restores in those preferences and adjusts the
 * button and ad view. Fields are declared below the methods that use them, which Java allows.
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

public class SettingsBackup extends Activity {

    private static final String TAG = "Settings";
	private AppPreferences preferences;
	private SeekBar seekbar;
	private TextView font_txt;
	private TextView preview;
	private Button serifBut;
	private Button normalBut;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		
        final SharedPreferences prefs = getSharedPreferences("adds_prefs", 0);
		// False unless a purchase was stored earlier under ITEM_PURCHASED_TAG.
		mRemoveAdds = prefs.getBoolean(ITEM_PURCHASED_TAG, false);
		
		// True when no value is stored, so a transaction restore runs until one succeeds.
		shouldRestoreTransactions = prefs.getBoolean(SHOULD_RESTORE_TRANSACTION_TAG, true);
		
        mBuyButton = (Button) findViewById(R.id.buyButton);
		// Disabled until onCreate or an observer callback shows that buying is possible.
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
        // The seek bar works in offsets from 15: a saved size of 18 gives progress 3 and the label
        // "18". The int cast applies before the subtraction.
        seekbar.setProgress((int)preferences.getTextSize()-15);
        font_txt.setText(seekbar.getProgress()+15+"");
        // The button for the active typeface is disabled and the other enabled; null stands for
        // the default font.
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
				// The pixel size from getTextSize() is saved, not progress + 15, because
				// setTextSize(float) takes scaled units.
				font_txt.setText((progress + 15)+"");
				preview.setTextSize(progress + 15);
				//save it
				preferences.saveTextSize(preview.getTextSize());
			}
		});
        
        mProgressDialog = new ProgressDialog(this);
        // The dialog cannot be dismissed by the user; only the restore callback closes it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getResources().getString(R.string.restoring_transactions));
        
        mHandler = new Handler();
        mCustomPurchaseObserver = new CustomPurchaseObserver(mHandler);
        mBillingService = new BillingService();
        mBillingService.setContext(this);
        
        // Registering before the checks below lets billing responses reach the observer even
        // before onStart.
        ResponseHandler.register(mCustomPurchaseObserver);
        mPurchaseDatabase = new PurchaseDatabase(this);
        
        // The bought flag skips every billing call and just hides the ad.
        if( mRemoveAdds == false)
        {
        	// If in-app billing is unsupported, nothing is enabled and the button stays off.
        	if (mBillingService.checkBillingSupported("inapp")) {
        		
        		Log.e(TAG, "checkBillingSupported=true");
        		//enable add buy button
                if(shouldRestoreTransactions == true)
                {
                	// The button state waits for onRestoreTransactionsResponse while the restore
                	// is pending.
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
	
    
    /**
     * Switches the preview to the default font, saves null and re-enables the serif button; the
     * clicked one is disabled.
     */
    public void onClickNormFont(View view){
    	//set font
    	view.setEnabled(false);
    	preview.setTypeface(null);
    	preferences.saveTypeface(null);
    	findViewById(R.id.serifButton).setEnabled(true);
    	
    }
    
    /**
     * Saves Typeface.SERIF, disables the clicked button and re-enables the normal-font one.
     */
    public void onClickSerifFont(View view){
    	//set font
    	view.setEnabled(false);
    	preview.setTypeface(Typeface.SERIF);
    	preferences.saveTypeface(Typeface.SERIF);
    	findViewById(R.id.normalButton).setEnabled(true);
    }
    
    private static final int DIALOG_CANNOT_CONNECT_ID = 1;
	private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
	private static final String DB_INITIALIZED = "db_initialized";
    
    
    
    
    /*
     * Billing
     */
    private CustomPurchaseObserver mCustomPurchaseObserver;
	private BillingService mBillingService;
	private Handler mHandler;
	/**
	 * Key for the bought flag in "adds_prefs", written as true by onPurchaseStateChange.
	 */
	public static final String ITEM_PURCHASED_TAG = "item_already_purchased";
	private boolean mRemoveAdds;
	private boolean shouldRestoreTransactions;
	private Button mBuyButton;
	private ProgressDialog mProgressDialog;
	private PurchaseDatabase mPurchaseDatabase;
	
	
	/**
	 * Key for the restore flag; onRestoreTransactionsResponse stores false after a RESULT_OK
	 * restore.
	 */
	private static final String SHOULD_RESTORE_TRANSACTION_TAG = "should_restore_transaction_tag";
    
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
		
		// Undoes the registration made in onStart.
		ResponseHandler.unregister(mCustomPurchaseObserver);
	}
	
	
    
    /*
     * destroy components if app uses billing service
     */
    @Override
    protected void onDestroy() {
    	
		//destroy the ad
		AdView adView = (AdView) findViewById(R.id.adView);
        if (adView != null)
            adView.destroy();
        
		// The ad is destroyed first; then the database is closed and the billing service unbound.
		super.onDestroy();
		mPurchaseDatabase.close();
		mBillingService.unbind();
	}
    
    /*
     * Different stages of the app billing service
     */
    private class CustomPurchaseObserver extends PurchaseObserver {
		public CustomPurchaseObserver(Handler handler) {
			super(SettingsBackup.this, handler);
		}

		@Override
		public void onBillingSupported(boolean supported, String type) {
			// A null type counts as "inapp". This callback only disables the button when billing
			// is unsupported and never enables it.
			if (type == null || type.equals("inapp")) {
				if (!supported) {
					//disable buy button
					mBuyButton.setEnabled(false);	
				}
			}
		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState,
				String itemId, int quantity, long purchaseTime,
				String developerPayload) {
			if (purchaseState == Consts.PurchaseState.PURCHASED) {
				// Ignores any purchased item other than the remove_adds_product_id string.
				if(itemId.equals(getResources().getString(R.string.remove_adds_product_id)))
				{
					mRemoveAdds = true;
					//set preference to not show ad anymore
					SharedPreferences prefs = getSharedPreferences("adds_prefs", 0);
					SharedPreferences.Editor edit = prefs.edit();
					edit.putBoolean(ITEM_PURCHASED_TAG, true);
					// Stored synchronously, so later launches hide the ad without any billing
					// call.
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
			
			// Closed before the code is checked, so a failed restore does not leave the dialog up.
			mProgressDialog.dismiss();
			
			// Any non-OK code keeps the restore flag true, so the restore is retried on the next
			// onCreate.
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				// Update the shared preferences so that we don't perform
				// a RestoreTransactions again.
				SharedPreferences prefs = getSharedPreferences("adds_prefs", 0);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean(SHOULD_RESTORE_TRANSACTION_TAG, false);
				edit.commit();
				
				Cursor cursor = mPurchaseDatabase.queryAllPurchasedItems();
				// Null or empty both mean nothing was bought locally, which enables the buy
				// button.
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
						// Throws when the "_id" column is missing; the finally block still closes
						// the cursor.
						int productIdCol = cursor.getColumnIndexOrThrow("_id");
						// Ends at the first row whose id matches: with rows [a, remove-ads, b], b
						// is never read.
						while (cursor.moveToNext()) 
						{
							String productId = cursor.getString(productIdCol);
							if(productId.equals(currentProductId))
							{
								mRemoveAdds = true;
								break;
							}
						}
						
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
	
	public void buyClicked(View view) {
		// Sends a purchase request for "elemina_add_product" as "inapp" with no payload;
		// onPurchaseStateChange handles the result.
		mBillingService.requestPurchase("elemina_add_product", "inapp", null);
	}
}
