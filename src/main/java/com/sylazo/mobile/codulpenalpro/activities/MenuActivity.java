/*
 * Shows the top-level menu and turns each item's tag into a screen to open. A tag encodes the
 * section in its tens digit and the item in its units digit. For the two book sections, the
 * matching ActivityNavigator queue is cleared and reset to the single intent being started, which
 * becomes the root of that book's stack. Other screens return here with a perform tag, handled in
 * onNewIntent, to reopen a book's queue from its first intent. The layout with or without ads is
 * chosen from a purchase flag, and the ad view is hidden or destroyed to match.
 */
package com.sylazo.mobile.codulpenalpro.activities;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.ads.AdView;
import com.sylazo.mobile.codulpenalpro.MenuListAdapter;
import com.sylazo.mobile.codulpenalpro.R;
import com.sylazo.mobile.codulpenalpro.navigator.ActivityNavigator;

/**
 * Menu Activity.
 */
public class MenuActivity extends ListActivity {
	    
		// menu id for bank rules book
		public static final int BKC_RULES_BOOK = 1; 
		// menu id for local rules book
		public static final int LOCAL_RULES_BOOK = 2; 
		// menu id for settings
		public static final int SETTINGS_MENU = 2;
		// first submenu for a book
		public static final int FIRST_BOOK_MENU = 0;

		/**
		 * Section values are compared against tag / 10; SETTINGS_MENU (2) plays this role for the
		 * third section even though it shares its value with LOCAL_RULES_BOOK.
		 */
		public static final int SECOND_BOOK_MENU = 1;
		public static final int KEY_MENU_TAG = 0;
		public static final int KEY_SUBMENU_TAG = 1;
		
		/**
		 * Intent extra keys; the bookid key is the same string the note editor and the history
		 * screen read.
		 */
		public static final String BOOK_ID_TAG_NAME = "bookid";
		public static final String SCROLL_TO_TAG_NAME = "scrollto";
		public static final String PERFORM_TAG_NAME = "performto";
		
		/**
		 * Values of the perform extra, telling onNewIntent which book queue to reopen.
		 */
		public static final int PERFORM_LOCAL_TASK = 1;
		public static final int PERFORM_BANK_TASK = 2;
		
		public static final String SETTINGS_ACTIVITY = "com.android.myproject.activities.SettingsActivity";
		
		private MenuListAdapter listAdapter;
		private ActivityNavigator navigator = ActivityNavigator.getInstance();
		private AdView adView;
		private boolean mRemoveAds;

		@Override
		protected void onCreate(Bundle savedInstanceState) {			
			super.onCreate(savedInstanceState);
			mRemoveAds = getSharedPreferences("adds_prefs",Context.MODE_PRIVATE).getBoolean("item_already_purchased", false);
			
			if(mRemoveAds){
				setContentView(R.layout.main);
			} else {
				setContentView(R.layout.main_ads);
				// adView is kept only for the ads layout, so the null check in onDestroy covers
				// the ad-free case.
				adView = (AdView) findViewById(R.id.adView);
			}
			listAdapter = new MenuListAdapter(this);
			setListAdapter(listAdapter);					
		}
		
		@Override
		protected void onListItemClick(ListView l, View v, int position, long id) {
			// The adapter maps the row position to that row's tag.
			onClick(listAdapter.getTag(position));
			
		}
		
		/**
		 * Handle event click on an item 
		 * in the list.
		 * @param tag
		 */
		public void onClick(int tag) {
			Intent intent = new Intent();
			// The book id is the section plus one: tag 2 gives section 0 and book 1, the bank
			// book, while tag 13 gives section 1 and book 2, the local book. The item cases then
			// put the same value again explicitly.
			intent.putExtra(BOOK_ID_TAG_NAME, (tag/10)+1);
			
			switch (tag / 10) {
			case FIRST_BOOK_MENU:
				switch (tag % 10) {
				/** Content */
				case 0:
					intent.setClass(this, ContentActivity.class);
					// Each bank item clears the bank queue and then adds its own intent, making it
					// the queue's only entry.
					navigator.clearBankTask();
					navigator.bankQueue.add(intent);
					startActivity(intent);
					break;
				/** Bookmarks */
				case 1:
					intent.setClass(this, BookmarksActivity.class);
					intent.putExtra(BOOK_ID_TAG_NAME, BKC_RULES_BOOK);
					navigator.clearBankTask();
					navigator.bankQueue.add(intent);
					startActivity(intent);
					break;
				/** MyNotes */
				case 2 :
					intent.setClass(this, MyNotesActivity.class);
					intent.putExtra(BOOK_ID_TAG_NAME, BKC_RULES_BOOK);
					navigator.clearBankTask();
					// Resets the stored notes search string for the bank book; searchForNotes is
					// indexed by book id.
					navigator.searchForNotes[BKC_RULES_BOOK] = "";
					navigator.bankQueue.add(intent);
					startActivity(intent);
					break;
				/** Search History */
				case 3:
					intent.setClass(this, HistoryActivity.class);
					intent.putExtra(BOOK_ID_TAG_NAME, BKC_RULES_BOOK);
					navigator.clearBankTask();
					navigator.bankQueue.add(intent);
					startActivity(intent);
					break;	

				default:
					break;
				}
				break;
			case SECOND_BOOK_MENU:
				switch(tag % 10) {
				/** Content */
				case 0:
					intent.setClass(this, ContentActivity.class);
					navigator.clearLocalTask();
					navigator.localQueue.add(intent);
					startActivity(intent);
					break;
				/** Bookmarks */
				case 1:
					intent.setClass(this, BookmarksActivity.class);
					intent.putExtra(BOOK_ID_TAG_NAME, LOCAL_RULES_BOOK);
					navigator.clearLocalTask();
					navigator.localQueue.add(intent);
					startActivity(intent);
					break;
				/** MyNotes */
				case 2 :
					intent.setClass(this, MyNotesActivity.class);
					intent.putExtra(BOOK_ID_TAG_NAME, LOCAL_RULES_BOOK);
					navigator.clearLocalTask();
					navigator.searchForNotes[MenuActivity.LOCAL_RULES_BOOK] = "";
					navigator.localQueue.add(intent);
					startActivity(intent);
					break;
				/** Search History */
				case 3:
					intent.setClass(this, HistoryActivity.class);
					intent.putExtra(BOOK_ID_TAG_NAME, LOCAL_RULES_BOOK);
					navigator.clearLocalTask();
					navigator.localQueue.add(intent);
					startActivity(intent);
					break;	
				default:
					break;
				}
				break;
			// Settings-section items open their screen without touching either queue; tags 20 to
			// 23 carry book id 3.
			case SETTINGS_MENU:
				switch(tag %10 ){
//				Settings
				case 0:
					intent.setClass(this, SettingsActivity.class);
					startActivity(intent);
					break;
				/** Help activity */	
				case 1:
					intent.setClass(this, HelpActivity.class);
					startActivity(intent);
					break;
				/** About */	
				case 2:
					intent.setClass(this, AboutActivity.class);
					startActivity(intent);
					break;
				/** E-Mail */
				case 3:
					// Sends a plain-text ACTION_SEND intent with a fixed recipient, subject and
					// body.
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					String[] recipients = {"contact@example.com"};      
		            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);  
		            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"Subject");  
		            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,"Message");   
		            emailIntent.setType("text/plain");  
		            startActivity(emailIntent);
				default:
					break;
				}
			default:
				break;
			}
		}

		@Override
		protected void onNewIntent(Intent intent) {
			// Gives -1 when the extra is missing, which matches no case.
			int task = intent.getIntExtra(PERFORM_TAG_NAME, -1);
			switch (task) {
			case PERFORM_LOCAL_TASK:
				// An empty queue is first seeded with the book's content screen. The queue's first
				// intent is then started, for example the history intent that HistoryActivity
				// queued.
				if( navigator.localQueue.isEmpty() ){
					navigator.localQueue.add( new Intent().setClass(this, ContentActivity.class).putExtra(BOOK_ID_TAG_NAME, LOCAL_RULES_BOOK) );
				}
				startActivity( navigator.localQueue.getFirst() );
				break;
			case PERFORM_BANK_TASK:
				if( navigator.bankQueue.isEmpty() ){
					navigator.bankQueue.add( new Intent().setClass(this, ContentActivity.class).putExtra(BOOK_ID_TAG_NAME, BKC_RULES_BOOK) );
				}
				startActivity( navigator.bankQueue.getFirst() );
				break;

			default:
				break;
			}
			
		}
		
		@Override
		public void onDestroy() {
			if (adView != null) {
				adView.destroy();
			}
			super.onDestroy();
		}
		
		@Override
		protected void onResume() {
			super.onResume();
			// Rechecks only while ads are shown, and hides the ad view once the purchase flag is
			// set.
			if (!mRemoveAds) {
					mRemoveAds = getSharedPreferences("adds_prefs",Context.MODE_PRIVATE).getBoolean("item_already_purchased", false);
					if (mRemoveAds) {
						((AdView)findViewById(R.id.adView)).setVisibility(View.GONE);
					}
			}
		}
}
