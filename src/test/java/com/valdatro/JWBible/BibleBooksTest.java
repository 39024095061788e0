/*
 * Checks BibleBooks against the sample files. Each of the three layouts must yield the same book
 * names, abbreviations, chapter files, chapter counts and cover path. The index cache written
 * beside the epub as .ix must be read back once the epub is gone, and rebuilt when it holds bad or
 * no data. setUp serves the samples and creates the activity whose root folder receives the
 * copies.
 */
package com.valdatro.JWBible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valdatro.JWBible.books.BibleBooks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BibleBooksTest {
	JWBibleActivity m_activity;
	String m_rootdir;

	@Before
	public void setUp() throws Exception {
		SampleBible.serve();
		m_activity = Robolectric.buildActivity(JWBibleActivity.class).create().get();
		m_rootdir = m_activity.m_rootdir;
	}

	/**
	 * Copies a served sample into the root folder as code.epub. Files.copy throws if that file
	 * already exists, so each test copies a code only once.
	 */
	private File copy(String code) throws Exception {
		File epub = new File(m_rootdir, code + ".epub");
		Files.copy(SampleBible.file(code).toPath(), epub.toPath());
		// the app stores the file's path under BIBLEURL before it loads the books
		PreferencesHelper.storePreference(m_activity, JWBibleActivity.PREFS_BIBLEURL, epub.getPath());
		return epub;
	}

	private BibleBooks load(File epub, String code) {
		BibleBooks bb = new BibleBooks(m_activity);
		assertTrue(bb.load(m_rootdir, epub.getPath(), code));
		return bb;
	}

	@Test
	public void eachParserReadsItsVolume() throws Exception {
		// Covers in CODES order: E2, E, F.
		String[] covers = { "OEBPS/images/cover.jpg", "OEBPS/images/bi12_E.jpg", "OEBPS/images/1001060547_F_cvr.jpg" };
		for (int i = 0; i < SampleBible.CODES.length; i++) {
			String word = SampleBible.WORDS[i];
			BibleBooks bb = load(copy(SampleBible.CODES[i]), SampleBible.CODES[i]);
			assertEquals(word + " 1", bb.getBookName(1));
			assertEquals(word + " 66", bb.getBookNames()[65]);
			assertEquals(word + " 39", bb.getHebrewBookNames()[38]);
			assertEquals(word + " 40", bb.getGreekBookNames()[0]);
			assertEquals(word + " Hebrew", bb.getHebrewBookName());
			assertEquals(word + " Greek", bb.getGreekBookName());
			// abbrev takes the word's first two letters plus the number, so Book 40 gives Bo40.
			assertEquals(SampleBible.abbrev(word, 40), bb.getAbbrevBookName(word + " 40"));
			// book 31 has one chapter, linked straight to its chapter file in the nav layouts
			assertEquals(word + " 31", bb.getBookName(SampleBible.abbrev(word, 31)));
			assertEquals("b31.xhtml", bb.getFileName(word + " 31", "1"));
			// Chapter 1 maps to b19.xhtml and later chapters to b19-splitN.xhtml, so chapter 150
			// gives b19-split150.xhtml.
			assertEquals("b19-split150.xhtml", bb.getFileName(word + " 19", "150"));
			assertEquals(150, bb.getChapterCount(word + " 19"));
			assertEquals(1, bb.getChapterCount(word + " 31"));
			assertEquals(covers[i], bb.getCoverFileName());
		}
	}

	@Test
	public void loadReadsBackTheCacheItWrote() throws Exception {
		File epub = copy("E2");
		load(epub, "E2");
		assertTrue(new File(epub.getPath() + ".ix").exists());
		assertTrue(epub.delete());

		// With the epub deleted, this load can only succeed from the .ix cache.
		BibleBooks cached = load(epub, "E2");

		assertEquals("Book 1", cached.getBookName(1));
		assertEquals("Book Greek", cached.getGreekBookName());
		assertEquals(50, cached.getChapterCount("Book 1"));
		assertEquals("OEBPS/images/cover.jpg", cached.getCoverFileName());
	}

	@Test
	public void invalidCacheIsParsedAgain() throws Exception {
		File epub = copy("E2");
		// Six lists of 66 null names can be read as an object but hold no names, so load has to
		// parse the epub again.
		ArrayList<String[]> empty = new ArrayList<String[]>();
		for (int i = 0; i < 6; i++)
			empty.add(new String[66]);
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(epub.getPath() + ".ix"));
		out.writeObject(empty);
		out.close();

		BibleBooks bb = load(epub, "E2");

		assertEquals("Book 1", bb.getBookName(1));
		// and so is one cut short
		new FileOutputStream(epub.getPath() + ".ix").close();
		assertEquals("Book 1", load(epub, "E2").getBookName(1));
		// Loading after the epub is deleted shows that the re-parse wrote a usable cache again.
		assertTrue(epub.delete());
		assertEquals("Book 1", load(epub, "E2").getBookName(1));
	}
}
