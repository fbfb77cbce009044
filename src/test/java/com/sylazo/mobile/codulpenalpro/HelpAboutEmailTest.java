/*
 * Checks the two web-page screens and the two ways the app composes email. Menu rows 12 and 13
 * load local HTML assets, and the about page's WebViewClient turns a mailto link into a send
 * intent. An article's options dialog sends the article together with its notes. The note helpers
 * of NotesTest are reused, so the notes are saved through the real selection and editor path.
 */
package com.sylazo.mobile.codulpenalpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.sylazo.mobile.codulpenalpro.activities.ChapterDisplayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class HelpAboutEmailTest {

	@Before
	public void start() {
		Screens.startMenu();
	}

	@Test
	public void helpAndAboutShowTheirPagesAndAboutsLinkComposesAnEmail() throws Exception {
		Activity help = Screens.openFromMenu(12);
		assertEquals("file:///android_asset/help.html",
				shadowOf((WebView) help.findViewById(R.id.aboutWEbView)).getLastLoadedUrl());
		Activity about = Screens.openFromMenu(13);
		WebView page = about.findViewById(R.id.aboutWEbView);
		assertEquals("file:///android_asset/aboutus.html", shadowOf(page).getLastLoadedUrl());
		// Reads the asset itself to confirm the page really holds a mailto link, so the
		// interception checked below matches real content.
		try (InputStream in = about.getAssets().open("aboutus.html")) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<a href=\"mailto:"));
		}
		// A true return means the WebView does not load the mailto URL itself; instead, the
		// address becomes the first entry of the send intent's recipient array.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mailto:contact@mail.example"));
		Intent email = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("contact@mail.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void anArticleIsEmailedWithItsNotesNumberedAndListed() {
		// Position 3 is the book's fourth article, whose text begins with the word expected as the
		// subject.
		ChapterDisplayActivity article = NotesTest.article(1, 3);
		NotesTest.save(article, NotesTest.select(article, "încetează"), "Încetare", R.id.redButton, R.id.underButton);
		// A note saved with an empty title appears under the default title in the footnote list.
		NotesTest.save(article, NotesTest.select(article, "Legea"), "", R.id.blueButton, R.id.underButton);
		Screens.button(article.getWindow().getDecorView(), "Opțiuni").performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.send_email_but).performClick();

		Intent chooser = shadowOf(article).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("Dezincriminarea", email.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		// Numbers follow text order, not save order. "Legea" comes before "încetează" in the text,
		// so it is [1] though it was saved second. Each marked word is followed by its number, and
		// the numbered titles close the text.
		assertTrue(text, text.startsWith("Legea [1]\n"));
		assertTrue(text, text.contains("încetează [2]\n"));
		assertTrue(text, text.endsWith("[1] Notă nouă\n[2] Încetare\n\n"));
	}
}
