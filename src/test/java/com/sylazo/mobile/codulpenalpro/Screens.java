package com.sylazo.mobile.codulpenalpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sylazo.mobile.codulpenalpro.activities.MenuActivity;
import com.sylazo.mobile.codulpenalpro.navigator.ActivityNavigator;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Follows the app from screen to screen as a user does. Robolectric keeps no activity stack, so
 * this plays the system's part: it starts each intent that a screen starts, and delivers a
 * CLEAR_TOP intent for the single-top menu to the live menu's onNewIntent.
 */
final class Screens {
	/**
	 * Set by startMenu, which must run before any other helper; follow hands menu intents to this
	 * controller.
	 */
	static ActivityController<MenuActivity> menu;

	/** A fresh app: empty book stacks, and the menu as the user first sees it. */
	static MenuActivity startMenu() {
		// The navigator instance outlives a test, so its stacks and saved note searches are reset
		// here so one test cannot leak into the next.
		ActivityNavigator navigator = ActivityNavigator.getInstance();
		navigator.clearBankTask();
		navigator.clearLocalTask();
		navigator.searchForNotes = new String[3];
		navigator.scrollsForNotes = new int[3];
		menu = Robolectric.buildActivity(MenuActivity.class).setup();
		return menu.get();
	}

	/** The menu row at position, clicked, and the screen it opens. */
	static <T extends Activity> T openFromMenu(int position) {
		shadowOf(menu.get().getListView()).performItemClick(position);
		return follow(menu.get());
	}

	/** The screen that from started last, brought up; a CLEAR_TOP to the menu goes to onNewIntent. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T follow(Activity from) {
		// This takes the intent off the queue; if from started nothing, it is null and the next
		// line throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent.getComponent().getClassName().equals(MenuActivity.class.getName())) {
			menu.newIntent(intent);
			// A menu intent carrying PERFORM_TAG_NAME makes the menu start another screen at once,
			// so that screen is followed too.
			if (intent.hasExtra(MenuActivity.PERFORM_TAG_NAME)) {
				return follow(menu.get());
			}
			return (T) menu.get();
		}
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			T started = (T) Robolectric.buildActivity(type, intent).setup().get();
			// This peeks rather than takes, so the intent stays for the recursive follow to take.
			Intent onTop = shadowOf(started).peekNextStartedActivity();
			// A book screen that finds a later screen of its stack brings it back at once.
			return onTop == null ? started : (T) follow(started);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** A long press on the row at position of list: the context menu it opens, as a dialog. */
	static AlertDialog longPress(ListView list, int position) {
		// getChildAt counts only the children laid out, so position must be a row on screen.
		list.showContextMenuForChild(list.getChildAt(position));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void idle() {
		// Runs tasks posted to the main looper, such as billing answers posted to a Handler.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The button under root whose text is text, or null. */
	static Button button(View root, String text) {
		// Depth first, so the first match in child order wins.
		if (root instanceof Button && ((Button) root).getText().toString().equals(text)) {
			return (Button) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				Button found = button(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A tap (or, with hold, a long press) on the middle of the link to url. */
	static void touchLink(TextView text, String url, boolean hold) {
		Spanned spanned = (Spanned) text.getText();
		for (URLSpan span : spanned.getSpans(0, spanned.length(), URLSpan.class)) {
			if (span.getURL().equals(url)) {
				// This is the middle of the span, away from its edges; a link spanning 10 to 20 is
				// touched at 15.
				touch(text, (spanned.getSpanStart(span) + spanned.getSpanEnd(span)) / 2, hold);
				return;
			}
		}
		throw new AssertionError("no link " + url);
	}

	/** A tap, or a long press, at the character offset of text. */
	static void touch(TextView text, int offset, boolean hold) {
		Layout layout = text.getLayout();
		int line = layout.getLineForOffset(offset);
		// The extra pixel puts x inside the character at offset rather than on its left edge.
		float x = layout.getPrimaryHorizontal(offset) + 1;
		float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
		long now = SystemClock.uptimeMillis();
		text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		if (hold) {
			// The long click comes between down and up, as a held finger's would.
			text.performLongClick();
		}
		text.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}
}
