/*
 * Shows the saved notes of one book, chosen by the "bookid" extra, as a list. The user can filter
 * the list by a search word, open a note, edit or delete one note, or delete all of them. The
 * search word and scroll position are kept per book in arrays on the shared ActivityNavigator
 * singleton, so they are restored when the screen is built again. Switching books or going to the
 * menu goes through MenuActivity with CLEAR_TOP, after the book's navigator task is cleared or a
 * new intent is queued. Delete-all runs on a worker thread through run(), and a Handler then
 * closes the progress dialog and refreshes the list on the UI thread.
 */
package com.sylazo.mobile.codulpenalpro.activities;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.style.URLSpan;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdView;
import com.sylazo.mobile.codulpenalpro.NoteCursorAdapter;
import com.sylazo.mobile.codulpenalpro.R;
import com.sylazo.mobile.codulpenalpro.database.DatabaseAdapter;
import com.sylazo.mobile.codulpenalpro.navigator.ActivityNavigator;
import com.sylazo.mobile.codulpenalpro.navigator.ChapterStore;
import com.sylazo.mobile.codulpenalpro.widgets.WebTextView;

/**
 * Implements Runnable so that initDeleteAll can pass the activity itself to a Thread; run() is the
 * delete-all worker.
 */
public class MyNotesActivity extends ListActivity implements Runnable {
	private boolean mRemoveAds;
	private DatabaseAdapter dbAdapter;
	private ActivityNavigator navigator = ActivityNavigator.getInstance();
	private ProgressDialog progressDialog;
	private NoteCursorAdapter listAdapter;
	private int currentBook;
	private EditText focusEdit;
	private EditText searchEdit;
	private Button deleteAll;
	private Button cancelBut;
	private Dialog dialog;
	private Button bkcB;
	private Button localB;
	private Button okBut;
	private WebTextView txtVW;
	private String searchWord;
	private int scrollPosition;
	/**
	 * Created with the activity on the UI thread, so handleMessage runs there even though run()
	 * sends from the worker thread. Any message ends a delete-all: it closes the progress dialog
	 * and reloads the list.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			listAdapter.refresh();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra gives -1, which cannot index the per-book arrays read below, so callers
		// must pass a valid book id.
		currentBook = getIntent().getIntExtra("bookid", -1);
		searchWord = navigator.searchForNotes[currentBook];
		scrollPosition = navigator.scrollsForNotes[currentBook];
		// If the book's chapter queue still holds entries, the chapter screen is reopened on top
		// with request code 1. loadData still runs afterwards, so this screen is ready when the
		// user comes back.
		switch (currentBook) {
		case MenuActivity.BKC_RULES_BOOK:
			if (!navigator.bankChapterQueue.isEmpty()) {
				Intent intent = new Intent(this, ChapterDisplayActivity.class);
				intent.putExtra("bookid", MenuActivity.BKC_RULES_BOOK);
				startActivityForResult(intent, 1);
			}
			break;

		case MenuActivity.LOCAL_RULES_BOOK:
			if (!navigator.localChapterQueue.isEmpty()) {
				Intent intent = new Intent(this, ChapterDisplayActivity.class);
				intent.putExtra("bookid", MenuActivity.LOCAL_RULES_BOOK);
				startActivityForResult(intent, 1);
			}
			break;
		}
		loadData();
	}

	private void loadData() {
		SharedPreferences settings = getSharedPreferences("adds_prefs",
				MODE_PRIVATE);
		// The purchase flag picks the layout with or without the ad view. onResume reads the flag
		// again and hides the ad once it turns true.
		mRemoveAds = settings.getBoolean("item_already_purchased", false);
		if (mRemoveAds) {
			setContentView(R.layout.mynotes_layout);
		} else {
			setContentView(R.layout.mynotes_layout_ads);
		}
		localB = (Button) findViewById(R.id.local_rule_but_cont);
		bkcB = (Button) findViewById(R.id.bank_rule_butt_cont);
		searchEdit = (EditText) findViewById(R.id.search_edit_cont);
		// Consuming the long click stops the field's default long-press handling from running.
		searchEdit.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				return true;
			}
		});
		cancelBut = (Button) findViewById(R.id.cancelButton);
		deleteAll = (Button) findViewById(R.id.book_delete_all_but);
		// Delete-all is enabled only while no search filter is active; the cancel and search
		// handlers recompute this after each change.
		deleteAll.setEnabled(searchWord == null || searchWord.equals(""));
		searchEdit.setText(searchWord);
		cancelBut.setEnabled(!(searchWord == null || searchWord.equals("")));
		cancelBut.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Clearing the filter resets the adapter, the field, the stored per-book word and
				// the delete-all button together. Focus then moves to focusEdit, so the search
				// field loses focus and its focus listener hides the keyboard.
				searchWord = "";
				listAdapter.setSearchedWord(searchWord);
				searchEdit.setText("");
				listAdapter.refresh();
				deleteAll.setEnabled(searchWord == null
						|| searchWord.equals(""));
				navigator.searchForNotes[currentBook] = "";
				focusEdit.requestFocus();
			}
		});

		searchEdit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// An empty submission is ignored, so the editor action cannot clear a
						// filter; only the cancel button does. The action is consumed either way.
						if (!searchEdit.getText().toString().equals("")) {
							searchWord = searchEdit.getText().toString();
							saveSearchWord();
							listAdapter.setSearchedWord(searchWord);
							listAdapter.refresh();
							focusEdit.requestFocus();
							deleteAll.setEnabled(searchWord == null
									|| searchWord.equals(""));
						}
						return true;
					}
				});
		searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
					// The hint comes back only when no filter is applied, so a field emptied by
					// hand while a filter is active shows no hint.
					if (searchWord == null || searchWord.equals("")) {
						searchEdit.setHint(R.string.searchHint);
					}
				} else {
					searchEdit.setHint("");
				}
			}
		});

		searchEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				String text = searchEdit.getText().toString();
				// Spaces are stripped before the check, so a field holding only spaces does not
				// enable cancel by itself. Cancel also stays enabled while a filter is applied:
				// for example, text "  " with searchWord "abc" leaves it enabled.
				text = text.replace(" ", "");
				cancelBut
						.setEnabled((!text.equals(null) && !text.equals(""))
								|| (searchWord != null && !searchWord
										.equals("")));
			}
		});
		focusEdit = (EditText) findViewById(R.id.focusEdit);
		// Focus starts on focusEdit, so the search field begins without focus.
		focusEdit.requestFocus();
		listAdapter = new NoteCursorAdapter(this, currentBook, searchWord);
		setListAdapter(listAdapter);
		registerForContextMenu(getListView());
		localB.setEnabled(currentBook != MenuActivity.LOCAL_RULES_BOOK);
		bkcB.setEnabled(currentBook != MenuActivity.BKC_RULES_BOOK);
		// Restores the scroll position stored for this book in the navigator.
		getListView().setSelection(scrollPosition);
	}

	/**
	 * Clears this book's navigator task before returning to MenuActivity. CLEAR_TOP removes the
	 * activities above an existing menu instance.
	 */
	public void menuClicked(View v) {
		Intent intent = new Intent();
		intent.setClass(MyNotesActivity.this, MenuActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		switch (currentBook) {
		case MenuActivity.BKC_RULES_BOOK:
			navigator.clearBankTask();
			break;

		case MenuActivity.LOCAL_RULES_BOOK:
			navigator.clearLocalTask();
			break;

		default:
			break;
		}
		startActivity(intent);
	}

	/**
	 * Saves the filter under the current book first, then resets the local task and queues an
	 * intent for this screen with the local book id. MenuActivity is then asked to perform the
	 * local task.
	 */
	public void localClicked(View v) {
		saveSearchWord();
		navigator.clearLocalTask();
		Intent intent = new Intent();
		intent.setClass(this, MyNotesActivity.class);
		intent.putExtra("bookid", MenuActivity.LOCAL_RULES_BOOK);
		navigator.localQueue.add(intent);
		Intent menuIntent = new Intent(this, MenuActivity.class);
		menuIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		menuIntent.putExtra("performto", MenuActivity.PERFORM_LOCAL_TASK);
		startActivity(menuIntent);
	}

	/**
	 * Mirrors localClicked for the bank book, except that the bank task is cleared before the
	 * search word is saved.
	 */
	public void bkcClicked(View v) {
		navigator.clearBankTask();
		saveSearchWord();
		Intent intent = new Intent();
		intent.setClass(this, MyNotesActivity.class);
		intent.putExtra("bookid", MenuActivity.BKC_RULES_BOOK);
		navigator.bankQueue.add(intent);
		Intent menuIntent = new Intent();
		menuIntent.setClass(MyNotesActivity.this, MenuActivity.class);
		menuIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		menuIntent.putExtra("performto", MenuActivity.PERFORM_BANK_TASK);
		startActivity(menuIntent);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("Not\u0103");
		// The position is captured here because the item listeners run later, after this method
		// has returned.
		final AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
		MenuItem delete = menu.add(0, 1, 0, "\u015eterge");
		delete.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				listAdapter.deletePosition(info.position);
				return true;
			}
		});
		MenuItem edit = menu.add(0, 2, 0, "Editeaz\u0103");
		edit.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				editNote(info.position);
				return true;
			}
		});
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The database is opened only for the URL lookup and is closed before the chapter screen
		// starts. The field keeps the reference, so onDestroy closes it again.
		dbAdapter = new DatabaseAdapter(this);
		dbAdapter.openDataBase();
		int noteId = listAdapter.getIdByPosition(position);
		String url = dbAdapter.getNoteUrl(noteId);
		String ruleCode = listAdapter.getRuleCodeForPosition(position);
		dbAdapter.closeDataBase();
		Intent intent = new Intent();
		intent.setClass(this, ChapterDisplayActivity.class);
		intent.putExtra("bookid", currentBook);
		intent.putExtra("start_mode", ChapterDisplayActivity.START_MODE_FROM_NOTE);
		intent.putExtra("url_from_note", url);
		// Pushing a ChapterStore with the rule code onto the book's chapter queue passes the rule
		// to the chapter screen, and the URL extra carries the note's link. Book ids other than
		// these two push nothing.
		switch (currentBook) {
		case MenuActivity.BKC_RULES_BOOK:
			navigator.bankChapterQueue.add(new ChapterStore(MenuActivity.BKC_RULES_BOOK, 0, ruleCode, 0,
					0, null));
			break;

		case MenuActivity.LOCAL_RULES_BOOK:
			navigator.localChapterQueue.add(new ChapterStore(MenuActivity.LOCAL_RULES_BOOK, 0, ruleCode, 0,
					0, null));
			break;
		}
		startActivity(intent);
	}

	/**
	 * Loads the rule's HTML and the note row, then opens EditNoteActivity with request code 0.
	 * Column 5 of the note cursor supplies the note id as a string. moveToFirst is not checked, so
	 * the position must map to an existing note.
	 */
	private void editNote(int position) {
		Intent intent = new Intent();
		dbAdapter = new DatabaseAdapter(this);
		dbAdapter.openDataBase();
		String html = dbAdapter.getHtmlById(listAdapter
				.getRuleByPosition(position));
		Cursor c = dbAdapter.getNote(listAdapter.getIdByPosition(position));
		c.moveToFirst();
		intent.setClass(this, EditNoteActivity.class);
		intent.putExtra("bookid", currentBook);
		intent.putExtra("html", html);
		intent.putExtra("note_mode", ChapterDisplayActivity.MODE_EDIT_NOTE_FROM_MYNOTES);
		intent.putExtra("rule_id", listAdapter.getRuleByPosition(position));
		intent.putExtra("note_id", c.getString(5));
		c.close();
		dbAdapter.closeDataBase();
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a created result refreshes the list; other result codes leave it as it is, whatever
		// the request code.
		if (resultCode == EditNoteActivity.RESULT_CODE_CREATED) {
			listAdapter.refresh();
		}
	}

	public void run() {
		DatabaseAdapter workerDbAdapter = new DatabaseAdapter(getApplicationContext());
		workerDbAdapter.openDataBase();
		workerDbAdapter.deleteAllNotes(currentBook);
		int[] rules = listAdapter.getRules();
		for (int i = 0; i < rules.length; i++) {
			if (rules[i] != 0) {
				String html = workerDbAdapter.getHtmlById(rules[i]);
				txtVW.setText(Html.fromHtml(html));
				URLSpan[] spans = txtVW.getUrls();
				for (URLSpan s : spans) {
					if (s.getURL().startsWith("note://")) {
						txtVW.getText().removeSpan(s);
					}
				}
				workerDbAdapter.updateHtml(rules[i], currentBook,
						Html.toHtml(txtVW.getText()));
			}
		}
		workerDbAdapter.closeDataBase();
		handler.sendEmptyMessage(0);
	}

	/**
	 * The progress dialog is created once and reused. A new WebTextView is built on each call for
	 * run() to use, and its length filter is raised to 10000000 characters so that long rule HTML
	 * is not cut off when it is set as text.
	 */
	private void initDeleteAll() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle("Deleting");
			progressDialog.setCancelable(true);
		}
		progressDialog.show();
		txtVW = new WebTextView(this);
		InputFilter filter = new InputFilter.LengthFilter(10000000);
		txtVW.setFilters(new InputFilter[] { filter });
		// The thread starts only after the dialog is shown; the Handler closes the dialog when
		// run() finishes.
		Thread thread = new Thread(this);
		thread.start();

	}

	/**
	 * Does nothing when the list is empty. The confirm dialog is built on first use and reused
	 * afterwards, and OK closes it before starting the delete-all.
	 */
	public void createDialog(View v) {
		if (listAdapter.getCount() != 0) {
			if (dialog != null) {
				dialog.show();
			} else {
				dialog = new Dialog(this);
				dialog.setContentView(R.layout.delete_dialog);
				Button dialogCancelBut = (Button) dialog.findViewById(R.id.delete_cancel_but);
				okBut = (Button) dialog.findViewById(R.id.delete_ok_but);
				dialog.setCancelable(true);
				dialog.setTitle("\u015eterge\u0163i notele?");
				okBut.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						initDeleteAll();
					}
				});
				dialogCancelBut.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the list on every resume, so edits and deletes made on other screens appear.
		listAdapter.refresh();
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

	/**
	 * Clears this book's navigator task before the normal back handling, as menuClicked does.
	 */
	@Override
	public void onBackPressed() {
		switch (currentBook) {
		case MenuActivity.BKC_RULES_BOOK:
			navigator.clearBankTask();
			break;

		case MenuActivity.LOCAL_RULES_BOOK:
			navigator.clearLocalTask();
			break;
		}
		super.onBackPressed();
	}

	/**
	 * Stores the current filter in this book's slot; onCreate reads it back from there.
	 */
	private void saveSearchWord() {
		navigator.searchForNotes[currentBook] = searchWord;
	}

	@Override
	protected void onDestroy() {
		// The ad view exists only in the ads layout, so it can be null here.
		AdView ad = (AdView) findViewById(R.id.adView);
		if (ad != null) {
			ad.destroy();
		}
		if (dbAdapter != null) {
			dbAdapter.closeDataBase();
		}
		super.onDestroy();
	}

}
