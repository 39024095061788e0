package com.valdatro.JWBible;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the pager of JWBibleActivity shows.
 */
public class Pages {

	/** The fragment at a pager position, as the pager holds it. */
	static Object fragment(JWBibleActivity activity, int position) {
		return activity.m_viewPager.getAdapter().instantiateItem(activity.m_viewPager, position);
	}

	/** The HTML last loaded into the web view of the page at that position. */
	static String html(JWBibleActivity activity, int position) {
		BibleBrowserFragment page = (BibleBrowserFragment) fragment(activity, position);
		return shadowOf(page.getWebView()).getLastLoadDataWithBaseURL().data;
	}

	/** The main screen in a few lines: the book and chapter fields, the pages, the page shown. */
	static String describe(JWBibleActivity activity) {
		int current = activity.m_viewPager.getCurrentItem();
		String html = fragment(activity, current) instanceof BibleBrowserFragment ? html(activity, current) : "(books list)";
		return "book field:    " + activity.m_bookView.getText() + "\nchapter field: " + activity.m_chapterView.getText()
				+ "\npages:         " + activity.m_viewPager.getAdapter().getCount() + " (page " + current + " shown)"
				+ "\nweb view:      " + html.substring(0, Math.min(160, html.length())) + "\n";
	}
}
