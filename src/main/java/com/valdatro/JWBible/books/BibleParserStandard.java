/*
 * Fills the book tables from a standard EPUB by reading its table of contents line by line. The
 * contents page is looked up under a fixed list of entry names, and the first one present is used.
 * Each line that matches one of four paragraph layouts yields a page number, abbreviation, chapter
 * file and book name for the next book index. The testament headings are taken from lines near
 * particular books, and chapter counts come from the bookchapters asset afterward.
 */
package com.valdatro.JWBible.books;

import android.content.Context;
import android.text.Html;

import com.valdatro.JWBible.SongUnzip;
import com.valdatro.jwutil.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BibleParserStandard implements BibleParser {
	Context m_context;
	BibleBooksCallback mCallback;
	
	public BibleParserStandard(Context context, BibleBooksCallback callback) {
		m_context = context;
		mCallback = callback;
	}
	
	public boolean load(String filename) {
		
		Logger.d("biblebooks","Loading file:" + filename);
		
		SongUnzip unzipper = new SongUnzip(filename);
		// The table of contents file is named differently between editions
		String file = unzipper.getFile("OEBPS/03_BI12_.CON.xhtml");


		if(file == null) {
			file = unzipper.getFile("OEBPS/03_BI12_.TAB.xhtml");
		}
		
		if(file == null) {
			file = unzipper.getFile("OEBPS/003_BI12._CO.xhtml");
		}
		
		if(file == null) {
			file = unzipper.getFile("OEBPS/04_SPIS_._F.xhtml");
		}

		if(file == null) {
			file = unzipper.getFile("OEBPS/005_CONT.ENT.xhtml");
		}
		
		if(file == null) {
			file = unzipper.getFile("OEBPS/05_BI12_.CON.xhtml");
		}
		
		if(file == null) {
			file = unzipper.getFile("OEBPS/04_BI12_.CON.xhtml");
		}
		
		if(file == null) {
			file = unzipper.getFile("OEBPS/003BI12_.CON.xhtml");
		}

		if(file == null) {
			file = unzipper.getFile("OEBPS/05_BI12_.CON.xhtml");
		}

		if(file == null) {
			file = unzipper.getFile("OEBPS/Text/03_BI12_.CON.xhtml");
		}
		
		if(file == null) {
			file = unzipper.getFile("OEBPS/03_BI12_.CON.xhtml");
		}

		if(file == null) {
			file = unzipper.getFile("OEBPS/1001060401.xhtml");
		}

		if(file == null) {
			Logger.e("unzipper", unzipper.getError());

			return false;
		}

		// Splitting on an optional CR before each LF handles both line-ending styles, which the
		// ^-anchored patterns need.
		String[] lines = file.split("\\r?\\n");

		// All four patterns capture the same groups: page number, abbreviation, chapter file and
		// book name. For example, <p class="sm"> 12 Ge <a href="a.xhtml">Genesis</a> gives "12",
		// "Ge", "a.xhtml", "Genesis". They differ only in the opening paragraph tag: the plain or
		// "sm" form, or the id/data-pid form with or without "sm".
		Pattern smallPattern = Pattern.compile("^\\s*<p class=\"sm\">\\s*(\\d+)\\s+(\\S+)\\s+<a href=\"(.*?)\">(.*?)</a>.*");
		Pattern largePattern = Pattern.compile("^<p>\\s*(\\d+)\\s+(\\S+)\\s+<a href=\"(.*?)\">(.*?)</a>.*");
		Pattern largePatternNew = Pattern.compile("^<p id=\"p\\d+\" data-pid=\"\\d+\" class=\"p\\d+\">\\s*(\\d+)\\s+(\\S+)\\s+<a href=\"(.*?)\">(.*?)</a>.*");
		Pattern smallPatternNew = Pattern.compile("^<p id=\"p\\d+\" data-pid=\"\\d+\" class=\"p\\d+ sm\">\\s*(\\d+)\\s+(\\S+)\\s+<a href=\"(.*?)\">(.*?)</a>.*");
		
		int bx = 0;

		for(int ix = 0; ix < lines.length; ix++) {
			// Runs on every line while exactly one book is stored, so the value kept is the line
			// three above the one holding the second book. Html.fromHtml strips the markup.
			if(bx == 1) {
				mCallback.setHebrewBookName(Html.fromHtml(lines[ix - 3]).toString());
			}
			// Likewise, the Greek heading ends up as the line two above the one holding the 41st
			// book.
			if(bx == 40) {
				mCallback.setGreekBookName(Html.fromHtml(lines[ix - 2]).toString());
			}
			Matcher matcher = smallPattern.matcher(lines[ix]);

			if (matcher.find()) {
				Logger.d("biblebooks","Parse 1" + matcher.group(1) + "-" + matcher.group(2) + "-" + matcher.group(3) + "-" + matcher.group(4) );				
				mCallback.setPageNumber(bx, matcher.group(1));
				mCallback.setAbbrevBookName(bx, matcher.group(2));
				mCallback.setFileName(bx, matcher.group(3));
				mCallback.setBookName(bx, matcher.group(4));
				bx++;
				continue;
			}
			else { 
				matcher = largePattern.matcher(lines[ix]);

				if (matcher.find()) {
					Logger.d("biblebooks","Parse 2" + matcher.group(1) + "-" + matcher.group(2) + "-" + matcher.group(3) + "-" + matcher.group(4) );				
					mCallback.setPageNumber(bx, matcher.group(1));
					mCallback.setAbbrevBookName(bx, matcher.group(2));
					mCallback.setFileName(bx, matcher.group(3));
					mCallback.setBookName(bx, matcher.group(4));
					bx++;
					continue;
				}
				else { 
					matcher = largePatternNew.matcher(lines[ix]);

					if (matcher.find()) {
						Logger.d("biblebooks","Parse 3" + matcher.group(1) + "-" + matcher.group(2) + "-" + matcher.group(3) + "-" + matcher.group(4) );				
						mCallback.setPageNumber(bx, matcher.group(1));
						mCallback.setAbbrevBookName(bx, matcher.group(2));
						mCallback.setFileName(bx, matcher.group(3));
						mCallback.setBookName(bx, matcher.group(4));
						bx++;
						continue;
					}
					else {
						matcher = smallPatternNew.matcher(lines[ix]); 

						if(matcher.find()) {
							Logger.d("biblebooks","Parse 4" + matcher.group(1) + "-" + matcher.group(2) + "-" + matcher.group(3) + "-" + matcher.group(4) );				
							mCallback.setPageNumber(bx, matcher.group(1));
							mCallback.setAbbrevBookName(bx, matcher.group(2));
							mCallback.setFileName(bx, matcher.group(3));
							mCallback.setBookName(bx, matcher.group(4));
							bx++;
							continue;
						}
					}
				}
			}
			// Reached only by lines that match no pattern, because each match continues the loop.
			if(bx > 66) {
				Logger.e("BibleBooks", "bx is greater than 66");
				break;
			}
		}
		// Finding no books is logged and fails the load.
		if(bx < 1) {
			Logger.e("BibleBooks", "Regex did not return anything: " + smallPattern.toString());
			return false;
		}

		try {
			InputStream chapterCountStream = m_context.getAssets().open(BibleBooks.CHAPTER_COUNT_FILE);
			InputStreamReader ir = new InputStreamReader(chapterCountStream);

			BufferedReader reader = new BufferedReader(ir);

			String line;

			// Could be done much better

			int cnt = 0;

			// Line n of the asset becomes the chapter count for book index n-1.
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
}
