/*
 * Drives JWBibleActivity through the download path against the served samples. On the first start
 * it fetches the default file, nwt_E.epub, which carries the Book sample. A language chosen in
 * settings is fetched, or reopened from the files folder when already present. A missing
 * connection, a file the server lacks and a corrupt file each end in an alert and leave no file of
 * that language. In the first two cases the previous language stays stored.
 */
package com.valdatro.JWBible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.valdatro.jwutil.Logger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	ActivityController<JWBibleActivity> m_controller;
	JWBibleActivity m_activity;

	@Before
	public void setUp() throws Exception {
		SampleBible.serve();
		m_controller = Robolectric.buildActivity(JWBibleActivity.class);
	}

	private File bibleFile(String name) {
		// The app's external files folder under the external storage root; downloaded files are
		// expected here.
		return new File(Environment.getExternalStorageDirectory(), "Android/data/com.valdatro.JWBible/files/" + name);
	}

	private String lastAlert() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		return ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void firstStartDownloadsParsesAndShowsHomePage() throws Exception {
		m_activity = m_controller.create().get();
		// Raised between create and the remaining lifecycle steps so that the onFileProgress lines
		// logged from then on are recorded.
		Logger.setLevel(Logger.DEBUG);
		m_controller.start().postCreate(null).resume().visible();
		// Runs what is posted to the main looper, where the download results wait.
		SampleBible.idle();

		long length = SampleBible.file("E2").length();
		assertEquals(length, bibleFile("nwt_E.epub").length());
		List<ShadowLog.LogItem> progress = ShadowLog.getLogsForTag("onFileProgress");
		// The last progress line gives the sample's full byte length for both counts.
		assertEquals("Downloaded - " + length + " of " + length, progress.get(progress.size() - 1).msg);
		assertEquals("Book 1", m_activity.m_bookView.getText().toString());
		assertEquals("Book 66", m_activity.getBibleBooks().getBookName(66));
		// One page ahead of the chapters plus Book 1's 50 chapter pages.
		assertEquals(51, m_activity.m_viewPager.getAdapter().getCount());
		assertEquals(0, m_activity.m_viewPager.getCurrentItem());
		// The home page draws the cover through the local content provider URI.
		assertTrue(Pages.html(m_activity, 0).contains("background-image: url(\"content://com.valdatro.JWBible/"));
	}

	@Test
	public void languageChosenInSettingsIsDownloadedAndOpened() {
		m_activity = m_controller.setup().get();

		User.chooseLanguage(m_controller, "E");

		assertTrue(bibleFile("bi12_E.epub").exists());
		assertEquals("Liber 1", m_activity.m_bookView.getText().toString());
		assertEquals(51, m_activity.m_viewPager.getAdapter().getCount());
		// The cover is written under the epub's own name with .jpg added.
		assertTrue(Pages.html(m_activity, 0).contains("bi12_E.epub.jpg"));

		// back to the file already downloaded, which is opened from the folder
		User.chooseLanguage(m_controller, "E2");

		assertEquals("Book 1", m_activity.m_bookView.getText().toString());
		assertEquals(51, m_activity.m_viewPager.getAdapter().getCount());
	}

	@Test
	public void noConnectionAlertsAndRestoresPreviousLanguage() {
		m_activity = m_controller.setup().get();
		ConnectivityManager cm = (ConnectivityManager) m_activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, isOnline answers false.
		shadowOf(cm).setActiveNetworkInfo(null);

		User.chooseLanguage(m_controller, "F");

		assertEquals("An Internet Data Connection is required to retrieve Bible File", lastAlert());
		// PREFS_LANG is put back to E2, the language stored from the start in setup.
		assertEquals("E2", PreferenceManager.getDefaultSharedPreferences(m_activity).getString(JWBibleActivity.PREFS_LANG, ""));
		assertFalse(bibleFile("bi12_F.epub").exists());
	}

	@Test
	public void fileTheServerLacksAlertsAndLeavesNoPartialFile() {
		m_activity = m_controller.setup().get();

		// No S sample is written, so the server cannot deliver this file.
		User.chooseLanguage(m_controller, "S");

		assertEquals("Error retrieving Bible file - check you internet connection", lastAlert());
		assertFalse(bibleFile("bi12_S.epub").exists());
		assertEquals("E2", PreferenceManager.getDefaultSharedPreferences(m_activity).getString(JWBibleActivity.PREFS_LANG, ""));
	}

	@Test
	public void corruptFileAlertsAndIsDeleted() throws Exception {
		// The default file is written in place first, so the start opens this text instead of
		// downloading.
		File corrupt = bibleFile("nwt_E.epub");
		corrupt.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(corrupt);
		writer.write("not a zip");
		writer.close();

		m_activity = m_controller.setup().get();

		assertEquals("Bible book file is corrupt, possible download error, please return to settings !!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertFalse(corrupt.exists());
	}
}
