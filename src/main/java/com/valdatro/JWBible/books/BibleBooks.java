/*
 * Holds the names, abbreviations, chapter file names, page numbers and chapter counts of the 66
 * books in parallel arrays indexed by book order, plus the two testament headings and the cover
 * image path. load first tries a serialized cache beside the Bible file. Only when that fails does
 * it pick a parser by Bible type and cover name, let the parser fill the arrays through the
 * callback setters, and write the cache. The getters then answer lookups by full name,
 * abbreviation or 1-based number, and build per-chapter file names inside the EPUB.
 */
package com.valdatro.JWBible.books;

import android.content.Context;
import android.util.Log;

import com.valdatro.JWBible.FileFetch;
import com.valdatro.JWBible.JWBibleActivity;
import com.valdatro.JWBible.PreferencesHelper;
import com.valdatro.JWBible.SongUnzip;
import com.valdatro.jwutil.FileUtils;
import com.valdatro.jwutil.Logger;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class BibleBooks implements BibleBooksCallback {

	/**
	 * Parallel arrays: entry i of each describes the same book, with Hebrew-scripture books at 0
	 * to 38 and Greek at 39 to 65, as getHebrewBookNames and getGreekBookNames assume.
	 */
	String[] bookname = new String[66];
	String[] filename = new String[66];
	int[]   bookchapters = new int[66];
	String[]  pagenbr  = new String[66];
	String[] abbrevname = new String[66];
	static final String TAG = "BibleBooks";
	public static final String CHAPTER_COUNT_FILE = "bookchapters.txt";
	/**
	 * Appended to the Bible file path to name the cache that storeVars writes and loadVars reads.
	 */
	static final String SUFFIX = ".ix";
	Context m_context;
	String m_lang;
	String m_rootdir;
	String m_filename;
	int m_bibleType;

	public BibleBooks(Context context) {
		m_context = context;
	}

	public boolean load(String rootdir, String filename, String lang) {
		
		m_rootdir = rootdir;
		m_lang = lang;
		m_filename = filename;
		m_bibleType = 1;
		
		// When lang has at least two characters and its last one is a digit, that digit selects
		// the Bible type: "E2" gives 2, while "EN" throws and "E" is too short, so both keep 1.
		if(lang.length() > 1) {
			try {
				m_bibleType = Integer.parseInt(lang.substring(lang.length() -1));		
			}
			catch(NumberFormatException nfe) {
				m_bibleType = 1;
			}
		}
		// A valid cache skips parsing, so the parser does not run again on later loads of the same
		// file.
		if(loadVars()) {
			return true;
		}
		
		BibleParser parser = null;
		
		// Types above 1 use the revised-volume layout. Otherwise the cover name found in the zip
		// chooses between the two standard parsers, and that lookup also sets m_coverFileName,
		// which storeVars later saves.
		if(m_bibleType > 1) {
			parser = new BibleParserRevisedVolume(m_context, this);
		}
		else {
			String coverFileName = getCoverFileName();
			
			if(coverFileName != null && coverFileName.contains("_cvr.jpg"))
				parser = new BibleParserStandardVolumeV2(m_context, this);
			else
				parser = new BibleParserStandard(m_context, this);
		}
		// The cache is written only after a successful parse, so a failed parse leaves no .ix file
		// and the next load parses again.
		if(parser.load(filename)) {
			storeVars();
			return true;
		}
		
		return false;
	}
	/**********************************************************
	 ** Serialization
	 **********************************************************/
	private boolean storeVars() {
		try {
			FileOutputStream fos = new FileOutputStream(new File(m_filename + SUFFIX)); 

			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			// Slot order is the cache format and must match loadVars: 0 names, 1 abbreviations, 2
			// file names, 3 page numbers, 4 chapter counts, 5 headings and cover.
			ArrayList toStore = new ArrayList();
			toStore.add(0, bookname);
			toStore.add(1, abbrevname);
			toStore.add(2, filename);
			toStore.add(3, pagenbr);

			// Chapter counts are stored as strings so that every slot holds a String[]. loadVars
			// parses them back, so 50 is saved as "50".
			String[] tempBookChapters = new String[bookchapters.length];

			for(int i = 0; i < bookchapters.length; i++) {
				tempBookChapters[i] = String.valueOf(bookchapters[i]);
			}
			toStore.add(4, tempBookChapters);

			toStore.add(5, new String[] { greekBookName, hebrewBookName, m_coverFileName });
			ObjectOutputStream so = new ObjectOutputStream(bo);
			so.writeObject(toStore);
			bo.writeTo(fos);

			fos.flush();
			fos.close();

		}
		catch(IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	 * Returns false whenever the cache is absent or unusable, which makes load fall back to
	 * parsing.
	 */
	private boolean loadVars() {
		if(!FileFetch.fileExists(m_filename + SUFFIX))
			return false;

		try {
			FileInputStream fileInput = new FileInputStream(m_filename + SUFFIX);
			ObjectInputStream objectInput = new ObjectInputStream(fileInput) ;
			Object storedData = objectInput.readObject();
			if(storedData instanceof ArrayList) {
				ArrayList storedList = (ArrayList) storedData;
				bookname = (String[]) storedList.get(0);
				abbrevname = (String[]) storedList.get(1);
				filename = (String[]) storedList.get(2);
				pagenbr = (String[]) storedList.get(3);

				// A cache whose first file name is null counts as unfilled. It is deleted so that
				// the following parse can replace it.
				if(filename[0] == null) {
					FileUtils.deleteFile(m_filename + SUFFIX);
					Logger.e(TAG, "Stored Vars are invalid!");
					objectInput.close();

					return false;
				}

				String[] tempBookChapters = (String[]) storedList.get(4);

				for(int i = 0; i < tempBookChapters.length; i++) {
					bookchapters[i] = Integer.parseInt(tempBookChapters[i]);
				}

				String[] tempStrings = (String[]) storedList.get(5);
				greekBookName = tempStrings[0];
				hebrewBookName = tempStrings[1];
				m_coverFileName = tempStrings[2];
			} 
			else {
				FileUtils.deleteFile(m_filename + SUFFIX);
				Logger.e(TAG, "Error typecast in, removed and trying again ");

				objectInput.close(); 

				return false;
			}

			objectInput.close();

		} catch (EOFException e) {
			// A truncated file is not loaded, so load parses the Bible file again
			Logger.e(TAG, "Stored Vars are truncated");
			return false;
		} catch (ClassNotFoundException e) {
			Logger.e(TAG, "Error serialize in - Class not found : " + e.getMessage());
			e.printStackTrace();
			return false; 
		} catch (IOException e) {
			Logger.e(TAG, "Error serialize in: " + e.getMessage());
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**********************************************************
	 ** Public access for retriving book information
	 **********************************************************/

	public int getChapterCount(String sbookname) {
		if(sbookname == null) {
			Logger.e(TAG, "sbookname is NULL");
		}		
		else {
			for(int i= 0; i < bookname.length; i++) {
				if(bookname[i] == null) {
					Logger.e(TAG, "Error = bookname array is null - in argument bookname" + sbookname);
				}
				if(bookname[i] != null && bookname[i].equalsIgnoreCase(sbookname))
					return bookchapters[i];
			}
		}
		return 0;
	}
	public String getFileName(String sbook) {
		for(int i= 0; i < bookname.length; i++) {
			if(bookname[i].equalsIgnoreCase(sbook))
				return filename[i];
		}
		return null;
	}
	/**
	 * Builds the EPUB entry for a chapter from the book's first-chapter file. Chapter "1" returns
	 * that file itself. Any other chapter appends "-split" and the number to the name with its
	 * last extension removed, so "gen.xhtml" and " 3 " give "gen-split3.xhtml". A null book, a
	 * null chapter or an unknown book gives null.
	 */
	public String getFileName(String bookName, String chapter) {

		if(chapter == null) return null;
		if(bookName == null) return null;

		chapter = chapter.trim();

		String fn = getFileName(bookName);

		if(fn == null) return null;

		// Only the "TK" language, whose books sit under OEBPS/Text as getEpubDirectory shows, has
		// its stored path shortened, so "Text/gen.xhtml" becomes "gen.xhtml".
		if(m_lang.equals("TK")) {
			// Keep only the part after the last path separator
			fn = fn.substring(fn.lastIndexOf("/") + 1);
		}

		if(chapter.equals("1"))
			return fn;
		else {
			String base;
			if(fn.contains(".xhtml"))
				base = fn.substring(0, fn.lastIndexOf('.'));
			else
				base = fn;
			return base + "-split" + chapter + ".xhtml";
		}
	}

	/**
	 * Maps an abbreviation to the full name, ignoring case. Null abbreviation slots are logged and
	 * skipped, and no match gives "<>".
	 */
	public String getBookName(String sbook) {
		for(int i = 0; i < bookname.length; i++) {
			if(abbrevname[i] == null) {
				Logger.e(TAG, "getBookName encuntered a null abbrev name at " + i);
			}
			else {
				if(abbrevname[i].equalsIgnoreCase(sbook))
					return bookname[i];
			}
		}
		return "<>";
	}
	public String getAbbrevBookName(String sbook) {
		for(int i = 0; i < abbrevname.length; i++) {
			if(bookname[i].equalsIgnoreCase(sbook)) {
				return abbrevname[i];
			}
		}
		return "<>";
	}
	/**
	 * Returns the 1-based position of a full name, or -1 when none matches.
	 */
	public int getBookNumber(String sbookname) {
		for(int i= 0; i < bookname.length; i++) {
			if(bookname[i].equalsIgnoreCase(sbookname)) 
				return i + 1;
		}
		return -1;
	}
	/**
	 * Takes a 1-based number; any value below 1 gives the first book.
	 */
	public String getBookName(int number) {
		if(number < 1) return bookname[0];
		return bookname[number - 1];
	}
	public String[] getBookNames() {
		return bookname;
	}
	/**
	 * Copies the first 39 names, the Hebrew-scripture books; getGreekBookNames copies the
	 * remaining 27 from index 39.
	 */
	public String[] getHebrewBookNames() {
		String[] temp = new String[39];
		System.arraycopy(bookname, 0, temp, 0, 39);
		return temp;
	}
	public String[] getGreekBookNames() {
		String[] temp = new String[27];
		System.arraycopy(bookname, 39, temp, 0, 27);
		return temp;
	}

	String greekBookName;
	String hebrewBookName;

	/**
	 * Falls back to a fixed English heading when neither a parser nor the cache supplied one.
	 */
	public String getGreekBookName() {
		return (greekBookName == null) ? "Greek scriptures" : greekBookName.trim();
	}
	public String getHebrewBookName() {
		return (hebrewBookName == null) ? "Hebrew scriptures" : hebrewBookName.trim();
	}
	
	 public void setHebrewBookName(String hName) {
		 hebrewBookName = hName;
	}
	 public void setGreekBookName(String gName) {
		 greekBookName = gName;
	}
	 public void setPageNumber(int index, String value) {
		 pagenbr[index] = value;
	}
	 public void setAbbrevBookName(int index, String value) {
		 abbrevname[index] = value;
	}
	 public void setFileName(int index, String value) {
		 filename[index] = value;
	}
	 public void setBookName(int index, String value) {
		 bookname[index] = value;
	}
	 public void setBookChapter(int index, int value) {
		 bookchapters[index] = value;
	}
	 String m_coverFileName;

	 public void setCoverFileName(String fileName) {
		 m_coverFileName = fileName;
	}
	/**
	 * Returns the stored cover path. On first use it probes the archive named by the saved
	 * PREFS_BIBLEURL preference for a series of cover names under OEBPS, extracting the first one
	 * getFile accepts to that path plus ".jpg". Each candidate is written to m_coverFileName
	 * before it is tried, so when none succeeds the last candidate stays set and is returned
	 * anyway.
	 */
	public String getCoverFileName() {
		if(m_coverFileName == null) {
			// Find it in the unzipper
			String filename = PreferencesHelper.getPreference(m_context, JWBibleActivity.PREFS_BIBLEURL, "");

			SongUnzip unzipper = new SongUnzip(filename);

			String coverPath = filename + ".jpg";

			m_coverFileName = "OEBPS/images/BI12_" + m_lang + ".jpg";

			if(unzipper.getFile(m_coverFileName, coverPath))
				return m_coverFileName;

			m_coverFileName = "OEBPS/images/bi12_" + m_lang + ".jpg";

			if(unzipper.getFile(m_coverFileName, coverPath))
				return m_coverFileName;


			m_coverFileName = "OEBPS/Images/bi12_" + m_lang + ".jpg";

			if(unzipper.getFile(m_coverFileName, coverPath))
				return m_coverFileName;

			// Could not find the cover file name in OEBPS. Try some other things.

			m_coverFileName = "OEBPS/images/1001060547_" + m_lang + "_cvr.jpg";

			if(unzipper.getFile(m_coverFileName, coverPath))
				return m_coverFileName;

			m_coverFileName = "OEBPS/images/bi12-" + m_lang + ".jpg";

			if(unzipper.getFile(m_coverFileName, coverPath))
				return m_coverFileName;

			Log.e(TAG, "Could not determine homepage image " + m_lang);
		}

		return m_coverFileName;
	}
	public int getBibleType() {
		return m_bibleType;
	}
	/**
	 * Folder holding the book files inside the EPUB: "TK" uses OEBPS/Text, every other language
	 * OEBPS.
	 */
	public String getEpubDirectory() {
		if(m_lang.equals("TK")) {
			return "OEBPS/Text";
		}
		else
			return "OEBPS";
	}
}
