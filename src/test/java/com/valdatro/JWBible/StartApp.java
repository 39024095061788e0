package com.valdatro.JWBible;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app under Robolectric, its host, on made-up Bible files served by the stand-in
 * download server: prints the main screen after the first download, then after choosing French
 * (a file of another layout) in the settings. Run by the README's start command only.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		SampleBible.serve();
		ActivityController<JWBibleActivity> main = Robolectric.buildActivity(JWBibleActivity.class).setup();
		System.out.println("\n== First start, language " + main.get().getLang() + "\n" + Pages.describe(main.get()));
		User.chooseLanguage(main, "F");
		System.out.println("== French chosen in the settings, language " + main.get().getLang() + "\n" + Pages.describe(main.get()));
	}
}
