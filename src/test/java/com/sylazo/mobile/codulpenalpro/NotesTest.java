package com.sylazo.mobile.codulpenalpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.URLSpan;
import android.view.ActionMode;
import android.widget.EditText;
import android.widget.TextView;

import com.sylazo.mobile.codulpenalpro.activities.ChapterDisplayActivity;
import com.sylazo.mobile.codulpenalpro.activities.ContentActivity;
import com.sylazo.mobile.codulpenalpro.activities.EditNoteActivity;
import com.sylazo.mobile.codulpenalpro.database.DatabaseAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {
	/**
	 * The background colour expected for a note saved with the blue button.
	 */
	private static final int BLUE = Color.parseColor("#566CFC");

	@Before
	public void start() {
		Screens.startMenu();
	}

	@Test
	public void aSavedNoteShowsInItsColourAndATapShowsItsTitle() {
		ChapterDisplayActivity article = article(1, 1);
		int start = text(article).getText().toString().indexOf("celelalte");
		Intent editor = select(article, "celelalte");
		save(article, editor, "Sancțiuni", R.id.blueButton, R.id.normalButton);

		String url = "note://1/blue/false/start:" + start + "/end:" + (start + 9);
		assertEquals(List.of(url), notes(article));
		assertEquals(List.of(BLUE), colours(article, start));
		assertEquals(url, database().getNoteUrl(1));

		// A short tap on a note link shows that note's title in a dialog.
		Screens.touchLink(text(article), url, false);
		assertEquals("Sancțiuni", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aSelectionIntoTheTitleOrOverALinkIsRefused() {
		ChapterDisplayActivity article = article(1, 1);
		// Each of these three selections starts no editor, so select returns null.
		assertNull(select(article, "sancțiunilor penale\n\nPedeapsa"));
		assertNull(select(article, "sensul art"));
		assertNull(select(article, "art. 1"));
		save(article, select(article, "Fapta"), "", R.id.redButton, R.id.underButton);
		save(article, select(article, "legea"), "", R.id.yellowButton, R.id.underButton);
		assertEquals(2, notes(article).size());
		// The yellow note was saved second, so it has id 2, yet it comes first in text order. The
		// underline style gives true.
		assertTrue(notes(article).get(0), notes(article).get(0).startsWith("note://2/yellow/true/"));
		// A note saved with an empty title is stored under the default title.
		assertEquals("Notă nouă", database().getNoteTitle(1));
	}

	@Test
	public void aLongPressDeletesTheNoteAndItsLink() {
		ChapterDisplayActivity article = article(2, 0);
		save(article, select(article, "Procesul"), "Scop", R.id.blueButton, R.id.underButton);
		int start = text(article).getText().toString().indexOf("constatarea");
		save(article, select(article, "constatarea"), "Constatare", R.id.redButton, R.id.underButton);
		// A long press on the first link in text order, the one over "Procesul", opens a menu
		// whose item 0 deletes the note.
		Screens.touchLink(text(article), notes(article).get(0), true);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

		assertEquals(1, notes(article).size());
		assertTrue(notes(article).get(0).startsWith("note://2/red/"));
		// Deleting clears the colour of that note only; the other note keeps its red colour at its
		// own offset.
		assertEquals(List.of(), colours(article, text(article).getText().toString().indexOf("Procesul")));
		assertEquals(List.of(Color.RED), colours(article, start));
		// The deleted note's row is also gone from the database.
		assertEquals(0, database().getNote(1).getCount());
	}

	@Test
	public void editReopensTheNoteAndSavesItsNewTitleAndStyle() {
		ChapterDisplayActivity article = article(1, 0);
		int start = text(article).getText().toString().indexOf("fapte");
		save(article, select(article, "fapte"), "Fapte", R.id.blueButton, R.id.normalButton);
		Screens.touchLink(text(article), notes(article).get(0), true);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

		Intent editor = shadowOf(article).getNextStartedActivity();
		EditNoteActivity edit = Robolectric.buildActivity(EditNoteActivity.class, editor).setup().get();
		assertEquals("Fapte", ((EditText) edit.findViewById(R.id.nameNote)).getText().toString());
		// The editor disables the colour and style buttons that the note already uses.
		assertEquals(false, edit.findViewById(R.id.blueButton).isEnabled());
		assertEquals(false, edit.findViewById(R.id.normalButton).isEnabled());
		finish(article, editor, edit, "", R.id.redButton, R.id.underButton);

		// After the edit, "fapte" (5 letters) keeps its id and offsets but takes red and the
		// underline flag true.
		String url = "note://1/red/true/start:" + start + "/end:" + (start + 5);
		assertEquals(List.of(url), notes(article));
		assertEquals(List.of(Color.RED), colours(article, start));
		assertEquals(url, database().getNoteUrl(1));
		Screens.touchLink(text(article), url, false);
		// After being edited to an empty title, the tap dialog shows this text.
		assertEquals("Empty Note", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	static ChapterDisplayActivity article(int book, int position) {
		// Book 1's contents are on menu row 1 and book 2's on row 6.
		ContentActivity contents = Screens.openFromMenu(book == 1 ? 1 : 6);
		shadowOf(contents.getListView()).performItemClick(position);
		return Screens.follow(contents);
	}

	static TextView text(ChapterDisplayActivity article) {
		return article.findViewById(R.id.webTextView);
	}

	/** Selects words in the article and chooses "Save": the editor it opens, or null. */
	static Intent select(ChapterDisplayActivity article, String words) {
		EditText text = (EditText) text(article);
		// Only the first occurrence is selected, and the words must occur in the text, since
		// indexOf gives -1 otherwise.
		int start = text.getText().toString().indexOf(words);
		text.setSelection(start, start + words.length());
		ActionMode mode = text.startActionMode(article, ActionMode.TYPE_FLOATING);
		// Item id 0 of the action-mode menu is the save item. If the app starts nothing,
		// getNextStartedActivity returns null.
		mode.getMenu().performIdentifierAction(0, 0);
		return shadowOf(article).getNextStartedActivity();
	}

	/** Fills in and saves the note editor that editor starts, and hands its result back. */
	static void save(ChapterDisplayActivity article, Intent editor, String title, int colour, int style) {
		finish(article, editor, Robolectric.buildActivity(EditNoteActivity.class, editor).setup().get(),
				title, colour, style);
	}

	private static void finish(ChapterDisplayActivity article, Intent editor, EditNoteActivity edit,
			String title, int colour, int style) {
		((EditText) edit.findViewById(R.id.nameNote)).setText(title);
		// Colour and style are clicked before OK so that the editor's result carries them.
		edit.findViewById(colour).performClick();
		edit.findViewById(style).performClick();
		edit.findViewById(R.id.noteOkButton).performClick();
		// OK must finish the editor; without that, no result would be handed back.
		assertTrue(edit.isFinishing());
		// The result returns under the same intent that started the editor, so the article can
		// match it.
		shadowOf(article).receiveResult(editor, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
	}

	/** The note links of the article, in text order. */
	static List<String> notes(ChapterDisplayActivity article) {
		Spanned text = (Spanned) text(article).getText();
		List<String> urls = new ArrayList<>();
		for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
			if (span.getURL().startsWith("note://")) {
				urls.add(span.getURL());
			}
		}
		return urls;
	}

	/** The background colours at offset, but for the selection's and a tapped link's. */
	static List<Integer> colours(ChapterDisplayActivity article, int offset) {
		Spanned text = (Spanned) text(article).getText();
		List<Integer> colours = new ArrayList<>();
		// A range from offset to offset + 1 catches every colour span covering that one character.
		for (BackgroundColorSpan span : text.getSpans(offset, offset + 1, BackgroundColorSpan.class)) {
			if (span.getBackgroundColor() != Color.parseColor("#AED0E6")) {
				colours.add(span.getBackgroundColor());
			}
		}
		return colours;
	}

	/** The app's database, opened. */
	static DatabaseAdapter database() {
		// A separate adapter on the application context; the tests read through it what the
		// screens saved.
		DatabaseAdapter db = new DatabaseAdapter(RuntimeEnvironment.getApplication());
		db.openDataBase();
		return db;
	}
}
