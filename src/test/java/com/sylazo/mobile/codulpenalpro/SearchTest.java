/*
 * Drives a book's contents search box through Screens and checks the results list, the no-match
 * toast, the per-book history screen with its date headers, and its clear-all dialog. Each test
 * starts from a fresh menu with empty book stacks, which start sets up.
 */
package com.sylazo.mobile.codulpenalpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sylazo.mobile.codulpenalpro.activities.ChapterDisplayActivity;
import com.sylazo.mobile.codulpenalpro.activities.ContentActivity;
import com.sylazo.mobile.codulpenalpro.activities.HistoryActivity;
import com.sylazo.mobile.codulpenalpro.activities.SearchResultActivity;
import com.sylazo.mobile.codulpenalpro.database.DatabaseAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Before
	public void start() {
		Screens.startMenu();
	}

	@Test
	public void aSearchListsExcerptsIsSavedAndOpensTheArticle() {
		// Menu row 1 opens the first book's contents, and search follows the screen that
		// IME_ACTION_SEARCH starts.
		ContentActivity contents = Screens.openFromMenu(1);
		SearchResultActivity results = search(contents, "aplică");
		assertEquals("Rezultate pentru \"aplică\"", ((TextView) results.findViewById(R.id.resultsText)).getText().toString());
		ListView list = results.getListView();
		// Three rows are expected. Each row shows an excerpt of at most 80 characters that
		// contains the word, plus the article's code.
		assertEquals(3, list.getAdapter().getCount());
		TextView excerpt = list.getChildAt(0).findViewById(R.id.search_text_adapter);
		assertTrue(excerpt.getText().toString().toLowerCase().contains("aplică"));
		assertTrue(excerpt.getText().length() <= 80);
		assertEquals("Art. 2", ((TextView) list.getChildAt(0).findViewById(R.id.search_rulecode_adapter)).getText().toString());

		shadowOf(list).performItemClick(0);
		ChapterDisplayActivity article = Screens.follow(results);
		assertEquals("Art.2", ((TextView) article.findViewById(R.id.titleTW_disp)).getText().toString());
		// Two rows means today's date header plus the one saved search, in book 1's history screen
		// (menu row 4).
		assertEquals(2, history(1).getCount());
	}

	@Test
	public void blankInputDoesNothingAndNoMatchIsToldAndNotSaved() {
		ContentActivity contents = Screens.openFromMenu(1);
		((EditText) contents.findViewById(R.id.search_edit_cont)).setText("   ");
		contents.findViewById(R.id.search_view).performClick();
		// Text of only spaces starts no screen and shows no toast.
		assertNull(shadowOf(contents).getNextStartedActivity());
		assertNull(ShadowToast.getLatestToast());

		((EditText) contents.findViewById(R.id.search_edit_cont)).setText("xyzzy");
		contents.findViewById(R.id.search_view).performClick();
		assertNull(shadowOf(contents).getNextStartedActivity());
		assertEquals("Nici un rezultat", ShadowToast.getTextOfLatestToast());
		// A search with no match is not saved, so book 1's history lists nothing, not even a date
		// header.
		assertEquals(0, history(1).getCount());
	}

	@Test
	public void historyGroupsByDateNewestFirstAndRunsASearchAgain() {
		DatabaseAdapter db = new DatabaseAdapter(RuntimeEnvironment.getApplication());
		db.openDataBase();
		// An older row, inserted directly, gives the list a second date group.
		db.insertHistory("lege", 1, "2026-01-02");
		db.closeDataBase();
		ContentActivity contents = Screens.openFromMenu(1);
		search(contents, "judecătorul");
		search(contents, "infracțiune");

		HistoryActivity history = Screens.openFromMenu(4);
		ListView list = history.getListView();
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// Each date header comes before its searches, newer dates come first, and within today the
		// later search comes first.
		String[] rows = { today, "infracțiune", "judecătorul", "2026-01-02", "lege" };
		assertEquals(rows.length, list.getAdapter().getCount());
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i], ((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
		}
		// Header rows are disabled. Row 2 is judecătorul, which runs again as a new results screen
		// that carries the word in its search extra.
		assertEquals(false, list.getAdapter().isEnabled(0));

		shadowOf(list).performItemClick(2);
		SearchResultActivity again = Screens.follow(history);
		assertEquals("judecătorul", again.getIntent().getStringExtra("search"));
		assertEquals(1, again.getListView().getAdapter().getCount());
	}

	@Test
	public void clearAsksFirstThenEmptiesThatBookOnly() {
		search(Screens.openFromMenu(1), "lege");
		// Menu row 6 opens the second book's contents; its history is menu row 9, as history(2)
		// maps it.
		search(Screens.openFromMenu(6), "proces");

		HistoryActivity history = Screens.openFromMenu(4);
		history.findViewById(R.id.book_delete_all_but).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.delete_cancel_but).performClick();
		// Cancel keeps book 1's header and its "lege" row.
		assertEquals(2, history.getListView().getAdapter().getCount());
		history.findViewById(R.id.book_delete_all_but).performClick();
		// OK empties book 1's history only; book 2 still lists its header and "proces".
		dialog.findViewById(R.id.delete_ok_but).performClick();
		assertEquals(0, history.getListView().getAdapter().getCount());
		assertEquals(2, history(2).getCount());
	}

	/** The results of text typed into contents' search box and sent from the keyboard. */
	private static SearchResultActivity search(ContentActivity contents, String text) {
		EditText box = contents.findViewById(R.id.search_edit_cont);
		box.setText(text);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		return Screens.follow(contents);
	}

	/** The history rows of book, as its screen lists them. */
	private static ListAdapter history(int book) {
		// Book 1's history is menu row 4, and every other book's history is row 9.
		return Screens.<HistoryActivity>openFromMenu(book == 1 ? 4 : 9).getListView().getAdapter();
	}
}
