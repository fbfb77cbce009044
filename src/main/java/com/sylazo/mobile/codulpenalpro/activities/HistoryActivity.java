/*
 * Lists the search history of one book and keeps that book's intent queue in ActivityNavigator in
 * step with the screens opened from here. The queue works as a per-book back stack: opening an
 * entry pushes a SearchResultActivity intent, back pops the last intent, and the menu and
 * book-switch buttons clear the queue before leaving. Switching books seeds the other book's queue
 * with a history intent and hands over to MenuActivity with a perform tag; its onNewIntent then
 * starts the first queued intent. Clearing the history goes through a confirmation dialog and then
 * the list adapter.
 */
package com.sylazo.mobile.codulpenalpro.activities;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdView;
import com.sylazo.mobile.codulpenalpro.HistoryListAdapter;
import com.sylazo.mobile.codulpenalpro.R;
import com.sylazo.mobile.codulpenalpro.navigator.ActivityNavigator;

/**
 * Show search history
 */
public class HistoryActivity  extends ListActivity {

	
	private HistoryListAdapter listAdapter;
	// bank or local
	private int currentBook;
	private Button localBut;
	private Button bankBut;
	/**
	 * Shared instance holding the per-book intent queues that the menu, history and other screens
	 * all read and modify.
	 */
	private ActivityNavigator navigator = ActivityNavigator.getInstance();
	private Dialog dialog;
	private Button okBut;
	private Button cancelBut;
	private boolean mRemoveAds;
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Defaults to FIRST_BOOK_MENU (0) when the extra is missing, which matches no book case in
		// the switches below.
		currentBook = getIntent().getIntExtra(MenuActivity.BOOK_ID_TAG_NAME, MenuActivity.FIRST_BOOK_MENU);
		switch (currentBook) {
		case MenuActivity.BKC_RULES_BOOK:
			// Unless the queue holds exactly one intent, the intent at index 1 is started for a
			// result, so the stack recorded behind this screen is opened on top of it again.
			if( navigator.bankQueue.size() != 1 ){
				startActivityForResult(navigator.bankQueue.get(1), 1);
			}
			break;
		case MenuActivity.LOCAL_RULES_BOOK:
			if( navigator.localQueue.size() != 1 ){
				startActivityForResult(navigator.localQueue.get(1), 1);
			}
			break;
		case MenuActivity.FIRST_BOOK_MENU:
			break;
		default:
			break;
		}
		
		// The purchase flag picks the layout with or without an ad view.
		mRemoveAds = getSharedPreferences("adds_prefs",Context.MODE_PRIVATE).getBoolean("item_already_purchased", false);
		
		if(mRemoveAds){
			setContentView(R.layout.history_layout);
		} else {
			setContentView(R.layout.history_layout_ads);
		}
			
		loadData();
	}
	
	@Override
	protected void onDestroy() {
			AdView adView = (AdView) findViewById(R.id.adView);
			if (adView != null) {
			adView.destroy();
			}
			super.onDestroy();
	}
	
	private void loadData() {
        localBut = (Button)findViewById(R.id.local_rule_but_hist);
        bankBut = (Button)findViewById(R.id.bank_rule_but_hist);
        // Disables the button for the book already shown, so only the other book can be switched
        // to.
        localBut.setEnabled( currentBook != MenuActivity.LOCAL_RULES_BOOK );
        bankBut.setEnabled( currentBook != MenuActivity.BKC_RULES_BOOK );
        listAdapter = new HistoryListAdapter(this, currentBook);
        setListAdapter(listAdapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rechecks only while ads are shown; once the purchase is recorded the ad view is hidden,
		// and later resumes skip the check.
		if (!mRemoveAds) {
			mRemoveAds = getSharedPreferences("adds_prefs",Context.MODE_PRIVATE).getBoolean("item_already_purchased", false);
			if (mRemoveAds) {
			((AdView)findViewById(R.id.adView)).setVisibility(View.GONE);
			}
		}
	}	

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent();
		intent.setClass(this, SearchResultActivity.class);
		intent.putExtra(MenuActivity.BOOK_ID_TAG_NAME, currentBook);
		// The row view is cast to TextView, and its text becomes the search query.
		intent.putExtra("search", ((TextView)v).getText().toString());
		
		// Pushes the intent onto the book's queue before starting it, so back and menu handling
		// can unwind it later.
		switch (currentBook) {
		case MenuActivity.BKC_RULES_BOOK:
			navigator.bankQueue.add(intent);
			break;
		case MenuActivity.LOCAL_RULES_BOOK:
			navigator.localQueue.add(intent);
			break;
		case MenuActivity.FIRST_BOOK_MENU:
			break;

		default:
			break;
		}
		
		startActivity(intent);
	}
	
	public void onClear(View v){
		listAdapter.deleteAll();
	}
	
	public void localRClicked(View v) {
		// Clear stack
		navigator.clearLocalTask();
		Intent intent = new Intent();
		intent.setClass(this, HistoryActivity.class);
		// add new intent to stack
		intent.putExtra(MenuActivity.BOOK_ID_TAG_NAME, MenuActivity.LOCAL_RULES_BOOK);
		navigator.localQueue.add(intent);
		// open tab from MenuActivity
		Intent menuIntent = new Intent(this, MenuActivity.class);
        // MenuActivity reads the perform tag in onNewIntent and starts the local queue's first
        // intent, which here is the history intent just added.
        menuIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        menuIntent.putExtra(MenuActivity.PERFORM_TAG_NAME, MenuActivity.PERFORM_LOCAL_TASK);
        startActivity(menuIntent);	
	}
	
	public void menuClicked(View v) {
		Intent intent = new Intent();
		intent.setClass(this, MenuActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Empties the current book's queue before returning to the menu.
		switch (currentBook) {
		case MenuActivity.BKC_RULES_BOOK:
			navigator.clearBankTask();
			break;
		case MenuActivity.LOCAL_RULES_BOOK:
			navigator.clearLocalTask();
			break;
		case MenuActivity.FIRST_BOOK_MENU:
			break;
		default:
			break;
		}
		
		startActivity(intent);
	}
	
	public void bkcRClicked(View v) {
		// Clear stack
		navigator.clearBankTask();
		Intent intent = new Intent();
		intent.setClass(this, HistoryActivity.class);
		// add new intent to stack
		intent.putExtra(MenuActivity.BOOK_ID_TAG_NAME, MenuActivity.BKC_RULES_BOOK);
		navigator.bankQueue.add(intent);
		// open tab from MenuActivity
		Intent menuIntent = new Intent(this, MenuActivity.class);
        // Same hand-over as localRClicked, but for the bank book and its queue.
        menuIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        menuIntent.putExtra(MenuActivity.PERFORM_TAG_NAME, MenuActivity.PERFORM_BANK_TASK);
        startActivity(menuIntent);		
	}
	
	@Override
	public void onBackPressed() {
		// Pops the book's last queued intent to match the screen being left.
		switch (currentBook) {
		case MenuActivity.BKC_RULES_BOOK:
			navigator.bankQueue.removeLast();
			break;
		case MenuActivity.LOCAL_RULES_BOOK:
			navigator.localQueue.removeLast();
			break;
		case MenuActivity.FIRST_BOOK_MENU:
			break;
		default:
			break;
		}
		super.onBackPressed();
	}
	
	 public void createDialog(View v){
		 // Does nothing when the list is empty; the dialog is built on the first call and reused
		 // on later calls.
		 if( listAdapter.getCount() != 0){
			 if( dialog != null ){
				 dialog.show();
			 } else {
				 dialog = new Dialog(this);
				 dialog.setContentView(R.layout.delete_dialog);
				 cancelBut = (Button) dialog.findViewById(R.id.delete_cancel_but);
				 okBut = (Button) dialog.findViewById(R.id.delete_ok_but);
				 dialog.setCancelable(true);
				 dialog.setTitle("\u015eterge\u0163i Istoric C\u0103ut\u0103ri?");
				 okBut.setOnClickListener(new View.OnClickListener() {
					
					// Dismisses the dialog before clearing; onClear empties the list through the
					// adapter.
					@Override public void onClick( View v ) {
						dialog.dismiss();
						onClear(v);
					}
				});
				
				cancelBut.setOnClickListener(new View.OnClickListener() {
					
					@Override public void onClick( View v ) {
						dialog.dismiss();
					}
				});
				 dialog.show();
			 }
		 }
	 }

}
