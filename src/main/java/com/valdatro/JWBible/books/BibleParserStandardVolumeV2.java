/*
 * Reads a zipped volume and reports each book's abbreviated name, full name, file name and chapter
 * count to the callback by book index. Each anchor on the main navigation page becomes the next
 * book index. A link to a chapter page is used directly, while a link whose path contains "bible"
 * leads to a per-book page that parseNavBody reads. The strong elements then give the Hebrew and
 * Greek section names, and an asset file supplies the chapter counts.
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

public class BibleParserStandardVolumeV2 implements BibleParser
{
	BibleBooksCallback			mCallback;
	JWBibleActivity m_activity;
	Context		m_context;

	public BibleParserStandardVolumeV2(Context context, BibleBooksCallback cb)
	{
		m_context=context;
		// The cast requires the context to be a JWBibleActivity, which is used for alert dialogs;
		// any other Context throws ClassCastException here.
		m_activity=(JWBibleActivity)context;
		mCallback=cb;
	}
	
@Override
	public boolean load(String filename)
	{
		Logger.d("biblebooks", "Loading file:" + filename);
		SongUnzip su = new SongUnzip(filename);
		String content=su.getFile("OEBPS/biblebooknav.xhtml");
		if (content==null)
		{
			Logger.e("BibleParserRevisedVolume",su.getError());
			m_activity.alertbox("Bible Parser Error","main nav file not found");
			return false;
		}

		// <span class="x nobullet"><a href="chapter-ge1.xhtml">Genesis</a></span>
		String findPattern="<a href=\"(.*?)\">(.*?)</a>";		
		// No DOTALL flag is set, so each anchor, title or strong element must sit on one line to
		// match, and the reluctant groups stop at the first closing tag.
		Pattern booknavpattern=Pattern.compile(findPattern);
		
		String findHebrewPattern="<strong>(.*?)</strong>.*";
		Pattern hebrewbooknavpattern=Pattern.compile(findHebrewPattern);
		
		String booktitle="<title>(.*?)</title>.*";
		Pattern pagenavpattern=Pattern.compile(booktitle);
		
		String booklinkpatternstring="<a href=\"(.*?)\">(\\d+)</a>";
		Pattern  booklinkpattern=Pattern.compile(booklinkpatternstring);
		
		
		Matcher matcher=booknavpattern.matcher(content);
		String abbrevname,fname,pagecontent;
		int bookcnt=0;
		// Book indexes follow anchor order, so the first anchor is book 0 and its link text
		// becomes that book's abbreviated name.
		while (matcher.find())
		{
			fname=matcher.group(1);			
			abbrevname=matcher.group(2);
			
			mCallback.setAbbrevBookName(bookcnt, abbrevname);
			
			
			if (!matcher.group(1).contains("bible")) // link points directly to a chapter file
			{
				mCallback.setFileName(bookcnt,fname);
				pagecontent=su.getFile("OEBPS/"+matcher.group(1));
				if (pagecontent==null)
				{
					Logger.e("BibleParserRevisedVolume",su.getError());
					m_activity.alertbox("Bible Parser Error","chapter file not found");
					return false;
				}
				
				// <title>Genesis 3:1-24</title>
				Matcher pgmatcher=pagenavpattern.matcher(pagecontent);
				if (pgmatcher.find())
				{
					mCallback.setBookName(bookcnt, pgmatcher.group(1));
				}
			}
			else
			{
				// Any missing page ends the whole load with false, even though earlier books were
				// already sent to the callback.
				pagecontent=su.getFile("OEBPS/"+matcher.group(1));
				if (pagecontent==null)
				{
					Logger.e("BibleParserRevisedVolume",su.getError());
					m_activity.alertbox("Bible Parser Error","booknav file not found");
					return false;					
				}
				parseNavBody(bookcnt,pagecontent,pagenavpattern,booklinkpattern);

			}
			bookcnt++;

		}
		
		// get hebrew and greek name
		Matcher hebrewMatcher=hebrewbooknavpattern.matcher(content);
		int hcnt=0;
		while (hebrewMatcher.find())
		{
			
			// Only the first match sets the Hebrew name; every later match calls setGreekBookName,
			// so with three matches the last call carries the third.
			if (hcnt<1) // hebrew
			{
				mCallback.setHebrewBookName(hebrewMatcher.group(1));
			}
			else  // greek
			{
				mCallback.setGreekBookName(hebrewMatcher.group(1));
			}
			hcnt++;
		}
		
		// Zero books raise an alert and fail the load.
		if (bookcnt<1)
		{
			Logger.e("BibleBooks","Regex did not return anything: "+booknavpattern.toString());
			m_activity.alertbox("Bible Parser Error","parse returns zero matches");
			return false;

		}
		
		
		// get bookchapter counts from a file in assets
		
		try {
		      InputStream ins = m_context.getAssets().open(BibleBooks.CHAPTER_COUNT_FILE);
		      InputStreamReader isr = new InputStreamReader(ins);
		      BufferedReader reader = new BufferedReader(isr);

			String mLine;
			int indx = 0;
			// Line N, counting from zero, is the chapter count for book N, so the asset must list
			// books in the same order as the nav page.
			while ((mLine = reader.readLine()) != null)
			{				
				int chptcnt = Integer.parseInt(mLine);
				mCallback.setBookChapter(indx, chptcnt);
				indx++;
			}
			ins.close();

	      } catch (IOException e)
	      {
		    	Logger.e("BibleParserStandard","Error loading bookchapters "+e.getMessage());
		    	return false;
		  }

		return true;
	}

// parse book nav to get book name and filename
	private boolean parseNavBody(int index, String navfile,Pattern pagenavpattern,Pattern booklinkpattern)
	{
		
		// Only the first title and the first anchor with all-digit text are used; if neither
		// matches, this index gets no name or file, and true is still returned.
		Matcher pgmatcher=pagenavpattern.matcher(navfile);
		if (pgmatcher.find())
		{
			mCallback.setBookName(index, pgmatcher.group(1));
		}

		Matcher linkmatcher=booklinkpattern.matcher(navfile);
		if (linkmatcher.find())
		{
			if (linkmatcher.group(1).contains("-"))
			{
				// The part before the first hyphen is kept, so "a-b.xhtml" becomes "a".
				String[] links=linkmatcher.group(1).split("-");
				mCallback.setFileName(index, links[0]);
			}
			else
				mCallback.setFileName(index, linkmatcher.group(1));
		}
		return true;
	}

	// convert string to proper case
	String properCase(String in) {
		if (in.length()==0)
			return "";
		if (in.length()==1)
			return in.toUpperCase();

		// Upper-cases the first character and lower-cases the rest, so "gENESIS" becomes
		// "Genesis".
		return in.substring(0, 1).toUpperCase() + in.substring(1).toLowerCase();
	}
}
