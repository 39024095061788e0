/*
 * Shows the settings screen built from R.xml.preferences, with a Continue button added below the
 * list that closes the screen; the preference framework saves values as they are edited.
 */
package com.valdatro.JWBible;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

public class PreferencesActivity extends PreferenceActivity {
	public PreferencesActivity() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  addPreferencesFromResource(R.xml.preferences);
		ListView lv = this.getListView();
		Button continueBtn = new Button(this);
		continueBtn.setText("Continue");
		lv.addFooterView( continueBtn );
		continueBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});		
	}
}
