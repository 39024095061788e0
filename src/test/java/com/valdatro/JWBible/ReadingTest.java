/*
 * Exercises reading after a full setup with the Book sample. It covers choosing books and
 * chapters, swiping, typing chapter numbers, verse notes saved to the notes database and drawn
 * into the chapter HTML, footnote popups, bookmarks, settings that rewrite the stylesheet and font
 * size, the menu, the back key, recreation, the notes activity and the content provider. Each test
 * builds a fresh activity, and tearDown ends it.
 */
package com.valdatro.JWBible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valdatro.JWBible.notes.NotesActivity;
import com.valdatro.JWBible.notes.NotesDAO;
import com.valdatro.JWBible.notes.NotesRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ReadingTest {
	ActivityController<JWBibleActivity> m_controller;
	JWBibleActivity m_activity;

	@Before
	public void setUp() throws Exception {
		SampleBible.serve();
		m_controller = Robolectric.buildActivity(JWBibleActivity.class).setup();
		m_activity = m_controller.get();
	}

	@After
	public void tearDown() {
		// a process keeps BibleBooksFragment's one instance, which the ended activity lets go
		m_controller.pause().stop().destroy();
	}

	private int page() {
		return m_activity.m_viewPager.getCurrentItem();
	}

	/**
	 * Finds a shown dialog fragment by tag and returns its AlertDialog; a tag with no fragment
	 * fails with a null pointer.
	 */
	private AlertDialog dialog(String tag) {
		return (AlertDialog) ((DialogFragment) m_activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	/**
	 * Text of the row at pos in the latest popup window, row 0 being the first child of its
	 * content view.
	 */
	private String popupItem(int pos) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return ((TextView) ((ViewGroup) popup.getContentView()).getChildAt(pos)).getText().toString();
	}

	private void writeNote(String verse, String text, boolean highlight, boolean underline) {
		User.tapLink(m_activity, "file:///goto" + verse);
		AlertDialog notes = dialog("fragment_notes");
		((EditText) notes.findViewById(R.id.editTextSearch)).setText(text);
		((CheckBox) notes.findViewById(R.id.checkBoxHighlight)).setChecked(highlight);
		((CheckBox) notes.findViewById(R.id.checkBoxUnderline)).setChecked(underline);
		notes.findViewById(R.id.buttonNotesOk).performClick();
		SampleBible.idle();
	}

	@Test
	public void chapterIsFormattedWithVerseLinksAndSwipedToTheNext() throws Exception {
		User.chooseBook(m_activity, "Book 2");

		// Choosing a book shows its first chapter at page 1.
		assertEquals(1, page());
		// 41 pages: page 0 plus Book 2's 40 chapters.
		assertEquals(41, m_activity.m_viewPager.getAdapter().getCount());
		String html = Pages.html(m_activity, 1);
		assertTrue(html.startsWith("<html><head><title>Book 2</title><link rel=\"stylesheet\" href=\"css/bi12.css\""));
		assertTrue(html.contains("<center><b>Book 2</b></center><br>"));
		// Each verse number becomes a /goto link carrying that verse number.
		assertTrue(html.contains("<a href=/goto2><sup>2</sup></a> &nbsp;</b> Made-up verse 2 of chapter 1."));
		// The sample's #footnote1 anchor is rewritten without the hash.
		assertTrue(html.contains("<a href=\"footnote1\">"));

		User.swipeLeft(m_activity);

		assertEquals(2, page());
		assertTrue(Pages.html(m_activity, 2).contains("Made-up verse 1 of chapter 2."));
		// The chapter field follows the swipe.
		assertEquals("2", m_activity.m_chapterView.getText().toString());
		User.tapLink(m_activity, "file:///goto3");
		// The title gives book, chapter:verse for the page now shown.
		assertEquals("Book 2 2:3", shadowOf(dialog("fragment_notes")).getTitle());
	}

	@Test
	public void bookChosenInTheBooksListOpensItsFirstChapter() {
		// This button brings the books list to page 0.
		m_activity.findViewById(R.id.buttonchapters).performClick();
		SampleBible.idle();
		BibleBooksFragment books = (BibleBooksFragment) Pages.fragment(m_activity, 0);
		ExpandableListView list = (ExpandableListView) books.getView().findViewById(R.id.listview);
		list.expandGroup(0);
		// the Hebrew books follow their group at 0: book 8, of 4 chapters after book 1's 50
		list.performItemClick(null, 8, 0);
		SampleBible.idle();

		assertEquals("Book 8", m_activity.m_bookView.getText().toString());
		assertEquals(1, page());
		// 5 pages: page 0 plus Book 8's 4 chapters.
		assertEquals(5, m_activity.m_viewPager.getAdapter().getCount());
		assertTrue(Pages.html(m_activity, 1).contains("<b>Book 8</b>"));
	}

	@Test
	public void typedChapterNumberMovesThePager() throws Exception {
		User.chooseBook(m_activity, "Book 1");

		// Book 1 has 50 chapters: two digits are waited for unless the first one times ten is past 50
		m_activity.m_chapterView.setText("1");
		// Still the page from chooseBook: 1 times ten is 10, within 50, so the pager waits for a
		// second digit.
		assertEquals(1, page());
		m_activity.m_chapterView.append("2");
		// The two digits 12 move the pager to page 12.
		assertEquals(12, page());
		m_activity.m_chapterView.setText("7");
		// 7 times ten is 70, past 50, so a single 7 moves at once.
		assertEquals(7, page());

		// a long chapter is read whole
		User.chooseBook(m_activity, "Book 19");
		// Book 19 has 150 chapters, so a three-digit chapter is accepted.
		m_activity.m_chapterView.setText("119");
		String html = Pages.html(m_activity, 119);
		// The last of 176 verses is present and no U+FFFD appears. Each é is two bytes in UTF-8,
		// so an é split by the 16 KB read must still decode whole.
		assertTrue(html.contains("verse 176 of chapter 119." + "\u00e9".repeat(48)));
		assertFalse(html.contains("\ufffd"));
	}

	@Test
	public void verseNoteIsSavedShownAndOpenedAgain() throws Exception {
		User.chooseBook(m_activity, "Book 1");

		User.tapLink(m_activity, "file:///goto2");
		assertEquals("Book 1 1:2", shadowOf(dialog("fragment_notes")).getTitle());
		// the open dialog is built again when the screen turns
		m_activity = m_controller.recreate().get();
		SampleBible.idle();
		// OK on the rebuilt dialog closes it before the note is written below.
		dialog("fragment_notes").findViewById(R.id.buttonNotesOk).performClick();
		SampleBible.idle();
		writeNote("2", "A made-up note", true, true);

		assertEquals("Note Saved", ShadowToast.getTextOfLatestToast());
		String html = Pages.html(m_activity, 1);
		// A noted verse gets an empty HTML comment before its number and the note marker from the
		// css folder, served by the content provider.
		assertTrue(html.contains("<a href=/goto2><sup><!-- -->2</sup><img border=\"0\" src=content://com.valdatro.JWBible"
				+ m_activity.m_cssdir + "/note.png/></a>"));
		// Highlight wraps the verse in a yellow sb div.
		assertTrue(html.contains("<DIV class=\"sb\" style=\"BACKGROUND-COLOR: #ffff00\"><a href=/goto2>"));

		User.tapLink(m_activity, "file:///goto2");
		AlertDialog notes = dialog("fragment_notes");
		// Reopening the verse loads the saved text and both boxes.
		assertEquals("A made-up note", ((EditText) notes.findViewById(R.id.editTextSearch)).getText().toString());
		assertTrue(((CheckBox) notes.findViewById(R.id.checkBoxHighlight)).isChecked());
		assertTrue(((CheckBox) notes.findViewById(R.id.checkBoxUnderline)).isChecked());
		notes.findViewById(R.id.buttonNotesOk).performClick();
		SampleBible.idle();

		// the boxes unticked are saved, then the text cleared
		writeNote("2", "A made-up note", false, false);
		// With highlight unticked, the yellow background is gone from the page.
		assertFalse(Pages.html(m_activity, 1).contains("BACKGROUND-COLOR"));
		writeNote("2", "", false, false);
		NotesDAO dao = new NotesDAO(m_activity);
		dao.open();
		// Clearing the text of an existing note keeps its record with an empty note. The record is
		// addressed as book 1, chapter 1, verse 2.
		assertEquals("", dao.getNotesForVerse(1, 1, 2).getNote());
		dao.close();
	}

	@Test
	public void shortNoteWithNoBoxTickedIsNotSaved() throws Exception {
		User.chooseBook(m_activity, "Book 1");

		// Two letters with no box ticked.
		writeNote("3", "ab", false, false);

		NotesDAO notes = new NotesDAO(m_activity);
		notes.open();
		// No record exists for book 1, chapter 1, verse 3.
		assertNull(notes.getNotesForVerse(1, 1, 3));
		notes.close();
		// No marker is drawn either.
		assertFalse(Pages.html(m_activity, 1).contains("note.png"));
	}

	@Test
	public void footnoteLinkShowsTheFootnoteInAPopup() throws Exception {
		User.chooseBook(m_activity, "Book 1");

		// Footnote links resolve against the parent of the css folder, then name the footnote id.
		User.tapLink(m_activity, "file://" + new File(m_activity.m_cssdir).getParent() + "/footnote1");

		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		TextView text = (TextView) popup.getContentView().findViewById(R.id.popuptext);
		assertEquals("* Made-up footnote of chapter 1.", text.getText().toString());
	}

	@Test
	public void bookmarkIsAddedJumpedToAndKeptAcrossRecreation() throws Exception {
		User.chooseBook(m_activity, "Book 2");
		m_activity.m_chapterView.setText("33");

		// Item 0 stores the current place in the first slot. The slot reads as the abbreviation
		// Bo2 plus chapter 33.
		User.tapPopupItem(m_activity, R.id.buttonplacemark, 0);
		assertEquals("Bo2 33", popupItem(1));
		User.chooseBook(m_activity, "Book 5");
		// The second slot is still empty; tapping it leaves Book 5 at page 1.
		User.tapPopupItem(m_activity, R.id.buttonplacemark, 2);
		assertEquals("Book 5", m_activity.m_bookView.getText().toString());
		assertEquals(1, page());

		// The first slot jumps back to Book 2 at chapter 33 and rebuilds the pager for its 40
		// chapters.
		User.tapPopupItem(m_activity, R.id.buttonplacemark, 1);
		assertEquals("Book 2", m_activity.m_bookView.getText().toString());
		assertEquals(33, page());
		assertEquals(41, m_activity.m_viewPager.getAdapter().getCount());

		// After recreation the slots are read back: the first keeps Bo2 33 and the second stays
		// empty.
		m_activity = m_controller.recreate().get();
		m_activity.findViewById(R.id.buttonplacemark).performClick();
		assertEquals("Bo2 33", popupItem(1));
		assertEquals("<empty>", popupItem(2));
	}

	@Test
	public void settingsRewriteTheStylesheetAndRebuildThePages() throws Exception {
		ActivityController<PreferencesActivity> settings = User.openSettings(m_controller);

		// The fourth setting opens a colour dialog. The typed hex becomes the body text colour in
		// the rewritten stylesheet, on the white background.
		User.tapSetting(settings, 3);
		AlertDialog colour = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(colour).getView()).setText("#336699");
		colour.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		SampleBible.idle();
		String css = new String(Files.readAllBytes(new File(m_activity.m_cssfile).toPath()));
		assertTrue(css.contains("bodystyle"));
		assertTrue(css.contains("background-color: #FFFFFF; color: #336699;"));

		// Picks entry 4 of the second setting's list; after continuing, the home page font size
		// must be 28.
		User.chooseInList(settings, 1, 4);
		User.continueFromSettings(settings, m_controller);

		// Continuing closes the settings activity.
		assertTrue(settings.get().isFinishing());
		BibleBrowserFragment home = (BibleBrowserFragment) Pages.fragment(m_activity, 0);
		assertEquals(28, home.getWebView().getSettings().getDefaultFontSize());
	}

	@Test
	public void menuOpensSearchAndTellsWhatIsNotYetImplemented() {
		// Menu items 1 and 2 only show a toast.
		User.tapPopupItem(m_activity, R.id.buttonmenu, 1);
		assertEquals("NOTES is not yet implemented", ShadowToast.getTextOfLatestToast());
		User.tapPopupItem(m_activity, R.id.buttonmenu, 2);
		assertEquals("INFO is not yet implemented", ShadowToast.getTextOfLatestToast());

		// Item 3 opens the search dialog, and its OK button closes it.
		User.tapPopupItem(m_activity, R.id.buttonmenu, 3);
		AlertDialog search = dialog("fragment_search");
		assertTrue(search.isShowing());
		search.findViewById(R.id.buttonNotesOk).performClick();
		assertFalse(search.isShowing());
	}

	@Test
	public void backFromAChapterShowsTheBooksList() throws Exception {
		User.chooseBook(m_activity, "Book 2");

		// Back is consumed: it shows the exit hint and returns the pager to the books list at page
		// 0.
		assertTrue(m_activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

		assertEquals("Tap back button again to Exit", ShadowToast.getTextOfLatestToast());
		assertEquals(0, page());
		assertTrue(Pages.fragment(m_activity, 0) instanceof BibleBooksFragment);
	}

	@Test
	public void bookAndPageSurviveRecreation() throws Exception {
		User.chooseBook(m_activity, "Book 2");
		User.swipeLeft(m_activity);

		// Recreation keeps the book and the swiped-to page 2, and the page is rebuilt with the
		// book's content.
		m_activity = m_controller.recreate().get();
		SampleBible.idle();

		assertEquals("Book 2", m_activity.m_bookView.getText().toString());
		assertEquals(2, page());
		assertTrue(Pages.html(m_activity, 2).contains("<b>Book 2</b>"));
	}

	@Test
	public void notesActivityOpensWithItsExtras() {
		// NotesActivity is given the bible file, the language and the root folder as extras.
		Intent intent = new Intent(m_activity, NotesActivity.class);
		intent.putExtra("biblefilename", m_activity.m_biblefile);
		intent.putExtra("lang", m_activity.getLang());
		intent.putExtra("rootdir", m_activity.m_rootdir);

		NotesActivity notes = Robolectric.buildActivity(NotesActivity.class, intent).setup().get();

		assertEquals("Book 1", notes.getBibleBooks().getBookName(1));
		// The notes activity must load the same book names and place one view in its content.
		assertEquals(1, ((ViewGroup) notes.findViewById(android.R.id.content)).getChildCount());
	}

	@Test
	public void providerReturnsTheFileBytes() throws Exception {
		File marker = new File(m_activity.m_cssdir, "note.png");
		InputStream in = m_activity.getContentResolver().openInputStream(Uri.parse("content://com.valdatro.JWBible" + marker.getPath()));
		// The buffer has a byte to spare, and the comparison uses only the count read, so the
		// check covers exactly the bytes returned.
		byte[] read = new byte[(int) marker.length() + 1];
		int length = in.read(read);
		in.close();

		assertTrue(Arrays.equals(Files.readAllBytes(marker.toPath()), Arrays.copyOf(read, length)));
	}
}
