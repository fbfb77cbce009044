/*
 * Tests each book's notes list. The setup saves notes through the article screen and note editor
 * helpers of NotesTest: two in the first article of book 1, one in its third article, and one in
 * the first article of book 2. Menu row 3 lists book 1's notes and row 8 lists book 2's. The list
 * mixes article header rows with note rows. The tests follow how a search, a long-press delete or
 * edit, and a delete-all change both the list and the note links kept in the article text.
 */
package com.sylazo.mobile.codulpenalpro;

import static com.sylazo.mobile.codulpenalpro.NotesTest.article;
import static com.sylazo.mobile.codulpenalpro.NotesTest.notes;
import static com.sylazo.mobile.codulpenalpro.NotesTest.save;
import static com.sylazo.mobile.codulpenalpro.NotesTest.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sylazo.mobile.codulpenalpro.activities.ChapterDisplayActivity;
import com.sylazo.mobile.codulpenalpro.activities.EditNoteActivity;
import com.sylazo.mobile.codulpenalpro.activities.MyNotesActivity;
import com.sylazo.mobile.codulpenalpro.database.DatabaseAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyNotesTest {

	@Before
	public void start() {
		Screens.startMenu();
		ChapterDisplayActivity first = article(1, 0);
		// Ids follow save order: Cercetare 1, Arată 2, Lege blândă 3, Proces 4. Later URL checks
		// depend on this.
		save(first, select(first, "Cercetarea"), "Cercetare", R.id.redButton, R.id.underButton);
		save(first, select(first, "arată"), "Arată", R.id.blueButton, R.id.underButton);
		ChapterDisplayActivity third = article(1, 2);
		save(third, select(third, "blândă"), "Lege blândă", R.id.yellowButton, R.id.underButton);
		ChapterDisplayActivity other = article(2, 0);
		save(other, select(other, "Procesul"), "Proces", R.id.redButton, R.id.underButton);
	}

	@Test
	public void theNotesOfABookAreListedUnderTheirArticlesAndOpenScrolledToTheNote() {
		MyNotesActivity notes = Screens.openFromMenu(3);
		assertEquals(List.of("Art. 1 - Legalitatea incriminării", "Cercetare", "Arată",
				"Art. 3 - Aplicarea legii penale în timp", "Lege blândă"), rows(notes));
		// Row 0 is the article header, and it is not enabled for clicks.
		assertEquals(false, notes.getListView().getAdapter().isEnabled(0));

		shadowOf(notes.getListView()).performItemClick(1);
		ChapterDisplayActivity article = Screens.follow(notes);
		assertEquals("Art.1", ((TextView) article.findViewById(R.id.titleTW_disp)).getText().toString());
		// A positive scroll offset shows the article opened at the note rather than at its top.
		assertTrue(article.findViewById(R.id.myScrollEdit).getScrollY() > 0);
		// Book 2's list holds only its own note, right under its article header.
		assertEquals(List.of("Proces"), rows(Screens.openFromMenu(8)).subList(1, 2));
	}

	@Test
	public void anOpenArticleAskedForANoteScrollsToIt() {
		ChapterDisplayActivity article = article(1, 0);
		Intent toNote = new Intent().putExtra("bookid", 1).putExtra(ChapterDisplayActivity.START_MODE_TAG_NAME,
				ChapterDisplayActivity.START_MODE_FROM_NOTE).putExtra(ChapterDisplayActivity.URL_FROM_NOTE,
				NotesTest.database().getNoteUrl(1));
		// onNewIntent is called reflectively on the article that is already open; the scroll is
		// checked only after Screens.idle runs pending work.
		ReflectionHelpers.callInstanceMethod(article, "onNewIntent", ClassParameter.from(Intent.class, toNote));
		Screens.idle();
		assertTrue(article.findViewById(R.id.myScrollEdit).getScrollY() > 0);
	}

	@Test
	public void aSearchFiltersTheNotesAndCancelClearsIt() {
		MyNotesActivity notes = Screens.openFromMenu(3);
		EditText search = notes.findViewById(R.id.search_edit_cont);
		search.setText("lege");
		// The filter runs on the search action. The lowercase "lege" still finds "Lege blândă",
		// and only that note's article header stays with it.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(List.of("Art. 3 - Aplicarea legii penale în timp", "Lege blândă"), rows(notes));
		// Delete-all is disabled while the list is filtered.
		assertEquals(false, notes.findViewById(R.id.book_delete_all_but).isEnabled());
		notes.findViewById(R.id.cancelButton).performClick();
		assertEquals(5, rows(notes).size());
		// Cancel restores all five rows and empties the search field.
		assertEquals("", search.getText().toString());
	}

	@Test
	public void aLongPressDeletesOrEditsANoteAndItsLink() {
		MyNotesActivity notes = Screens.openFromMenu(3);
		ListView list = notes.getListView();
		// Item 0 of the long-press menu deletes row 2, "Arată", leaving Art. 1 with its header and
		// "Cercetare".
		shadowOf(Screens.longPress(list, 2)).clickOnItem(0);
		assertEquals(List.of("Art. 1 - Legalitatea incriminării", "Cercetare",
				"Art. 3 - Aplicarea legii penale în timp", "Lege blândă"), rows(notes));

		// Row 3 is now "Lege blândă"; item 1 opens the editor, prefilled with its title.
		shadowOf(Screens.longPress(list, 3)).clickOnItem(1);
		Intent editor = shadowOf(notes).getNextStartedActivity();
		EditNoteActivity edit = Robolectric.buildActivity(EditNoteActivity.class, editor).setup().get();
		assertEquals("Lege blândă", ((EditText) edit.findViewById(R.id.nameNote)).getText().toString());
		((EditText) edit.findViewById(R.id.nameNote)).setText("Legea mai favorabilă");
		edit.findViewById(R.id.blueButton).performClick();
		edit.findViewById(R.id.noteOkButton).performClick();
		// The editor's result is handed back to the list by hand, under the intent that started
		// it.
		shadowOf(notes).receiveResult(editor, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("Legea mai favorabilă", rows(notes).get(3));

		assertEquals(1, notes(article(1, 0)).size());
		List<String> third = notes(article(1, 2));
		assertEquals(1, third.size());
		// Only the colour was changed, so the link keeps id 3 and the underline flag true, and it
		// now reads blue.
		assertTrue(third.get(0), third.get(0).startsWith("note://3/blue/true/"));
	}

	@Test
	public void deletingANoteKeepsTheLinkOfANoteWhoseIdItBegins() {
		// A note in no book takes id 9, so the next saved note is 10.
		DatabaseAdapter db = NotesTest.database();
		db.insertNote(9, 0, "", 3, "", "");
		db.closeDataBase();
		ChapterDisplayActivity first = article(1, 0);
		// This note is stored with id 10.
		save(first, select(first, "fapte"), "Zece", R.id.redButton, R.id.underButton);
		MyNotesActivity notes = Screens.openFromMenu(3);
		assertEquals("Cercetare", rows(notes).get(1));
		shadowOf(Screens.longPress(notes.getListView(), 1)).clickOnItem(0);
		List<String> left = notes(article(1, 0));
		assertEquals(2, left.size());
		// Deleting note 1 removes only its own link. Note 2 and note 10, whose id begins with "1",
		// both stay, and note 10 is second in text order.
		assertTrue(left.toString(), left.get(1).startsWith("note://10/"));
	}

	@Test
	public void deleteAllAsksFirstThenEmptiesTheBookAndItsLinks() throws Exception {
		MyNotesActivity notes = Screens.openFromMenu(3);
		notes.findViewById(R.id.book_delete_all_but).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_cancel_but).performClick();
		assertEquals(5, rows(notes).size());
		((EditText) notes.findViewById(R.id.search_edit_cont)).setText("lege");
		// Text typed without pressing the search action still enables the cancel button.
		assertEquals(true, notes.findViewById(R.id.cancelButton).isEnabled());
		notes.findViewById(R.id.book_delete_all_but).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_ok_but).performClick();
		// The delete finishes later, so rows are polled every 20 ms for up to 250 passes (about 5
		// s), with Screens.idle run between polls.
		for (int i = 0; i < 250 && !rows(notes).isEmpty(); i++) {
			Thread.sleep(20);
			Screens.idle();
		}
		assertEquals(List.of(), rows(notes));
		assertEquals(List.of(), notes(article(1, 0)));
		assertEquals(List.of(), notes(article(1, 2)));
		// Book 2's note and its link survive the delete-all of book 1.
		assertEquals(1, notes(article(2, 0)).size());
	}

	/** The rows of the notes list, as they read. */
	private static List<String> rows(MyNotesActivity notes) {
		ListView list = notes.getListView();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Header rows are plain TextViews, while note rows hold their title in note_title_tw.
			TextView title = row instanceof TextView ? (TextView) row : row.findViewById(R.id.note_title_tw);
			rows.add(title.getText().toString());
		}
		return rows;
	}
}
