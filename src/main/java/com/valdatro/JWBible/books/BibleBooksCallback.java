/*
 * Setters a parser calls to fill the book tables by zero-based index, plus the testament headings
 * and the cover path.
 */
package com.valdatro.JWBible.books;

public interface BibleBooksCallback {
	void setPageNumber(int index, String value);
	void setAbbrevBookName(int index, String value);
	void setFileName(int index, String value);
	void setBookName(int index, String value);
	void setBookChapter(int index, int value);
	void setGreekBookName(String str);
	void setHebrewBookName(String str);
	void setCoverFileName(String str);
}
