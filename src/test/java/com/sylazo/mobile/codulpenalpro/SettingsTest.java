/*
 * Checks the settings screen (menu row 11). The seek bar and face buttons update a preview, the
 * choices are kept, and article text uses them. The stubbed billing flow decides whether the ad
 * band shows. Because the stub store refuses every purchase request, a purchase is played by
 * calling ResponseHandler directly. The bought flag is read from the adds_prefs preferences.
 */
package com.sylazo.mobile.codulpenalpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.dungeons.Consts;
import com.example.dungeons.ResponseHandler;
import com.sylazo.mobile.codulpenalpro.activities.ChapterDisplayActivity;
import com.sylazo.mobile.codulpenalpro.activities.ContentActivity;
import com.sylazo.mobile.codulpenalpro.activities.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void start() {
		Screens.startMenu();
	}

	@Test
	public void theFontSizeAndFaceArePreviewedSavedAndUsedByArticles() {
		SettingsActivity settings = Screens.openFromMenu(11);
		TextView preview = settings.findViewById(R.id.settings_preview);
		// The start shows 27 and progress 5 shows 20, and the preview's text size follows to 20.
		assertEquals("27", ((TextView) settings.findViewById(R.id.font_size)).getText().toString());
		((SeekBar) settings.findViewById(R.id.seek_bar)).setProgress(5);
		assertEquals("20", ((TextView) settings.findViewById(R.id.font_size)).getText().toString());
		assertEquals(20f, preview.getTextSize(), 0.01f);
		// The button of the face in use is disabled: normal at first, serif after it is clicked.
		assertFalse(settings.findViewById(R.id.normalButton).isEnabled());
		settings.findViewById(R.id.serifButton).performClick();
		assertFalse(settings.findViewById(R.id.serifButton).isEnabled());
		assertTrue(settings.findViewById(R.id.normalButton).isEnabled());
		assertEquals(Typeface.SERIF, preview.getTypeface());

		// A newly opened article uses the saved size and face.
		ChapterDisplayActivity article = NotesTest.article(1, 0);
		assertEquals(20f, NotesTest.text(article).getTextSize(), 0.01f);
		assertEquals(Typeface.SERIF, NotesTest.text(article).getTypeface());
		SettingsActivity again = Screens.openFromMenu(11);
		// Reopening restores the progress. Choosing normal leaves the article text with a null
		// typeface.
		assertEquals(5, ((SeekBar) again.findViewById(R.id.seek_bar)).getProgress());
		again.findViewById(R.id.normalButton).performClick();
		assertNull(NotesTest.text(NotesTest.article(1, 0)).getTypeface());
	}

	@Test
	public void theFirstOpenRestoresOnceAndTheUnpaidStoreKeepsTheAd() {
		SettingsActivity settings = Screens.openFromMenu(11);
		// The first opening shows a restoring dialog, which is already dismissed when setup
		// returns.
		ProgressDialog restoring = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(settings.getString(R.string.restoring_transactions),
				shadowOf(restoring).getMessage().toString());
		assertTrue(shadowOf(restoring).hasBeenDismissed());
		assertTrue(settings.findViewById(R.id.buyButton).isEnabled());

		// The stub answers the purchase with RESULT_SERVICE_UNAVAILABLE, so the ad stays and the
		// flag stays false.
		settings.findViewById(R.id.buyButton).performClick();
		Screens.idle();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.adView).getVisibility());
		assertFalse(purchased(settings));

		ShadowDialog.reset();
		SettingsActivity again = Screens.openFromMenu(11);
		// No dialog on the second opening, so the restore runs only once.
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(again.findViewById(R.id.buyButton).isEnabled());
	}

	@Test
	public void aPurchaseHidesTheAdOnEveryScreen() {
		// These screens are built by hand rather than through Screens.follow, so their controllers
		// can be paused and resumed after the purchase.
		shadowOf(Screens.menu.get().getListView()).performItemClick(1);
		ActivityController<ContentActivity> contents = Robolectric.buildActivity(ContentActivity.class,
				shadowOf(Screens.menu.get()).getNextStartedActivity()).setup();
		ContentActivity other = Screens.openFromMenu(6);
		shadowOf(other.getListView()).performItemClick(0);
		ActivityController<ChapterDisplayActivity> article = Robolectric.buildActivity(
				ChapterDisplayActivity.class, shadowOf(other).getNextStartedActivity()).setup();
		SettingsActivity settings = Screens.openFromMenu(11);
		Screens.idle();
		// Plays the store's PURCHASED answer for the remove-ads product. The stub stores it in
		// PurchaseDatabase and posts onPurchaseStateChange to the registered observer.
		ResponseHandler.purchaseResponse(settings, Consts.PurchaseState.PURCHASED,
				settings.getString(R.string.remove_adds_product_id), 0L, null);
		Screens.idle();
		assertTrue(purchased(settings));
		assertEquals(View.GONE, settings.findViewById(R.id.adView).getVisibility());
		assertFalse(settings.findViewById(R.id.buyButton).isEnabled());

		// Screens opened earlier drop the ad on resume, and the contents' bottom menu aligns to
		// the parent's bottom.
		contents.pause().resume();
		assertEquals(View.GONE, contents.get().findViewById(R.id.adView).getVisibility());
		assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) contents.get().findViewById(R.id.bot_menu_cont)
				.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
		article.pause().resume();
		assertEquals(View.GONE, article.get().findViewById(R.id.adView).getVisibility());

		// Screens built after the purchase have no adView at all.
		Activity[] screens = { Screens.startMenu(), Screens.openFromMenu(1), NotesTest.article(1, 0),
				Screens.openFromMenu(2), Screens.openFromMenu(3), Screens.openFromMenu(4),
				Screens.openFromMenu(12), Screens.openFromMenu(13) };
		for (Activity screen : screens) {
			assertNull(screen.getClass().getSimpleName(), screen.findViewById(R.id.adView));
		}
	}

	/**
	 * Reads the flag from adds_prefs; an absent flag means not purchased.
	 */
	private static boolean purchased(Context context) {
		return context.getSharedPreferences("adds_prefs", Context.MODE_PRIVATE)
				.getBoolean("item_already_purchased", false);
	}
}
