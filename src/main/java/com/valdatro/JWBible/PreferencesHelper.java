package com.valdatro.JWBible;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valdatro.jwutil.FileUtils;

import net.margaritov.preference.colorpicker.ColorPickerPreference;

public class PreferencesHelper {
	Context m_context;
	public PreferencesHelper(Context context) {
		m_context=context;
	}

	/**
	 * Maps the stored "font" choice to a size. "1" gives 18, "2" gives 20, "3" gives 24 and "4"
	 * gives 28. The default "0" and any unknown value also give 18.
	 */
	public static int getFontSize(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String sfontsize = preferences.getString(JWBibleActivity.PREFS_FONT, "0");
		if (sfontsize.equals("1"))
			return 18;
		if (sfontsize.equals("2"))
			return 20;
		if (sfontsize.equals("3"))
			return 24;
		if (sfontsize.equals("4"))
			return 28;
		return 18;
	}
	
	public static String getFontName(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getString(JWBibleActivity.PREFS_FONTNAME, "sans-serif");
	}
	
	/**
	 * The stored value is an int color, with black as the default, and it is returned as the text
	 * from convertToRGB for use in CSS.
	 */
	public static String getFontColor(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		int intFontcol = preferences.getInt(JWBibleActivity.PREFS_FONTCOLOR, Color.BLACK );

		Log.d("PrefsHelper"," FONTCOLOR-= " + ColorPickerPreference.convertToRGB(intFontcol));
		return ColorPickerPreference.convertToRGB(intFontcol);
	}
	/**
	 * Same as getFontColor, with white as the default.
	 */
	public static String getBackgroundColor(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		int intBGcol = preferences.getInt(JWBibleActivity.PREFS_BACKGROUNDCOLOR, Color.WHITE );
		return ColorPickerPreference.convertToRGB(intBGcol);
	}
	// update the CSS before we display!
	public static boolean updateCSSfromPreferences(Context ctx, String cssPath) {
		// A fresh copy of the asset template is made first, so each call starts from the original
		// stylesheet and edits from earlier calls do not pile up. A failed copy fails the update.
		if (!JWutil.copyFileFromAssets(ctx, "css/bi12.css", cssPath))
			return false;
		String line = "background-color: " + getBackgroundColor(ctx) + "; color: " + getFontColor(ctx) + ";";
		// Inserts the line after the "bodystyle" marker in the copied stylesheet, and returns whether
		// that edit succeeded.
		return FileUtils.updatecss(cssPath, "bodystyle", line);
	}
	public static void storePreference(Context context, String key, String value) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
		
	}
	public static String getPreference(Context context,String key,String Default) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getString(key,Default);
	}
}
