package com.valdatro.JWBible;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.valdatro.jwutil.Logger;

/**
 * Shows the change log once after each new version: firstRun compares the manifest's versionName
 * with the one stored on the last run.
 */
public class ChangeLog {
	static final String PREFS_VERSION = "changelog_version";
	Context m_context;
	String m_lastVersion;
	String m_thisVersion;

	public ChangeLog(Context context) {
		m_context = context;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		m_lastVersion = prefs.getString(PREFS_VERSION, "");
		try {
			m_thisVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.e("ChangeLog", "could not read version name");
			m_thisVersion = "";
		}
	}

	/**
	 * True when this version differs from the one stored, which is then replaced by this one.
	 */
	public boolean firstRun() {
		if (m_thisVersion.equals(m_lastVersion))
			return false;
		PreferencesHelper.storePreference(m_context, PREFS_VERSION, m_thisVersion);
		return true;
	}

	public AlertDialog getFullLogDialog() {
		return new AlertDialog.Builder(m_context)
				.setTitle(R.string.changelog_title)
				.setMessage(R.string.changelog)
				.setCancelable(true)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
