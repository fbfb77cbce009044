/*
 * Drives the bookmark feature through the screens a reader uses. Each test starts from the menu,
 * and the bookmark helper opens an article from a book's contents and presses the add button in
 * that article's options dialog. The bookmarks screen is then opened from its book's menu row: row
 * 2 is the first book's list and row 7 the second's. This lets the tests check that adds, refusals
 * and deletions stay within one book.
 */
package com.sylazo.mobile.codulpenalpro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.sylazo.mobile.codulpenalpro.activities.BookmarksActivity;
import com.sylazo.mobile.codulpenalpro.activities.ChapterDisplayActivity;
import com.sylazo.mobile.codulpenalpro.activities.ContentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {

	@Before
	public void start() {
		// Every screen in these tests is reached from the menu that this starts.
		Screens.startMenu();
	}

	@Test
	public void anArticleAddedFromItsOptionsIsListedAndOpens() {
		// Contents position 2 of the first book is its third article. The list shows it as "Art.
		// 3", while the article screen titles it "Art.3", without a space.
		bookmark(1, 2);
		assertEquals("Adăugat la favorite", ShadowToast.getTextOfLatestToast());
		BookmarksActivity bookmarks = Screens.openFromMenu(2);
		ListView list = bookmarks.getListView();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Art. 3", ((TextView) list.getChildAt(0).findViewById(R.id.bookmark_adapter_code)).getText().toString());
		assertEquals("Aplicarea legii penale în timp",
				((TextView) list.getChildAt(0).findViewById(R.id.bookmark_adapter_title)).getText().toString());
		shadowOf(list).performItemClick(0);
		ChapterDisplayActivity article = Screens.follow(bookmarks);
		assertEquals("Art.3", ((TextView) article.findViewById(R.id.titleTW_disp)).getText().toString());
	}

	@Test
	public void aSecondAddIsRefusedAndEachBookKeepsItsOwnList() {
		bookmark(1, 0);
		// Adding the same article a second time keeps one bookmark; only the toast text differs.
		bookmark(1, 0);
		assertEquals("Articol deja existent", ShadowToast.getTextOfLatestToast());
		bookmark(2, 0);
		bookmark(2, 3);
		// Book 1 holds one bookmark despite two adds, and book 2 holds both of its distinct
		// articles.
		assertEquals(1, Screens.<BookmarksActivity>openFromMenu(2).getListView().getAdapter().getCount());
		assertEquals(2, Screens.<BookmarksActivity>openFromMenu(7).getListView().getAdapter().getCount());
	}

	@Test
	public void longPressDeletesOneAndDeleteAllAsksFirst() {
		bookmark(2, 0);
		bookmark(2, 1);
		bookmark(2, 2);
		bookmark(1, 1);
		BookmarksActivity bookmarks = Screens.openFromMenu(7);
		ListView list = bookmarks.getListView();
		// On the long-press menu, item 1 leaves the list at three rows, while item 0 deletes the
		// pressed row.
		shadowOf(Screens.longPress(list, 1)).clickOnItem(1);
		assertEquals(3, list.getAdapter().getCount());
		shadowOf(Screens.longPress(list, 1)).clickOnItem(0);
		assertEquals(2, list.getAdapter().getCount());
		// With row 1 (the second article) deleted, the first and third articles remain, so "Art.
		// 3" moves up to row 1.
		assertEquals("Art. 3", ((TextView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.bookmark_adapter_code)).getText().toString());

		bookmarks.findViewById(R.id.book_delete_all_but).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Cancel in the confirmation dialog must leave both rows in place.
		dialog.findViewById(R.id.delete_cancel_but).performClick();
		assertEquals(2, list.getAdapter().getCount());
		bookmarks.findViewById(R.id.book_delete_all_but).performClick();
		dialog.findViewById(R.id.delete_ok_but).performClick();
		assertEquals(0, list.getAdapter().getCount());
		// Deleting all of book 2's bookmarks leaves book 1's bookmark untouched.
		assertEquals(1, Screens.<BookmarksActivity>openFromMenu(2).getListView().getAdapter().getCount());
	}

	/** Adds the article at position of book's contents through its options dialog. */
	private static void bookmark(int book, int position) {
		// Menu row 1 opens the first book's contents and row 6 the second's; any book value other
		// than 1 picks row 6.
		ContentActivity contents = Screens.openFromMenu(book == 1 ? 1 : 6);
		shadowOf(contents.getListView()).performItemClick(position);
		ChapterDisplayActivity article = Screens.follow(contents);
		Screens.button(article.getWindow().getDecorView(), "Opțiuni").performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.add_bookmark_but).performClick();
	}
}
