/*
 * Lists the bookmarked rules of one book, chosen by the "bookid" extra, and lets the user open a
 * bookmark, delete one or delete all of them. Opening a bookmark replaces that book's chapter
 * queue in the shared ActivityNavigator with a single ChapterStore for the rule, then starts
 * ChapterDisplayActivity. If the queue is already non-empty when this screen is created, the
 * chapter display is reopened at once. The book-switch buttons, the menu button and back each
 * clear or reseed the navigator's state for the current book before leaving.
 */
package com.sylazo.mobile.codulpenalpro.activities;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.google.ads.AdView;
import com.sylazo.mobile.codulpenalpro.BookmarksCursorAdapter;
import com.sylazo.mobile.codulpenalpro.R;
import com.sylazo.mobile.codulpenalpro.navigator.ActivityNavigator;
import com.sylazo.mobile.codulpenalpro.navigator.ChapterStore;

public class BookmarksActivity extends ListActivity {
	private Button bkcBut;
	private Button localBut;
	private int currentBook;
	private Dialog dialog;
	private Button cancelBut;
	private Button okBut;
	private BookmarksCursorAdapter listAdapter;
	
	/**
	 * Shared instance holding per-book intent queues and chapter queues that other screens also
	 * read and write.
	 */
	private ActivityNavigator navigator = ActivityNavigator.getInstance();
	private boolean mRemoveAds;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRemoveAds = getSharedPreferences("adds_prefs",MODE_PRIVATE).getBoolean("item_already_purchased", false);
		
		if(mRemoveAds){
			setContentView(R.layout.bookmarks_layout);
		}else{
			setContentView(R.layout.bookmark_layout_ads);
		}
		bkcBut = (Button)findViewById(R.id.bank_rule_butt_cont);
		localBut = (Button)findViewById(R.id.local_rule_but_cont);
		currentBook = getIntent().getIntExtra("bookid", 0);
		// A pending chapter for this book means one was open, so the display is relaunched on top
		// of this list; any other book id skips both cases.
		switch(currentBook){
			case MenuActivity.BKC_RULES_BOOK :
				if(!navigator.bankChapterQueue.isEmpty()){
					Intent in = new Intent(this, ChapterDisplayActivity.class);
					in.putExtra("bookid", MenuActivity.BKC_RULES_BOOK);
					this.startActivityForResult(in, 1);
				}	
				break;
			case MenuActivity.LOCAL_RULES_BOOK :
				if(!navigator.localChapterQueue.isEmpty()){
					Intent in = new Intent(this, ChapterDisplayActivity.class);
					in.putExtra("bookid", MenuActivity.LOCAL_RULES_BOOK);
					this.startActivityForResult(in, 1);
				}	
				break;
		}	
		loadData();
	}
	private void loadData() {
		
		// Only the other book's button stays enabled, e.g. on the local book the bank button is
		// enabled and the local one is not.
		bkcBut.setEnabled(currentBook!=MenuActivity.BKC_RULES_BOOK);
		localBut.setEnabled(currentBook!=MenuActivity.LOCAL_RULES_BOOK);
		listAdapter = new BookmarksCursorAdapter(this,currentBook);
		setListAdapter(listAdapter);
		// Long-pressing a row then raises the delete prompt built in onCreateContextMenu.
		this.registerForContextMenu(this.getListView());
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("Ştergeţi articolele favorite?");
		// Final so the click listener below can read the pressed row's position.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// Only the yes item deletes; the no item just consumes the click and closes the menu.
		menu.add(0,1,0,"Da").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				BookmarksActivity.this.listAdapter.deletePosition(info.position);
				return true;
			}
			
		});
		menu.add(0,1,0,"Nu").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){

			@Override
			public boolean onMenuItemClick(MenuItem item) {				
				return true;
			}
			
		});
		
	}
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent in = new Intent();
		in.setClass(this, ChapterDisplayActivity.class);		
		in.putExtra("bookid", currentBook);
		switch(currentBook) {
			case MenuActivity.BKC_RULES_BOOK :	
				// Clearing first leaves exactly one chapter in the queue, so the display opens the
				// tapped bookmark rather than an older chapter.
				navigator.bankChapterQueue.clear();
				navigator.bankChapterQueue.add(new ChapterStore(MenuActivity.BKC_RULES_BOOK,0
						,this.listAdapter.getRuleCode(position),0,0,null));
				break;
			case MenuActivity.LOCAL_RULES_BOOK :
				navigator.localChapterQueue.clear();
				navigator.localChapterQueue.add(new ChapterStore(MenuActivity.LOCAL_RULES_BOOK,0
						,this.listAdapter.getRuleCode(position),0,0,null));	
				break;
		}
		
		this.startActivity(in);
			
	}


	@Override
	protected void onDestroy() {
		// Releases the adapter's cursor before the banner and the activity go.
		listAdapter.closeCursor();
		AdView adView = (AdView)this.findViewById(R.id.adView);
		if(adView!=null){
			adView.destroy();
		}
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing picks up bookmarks added or removed while another screen was on top.
		listAdapter.refresh();
		// Only when the ad layout was chosen at creation is the flag re-read, so a purchase made
		// meanwhile hides the banner without recreating the screen.
		if(!mRemoveAds){
			mRemoveAds = getSharedPreferences("adds_prefs",MODE_PRIVATE).getBoolean("item_already_purchased", false);
			if(mRemoveAds){
				AdView adView = (AdView)this.findViewById(R.id.adView);
				adView.setVisibility(View.GONE);
			}
		}
	}
	public void deleteAll(View v){
		// With no bookmarks the confirmation dialog is never shown.
		if(listAdapter.getCount()>0){
			createDialog();//call only one time
			dialog.show();//called at every button click
		}
	}
	private void createDialog() {
		// Built lazily once and reused; its OK button dismisses the dialog first and then deletes
		// every row through the adapter.
		if(dialog==null){
			dialog = new Dialog(this);
			dialog.setContentView(R.layout.delete_dialog);
			cancelBut = (Button)dialog.findViewById(R.id.delete_cancel_but);
			okBut = (Button)dialog.findViewById(R.id.delete_ok_but);
			dialog.setCancelable(true);
			dialog.setTitle("Delete all bookmarks?");
			okBut.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					listAdapter.deleteAll();
				}				
			});
			cancelBut.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();				
				}
			});
		}
		
	}
	
	public void menuClicked(View v){
		Intent in = new Intent();
		in.setClass(this, MenuActivity.class);
		in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Drops this book's navigator state, then returns to the menu with CLEAR_TOP, which
		// finishes the screens above an existing menu instance.
		switch(currentBook) {
			case MenuActivity.BKC_RULES_BOOK : 
				navigator.clearBankTask();
				break;
			case MenuActivity.LOCAL_RULES_BOOK :
				navigator.clearLocalTask();
				break;
		}	
		
		startActivity(in);
		
	}

	public void localRClicked(View v){
		
		// Resets the local book's state and seeds its queue with a bookmarks screen for the local
		// book, then passes PERFORM_LOCAL_TASK to MenuActivity as the "performto" extra.
		navigator.clearLocalTask();
		//add old task
		Intent in = new Intent();
		in.setClass(this, BookmarksActivity.class);
		in.putExtra("bookid", MenuActivity.LOCAL_RULES_BOOK);
		navigator.localQueue.add(in);

		Intent intent = new Intent (this, MenuActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("performto", MenuActivity.PERFORM_LOCAL_TASK);
		startActivity(intent);
	}
	public void bkcRClicked(View v){
		// Mirror of localRClicked for the bank book.
		navigator.clearBankTask();
		Intent in = new Intent();
		in.setClass(this, BookmarksActivity.class);
		in.putExtra("bookid", MenuActivity.BKC_RULES_BOOK);
		navigator.bankQueue.add(in);
		
		Intent intent = new Intent();
		intent.setClass(this, MenuActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("performto", MenuActivity.PERFORM_BANK_TASK);
		this.startActivity(intent);
	}
	@Override
	public void onBackPressed() {
		// Back clears the current book's navigator state before leaving.
		switch(currentBook) {
			case MenuActivity.BKC_RULES_BOOK:
				navigator.clearBankTask();
				break;
			case MenuActivity.LOCAL_RULES_BOOK:
				navigator.clearLocalTask();
				break;				
		}
										
		
		super.onBackPressed();
	}
}
