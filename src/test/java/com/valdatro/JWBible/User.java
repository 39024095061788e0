package com.valdatro.JWBible;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/**
 * Taps on the screens of the app, as its user makes them.
 */
public class User {

	/** Taps an image button of the main screen, then the item at pos in the popup list it opens. */
	static void tapPopupItem(JWBibleActivity activity, int buttonId, int pos) {
		activity.findViewById(buttonId).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ViewGroup) popup.getContentView()).getChildAt(pos).performClick();
		SampleBible.idle();
	}

	/** Opens Settings from the menu and returns the settings screen now in front. */
	static ActivityController<PreferencesActivity> openSettings(ActivityController<JWBibleActivity> main) {
		tapPopupItem(main.get(), R.id.buttonmenu, 0);
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		main.pause();
		return Robolectric.buildActivity(PreferencesActivity.class, intent).setup();
	}

	/** Taps the settings entry at pos. */
	static void tapSetting(ActivityController<PreferencesActivity> settings, int pos) {
		ListView list = settings.get().getListView();
		list.performItemClick(null, pos, 0);
	}

	/** Closes the settings with "Continue" and returns to the main screen. */
	static void continueFromSettings(ActivityController<PreferencesActivity> settings, ActivityController<JWBibleActivity> main) {
		ListView list = settings.get().getListView();
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		main.resume();
		SampleBible.idle();
	}

	/** Taps the list setting at pos and picks its entry at index in the dialog that opens. */
	static void chooseInList(ActivityController<PreferencesActivity> settings, int pos, int index) {
		tapSetting(settings, pos);
		AlertDialog entries = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(entries).clickOnItem(index);
		// ListPreference closes its dialog through the decor view's queue, which runs only on a
		// window that is really attached
		entries.dismiss();
		SampleBible.idle();
	}

	/** Chooses the language of that code in the settings and goes back to the main screen. */
	static void chooseLanguage(ActivityController<JWBibleActivity> main, String code) {
		ActivityController<PreferencesActivity> settings = openSettings(main);
		String[] codes = main.get().getResources().getStringArray(R.array.language_codes);
		chooseInList(settings, 0, Arrays.asList(codes).indexOf(code));
		continueFromSettings(settings, main);
	}

	/** Types a book's name in the book field and picks it from the list that drops down. */
	static void chooseBook(JWBibleActivity activity, String name) throws InterruptedException {
		activity.m_bookView.setText(name);
		// the list is filtered on a thread of its own
		for (int i = 0; i < 500; i++) {
			SampleBible.idle();
			if (activity.m_bookView.getAdapter().getCount() > 0 && activity.m_bookView.getAdapter().getItem(0).equals(name))
				break;
			Thread.sleep(10);
		}
		activity.m_bookView.getOnItemClickListener().onItemClick(null, null, 0, 0);
		SampleBible.idle();
	}

	/** Taps a link that leads to url in the page shown. */
	static void tapLink(JWBibleActivity activity, String url) {
		WebView page = ((BibleBrowserFragment) Pages.fragment(activity, activity.m_viewPager.getCurrentItem())).getWebView();
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
		SampleBible.idle();
	}

	/** Swipes to the next page. */
	static void swipeLeft(JWBibleActivity activity) {
		activity.m_viewPager.arrowScroll(View.FOCUS_RIGHT);
		SampleBible.idle();
	}
}
