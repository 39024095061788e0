/*
 * Reports whether the active network is connected, through one shared instance that is created on
 * the first request.
 */
package com.valdatro.JWBible;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a data connection.
 */
public class StatusCheck {
	private static StatusCheck m_instance;

	public static StatusCheck getInstance(Context context) {
		if (m_instance == null)
			m_instance = new StatusCheck();
		return m_instance;
	}

	public boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the result is null, which counts as offline.
		return info != null && info.isConnected();
	}
}
