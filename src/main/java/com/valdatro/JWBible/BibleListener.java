/*
 * Callback a host activity implements to receive the tapped book name.
 */
package com.valdatro.JWBible;

public interface BibleListener {
	public void onBibleBookSelected(String bookname);
}
