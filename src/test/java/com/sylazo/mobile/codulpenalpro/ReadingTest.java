/*
 * Tests reading the books: the contents list, the article font, paging, copying, links, in-article
 * search, and the buttons that switch between the two books or return to the menu. Screens are
 * reached from the menu, where rows 1 and 6 open the contents of book 1 and book 2. The checks
 * read the article's title view and the ActivityNavigator queues that keep where each book was
 * left.
 */
package com.sylazo.mobile.codulpenalpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Selection;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sylazo.mobile.codulpenalpro.activities.ChapterDisplayActivity;
import com.sylazo.mobile.codulpenalpro.activities.ContentActivity;
import com.sylazo.mobile.codulpenalpro.activities.HistoryActivity;
import com.sylazo.mobile.codulpenalpro.activities.MenuActivity;
import com.sylazo.mobile.codulpenalpro.activities.SearchResultActivity;
import com.sylazo.mobile.codulpenalpro.navigator.ActivityNavigator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

	@Before
	public void start() {
		Screens.startMenu();
	}

	@Test
	public void contentsListTheBookAndOpenAnArticle() {
		ContentActivity contents = Screens.openFromMenu(1);
		assertEquals("Codul Penal", ((TextView) contents.findViewById(R.id.content_title)).getText().toString());
		ListView list = contents.getListView();
		// Book 1's contents list holds four articles, and position 1 is the second.
		assertEquals(4, list.getAdapter().getCount());
		shadowOf(list).performItemClick(1);
		ChapterDisplayActivity article = Screens.follow(contents);
		assertEquals("Art.2", ((TextView) article.findViewById(R.id.titleTW_disp)).getText().toString());
		String text = ((TextView) article.findViewById(R.id.webTextView)).getText().toString();
		assertTrue(text, text.startsWith("Legalitatea sancțiunilor penale"));
		assertTrue(text.contains("Pedeapsa"));
	}

	@Test
	public void anArticleUsesTheSavedFontAndPagesStopAtBothEnds() {
		// The font and size are saved before the article opens, so the article picks them up when
		// it is created.
		new AppPreferences(RuntimeEnvironment.getApplication(), 1f).save(Typeface.SERIF, 21f);
		ChapterDisplayActivity article = open(1, 0);
		TextView text = article.findViewById(R.id.webTextView);
		assertEquals(21f, text.getTextSize(), 0.01f);
		assertEquals(Typeface.SERIF, text.getTypeface());
		// The first article has no previous page.
		assertFalse(article.findViewById(R.id.prev_chapter).isEnabled());

		// Four next clicks from Art.1 pass three articles, and the last click stays on Art.4
		// because there are only four.
		for (int i = 0; i < 4; i++) {
			article.findViewById(R.id.next_chapter).performClick();
		}
		assertEquals("Art.4", title(article));
		assertTrue(text.getText().toString().startsWith("Dezincriminarea"));
		article.findViewById(R.id.prev_chapter).performClick();
		assertEquals("Art.3", title(article));
		// From Art.3, two clicks reach Art.1 and the third leaves it there, with previous disabled
		// again.
		for (int i = 0; i < 3; i++) {
			article.findViewById(R.id.prev_chapter).performClick();
		}
		assertEquals("Art.1", title(article));
		assertFalse(article.findViewById(R.id.prev_chapter).isEnabled());
	}

	@Test
	public void aSelectionMadeBackwardIsCopied() {
		EditText text = open(1, 0).findViewById(R.id.webTextView);
		int start = text.getText().toString().indexOf("Cercetarea");
		// The caret is placed after "Cercetarea" (10 letters) and the selection is extended back
		// to its start, so the anchor lies after the focus. The copy must still give the word in
		// reading order.
		text.setSelection(start + 10);
		Selection.extendSelection(text.getText(), start);
		text.onTextContextMenuItem(android.R.id.copy);
		ClipboardManager clipboard = (ClipboardManager) text.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Cercetarea", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void aLinkInTheSameBookOpensItsArticleAndBackReturns() {
		ChapterDisplayActivity article = open(1, 1);
		Screens.touchLink(article.findViewById(R.id.webTextView), "penal://1", false);
		assertEquals("Art.1", title(article));
		// The first back returns to the article shown before the link; only a second back finishes
		// the screen.
		article.onBackPressed();
		assertEquals("Art.2", title(article));
		assertFalse(article.isFinishing());
		article.onBackPressed();
		assertTrue(article.isFinishing());
	}

	@Test
	public void searchingAnArticleHighlightsEachMatchAndCancelClearsThem() {
		ChapterDisplayActivity article = open(2, 3);
		EditText search = article.findViewById(R.id.searchEdit);
		// The uppercase query highlights a lowercase match, so the search ignores case.
		search.setText("PERSOAN");
		assertEquals(1, highlights(article));
		search.setText("re");
		TextView text = article.findViewById(R.id.webTextView);
		// The expected count is the number of non-overlapping "re" in the lowercased text. Split
		// with limit -1 keeps trailing empty pieces, so the pieces minus one equal the matches.
		// For example, "are re" splits into "a", " " and "", which is 3 pieces for 2 matches.
		assertEquals(text.getText().toString().toLowerCase().split("re", -1).length - 1, highlights(article));
		article.findViewById(R.id.cancelButton).performClick();
		assertEquals(0, highlights(article));
		assertEquals("", search.getText().toString());
	}

	@Test
	public void theBookButtonsAndLinksSwitchBetweenTheBooksWhereTheyWereLeft() {
		ChapterDisplayActivity penal = open(1, 0);
		Screens.touchLink(penal.findViewById(R.id.webTextView), "procpen://2", false);
		ChapterDisplayActivity procedure = Screens.follow(penal);
		assertEquals(2, procedure.getIntent().getIntExtra(MenuActivity.BOOK_ID_TAG_NAME, 0));
		assertEquals("Art.2", title(procedure));
		// The button for book 2 is disabled while book 2 is already shown.
		assertFalse(procedure.findViewById(R.id.local_rule_but_disp).isEnabled());

		procedure.findViewById(R.id.bank_rule_butt_disp).performClick();
		ChapterDisplayActivity back = Screens.follow(procedure);
		assertEquals(1, back.getIntent().getIntExtra(MenuActivity.BOOK_ID_TAG_NAME, 0));
		// Switching back lands on Art.1, where book 1 was left, and switching again returns book 2
		// to Art.2.
		assertEquals("Art.1", title(back));
		back.findViewById(R.id.local_rule_but_disp).performClick();
		assertEquals("Art.2", title(Screens.follow(back)));

		back.findViewById(R.id.menu_but_disp).performClick();
		// Going to the menu clears book 1's queues but leaves one entry in book 2's queue.
		assertEquals(Screens.menu.get(), Screens.follow(back));
		assertTrue(ActivityNavigator.getInstance().bankQueue.isEmpty());
		assertTrue(ActivityNavigator.getInstance().bankChapterQueue.isEmpty());
		assertEquals(1, ActivityNavigator.getInstance().localQueue.size());
	}

	@Test
	public void everyBookScreenSwitchesToTheOtherBookAndBackToTheMenu() {
		// Positions 1 to 4 are book 1's contents, bookmarks, notes and history; position 5 tests
		// the search results screen, which is reached from the contents instead.
		for (int position = 1; position <= 5; position++) {
			// Each pass begins again from the menu.
			Screens.startMenu();
			Activity screen = position < 5 ? Screens.openFromMenu(position) : results();
			// History has its own id for the book-2 button; the other screens share the contents
			// one.
			int local = screen instanceof HistoryActivity ? R.id.local_rule_but_hist : R.id.local_rule_but_cont;
			screen.findViewById(local).performClick();
			Activity other = Screens.follow(screen);
			assertEquals(2, other.getIntent().getIntExtra(MenuActivity.BOOK_ID_TAG_NAME, 0));
			// Search results switch to book 2's contents, while each other screen switches to the
			// same kind of screen for book 2.
			assertEquals(screen instanceof SearchResultActivity ? ContentActivity.class : screen.getClass(),
					other.getClass());
			other.findViewById(R.id.menu_but_cont).performClick();
			assertEquals(Screens.menu.get(), Screens.follow(other));
			// After returning to the menu, book 2's queue is empty.
			assertTrue(ActivityNavigator.getInstance().localQueue.isEmpty());
		}
	}

	private static SearchResultActivity results() {
		ContentActivity contents = Screens.openFromMenu(1);
		((EditText) contents.findViewById(R.id.search_edit_cont)).setText("lege");
		// Typing "lege" and pressing the search view opens the results screen for book 1.
		contents.findViewById(R.id.search_view).performClick();
		return Screens.follow(contents);
	}

	/** The article at position of book's contents, opened from the menu. */
	private static ChapterDisplayActivity open(int book, int position) {
		ContentActivity contents = Screens.openFromMenu(book == 1 ? 1 : 6);
		shadowOf(contents.getListView()).performItemClick(position);
		return Screens.follow(contents);
	}

	private static String title(ChapterDisplayActivity article) {
		return ((TextView) article.findViewById(R.id.titleTW_disp)).getText().toString();
	}

	private static int highlights(ChapterDisplayActivity article) {
		Spanned text = (Spanned) ((TextView) article.findViewById(R.id.webTextView)).getText();
		int count = 0;
		for (BackgroundColorSpan span : text.getSpans(0, text.length(), BackgroundColorSpan.class)) {
			// Only spans in this colour are counted as search matches; note colours are ignored.
			if (span.getBackgroundColor() == Color.parseColor("#CDCFD1")) {
				count++;
			}
		}
		return count;
	}
}
