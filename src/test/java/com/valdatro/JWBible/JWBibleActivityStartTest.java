/*
 * Checks JWBibleActivity's start with no network. With storage mounted, the main views are
 * inflated, the change log is the first dialog shown and the stylesheet file is written. With
 * storage removed, an alert is shown and the activity finishes.
 */
package com.valdatro.JWBible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JWBibleActivityStartTest {

	private static String message(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void opensMainScreenAndShowsChangeLogOnFirstRun() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The start must still build the main screen and show the change log with no network.
		shadowOf(cm).setActiveNetworkInfo(null);

		ActivityController<JWBibleActivity> controller = Robolectric.buildActivity(JWBibleActivity.class).setup();
		JWBibleActivity activity = controller.get();

		assertNotNull(activity.findViewById(R.id.biblebook));
		assertNotNull(activity.findViewById(R.id.biblechapter));
		assertNotNull(activity.findViewById(R.id.viewpager));
		// Index 0: the change log must be the first dialog shown in this run.
		AlertDialog changeLog = (AlertDialog) ShadowAlertDialog.getShownDialogs().get(0);
		assertEquals(activity.getString(R.string.changelog), message(changeLog));
		// The stylesheet is written during start.
		assertTrue(new java.io.File(activity.m_cssfile).exists());

		// the version is stored: the next start shows no change log
		assertFalse(new ChangeLog(activity).firstRun());
	}

	@Test
	public void missingStorageAlertsAndFinishes() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);

		// Only create runs, so the alert and finishing must both come from onCreate.
		JWBibleActivity activity = Robolectric.buildActivity(JWBibleActivity.class).create().get();

		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getShownDialogs().get(0);
		assertEquals("Error: No storage for song book file", message(alert));
		assertTrue(activity.isFinishing());
	}
}
