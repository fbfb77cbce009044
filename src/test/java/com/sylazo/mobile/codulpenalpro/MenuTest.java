/*
 * Clicks each row of the main menu and checks the intent that row starts. There are two blocks of
 * five rows, one per book; in each block the first row is not clicked and the other four open
 * contents, bookmarks, notes and history. After them come the settings, help, about and share
 * rows. For the book rows, the navigator queue of that book must hold the new intent at its head.
 */
package com.sylazo.mobile.codulpenalpro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.sylazo.mobile.codulpenalpro.activities.AboutActivity;
import com.sylazo.mobile.codulpenalpro.activities.BookmarksActivity;
import com.sylazo.mobile.codulpenalpro.activities.ContentActivity;
import com.sylazo.mobile.codulpenalpro.activities.HelpActivity;
import com.sylazo.mobile.codulpenalpro.activities.HistoryActivity;
import com.sylazo.mobile.codulpenalpro.activities.MenuActivity;
import com.sylazo.mobile.codulpenalpro.activities.MyNotesActivity;
import com.sylazo.mobile.codulpenalpro.activities.SettingsActivity;
import com.sylazo.mobile.codulpenalpro.navigator.ActivityNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Test
	public void eachMenuRowOpensItsScreen() {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		ListView list = menu.getListView();
		assertEquals(15, list.getAdapter().getCount());

		Class<?>[] book = { ContentActivity.class, BookmarksActivity.class, MyNotesActivity.class,
				HistoryActivity.class };
		for (int bookId = 1; bookId <= 2; bookId++) {
			for (int item = 0; item < 4; item++) {
				// A book item's row is (bookId - 1) * 5 + item + 1, so book 1 uses rows 1 to 4 and
				// book 2 rows 6 to 9. For example, book 2's history is 5 + 3 + 1 = 9.
				Intent started = click(menu, list, (bookId - 1) * 5 + item + 1);
				assertEquals(book[item].getName(), started.getComponent().getClassName());
				assertEquals(bookId, started.getIntExtra(MenuActivity.BOOK_ID_TAG_NAME, 0));
				ActivityNavigator navigator = ActivityNavigator.getInstance();
				// Book 1 intents go to bankQueue and book 2 intents to localQueue. Checking
				// getFirst after every click shows the newest intent always sits at the head.
				assertEquals(started, (bookId == 1 ? navigator.bankQueue : navigator.localQueue).getFirst());
			}
		}
		assertEquals(SettingsActivity.class.getName(), click(menu, list, 11).getComponent().getClassName());
		assertEquals(HelpActivity.class.getName(), click(menu, list, 12).getComponent().getClassName());
		assertEquals(AboutActivity.class.getName(), click(menu, list, 13).getComponent().getClassName());
		// Row 14 starts a send action rather than a screen of the app, so only its action is
		// checked.
		assertEquals(Intent.ACTION_SEND, click(menu, list, 14).getAction());
	}

	private static Intent click(MenuActivity menu, ListView list, int position) {
		shadowOf(list).performItemClick(position);
		return shadowOf(menu).getNextStartedActivity();
	}
}
