/*
 * Stand-in for the ActionItem of the QuickAction popup library, which no package registry serves:
 * only what JWBible calls, an item with a title and an icon.
 */
package net.londatiga.android;

import android.graphics.drawable.Drawable;

public class ActionItem {
	private String m_title;
	private Drawable m_icon;

	public ActionItem() {
	}

	public void setTitle(String title) {
		m_title = title;
	}

	public String getTitle() {
		return m_title;
	}

	public void setIcon(Drawable icon) {
		m_icon = icon;
	}

	public Drawable getIcon() {
		return m_icon;
	}
}
