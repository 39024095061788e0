/*
 * Stand-in for the colour picker preference library, which no package registry serves: only what
 * JWBible calls. A tap opens a dialog where the colour is typed as #RRGGBB; it is stored as an int.
 */
package net.margaritov.preference.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.widget.EditText;

public class ColorPickerPreference extends Preference {

	public ColorPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onClick() {
		final EditText input = new EditText(getContext());
		input.setSingleLine(true);
		if (getSharedPreferences().contains(getKey()))
			input.setText(convertToRGB(getPersistedInt(Color.BLACK)));
		new AlertDialog.Builder(getContext())
				.setTitle(getTitle())
				.setView(input)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							int color = Color.parseColor(input.getText().toString().trim());
							if (callChangeListener(color))
								persistInt(color);
						} catch (IllegalArgumentException e) {
							// not a colour: the stored one stays
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	/**
	 * The colour as "#RRGGBB", alpha left out.
	 */
	public static String convertToRGB(int color) {
		return String.format("#%06X", color & 0xFFFFFF);
	}
}
