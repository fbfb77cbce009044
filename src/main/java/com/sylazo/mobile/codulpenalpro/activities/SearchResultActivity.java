/*
 * Lists the rules of one book that match the text in the "search" extra, and opens the tapped rule
 * in ChapterDisplayActivity. Before leaving for another screen, it writes the list's top position
 * into the "scrollto" extra of the last intent in the book's navigator queue, and onCreate reads
 * that extra to scroll back. Back removes that last queued intent, while the menu button clears
 * the whole task for the book.
 */
package com.sylazo.mobile.codulpenalpro.activities;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdView;
import com.sylazo.mobile.codulpenalpro.R;
import com.sylazo.mobile.codulpenalpro.SearchCursorAdapter;
import com.sylazo.mobile.codulpenalpro.database.DatabaseAdapter;
import com.sylazo.mobile.codulpenalpro.navigator.ActivityNavigator;
import com.sylazo.mobile.codulpenalpro.navigator.ChapterStore;

public class SearchResultActivity extends ListActivity {
	private SearchCursorAdapter listAdapter;
	private String searchedText;
	private Button localB;
	private int currentBook;
	private Button bankB;
	private DatabaseAdapter dbAdapter;
	private TextView resultsText;
	private ActivityNavigator navigator = ActivityNavigator.getInstance();
	private boolean mRemoveAds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences settings = getSharedPreferences("adds_prefs",
				MODE_PRIVATE);
		mRemoveAds = settings.getBoolean("item_already_purchased", false);
		if (mRemoveAds) {
			setContentView(R.layout.search_result);
		} else {
			setContentView(R.layout.search_result_ads);
		}
		// getExtras must not be null, so the intent has to carry the search text and the book id.
		Bundle bund = getIntent().getExtras();
		searchedText = bund.getString("search");
		currentBook = bund.getInt("bookid");
		// If the book's chapter queue still holds entries, the chapter screen is put back on top
		// at once with request code 10.
		switch (currentBook) {
		case MenuActivity.BKC_RULES_BOOK:
			if (!navigator.bankChapterQueue.isEmpty()) {
				Intent i = new Intent();
				i.setClass(this, ChapterDisplayActivity.class);
				i.putExtra("bookid", currentBook);
				startActivityForResult(i, 10);
			}
			break;

		case MenuActivity.LOCAL_RULES_BOOK:
			if (!navigator.localChapterQueue.isEmpty()) {
				Intent i = new Intent();
				i.setClass(this, ChapterDisplayActivity.class);
				i.putExtra("bookid", currentBook);
				startActivityForResult(i, 10);
			}
			break;

		}
		bankB = (Button) findViewById(R.id.bank_rule_butt_cont);
		localB = (Button) findViewById(R.id.local_rule_but_cont);
		localB.setEnabled(currentBook != MenuActivity.LOCAL_RULES_BOOK);
		bankB.setEnabled(currentBook != MenuActivity.BKC_RULES_BOOK);
		loadData();
		// Restores the position saved by updateIntent, or 0 when the extra is absent.
		getListView().setSelection(getIntent().getIntExtra("scrollto", 0));
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!mRemoveAds) {
			SharedPreferences settings = getSharedPreferences("adds_prefs",
					MODE_PRIVATE);
			mRemoveAds = settings.getBoolean("item_already_purchased", false);
			if (mRemoveAds) {
				AdView ad = (AdView) findViewById(R.id.adView);
				ad.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		switch (currentBook) {
		case MenuActivity.BKC_RULES_BOOK:
			// Drops the last queued intent of the book before the normal back handling.
			navigator.bankQueue.removeLast();
			break;

		case MenuActivity.LOCAL_RULES_BOOK:
			navigator.localQueue.removeLast();
			break;
		}
		super.onBackPressed();
	}

	private void loadData() {
		dbAdapter = new DatabaseAdapter(this);
		dbAdapter.openDataBase();
		Cursor cursor = dbAdapter.getSearchResult(currentBook, searchedText);
		listAdapter = new SearchCursorAdapter(this, cursor, searchedText);
		resultsText = (TextView) findViewById(R.id.resultsText);
		// Shows the searched text in quotes above the results.
		resultsText.setText("Rezultate pentru \"" + searchedText + "\"");
		cursor.close();
		setListAdapter(listAdapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent i = new Intent();
		i.setClass(getApplicationContext(), ChapterDisplayActivity.class);
		String ruleCode = listAdapter.getRuleCode(position);
		// Queues a ChapterStore with the tapped rule's code for the chapter screen; updateIntent
		// saves the scroll position before the screen is left.
		switch (currentBook) {
		case MenuActivity.BKC_RULES_BOOK:
			navigator.bankChapterQueue.add(new ChapterStore(currentBook, 0,
					ruleCode, 0, 0, null));
			break;

		case MenuActivity.LOCAL_RULES_BOOK:
			navigator.localChapterQueue.add(new ChapterStore(currentBook, 0,
					ruleCode, 0, 0, null));
			break;
		}
		i.putExtra("bookid", currentBook);
		updateIntent();
		startActivity(i);

	}

	/**
	 * Saves the scroll position into this book's last queued intent, then asks MenuActivity to
	 * perform the local task with CLEAR_TOP. Unlike menuClicked, it clears no task.
	 */
	public void localRClicked(View v) {
		updateIntent();
		Intent intent = new Intent();
		intent.setClass(this, MenuActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("performto", MenuActivity.PERFORM_LOCAL_TASK);
		startActivity(intent);
	}

	public void menuClicked(View v) {
		switch (currentBook) {
		case MenuActivity.BKC_RULES_BOOK:
			navigator.clearBankTask();
			break;

		case MenuActivity.LOCAL_RULES_BOOK:
			navigator.clearLocalTask();
			break;
		}
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(SearchResultActivity.this, MenuActivity.class);
		startActivity(intent);		
	}
	
		
	/**
	 * Same as localRClicked, but asks MenuActivity to perform the bank task.
	 */
	public void bkcRClicked(View v) {
		updateIntent();
		Intent intent = new Intent();
		intent.setClass(this, MenuActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("performto", MenuActivity.PERFORM_BANK_TASK);
		startActivity(intent);
	}

	/**
	 * Finds the row to restore: the first visible position, plus one when that row is partly
	 * scrolled off. For example, first visible 7 with a child top of -20 saves 8, and a top of 0
	 * saves 7. With no children it saves the first visible position. Book ids other than the two
	 * known ones save nothing.
	 */
	private void updateIntent() {
		int position = getListView().getFirstVisiblePosition();
		View vw = getListView().getChildAt(0);
		int top = vw == null ? 0 : vw.getTop();
		top = top == 0 ? 0 : 1;
		position = position + top;
		switch (currentBook) {
		case MenuActivity.BKC_RULES_BOOK:
			navigator.bankQueue.getLast().putExtra("scrollto", position);
			break;

		case MenuActivity.LOCAL_RULES_BOOK:
			navigator.localQueue.getLast().putExtra("scrollto", position);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// dbAdapter is set by loadData, which onCreate calls every time.
		dbAdapter.closeDataBase();
		AdView ad = (AdView) findViewById(R.id.adView);
		if (ad != null) {
			ad.destroy();
		}
		super.onDestroy();
	}

}
