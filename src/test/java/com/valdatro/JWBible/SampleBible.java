package com.valdatro.JWBible;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.valdatro.JWBible.books.BibleBooks;

import downloadserver.DownloadServer;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Made-up Bible files (no published text), one for each layout that a parser reads, served by the
 * stand-in download server that the download host setting points at.
 */
public class SampleBible {
	/** E2 is read by BibleParserRevisedVolume, E by BibleParserStandard, F by BibleParserStandardVolumeV2. */
	static final String[] CODES = { "E2", "E", "F" };
	/** The word that each file's book names start with, "Book 1" to "Book 66" for E2. */
	static final String[] WORDS = { "Book", "Liber", "Livre" };
	static int[] s_chapters;
	private static File s_root;
	private static DownloadServer s_server;

	/**
	 * Writes the files and starts the server once for the whole run; external storage is mounted
	 * and downloads run at once, their results waiting on the main looper.
	 */
	static void serve() throws IOException {
		if (s_server == null) {
			s_root = Files.createTempDirectory("jwbible-samples").toFile();
			BibleURL urls = new BibleURL();
			for (int i = 0; i < CODES.length; i++)
				write(new File(s_root, new URL(urls.getBibleURL(CODES[i])).getPath()), CODES[i], WORDS[i]);
			s_server = new DownloadServer(s_root);
			s_server.start();
			System.setProperty(BibleURL.DOWNLOAD_HOST, s_server.getAddress());
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	static File file(String code) throws IOException {
		return new File(s_root, new URL(new BibleURL().getBibleURL(code)).getPath());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String abbrev(String word, int book) {
		return word.substring(0, 2) + book;
	}

	static void write(File epub, String code, String word) throws IOException {
		if (s_chapters == null) {
			List<String> counts = Files.readAllLines(Paths.get("src/main/assets", BibleBooks.CHAPTER_COUNT_FILE));
			s_chapters = new int[counts.size()];
			for (int i = 0; i < s_chapters.length; i++)
				s_chapters[i] = Integer.parseInt(counts.get(i));
		}
		boolean standard = code.equals("E");
		epub.getParentFile().mkdirs();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(epub));
		StringBuilder toc = new StringBuilder("<html>\n<body>\n");
		for (int b = 1; b <= 66; b++) {
			String name = word + " " + b;
			String file = "b" + b + ".xhtml";
			int chapters = s_chapters[b - 1];
			if (standard) {
				// the Hebrew heading two lines above the first book, the Greek one right above the 40th
				if (b == 1)
					toc.append("<p>" + word + " Hebrew</p>\n<p></p>\n");
				if (b == 40)
					toc.append("<p>" + word + " Greek</p>\n");
				toc.append("<p class=\"sm\">" + b + " " + abbrev(word, b) + " <a href=\"" + file + "\">" + name + "</a></p>\n");
			} else {
				if (b == 1)
					toc.append("<p><strong>" + word + " Hebrew</strong></p>\n");
				if (b == 40)
					toc.append("<p><strong>" + word + " Greek</strong></p>\n");
				// a book of one chapter is linked to its chapter file, the others to their own nav page
				String link = chapters == 1 ? file : "biblebook" + b + ".xhtml";
				toc.append("<a href=\"" + link + "\">" + abbrev(word, b) + "</a>\n");
				if (chapters > 1) {
					StringBuilder nav = new StringBuilder("<html>\n<head>\n<title>" + name + "</title>\n</head>\n<body>\n");
					for (int c = 1; c <= chapters; c++)
						nav.append("<a href=\"" + chapterFile(b, c) + "\">" + c + "</a>\n");
					put(zip, "OEBPS/biblebook" + b + ".xhtml", nav + "</body>\n</html>\n");
				}
			}
			for (int c = 1; c <= chapters; c++)
				put(zip, "OEBPS/" + chapterFile(b, c), chapter(name, c));
		}
		put(zip, standard ? "OEBPS/03_BI12_.CON.xhtml" : "OEBPS/biblebooknav.xhtml", toc + "</body>\n</html>\n");
		byte[] image = Files.readAllBytes(Paths.get("src/main/assets/css/note.png"));
		if (code.equals("E2")) {
			put(zip, "OEBPS/cover.xhtml", "<html>\n<body>\n<img src=\"images/cover.jpg\" alt=\"\" />\n</body>\n</html>\n");
			zip.putNextEntry(new ZipEntry("OEBPS/images/cover.jpg"));
		} else if (standard)
			zip.putNextEntry(new ZipEntry("OEBPS/images/bi12_" + code + ".jpg"));
		else
			zip.putNextEntry(new ZipEntry("OEBPS/images/1001060547_" + code + "_cvr.jpg"));
		zip.write(image);
		zip.close();
	}

	static String chapterFile(int book, int chapter) {
		return chapter == 1 ? "b" + book + ".xhtml" : "b" + book + "-split" + chapter + ".xhtml";
	}

	static String chapter(String name, int c) {
		StringBuilder page = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<html>\n<head>\n<title>" + name
				+ "</title>\n<link rel=\"stylesheet\" href=\"sample.css\" type=\"text/css\" />\n</head>\n<body>\n"
				+ "<p class=\"w_navigation w_biblebookname\">" + name + "</p>\n<h1 id=\"chapter\">" + c + "</h1>\n");
		// chapter 119 runs past the 16 KB that the unzipper reads at a time, and that first read
		// ends inside a letter of two bytes
		for (int v = 1; v <= (c == 119 ? 176 : 3); v++)
			page.append("<p><b><sup>" + v + "</sup></b> Made-up verse " + v + " of chapter " + c + "."
					+ (v == 1 ? "<a href=\"#footnote1\">*</a>" : "") + (c == 119 ? "\u00e9".repeat(48) : "") + "</p>\n");
		page.append("<div class=\"groupFootnote\">\n<p id=\"footnote1\">* Made-up footnote of chapter " + c + ".</p>\n</div>\n</body>\n</html>\n");
		return page.toString();
	}

	static void put(ZipOutputStream zip, String name, String text) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(text.getBytes("UTF-8"));
	}
}
