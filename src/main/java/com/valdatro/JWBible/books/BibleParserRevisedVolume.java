/*
 * Fills the book tables from a revised-layout EPUB, reporting each value through the callback by
 * book index. Each link in OEBPS/biblebooknav.xhtml becomes the next book, with its link text as
 * the abbreviation. The linked page supplies the full name and, for multi-chapter books, the first
 * chapter file. Strong headings in the same page give the testament names, cover.xhtml gives the
 * cover image, and chapter counts come from an asset file. A missing entry shows an alert and
 * fails the load.
 */
package com.valdatro.JWBible.books;

import android.content.Context;

import com.valdatro.JWBible.JWBibleActivity;
import com.valdatro.JWBible.SongUnzip;
import com.valdatro.jwutil.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BibleParserRevisedVolume implements BibleParser {
	Context m_context;
	JWBibleActivity m_activity;
	BibleBooksCallback mCallback;

	public BibleParserRevisedVolume(Context context, BibleBooksCallback callback) {
		m_context = context;
		// The context must be a JWBibleActivity, because this cast is what the alert calls rely
		// on.
		m_activity = (JWBibleActivity) context;
		mCallback = callback;
	}

	public boolean load(String filename) {
		
		Logger.d("biblebooks","Loading file:" + filename);
		
		SongUnzip unzipper = new SongUnzip(filename);
		String file = unzipper.getFile("OEBPS/biblebooknav.xhtml");

		if(file == null) {
			Logger.e("BibleParserRevisedVolume", unzipper.getError());
			m_activity.alertbox("Bible Parser Error", "main nav file not found");
			return false;
		}
		
		// numberLinks accepts only links whose text is all digits, such as chapter numbers, while
		// navLinks accepts any link.
		Pattern numberLinks = Pattern.compile("<a href=\"(.*?)\">(\\d+)</a>");
		Pattern navLinks = Pattern.compile("<a href=\"(.*?)\">(.*?)</a>");

		Pattern strongPattern = Pattern.compile("<strong>(.*?)</strong>.*");
		Pattern textPattern = Pattern.compile("<title>(.*?)</title>.*");
		
		Matcher mainNavMatcher = navLinks.matcher(file);
		
		int bx = 0;
		
		while(mainNavMatcher.find()) {
			mCallback.setAbbrevBookName(bx, mainNavMatcher.group(2));
			
			// A target without "bible" is read as a single-file book: that file is the chapter
			// file, and its title is the book name.
			if(!mainNavMatcher.group(1).contains("bible")) { // Only one chapter?
				mCallback.setFileName(bx, mainNavMatcher.group(1));
				
				String body = unzipper.getFile("OEBPS/" + mainNavMatcher.group(1));
				
				if(body == null) {
					Logger.e("BibleParserRevisedVolume", unzipper.getError());
					m_activity.alertbox("Bible Parser Error", "chapter file not found");
					return false;
				}

				Matcher matcher = textPattern.matcher(body);

				if(matcher.find()) {
					mCallback.setBookName(bx,  matcher.group(1));
				}
			}
			else {
				String body = unzipper.getFile("OEBPS/" + mainNavMatcher.group(1));
				
				if(body == null) {
					Logger.e("BibleParserRevisedVolume", unzipper.getError());
					m_activity.alertbox("Bible Parser Error", "booknav file not found");
					return false;
				}
				
				parseNavBody(bx, body, textPattern, numberLinks);
			}
				
			bx++;
		}
		
		Matcher matchStrong = strongPattern.matcher(file);
		int strongcount = 0;
		
		// The first strong heading sets the Hebrew name, and each later one overwrites the Greek
		// name, so the last one is kept.
		while(matchStrong.find()) {
			if(strongcount < 1)
				mCallback.setHebrewBookName(matchStrong.group(1));
			else
				mCallback.setGreekBookName(matchStrong.group(1));
			strongcount++;
		}

		String cover = unzipper.getFile("OEBPS/cover.xhtml");
		
		if(cover == null) {
			Logger.e("BibleParserRevisedVolume", unzipper.getError());
			m_activity.alertbox("Bible Parser Error", "cover file not found");
			return false;
		}
		
		Pattern coverLink = Pattern.compile("<img src=\"(.*?)\".*");

		Matcher coverMatcher = coverLink.matcher(cover);
		
		if(coverMatcher.find()) {
			// The img src is relative, so OEBPS/ is prefixed to match the zip entry paths.
			mCallback.setCoverFileName("OEBPS/" + coverMatcher.group(1));
		}
		
		// An empty navigation page is reported here and fails the load.
		if(bx < 1) {
			Logger.e("BibleBooks", "Regex did not return anything: " + coverLink.toString());
			m_activity.alertbox("Bible Parser Error", "parse returns zero matches");
			return false;
		}

		try {
			InputStream chapterCountStream = m_context.getAssets().open(BibleBooks.CHAPTER_COUNT_FILE);
			InputStreamReader ir = new InputStreamReader(chapterCountStream);

			BufferedReader reader = new BufferedReader(ir);

			String line;

			// Could be done much better

			int cnt = 0;

			// Line n of the asset is the chapter count for book index n-1, so a first line "50"
			// sets index 0 to 50.
			while((line = reader.readLine()) != null) {
				mCallback.setBookChapter(cnt++, Integer.parseInt(line));
			}
			chapterCountStream.close();
		}
		catch(IOException e) {
			Logger.e("BibleParserStandard", "Error loading bookchapters " + e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * Takes the book name from the page title and the chapter file from the first numeric link. A
	 * target containing "-" keeps only the text before the first dash, so "gen-split1.xhtml" gives
	 * "gen". Always returns true.
	 */
	private boolean parseNavBody(int bx, String file, Pattern pattern, Pattern numberLinks) {
		Matcher matcher = pattern.matcher(file);
		
		if(matcher.find()) {
			mCallback.setBookName(bx, matcher.group(1));
		}

		Matcher matcher2 = numberLinks.matcher(file);
		
		if(matcher2.find()) {
			
			if(matcher2.group(1).contains("-")) {
				String[] multiPart = matcher2.group(1).split("-");
				
				mCallback.setFileName(bx, multiPart[0]);
			}
			else {
				mCallback.setFileName(bx, matcher2.group(1));	
			}
		}

		return true;
	}

	/**
	 * Capitalizes the first character and lowercases the rest, so "gENESIS" gives "Genesis"; empty
	 * input gives "".
	 */
	String properCase(String str) {
		if(str.length() == 0) return "";
		if(str.length() == 1) return str.toUpperCase();
		return str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase();
	}
}
