package com.sylazo.mobile.codulpenalpro.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.ArrowKeyMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdView;
import com.sylazo.mobile.codulpenalpro.AppPreferences;
import com.sylazo.mobile.codulpenalpro.R;
import com.sylazo.mobile.codulpenalpro.database.DatabaseAdapter;
import com.sylazo.mobile.codulpenalpro.navigator.ActivityNavigator;
import com.sylazo.mobile.codulpenalpro.navigator.ChapterStore;

import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;

/**
 * Registers itself as the text view's selection action mode callback, so text selection shows a
 * Save item that creates a note.
 */
public class ChapterDisplayActivity extends Activity implements ActionMode.Callback{

	private TextView myWebTextView;
	/**
	 * Set on long click so the ACTION_UP that follows does not also run the short-tap handling in
	 * `clicked`.
	 */
	private boolean click;
	/**
	 * Character offset under the finger at the last ACTION_DOWN; the tap, long-click, delete and
	 * edit paths all resolve the link from it.
	 */
	private int cursorPosition;
	private Bundle intentContent;
	/**
	 * Parallel to `urlPositions`: entry i holds the span whose range is `urlPositions[i]`, as
	 * [start, end] offsets in the displayed text.
	 */
	private URLSpan[] urls;
	private int[][] urlPositions;
	private DatabaseAdapter dbAdapter;
	private Dialog dialog;
	private Button email, addBookmark, settingsB, localBut, bkcBut, cancel;
	private String htmlDb, urlFromNote, ruleCode, title;
	private ScrollView scroll;
	private EditText searchEdit;
	/**
	 * Indexed by `currentBook`; the next button is disabled when the page number equals that
	 * book's entry.
	 */
	private int[] max_page={0, 417, 652};
	/**
	 * `titleEnd` is the title length, so offsets below it fall inside the title and are refused
	 * for notes.
	 */
	private int page_nr, start_mode, scroll_position,
	firstMatchIndex, rule_id, currentBook, titleEnd;
	/**
	 * Search highlights currently attached to the text, kept so the next query can remove exactly
	 * these.
	 */
	private Queue<BackgroundColorSpan> spans;
	private ImageButton nextBut, prevBut;
	/**
	 * One shared instance marks the tapped link; attaching it elsewhere moves it, so only one link
	 * is highlighted at a time, and its range is what `updateStore` saves.
	 */
	private BackgroundColorSpan tempClickSpan = new BackgroundColorSpan(Color.parseColor("#AED0E6"));
	private AbsoluteSizeSpan titleSize;
	private AlignmentSpan.Standard alignSpan = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER);
	private ForegroundColorSpan foregSpan = new ForegroundColorSpan(Color.parseColor("#A15806"));
	private StyleSpan titleStyle = new StyleSpan(Typeface.BOLD);
	private TextView titleTW;
	private boolean mRemoveAds;
	private ActivityNavigator navigator = ActivityNavigator.getInstance();
	private AppPreferences preferences;
	
	private AlertDialog noteDescDialog, noteEditDialog; 
    
	public static final int START_MODE_FROM_NOTE =1;
	public static final String START_MODE_TAG_NAME = "start_mode";
	public static final String RULE_ID_TAG_NAME = "rule_id";
	public static final String URL_FROM_NOTE = "url_from_note";
	public static final String NOTE_URL_TAG_NAME = "note_id";
	public static final String NOTE_MODE_TAG_NAME = "note_mode";
	public static final String POSITION_START_TAG_NAME = "positionStart";
	public static final String POSITION_END_TAG_NAME = "positionEnd";
	public static final String HTML_TAG_NAME = "html";
	public static final String EXIST_TITLE_TAG ="titlepositionend";
	/**
	 * Values of `NOTE_MODE_TAG_NAME` telling `EditNoteActivity` whether it creates a note or edits
	 * one, and where it was started from.
	 */
	public static final int MODE_CREATE_NOTE = 1;
	public static final int MODE_EDIT_NOTE_FROM_CHAPTER = 2;
	public static final int MODE_EDIT_NOTE_FROM_MYNOTES = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout without the ad view is used only when the purchase flag is already set;
		// `onResume` hides the ad later if the flag turns true while the ad layout is showing.
		SharedPreferences sp = this.getSharedPreferences("adds_prefs", Activity.MODE_PRIVATE);
		mRemoveAds = sp.getBoolean("item_already_purchased", false);
		if(mRemoveAds) {
			setContentView(R.layout.display_content);
		}else {
			setContentView(R.layout.display_content_ads);
		}
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		preferences = new AppPreferences(this, dm.density);
		myWebTextView = (TextView) findViewById(R.id.webTextView);
		myWebTextView.setMovementMethod(ArrowKeyMovementMethod.getInstance());
		myWebTextView.setCustomSelectionActionModeCallback(this);
		scroll = (ScrollView) findViewById(R.id.myScrollEdit);
		nextBut = (ImageButton) findViewById(R.id.next_chapter);
		prevBut = (ImageButton) findViewById(R.id.prev_chapter);
		cancel = (Button) findViewById(R.id.cancelButton);
		spans = new LinkedList<BackgroundColorSpan>();
		searchEdit = (EditText) findViewById(R.id.searchEdit);
		localBut = (Button) findViewById(R.id.local_rule_but_disp);
		bkcBut = (Button) findViewById(R.id.bank_rule_butt_disp);
		titleTW = (TextView) findViewById(R.id.titleTW_disp);
		intentContent= getIntent().getExtras();
		// The intent must carry `bookid`; it selects which navigator queue, which button states
		// and which `max_page` entry apply.
		currentBook = intentContent.getInt("bookid");

		searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus hides the keyboard and restores the hint; gaining focus clears the
				// hint so it does not sit under the typed text.
				if(hasFocus==false){
					InputMethodManager im = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
					searchEdit.setHint(R.string.searchHint);
				}else{
					searchEdit.setHint("");
				}

			}
		});
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action only hides the keyboard; returning true keeps the default
				// action from running.
				InputMethodManager im = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
				return true;
			}
		});

		// search functionality
		initSearch();
		
		// load html code from the adapter 
		dbAdapter = new DatabaseAdapter(this);
		
		// Runs after `initSearch` and after the adapter exists: `loadPage` sets the search text,
		// which must reach the watcher, and it opens the database.
		loadPage();

		myWebTextView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// Converts the touch point to a text offset through the layout, line first, then
				// horizontal position within it.
				case MotionEvent.ACTION_DOWN:{
					click = false;
					Layout layout = myWebTextView.getLayout();
					int y = (int) event.getY();
					int line = layout.getLineForVertical(y);
					cursorPosition = layout.getOffsetForHorizontal(line, (int) event.getX());
					break;
				}
				case MotionEvent.ACTION_UP:{
					((Spannable) myWebTextView.getText()).removeSpan(tempClickSpan);
					// Only a plain tap gets here with `click` false; after a long click the
					// highlight is removed and nothing else happens.
					if(click==false){
						clicked();
					}
					break;

				}
				}
				// Returning false lets the text view keep its own handling, so long press,
				// selection and the long-click listener still work.
				return false;
			}
		});

		myWebTextView.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				Log.e("", "long clicked");
				click = true;
				int selStart = myWebTextView.getSelectionStart();
				int selEnd = myWebTextView.getSelectionEnd();
				// With no selection the touched offset is used as an empty selection, so a long
				// press on a link is still recognised.
				if(selStart==-1||selEnd == -1){
					selStart=selEnd=cursorPosition;
				}
				if(selStart==selEnd){
					int position = isLink(cursorPosition);
					// A long press on a link highlights it and consumes the event, so no text
					// selection starts; on a note it also opens the delete or edit choice.
					if(position!=-1){
						((Spannable) myWebTextView.getText()).removeSpan(tempClickSpan);
						((Spannable) myWebTextView.getText()).setSpan(tempClickSpan, urlPositions[position][0],
								urlPositions[position][1] , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						if(urls[position].getURL().startsWith("note")){
							Log.e("", "long click is note");
							showNoteEditDialog();
							return true;
						}else{
							Log.e("", "long click is LINK");
							return true;
						}
					}
				}
				Log.e("", "return false");
				// Not consumed: the default long press starts text selection, which brings up the
				// action mode with Save.
				return false;
			}
		});
		createNoteDescriptionDialog();
		createNoteEditDialog();
		myWebTextView.requestFocus();
	}

	private void showNoteEditDialog(){
		noteEditDialog.show();
	}

	private void createNoteEditDialog(){
		// Item 0 calls `deleteNote`, item 1 calls `editNote`; both act on the link found again
		// from `cursorPosition`.
		final CharSequence[] items = {"\u015eterge", "Editeaz\u0103"};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Not\u0103");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:
					deleteNote();
					break;
				case 1:
					editNote();
					break;
				default:
					break;
				}
				dialog.dismiss();
			}
		});
		noteEditDialog = builder.create();
	}

	@Override
	protected void onDestroy() {
		AdView adView = (AdView) findViewById(R.id.adView);
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Accepts a range only if it starts and ends at or after the title and lies wholly before or
	 * wholly after every link. Example: title length 30 and a link at [50,60]: selection 40–49
	 * passes, 40–50 fails because 50 is not below 50, and 20–45 fails on the title check.
	 */
	private boolean isCreateNoteValid(int start, int end) {
		if(start<titleEnd||end<titleEnd){
			return false;
		}else{
			for(int i=0; i<urls.length; i++){

				if(start<urlPositions[i][0]&&end<urlPositions[i][0]){
					continue;
				}
				if(start>urlPositions[i][1]&&end>urlPositions[i][1]){
					continue;
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * Removes the long-pressed note from the text, saves the remaining text as the article html,
	 * deletes the note row and reloads.
	 */
	private void deleteNote() {

		int position = isLink(cursorPosition);
		NoteUrlSpan currentUrlSpan = (NoteUrlSpan) urls[position];
		String url = currentUrlSpan.getURL();
		int delStart = urlPositions[position][0];
		int delEnd = urlPositions[position][1];

		//remove the span from the current span set
		for(int i=0; i<urls.length; i++){
			// Every span with the same range as the chosen note is removed, so duplicate spans
			// over that range leave no anchor behind in the saved html.
			if(urlPositions[i][0]==delStart&&urlPositions[i][1]==delEnd){
				((Spannable) myWebTextView.getText()).removeSpan(urls[i]);
			}
		}

		//remove the note from the database
		url=url.replace("note://", "");
		int note_id = Integer.parseInt(url.substring(0, url.indexOf("/")));
		String toDB = toHtml();
		// Keeps the html from the first empty ltr paragraph onward and drops what precedes it
		// before storing.
		toDB = toDB.substring(toDB.indexOf("<p dir=\"ltr\"></p>"));
		dbAdapter.openDataBase();
		dbAdapter.updateHtml(rule_id, currentBook, toDB);
		dbAdapter.deleteNote(currentBook, rule_id,note_id);
		dbAdapter.closeDataBase();
		loadPage();
		// reload the page
	}

	/**
	 * Opens the editor on the long-pressed note, passing the current html, selection, rule id and
	 * the note's url.
	 */
	private void editNote() {
		
		// Saves search, scroll and highlight first, since `loadPage` on return restores from the
		// queue entry.
		updateStore();
		//create an activity for editing
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), EditNoteActivity.class);
		intent.putExtra(HTML_TAG_NAME, toHtml());
		intent.putExtra("bookid", currentBook);
		intent.putExtra(POSITION_START_TAG_NAME, myWebTextView.getSelectionStart());
		intent.putExtra(POSITION_END_TAG_NAME, myWebTextView.getSelectionEnd());
		intent.putExtra(NOTE_MODE_TAG_NAME,MODE_EDIT_NOTE_FROM_CHAPTER);
		intent.putExtra(RULE_ID_TAG_NAME, rule_id);
		intent.putExtra(NOTE_URL_TAG_NAME, urls[isLink(cursorPosition)].getURL());
		startActivityForResult(intent,0);
	}

	/**
	 * The shown text as html, without its background highlights (note colours, search matches,
	 * the tapped link): the platform's Html writes those out, but they are not part of the rule.
	 */
	private String toHtml() {
		SpannableStringBuilder text = new SpannableStringBuilder(myWebTextView.getText());
		for (BackgroundColorSpan span : text.getSpans(0, text.length(), BackgroundColorSpan.class)) {
			text.removeSpan(span);
		}
		return Html.toHtml(text);
	}

	/**
	 * Needs a non-empty chapter queue for `currentBook`: its last entry names the article and
	 * holds the scroll, search text and highlight to restore.
	 */
	private void loadPage(){
		// restore preferences like type face and font size
		myWebTextView.setTextSize(preferences.getTextSize());
		myWebTextView.setTypeface(preferences.getTypeface());
		ChapterStore chapterStore = null;
		switch (currentBook) {
		case MenuActivity.LOCAL_RULES_BOOK:
			try{
				chapterStore = navigator.localChapterQueue.getLast(); 
			} catch ( NoSuchElementException e) {
			}
			bkcBut.setEnabled(true);
			localBut.setEnabled(false);
			break;
		case MenuActivity.BKC_RULES_BOOK:
			try{
				chapterStore =navigator.bankChapterQueue.getLast();
			} catch ( NoSuchElementException e) {
			}
			bkcBut.setEnabled(false);
			localBut.setEnabled(true);
			break;
		}
		
		// `chapterStore` stays null if the queue was empty, and these reads then fail.
		ruleCode=chapterStore.ruleCode;
		scroll_position=chapterStore.scrollPosition;
		String searchedText = chapterStore.searchedWord;
		titleTW.setText("Art."+ruleCode);
		// A start mode of `START_MODE_FROM_NOTE` makes this load scroll to the note's range
		// instead of the saved scroll offset.
		start_mode = intentContent.getInt(START_MODE_TAG_NAME, -1);
		if(start_mode == START_MODE_FROM_NOTE){
			urlFromNote = intentContent.getString(URL_FROM_NOTE);
		}
		// loaded text for the chapter
		dbAdapter.openDataBase();
		// Columns used: 0 rule id, 1 title, 2 html, 3 page number; only the first row is read.
		Cursor cursor = dbAdapter.getRuleHtml(ruleCode, currentBook);
		cursor.moveToFirst();
		rule_id = cursor.getInt(0);
		page_nr = cursor.getInt(3);
		title = cursor.getString(1);
		htmlDb = cursor.getString(2);
		// Page numbers start at 1, so previous is disabled on page 1 and next on the book's
		// `max_page` entry.
		nextBut.setEnabled(page_nr!=max_page[currentBook]);
		prevBut.setEnabled(page_nr!=1);
		cursor.close();
		
		// display text on the text view
		myWebTextView.setText(htmlDb);
		//create the title string
		SpannableString titleString = new SpannableString(title);
		// Taken before the title is styled and joined to the body, so it equals the body's start
		// offset minus the two line breaks.
		titleEnd = titleString.length();
		// The title is drawn 8 dip larger than the body text, which follows the saved text size
		// preference.
		titleSize = new AbsoluteSizeSpan((int)preferences.getTextSize()+8, true);
		titleString.setSpan(titleStyle, 0, titleString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		titleString.setSpan(alignSpan, 0, titleString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		titleString.setSpan(titleSize, 0, titleString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		titleString.setSpan(foregSpan, 0, titleString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
		// The two breaks separate the centred title from the body; offsets stored in note urls
		// count from the start of this combined text.
		spanBuilder.append(titleString).append(Html.fromHtml("<br><br>"+htmlDb));
		myWebTextView.setText(spanBuilder);
		// load the urls in a 2 column matrix
		initUrls();
		dbAdapter.closeDataBase();
		// opened from a note: scroll to the referenced region
		if(start_mode == START_MODE_FROM_NOTE){
			// Example: a url containing `start:40/end:55` gives 40, the text between `start:` and
			// `/end`.
			int startTagIndex = urlFromNote.indexOf("start:");
			final int scrollToIndex = 
					Integer.parseInt(urlFromNote.substring(
							startTagIndex+"start:".length(),
							urlFromNote.indexOf("/end")));
			// Posted so it runs after layout; before that `getLayout` can be null and the scroll
			// view has no height. The offset's line is placed at mid-screen.
			scroll.post(new Runnable() {
				public void run() {
					scroll.scrollTo(0, myWebTextView.getLayout().getLineBaseline(
							myWebTextView.getLayout().getLineForOffset(scrollToIndex))
							-scroll.getHeight()/2);
					// Cleared so later reloads, such as from `onResume`, use the saved scroll
					// offset instead of jumping back to the note.
					intentContent.putInt(START_MODE_TAG_NAME, -1);

				}
			});
		}else{
			//write the search text and go to scroll position
			searchEdit.setText("");
			// Clearing first guarantees the watcher runs and drops the old highlights, then the
			// saved word is searched again in the newly loaded text.
			searchEdit.setText(searchedText);
			scroll.post(new Runnable() {
				public void run() {
					scroll.scrollTo(0, scroll_position);

				}
			});
		} 
		// Restores the highlighted link saved by `updateStore`; `getSpanStart` gives -1 for a
		// detached span, so start equals end and nothing is drawn.
		int start=0, end=0;
		switch (currentBook) {
		case MenuActivity.LOCAL_RULES_BOOK:
			start=navigator.localChapterQueue.getLast().selStart;
			end=navigator.localChapterQueue.getLast().selEnd;
			break;
		case MenuActivity.BKC_RULES_BOOK:
			start =navigator.bankChapterQueue.getLast().selStart;
			end =navigator.bankChapterQueue.getLast().selEnd;
			break;
		}
		if(start!=end){
			((Spannable)myWebTextView.getText()).setSpan(tempClickSpan, start, end, 
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * Starts the editor to create a note over the given range, with the current html without
	 * highlights.
	 */
	public void createNote(int selStart, int selEnd) {
		
		updateStore();
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), EditNoteActivity.class);
		intent.putExtra(HTML_TAG_NAME, toHtml());
		intent.putExtra("bookid", currentBook);
		intent.putExtra(POSITION_START_TAG_NAME, selStart);
		intent.putExtra(POSITION_END_TAG_NAME, selEnd);
		intent.putExtra(NOTE_MODE_TAG_NAME,MODE_CREATE_NOTE);
		intent.putExtra(RULE_ID_TAG_NAME, rule_id);
		// True when the article has a non-empty title in front of the body.
		intent.putExtra(EXIST_TITLE_TAG, titleEnd>0);
		startActivityForResult(intent,0);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a created result reloads here; a cancel changes nothing.
		if(resultCode==EditNoteActivity.RESULT_CODE_CANCEL){
			
		}else if(resultCode== EditNoteActivity.RESULT_CODE_CREATED){
			loadPage();
		}
	}

	/**
	 * Fills `urls` and `urlPositions`; note links are re-placed from the offsets in their url,
	 * coloured by words in it, and wrapped in `NoteUrlSpan`.
	 */
	private void initUrls(){
		urls = myWebTextView.getUrls();
		urlPositions = new int[urls.length][2];
		Spannable text = (Spannable) myWebTextView.getText();
		for(int i=0;i<urls.length; i++){
			urlPositions[i][0] = text.getSpanStart(urls[i]);
			urlPositions[i][1] = text.getSpanEnd(urls[i]);
			String urlString = urls[i].getURL();
			// Colour is chosen by the first of red, blue, yellow found anywhere in the url; with
			// none, no background is added. Underline is on if the url contains `true`.
			if(urlString.startsWith("note")){
				int color = -1;
				if(urlString.indexOf("red")!=-1){
					color = Color.RED;
				}else if(urlString.indexOf("blue")!=-1){
					color = Color.parseColor("#566CFC");
				}else if(urlString.indexOf("yellow")!=-1){
					color = Color.YELLOW;
				}
				boolean underline = false;
				if(urlString.indexOf("true")!=-1){
					underline = true;
				}
				((Spannable) myWebTextView.getText()).removeSpan(urls[i]);
				urlString = urlString.replace("note://", "");
				int startIndex = urlString.indexOf("/start:");
				int endIndex = urlString.indexOf("/end:");
				urlPositions[i][0] = Integer.parseInt(urlString.substring(startIndex+"/start:".length(), endIndex));
				urlPositions[i][1] = Integer.parseInt(urlString.substring(endIndex+"/end:".length()));
				if(color!=-1){
					((Spannable) myWebTextView.getText()).setSpan(new BackgroundColorSpan(color), urlPositions[i][0], 
							urlPositions[i][1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				// Keeps the full original url so later code can still parse id and offsets;
				// inclusive flags let the span grow with text typed at its edges.
				urls[i] = new NoteUrlSpan(urls[i].getURL(), underline, 1);
				((Spannable) myWebTextView.getText()).setSpan(urls[i], urlPositions[i][0], urlPositions[i][1], 
						Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}
		}
	}

	/**
	 * Returns the index of the first link whose range contains the offset, or -1. Web links
	 * exclude their two end offsets, notes include them: with a link at [10,20], offset 10 gives
	 * -1 for a web link but the index for a note.
	 */
	private int isLink(int position){
		int res = -1;
		for(int i=0;i<urls.length;i++){
			if(position >= urlPositions[i][0] && position <= urlPositions[i][1]){
				res=i;
				if(!urls[i].getURL().startsWith("note")&&(position == urlPositions[res][0] ||
						position == urlPositions[res][1])){
					res =-1;
				}
				break;
			}
		}
		return res;
	}

	/**
	 * Handles a plain tap: a link is highlighted, then a note shows its title and any other link
	 * is followed; a tap elsewhere clears the highlight.
	 */
	private void clicked() {
		int linkIndex = isLink(cursorPosition);
		if(linkIndex==-1){
			((Spannable) myWebTextView.getText()).removeSpan(tempClickSpan);
			return;
		}
		((Spannable) myWebTextView.getText()).removeSpan(tempClickSpan);
		((Spannable) myWebTextView.getText()).setSpan(tempClickSpan, urlPositions[linkIndex][0],
				urlPositions[linkIndex][1] , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		if(urls[linkIndex].getURL().startsWith("note")){
			showDialogForNote(linkIndex);
		}else{
			goToUrl(urls[linkIndex]);
		}
	}

	/**
	 * Reused for every note; `showDialogForNote` only swaps the message. Ok also removes the tap
	 * highlight.
	 */
	private void createNoteDescriptionDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				((Spannable) myWebTextView.getText()).removeSpan(tempClickSpan);
			}
		});
		builder.setCancelable(true);
		noteDescDialog = builder.create();
	}

	private void showDialogForNote(int position){
		dbAdapter.openDataBase();
		String aux = urls[position].getURL().replace("note://", "");
		int id = Integer.parseInt(aux.substring(0, aux.indexOf("/")));
		String title = dbAdapter.getNoteTitleById(id);
		// A missing or empty title shows a fixed placeholder so the dialog is never blank.
		if(title==null || title.equals("")){
			title = "Empty Note";
		}
		dbAdapter.closeDataBase();
		noteDescDialog.setMessage(title);
		noteDescDialog.show();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		start_mode = intent.getIntExtra(START_MODE_TAG_NAME, -1);
		// loadPage reads the start mode and the note's url from intentContent.
		intentContent.putInt(START_MODE_TAG_NAME, start_mode);
		if(start_mode == START_MODE_FROM_NOTE){
			urlFromNote = intent.getStringExtra(URL_FROM_NOTE);
			intentContent.putString(URL_FROM_NOTE, urlFromNote);
		}
		loadPage();
		// Runs right away, while the scroll posted by `loadPage` runs after layout and overrides
		// it.
		scroll.scrollTo(0, 0);
	}

	/**
	 * Moves to the article with the page number one lower, if any. The top queue entry is
	 * overwritten, not pushed, so back does not return through page turns.
	 */
	public void prevClick(View v){
		
		dbAdapter.openDataBase();
		Cursor cursor = dbAdapter.getRuleHtmlbyPage(page_nr-1, currentBook);
		// With no such page nothing changes.
		if(cursor.getCount()!=0){
			cursor.moveToFirst();
			ChapterStore chapterStore = null;
			switch (currentBook) {
			case MenuActivity.LOCAL_RULES_BOOK:
				try{
					chapterStore = navigator.localChapterQueue.getLast(); 
				} catch ( NoSuchElementException e) {
				}
				break;
			case MenuActivity.BKC_RULES_BOOK:
				try{
					chapterStore =navigator.bankChapterQueue.getLast();
				} catch ( NoSuchElementException e) {
				}
				break;
			}
			// Search, highlight and scroll are reset because they belonged to the previous
			// article.
			chapterStore.searchedWord="";
			chapterStore.selEnd = chapterStore.selStart = 0;
			chapterStore.ruleCode= cursor.getString(4);
			chapterStore.scrollPosition = 0;
			cursor.close();
			dbAdapter.closeDataBase();
			searchEdit.setText("");
			loadPage();
		}

	}

	/**
	 * Same as `prevClick` but for page number plus one.
	 */
	public void nextClick(View v){
		
		dbAdapter.openDataBase();
		Cursor cursor = dbAdapter.getRuleHtmlbyPage(page_nr+1, currentBook);
		if(cursor.getCount()!=0){
			cursor.moveToFirst();
			ChapterStore chapterStore = null;
			switch (currentBook) {
			case MenuActivity.LOCAL_RULES_BOOK:
				try{
					chapterStore = navigator.localChapterQueue.getLast(); 
				} catch ( NoSuchElementException e) {
				}
				break;
			case MenuActivity.BKC_RULES_BOOK:
				try{
					chapterStore =navigator.bankChapterQueue.getLast();
				} catch ( NoSuchElementException e) {
				}
				break;
			}
			chapterStore.searchedWord="";
			chapterStore.selEnd = chapterStore.selStart = 0;
			chapterStore.ruleCode= cursor.getString(4);
			chapterStore.scrollPosition = 0;
			cursor.close();
			dbAdapter.closeDataBase();
			searchEdit.setText("");
			loadPage();
		}

	}

	/**
	 * The options dialog is built on first use and then reused.
	 */
	public void onOptionsClicked(View v) {
		if(dialog==null){
			createDialog();
		}
		dialog.show();
	}

	void goToUrl (URLSpan span) {
		String url = span.getURL();
		String tempRule = url.substring(url.indexOf("://")+"://".length()).replace(" ", "");
		if(url.startsWith("penal")) {
			updateStore();
			// Link into the book already shown: push a new chapter onto its queue and reload, so
			// back returns here.
			if(currentBook == MenuActivity.BKC_RULES_BOOK) {
				navigator.bankChapterQueue.add(new ChapterStore(
						MenuActivity.BKC_RULES_BOOK, 0, tempRule, 0, 0, null));
				loadPage();
			}else {
				// Link into the other book: that book's queue is reset to just the target, and the
				// menu activity is asked to open it.
				navigator.bankChapterQueue.clear();
				navigator.bankChapterQueue.add(new ChapterStore(
						MenuActivity.LOCAL_RULES_BOOK, 0, tempRule, 0, 0, null));
				Intent intent = new Intent(this, MenuActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("performto", MenuActivity.PERFORM_BANK_TASK);
				startActivity(intent);
			}
		}else if(url.startsWith("procpen")){
			updateStore();
			// Same as the branch above with the two books' roles swapped.
			if(currentBook == MenuActivity.LOCAL_RULES_BOOK) {
				navigator.localChapterQueue.add(new ChapterStore(
						MenuActivity.LOCAL_RULES_BOOK, 0, tempRule, 0, 0, null));
				loadPage();
			}else {
				navigator.localChapterQueue.clear();
				navigator.localChapterQueue.add(new ChapterStore(
						MenuActivity.BKC_RULES_BOOK, 0, tempRule, 0, 0, null));
				Intent intent = new Intent(this, MenuActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("performto", MenuActivity.PERFORM_LOCAL_TASK);
				startActivity(intent);
			}
		}
	}

	/**
	 * Builds the options dialog once; each button runs its action and then dismisses the dialog.
	 */
	private void createDialog(){
		dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog_layout);
		email =(Button) dialog.findViewById(R.id.send_email_but);
		dialog.setTitle("Op\u0163iuni");
		email.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				sendEmail();
				dialog.dismiss();
			}
		});
		addBookmark = (Button) dialog.findViewById(R.id.add_bookmark_but);
		addBookmark.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				addToBookmarks();
				dialog.dismiss();
			}
		});
		settingsB = (Button) dialog.findViewById(R.id.settings_but);
		settingsB.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(),SettingsActivity.class);
				startActivity(intent);
				dialog.dismiss();
			}
		});

		dialog.setCancelable(true);

	}

	/**
	 * `insertBookmark` returning false is reported as the article already being bookmarked.
	 */
	private void addToBookmarks() {
		dbAdapter.openDataBase();
		boolean success = dbAdapter.insertBookmark(currentBook, ruleCode);
		if(success){
			Toast.makeText(this, "Ad\u0103ugat la favorite", 3).show();
		}else{ 
			Toast.makeText(this, "Articol deja existent", 3).show();
		}
		dbAdapter.closeDataBase();
	}

	/**
	 * Builds an email body from the raw article html, numbering each note link with a marker after
	 * its anchor and appending a list of the numbered note titles. Example: two distinct notes
	 * give markers [1] and [2] and a closing paragraph listing "[1] title" and "[2] title".
	 */
	private void sendEmail(){
		StringBuilder notesTitleBuilder = new StringBuilder();
		notesTitleBuilder.append("<p>");
		String htmlAux = htmlDb;
		int nr =0;
		String prevUrl = null;
		dbAdapter.openDataBase();
		for(int i=0; i<urls.length; i++){
			String url = urls[i].getURL();
			// Only a note url that differs from the previous one gets a number, so repeated
			// consecutive spans of one note count once.
			if(url.startsWith("note")&&(!url.equals(prevUrl)) ){
				StringBuilder stringBuilder = new StringBuilder();
				// `htmlAux` is rebuilt in full after each note, so this searches the whole body,
				// including markers already inserted.
				int startIndex = htmlAux.lastIndexOf(url);
				stringBuilder.append(htmlAux.substring(0, startIndex)).append(url);
				htmlAux = htmlAux.substring(startIndex+url.length());
				int endIndex = htmlAux.indexOf("</a>");
				stringBuilder.append(htmlAux.substring(0, endIndex)).append("</a>");
				nr++;
				// The marker goes right after the anchor's closing tag, followed by a line break.
				stringBuilder.append("  ["+nr+"]<br>");
				htmlAux = htmlAux.substring(endIndex+"</a>".length());
				stringBuilder.append(htmlAux);
				htmlAux = stringBuilder.toString();
				String noteUrl = url.substring(url.indexOf("note://")+"note://".length());
				int id = Integer.parseInt(noteUrl.substring(0, noteUrl.indexOf("/")));
				notesTitleBuilder.append("<br>");
				StringBuilder stBuilder = new StringBuilder("[").append(nr).append("] ");
				// An empty title is listed as a fixed placeholder.
				stBuilder.append(dbAdapter.getNoteTitle(id).equals("")?"Empty note" : dbAdapter.getNoteTitle(id));
				notesTitleBuilder.append(stBuilder.toString());
				prevUrl = url;
			}
		}
		dbAdapter.closeDataBase();
		notesTitleBuilder.append("</p>");
		StringBuilder stringBuilder = new StringBuilder(htmlAux).append(notesTitleBuilder);
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/html");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
		// The html is converted to styled text so mail apps receive formatted content, with the
		// article title as subject.
		emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(stringBuilder.toString()));
		startActivity(Intent.createChooser(emailIntent, "Email:"));

	}

	/**
	 * Draws note text in black with underline per note instead of the default link colour, leaving
	 * the background span to show the note colour.
	 */
	private class NoteUrlSpan extends URLSpan {
		private boolean under;
		private int id;
		public NoteUrlSpan(String url, boolean underLine, int id) {
			super(url);
			under = underLine;
			this.id = id;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(under);
			ds.setColor(Color.BLACK);
		}
		
		/**
		 * `initUrls` builds every instance with id 1.
		 */
		public int getMyId(){
			return id;
		}
		
	}

	@Override
	protected void onResume(){
		// Reloads before `super.onResume`, so each return to the screen shows the stored article
		// with the saved state restored.
		loadPage();
		super.onResume();
		// If the ad layout is shown and a purchase has since been recorded, the bottom menu is
		// pinned to the bottom and the ad is hidden without changing layouts.
		if(!mRemoveAds) {
			SharedPreferences sp = this.getSharedPreferences("adds_prefs", Activity.MODE_PRIVATE);
			mRemoveAds = sp.getBoolean("item_already_purchased", false);
			if(mRemoveAds) {
				RelativeLayout.LayoutParams relParams = 
						(RelativeLayout.LayoutParams) findViewById(R.id.bot_menu_disp_cont).getLayoutParams();
				relParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				AdView ad = (AdView) findViewById(R.id.adView);
				ad.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Each edit of the search text re-runs the whole search over the shown text.
	 */
	private void initSearch(){

		searchEdit.addTextChangedListener(new TextWatcher(){

			public void afterTextChanged(Editable s) {
				BackgroundColorSpan auxSpan;
				// Drains the queue so every old highlight is removed even if the new query is
				// empty.
				while((auxSpan = spans.poll())!=null){
					((Spannable) myWebTextView.getText()).removeSpan(auxSpan);
				}
				String searchedWord = searchEdit.getText().toString().toLowerCase();
				// The cancel button is enabled only while there is search text.
				cancel.setEnabled(searchedWord!=null&&!searchedWord.equals(""));
				// Queries of only spaces clear highlights but search nothing.
				if(!searchedWord.replace(" ", "").equals("")){
					String content = myWebTextView.getText().toString().toLowerCase();
					int firstIndex =content.indexOf(searchedWord);
					if(firstIndex!=-1){
						firstMatchIndex = firstIndex;
						// Both sides are lowercased, so matching ignores case. The first match is
						// scrolled to mid-screen after layout.
						scroll.post(new Runnable() {
							public void run() {
								scroll.scrollTo(0, myWebTextView.getLayout().getLineBaseline(
										myWebTextView.getLayout().getLineForOffset(firstMatchIndex))
										-scroll.getHeight()/2);

							}
						});
						// Matches do not overlap: the next search starts after the current match,
						// so "aa" in "aaaa" marks offsets 0 and 2 only.
						while(firstIndex!=-1){
							auxSpan = new BackgroundColorSpan(Color.parseColor("#CDCFD1"));
							spans.add(auxSpan);
							((Spannable) myWebTextView.getText()).setSpan(auxSpan, firstIndex, 
									firstIndex+searchedWord.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							firstIndex =content.indexOf(searchedWord,firstIndex+searchedWord.length());
						}   
					}

				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});
	}

	/**
	 * Pops the current chapter; if the book's queue still has one, that article is shown,
	 * otherwise the default back action runs.
	 */
	@Override
	public void onBackPressed () {
		switch(currentBook) {
		case MenuActivity.BKC_RULES_BOOK:
			navigator.bankChapterQueue.removeLast();
			break;
		case MenuActivity.LOCAL_RULES_BOOK:
			navigator.localChapterQueue.removeLast();
			break;
		}
		if(currentBook == MenuActivity.BKC_RULES_BOOK && !navigator.bankChapterQueue.isEmpty()) {
			loadPage();
		}else if (currentBook == MenuActivity.LOCAL_RULES_BOOK && !navigator.localChapterQueue.isEmpty()) {
			loadPage();
		}else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Clears both of this book's queues and returns to the existing menu activity, removing
	 * activities above it.
	 */
	public void menuClicked(View v) {
		switch (currentBook) {
		case MenuActivity.BKC_RULES_BOOK:
			navigator.bankQueue.clear();
			navigator.bankChapterQueue.clear();
			break;
		case MenuActivity.LOCAL_RULES_BOOK:
			navigator.localQueue.clear();
			navigator.localChapterQueue.clear();
			break;
		}
		Intent intent = new Intent(this, MenuActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	/**
	 * Saves state, then asks the menu to open the local book; `bkcClicked` does the same for the
	 * bank book.
	 */
	public void localClicked (View v) {
		
		updateStore();
		Intent intent = new Intent(this, MenuActivity.class);
		intent.putExtra("performto", MenuActivity.PERFORM_LOCAL_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	public void bkcClicked (View v) {
		
		updateStore();
		Intent intent = new Intent(this, MenuActivity.class);
		intent.putExtra("performto", MenuActivity.PERFORM_BANK_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

	}
	
	/**
	 * Writes search text, scroll offset and highlighted link range into the book's current queue
	 * entry; does nothing if the queue is empty.
	 */
	private void updateStore() {
		ChapterStore store = null;
		switch (currentBook) {
		case MenuActivity.BKC_RULES_BOOK:
			try {
				store = navigator.bankChapterQueue.getLast();
			}catch(NoSuchElementException e) {

			}
			break;
		case MenuActivity.LOCAL_RULES_BOOK:
			try {
				store = navigator.localChapterQueue.getLast();
			}catch(NoSuchElementException e) {

			}
			break;
		}

		if(store!=null) {
			store.searchedWord=searchEdit.getText().toString();
			store.scrollPosition= scroll.getScrollY();

			// -1 for both when no link is highlighted, which `loadPage` treats as nothing to
			// restore.
			store.selStart = ((Spanned)myWebTextView.getText()).getSpanStart(tempClickSpan);
			store.selEnd = ((Spanned)myWebTextView.getText()).getSpanEnd(tempClickSpan);
		}
	}
	
	/**
	 * Clearing the text makes the search watcher remove all highlights.
	 */
	public void cancelClicked(View v) { 
		searchEdit.setText("");
		v.setEnabled(false);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
		
	}
	
	@Override
	protected void onPause(){
		// Saved on every pause, so leaving by any path keeps the reading position.
		updateStore();
		super.onPause();
		
	}


	/**
	 * Save creates a note from the selection only when `isCreateNoteValid` allows it; otherwise
	 * the selection mode stays open. Other items return false so the system handles them.
	 */
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		boolean result = true;
		// The Save item is recognised by its title, matching the item added in
		// `onCreateActionMode`.
		if(item.getTitle().equals("Save")){
			int start = myWebTextView.getSelectionStart();
			int end = myWebTextView.getSelectionEnd(); 
			if(isCreateNoteValid(start,end)){
				createNote(start,end);
				mode.finish();
			}

		}else{
			result = false;
		}
		return result;
	}

	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		Log.e("create", "carete action mode");
		try{
			// Shows copy in the bar when there is room; the exception covers menus with no copy
			// item.
			menu.findItem(android.R.id.copy).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}catch(NullPointerException e){}
		menu.add(0, 0, 0, "Save").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	public void onDestroyActionMode(ActionMode mode) {

	}

	/**
	 * True so the menu built in `onCreateActionMode` is shown.
	 */
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return true;
	}	

}
