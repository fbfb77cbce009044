/*
 * Shows the rule titles of one book with a search box. On creation it consults the shared
 * ActivityNavigator: when the book's intent queue holds other than one entry it relaunches the
 * entry at index 1, otherwise it reopens a queued chapter if there is one. Tapping a title appends
 * a ChapterStore to the book's chapter queue and opens ChapterDisplayActivity. A search with hits
 * is logged to history, appended to the intent queue and opens SearchResultActivity. Scroll
 * position and search text are written onto the queue's head intent, and read back from this
 * activity's intent extras when it is built.
 */
package com.sylazo.mobile.codulpenalpro.activities;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdView;
import com.sylazo.mobile.codulpenalpro.ContentCursorAdapter;
import com.sylazo.mobile.codulpenalpro.R;
import com.sylazo.mobile.codulpenalpro.database.DatabaseAdapter;
import com.sylazo.mobile.codulpenalpro.navigator.ActivityNavigator;
import com.sylazo.mobile.codulpenalpro.navigator.ChapterStore;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ContentActivity extends ListActivity {

	public static final String RULE_CODE_TAG = "rule_code";
	public static final String HTML_TAG = "html";
	public static final String CHAPTER_MODE_DISPLAY = "chapter_mode_display";
	public static final String TITLE_TAG = "title";
	public static final String SEARCH_TAG = "search";
	public static final String PAGE_NO_TAG = "page_no";
	private Cursor cursor;
	private EditText searchEdit;
	private Button cancelButton;
	private DatabaseAdapter dbAdapter;
	private Button localButton;
	private Button bankButton;
	private int currentBook;
	private ContentCursorAdapter adapter;
	private Intent bundIntent;
	private ActivityNavigator navigator = ActivityNavigator.getInstance();
	private boolean mRemoveAds;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRemoveAds = getSharedPreferences("adds_prefs",MODE_PRIVATE).getBoolean("item_already_purchased", false);
		
		if(mRemoveAds){
			setContentView(R.layout.content_layout);
		}else{
			setContentView(R.layout.content_layout_ads);
		}
		localButton = (Button)findViewById(R.id.local_rule_but_cont);
		bankButton = (Button)findViewById(R.id.bank_rule_butt_cont);
		bundIntent = getIntent();
		currentBook = bundIntent.getIntExtra("bookid",0);
		
		switch(currentBook){
			case MenuActivity.BKC_RULES_BOOK :
				// A queue size other than one means another screen was queued after this one, such
				// as search results or bookmarks; that entry is relaunched instead of any pending
				// chapter.
				if(navigator.bankQueue.size()!=1){ //if create this activity by another
					//then start ruled activity do not run chapter even if is another chapter
					//was opened
					this.startActivityForResult(navigator.bankQueue.get(1),1);
				}else{					
					if(!navigator.bankChapterQueue.isEmpty()){
						Intent in = new Intent();
						in.setClass(this, ChapterDisplayActivity.class);
						in.putExtra("bookid", MenuActivity.BKC_RULES_BOOK);
						this.startActivityForResult(in, 1);
					}
				}
				break;
			case MenuActivity.LOCAL_RULES_BOOK :
				if(navigator.localQueue.size()!=1){  //if create this activity by another
					//then start ruled activity do not run chapter even if is another chapter
					//was opened
					this.startActivityForResult(navigator.localQueue.get(1), 1);
				}else{
					if(!navigator.localChapterQueue.isEmpty()){
						Intent in = new Intent();
						in.setClass(this, ChapterDisplayActivity.class);
						in.putExtra("bookid", MenuActivity.LOCAL_RULES_BOOK);
						this.startActivityForResult(in, 2);
					}
				}	
				break;
		}
		initData();
	}

	private void initData() {
		// The database is opened for setup and closed at the end of this method; searchClick
		// reopens it for each query.
		dbAdapter = new DatabaseAdapter(this);
		dbAdapter.openDataBase();
		
		
		String name = dbAdapter.getBookName(currentBook);
		((TextView)this.findViewById(R.id.content_title)).setText(name);
		cancelButton = (Button)findViewById(R.id.cancelButton);
		searchEdit = (EditText)findViewById(R.id.search_edit_cont);
		searchEdit.setOnLongClickListener(new View.OnLongClickListener() {
			
			// Consuming the long click suppresses the field's default long-press handling.
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			// Any editor action, whatever its id, runs the search.
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				searchClick(null);
				return true;
			}
		});
		searchEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Spaces are stripped first, so e.g. "  " leaves "" and disables the cancel
				// button, while " a " enables it.
				String str = searchEdit.getText().toString();
				str = str.replace(" ", "");		
				cancelButton.setEnabled(!(str.equals(null)||str.equals("")));
			}
		});
		searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					InputMethodManager im = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
					searchEdit.setHint(R.string.searchHint);
				}else{
					searchEdit.setHint("");
				}
				
			}
		});
				
		cursor = dbAdapter.getRulesTitle(currentBook);	
		adapter =  new ContentCursorAdapter(this,cursor);
		cursor.close();
		// Only the other book's switch button is enabled.
		if(currentBook==MenuActivity.BKC_RULES_BOOK){
			localButton.setEnabled(true);
			bankButton.setEnabled(false);
		}else{
			localButton.setEnabled(false);
			bankButton.setEnabled(true);
		}
	
 		setListAdapter(adapter);
		
		// Restores the state updateIntent stored on the queued intent; without a "scrollto" extra
		// the list starts at row 0.
		this.getListView().setSelection(bundIntent.getIntExtra("scrollto",0));
		searchEdit.setText(bundIntent.getStringExtra("search"));
		dbAdapter.closeDataBase();
		
	}
	public void cancelClicked(View v){
		searchEdit.setText("");
		InputMethodManager im = (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
		v.setEnabled(false);
		// Moving focus to the list takes it from the search field, whose focus listener then
		// restores the hint.
		getListView().requestFocus();
	}
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent i = new Intent();
		i.setClass(getApplicationContext(), ChapterDisplayActivity.class);

		// The rule code is read from the adapter row and queued; unlike the bookmarks screen, the
		// chapter queue is not cleared first, so the new chapter is appended after any earlier
		// ones.
		String ruleCode = adapter.getRuleCode(position);

		i.putExtra("bookid", currentBook);
		switch(currentBook) {
			case MenuActivity.BKC_RULES_BOOK :
				navigator.bankChapterQueue.add(new ChapterStore(MenuActivity.BKC_RULES_BOOK,0,ruleCode,0,0,null));
				break;
			case MenuActivity.LOCAL_RULES_BOOK:
				navigator.localChapterQueue.add(new ChapterStore(MenuActivity.LOCAL_RULES_BOOK,0,ruleCode,0,0,null));
				break;
		}
		this.startActivity(i);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves scroll and search onto the queued intent before the system may destroy this
		// activity.
		updateIntent();
		super.onSaveInstanceState(outState);
	}
	public void searchClick(View v) {
		// Dates are formatted with colons and then converted to dashes, so history stores
		// year-month-day separated by dashes.
		Format formatter = new SimpleDateFormat ( "yyyy:MM:dd" );
		String searched = searchEdit.getText().toString();
		// A query of only spaces is ignored without touching the database.
		if(searchEdit.getText().toString().replaceAll(" ","").equals(""))return;
		dbAdapter.openDataBase();
		Cursor c = dbAdapter.getSearchResult(currentBook,searchEdit.getText().toString());
		
		// History is recorded only when the query has at least one hit, and the search intent is
		// then queued on the book so a later onCreate that finds more than one entry can relaunch
		// it.
		if(c != null && c.moveToFirst()){
			dbAdapter.insertHistory(searched,currentBook,formatter.format(new Date()).replace(":", "-"));
			c.close();
			dbAdapter.closeDataBase();
			
			Intent intent = new Intent();
			intent.setClass(this, SearchResultActivity.class);
			intent.putExtra("search",searchEdit.getText().toString());
			intent.putExtra("bookid", currentBook);
			switch(currentBook) {
				case MenuActivity.BKC_RULES_BOOK:
					navigator.bankQueue.add(intent);
					break;
				case MenuActivity.LOCAL_RULES_BOOK:
					navigator.localQueue.add(intent);
					break;
			}
			this.startActivity(intent);
			InputMethodManager im = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
		}else{
			c.close();
			dbAdapter.closeDataBase();
			Toast.makeText(this, "Nici un rezultat", 3).show();
		}			
	}
	
	@Override
	protected void onDestroy() {		
		dbAdapter.closeDataBase();
		AdView adView = (AdView)this.findViewById(R.id.adView);
		if(adView!=null){
			adView.destroy();
		}
		super.onDestroy();
	}
	
	public void localRClicked(View v){

		// Unlike menuClicked, switching books keeps this book's queue and only records scroll and
		// search on its head intent, then asks the menu for the local task.
		updateIntent();

		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(this, MenuActivity.class);
		intent.putExtra("performto", MenuActivity.PERFORM_LOCAL_TASK);
		this.startActivity(intent);
	}
	public void menuClicked(View v){
		switch(currentBook) {
			case MenuActivity.BKC_RULES_BOOK :
				// Going to the menu drops this book's navigator state first.
				navigator.clearBankTask();
				break;
			case MenuActivity.LOCAL_RULES_BOOK :
				navigator.clearLocalTask();
				break;
		}
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(this, MenuActivity.class);
		this.startActivity(intent);
		
	}
	
	public void bkcRClicked(View v){

		// Same as localRClicked, but asks the menu for the bank task.
		updateIntent();
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(this, MenuActivity.class);
		intent.putExtra("performto", MenuActivity.PERFORM_BANK_TASK);
		this.startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// Any book other than the bank one is treated as local here.
		if(currentBook==MenuActivity.BKC_RULES_BOOK){
			navigator.clearBankTask();
		}else{
			navigator.clearLocalTask();
		}		
		super.onBackPressed();
		
	}
	
	// Stores the scroll position and search text in the queued intent so the list can be restored
	private void updateIntent(){
		// A partly scrolled first row rounds up to the next one: first visible row 4 with its view
		// at top -12 makes top 1 and stores 5, while a row flush at 0 stores 4.
		int position = this.getListView().getFirstVisiblePosition();
		View vw = this.getListView().getChildAt(0);
		int top = ( vw == null)? 0 : vw.getTop();
		top=(top==0)?0:1;
		position += top;
		String searchString = searchEdit.getText().toString();
		// peek gives the queue's head entry, which receives the extras that initData reads back.
		switch(currentBook) {
			case MenuActivity.BKC_RULES_BOOK:
				navigator.bankQueue.peek().putExtra("scrollto", position);
				navigator.bankQueue.peek().putExtra("search",searchString);
				break;
			case MenuActivity.LOCAL_RULES_BOOK:
				navigator.localQueue.peek().putExtra("scrollto",position);
				navigator.localQueue.peek().putExtra("search",searchString);
				break;
		}

	}

	@Override
	protected void onResume() {
		this.getListView().requestFocus();
		super.onResume();		
		// A purchase made while the ad layout was shown hides the banner and pins the bottom menu
		// to the parent's bottom edge.
		if(!mRemoveAds){
			mRemoveAds = getSharedPreferences("adds_prefs",MODE_PRIVATE).getBoolean("item_already_purchased", false);
			if(mRemoveAds){
				RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams)this.findViewById(R.id.bot_menu_cont).getLayoutParams();
				rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				AdView adView = (AdView)this.findViewById(R.id.adView);
				adView.setVisibility(View.GONE);
			}
		}
	}
}
