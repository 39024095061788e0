/*
 * Parses a Bible file through a callback and reports success.
 */
package com.valdatro.JWBible.books;

public interface BibleParser {
	boolean load(String fileName);
}
