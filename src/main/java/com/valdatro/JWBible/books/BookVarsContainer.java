/*
 * Holds one volume's per-book arrays, plus the Hebrew and Greek section names, behind plain
 * getters and setters.
 */
package com.valdatro.JWBible.books;

/**
 * Holds book variables
 */

public class BookVarsContainer
{

	String[]	bookname;
	String[]	filename;
	int[]		bookchapters;
	String[]	pagenbr;
	String[]	abbrevname;
	String hebrewBookName;
	String greekBookName;

	public String[] getBookname() {
		return bookname;
	}

	public void setBookname(String[] bookname) {
		// Setters keep the caller's array reference and getters return that same array, so a
		// change made through either side shows in the other.
		this.bookname = bookname;
	}

	public String[] getFilename() {
		return filename;
	}

	public void setFilename(String[] filename) {
		this.filename = filename;
	}

	public int[] getBookchapters() {
		return bookchapters;
	}

	public void setBookchapters(int[] bookchapters) {
		this.bookchapters = bookchapters;
	}

	public String[] getPagenbr() {
		return pagenbr;
	}

	public void setPagenbr(String[] pagenbr) {
		this.pagenbr = pagenbr;
	}

	public String[] getAbbrevname() {
		return abbrevname;
	}

	public void setAbbrevname(String[] abbrevname) {
		this.abbrevname = abbrevname;
	}

	public String getGreekBookName() {
		return greekBookName;
	}

	public void setGreekBookName(String greekBookName) {
		this.greekBookName = greekBookName;
	}

	public String getHebrewBookName() {
		return hebrewBookName;
	}

	public void setHebrewBookName(String hebrewBookName) {
		this.hebrewBookName = hebrewBookName;
	}

}
