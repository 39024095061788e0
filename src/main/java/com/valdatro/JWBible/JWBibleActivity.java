/*
 * Android activity that shows a downloaded bible, kept as a zip file, one chapter per page in a
 * ViewPager. On the first resume and after a language change, it maps the language preference to a
 * zip path, starts a FileFetch download if the file is missing, and resumes in onFileFetch. Once
 * the file is present it loads BibleBooks and builds the pager adapter. The adapter reads shared
 * fields (m_bb, m_unzipper, m_bookView_currentText, m_showHomePage) to build each page: position 0
 * is the book list or a home page, and positions 1..n are chapters. The chapter field and the
 * pager drive each other through a text watcher and setPrimaryItem, with a bypass flag so they do
 * not loop.
 */
package com.valdatro.JWBible;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valdatro.JWBible.books.BibleBooks;
import com.valdatro.JWBible.notes.NotesDAO;
import com.valdatro.JWBible.notes.NotesDialogFragment;
import com.valdatro.JWBible.notes.NotesRecord;
import com.valdatro.JWBible.search.SearchDialogFragment;
import com.valdatro.jwutil.CompatibilityUtil;
import com.valdatro.jwutil.Logger;

import java.io.File;
import java.util.Locale;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

/**
 * Implements BibleListener so the book list fragment can report a chosen book through
 * onBibleBookSelected.
 */
public class JWBibleActivity extends FragmentActivity implements BibleListener {
    final static String BOOKS_FRAGMENT = "BOOKSFRAG";
    final static String BROWSER_FRAGMENT = "BROWSERFRAG";
    private static final boolean DEBUGGING = false;
    BibleFragmentPagerAdapter m_bibleFragmentPagerAdapter;
    AutoCompleteTextView m_bookView;
    EditText m_chapterView;
    ViewPager m_viewPager;
    /**
     * Opened on m_biblefile after each load and handed to every browser fragment that getItem
     * creates.
     */
    SongUnzip m_unzipper;
    private QuickAction m_quickAction;
    private QuickAction m_bookmarkAction;
    private Context m_context;
    private NotesDAO m_datasource;
    private NotesRecord m_notesrecord;
    /**
     * Read once in onCreate; getPageWidth combines it with m_twopages, which the preference
     * listener updates.
     */
    private boolean m_landscape;
    private boolean m_twopages;
    String m_rootdir; // root folder where CSS is and all files are downloaded
    String m_downloaddir; // download directory
    String m_cssdir;
    String m_cssfile;
    String m_stylesheet;
    String m_tempdir;
    /**
     * Icon i belongs to bookmark slot i, so this array needs at least MAX_BOOKMARKS entries.
     */
    int[] m_ic_actions = { R.drawable.ic_action_one, R.drawable.ic_action_two,
	    R.drawable.ic_action_three, R.drawable.ic_action_four };
    /**
     * When true, position 0 is built as a browser fragment for chapter 0 instead of the shared
     * book list fragment.
     */
    boolean m_showHomePage = true;
    BibleBooks m_bb = null;
    String m_biblefile = null; // full path of bible zip file
    /**
     * Null means the next onResume reloads the bible file; the preference listener sets it to null
     * on a language change.
     */
    String m_lang = null; // current language selected
    /**
     * Language to fall back to when a download or load fails; resetPrevLang restores it.
     */
    String m_prevlang = null;
    /**
     * Book the adapter uses for page count and chapter content. It is set only when a book is
     * committed, so partial text typed in the book field does not resize the pager.
     */
    String m_bookView_currentText;
    private SharedPreferences m_prefs = null;
    private PreferenceChangeListener m_preferenceListener = null;
    BibleBooksFragment m_biblebooksFragment = null;

    private ActionItem[] m_bookmarkItem = new ActionItem[MAX_BOOKMARKS];

    private static final String VERSION = "3.0.2";
    static final int MAX_BOOKMARKS = 3;

    static final String TAG = "JWBibleActivity";
    static final String MIME_TYPE = "text/html";
    static final String ENCODING = "utf-8";

    /**
     * True while setPrimaryItem writes the chapter field, so the watcher does not treat that write
     * as user input.
     */
    private boolean m_bypassTextChangeEvent = false;

    // Preference strings
    public static final String PREFS_LANG = "language";
    public static final String PREFS_BIBLEURL = "BIBLEURL";
    public static final String PREFS_FONT = "font";
    public static final String PREFS_KEEPSCREENON = "keepScreenOn";
    public static final String PREFS_TWOPAGES = "twoPages";
    public static final String PREFS_FONTNAME = "fontname";
    public static final String PREFS_FONTCOLOR = "fontcolor";
    public static final String PREFS_BACKGROUNDCOLOR = "backgroundcolor";

    private BibleURL m_bibleURL = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	setContentView(R.layout.main);

	m_context = this;
	// Orientation is sampled only here; the preference listener never refreshes it.
	m_landscape = isLandscape();
	SharedPreferences mPrefs = PreferenceManager
		.getDefaultSharedPreferences(this);
	m_twopages = mPrefs.getBoolean(PREFS_TWOPAGES, false);

	Logger.setLevel(Logger.ERROR);
	Logger.i(TAG, "Start logger");

	String state = Environment.getExternalStorageState();
	// All bible, CSS and temporary files live on external storage, so the activity gives up when
	// it is not mounted.
	if (!state.equals(Environment.MEDIA_MOUNTED)) {
	    alertbox("SDCard not available",
		    "Error: No storage for song book file");
	    finish();
	}

	ChangeLog cl = new ChangeLog(this);
	if (cl.firstRun())
	    cl.getFullLogDialog().show();

	m_downloaddir = CompatibilityUtil.getDownloadDir();
	// Downloaded bible zip files are stored directly in this folder, named after the last segment
	// of their URL.
	m_rootdir = Environment.getExternalStorageDirectory()
		.getAbsolutePath() + "/Android/data/com.valdatro.JWBible/files";

	// check and create rootdir
	File rootDir = new File(m_rootdir);
	if (!rootDir.exists()) {
	    boolean cr_val = rootDir.mkdirs();
	    if (!cr_val) {
		Logger.e("Could not create application directory", m_rootdir);
		alertbox("Could not create application directory", m_rootdir);
		finish();
	    }
	}

	m_tempdir = CompatibilityUtil.getTempDir(this);
	m_cssdir = Environment.getExternalStorageDirectory().getAbsolutePath()
		+ "/Android/data/com.valdatro.JWBible/files/css";

	Log.i(TAG, "Download Dir=" + m_downloaddir + " temp dir=" + m_tempdir
		+ " CSS Dir=" + m_cssdir);

	// Check existence/create css directory

	File cssDir = new File(m_cssdir);
	if (!cssDir.exists()) {
	    // The CSS folder holds the stylesheet and note image; its path is passed to every browser
	    // fragment.
	    if (!cssDir.mkdirs()) {
		Logger.e("Could not create application directory", m_rootdir);
		alertbox("Could not create CSS application directory", m_rootdir);
		finish();
	    }
	}

	// Write CSS stylesheet from preferences

	m_cssfile = m_cssdir + "/bi12.css";

	// The stylesheet is regenerated from the font and colour preferences on every create, and
	// again by the listener when those preferences change.
	PreferencesHelper.updateCSSfromPreferences(this, m_cssfile);

	File noteimg = new File(m_cssdir + "/note.png");
	// The note image is copied from assets only once, when it is absent.
	if (!noteimg.exists()) {
	    JWutil.copyFileFromAssets(getApplicationContext(),
		    "css/note.png", m_cssdir + "/note.png");
	}

	m_prefs = PreferenceManager.getDefaultSharedPreferences(this);
	m_preferenceListener = new PreferenceChangeListener();
	// Kept in a field so onDestroy can unregister the same listener instance.
	m_prefs.registerOnSharedPreferenceChangeListener(m_preferenceListener);

	m_bookView = (AutoCompleteTextView) findViewById(R.id.biblebook);
	m_bookView
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, View v,
			    int position, long id) {
			// The name comes from the adapter item, not the field text, and is stored before
			// resetPageAdapter so getCount and getItem already use the new book when the pager
			// repopulates.
			m_bookView_currentText = m_bookView.getAdapter()
				.getItem(position).toString();
			resetPageAdapter(1); // show page 1
			m_chapterView.setText("1");
			m_chapterView.selectAll(); // highlight chapter number
			m_chapterView.requestFocus(); // set focus to chapter edit
						      // view
		    }
		});

	m_chapterView = (EditText) findViewById(R.id.biblechapter);
	// Lets the pager jump while the user types a chapter number; see m_chapterTextWatcher for when
	// a jump happens.
	m_chapterView.addTextChangedListener(m_chapterTextWatcher);

	m_chapterView
		.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId,
			    KeyEvent event) {
			Log.d("FOCUS listener", "isFocusale "
				+ m_chapterView.isFocusable()
				+ " in touch mode: "
				+ m_chapterView.isFocusableInTouchMode());
			// Any of these keyboard actions commits the typed chapter; showBiblePage also hides
			// the keyboard.
			if (actionId == EditorInfo.IME_ACTION_NEXT
				|| actionId == EditorInfo.IME_ACTION_SEND
				|| actionId == EditorInfo.IME_ACTION_DONE
				|| actionId == EditorInfo.IME_ACTION_GO) {
			    EditText editText = (EditText) findViewById(R.id.biblechapter);
			    showBiblePage(editText.getText().toString(), true);
			    return true;
			}
			return false;
		    }
		});

	m_chapterView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	    @Override
	    public void onFocusChange(final View v, boolean hasFocus) {
		// Re-requests focus 200 ms after gaining it, if another view has taken it in the meantime.
		if (hasFocus) {
		    v.postDelayed(new Runnable() {
			@Override
			public void run() {
			    if (!v.hasFocus()) {
				v.requestFocus();
			    }
			}
		    }, 200);
		}
	    }
	});

	setMenuQuickActions();

	ImageButton chapterButton = (ImageButton) findViewById(R.id.buttonchapters);

	chapterButton.setOnClickListener(new ImageButton.OnClickListener() {
	    @Override
	    public void onClick(View view) {
		// Position 0 shows the book list only while m_showHomePage is false.
		m_showHomePage = false;
		resetPageAdapter(0);
	    }
	});

	ImageButton menuButton = (ImageButton) findViewById(R.id.buttonmenu);

	menuButton.setOnClickListener(new ImageButton.OnClickListener() {
	    @Override
	    public void onClick(View view) {
		m_quickAction.show(view);
	    }
	});

	ImageButton bookmarkButton = (ImageButton) findViewById(R.id.buttonplacemark);
	bookmarkButton.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		m_bookmarkAction.show(v);
	    }
	});

	m_viewPager = (ViewPager) findViewById(R.id.viewpager);

	if (savedInstanceState != null) {
	    // After recreation the saved book and pager position are reapplied instead of showing the
	    // home page.
	    restoreState(savedInstanceState);
	} else {
	    // On a fresh start the adapter is normally built in onResume or onFileFetch, once the
	    // bible file is loaded.
	    if (m_bb != null) {
		m_bibleFragmentPagerAdapter = new BibleFragmentPagerAdapter(
			getSupportFragmentManager());
		m_viewPager.setAdapter(m_bibleFragmentPagerAdapter);
		m_bibleFragmentPagerAdapter.notifyDataSetChanged();
	    }
	}

    }

    @Override
    protected void onResume() {
	super.onResume();
	// restoreState sets m_lang through retrieveBibleFile, so a recreated activity skips this
	// reload.
	if (m_lang == null) {
	    // A false result means a download was started (finished in onFileFetch) or the file was
	    // corrupt and removed.
	    if (!retrieveBibleFile()) // returns false if file is missing,
				      // corrupt or needs to be downloaded
		return;
	    m_unzipper = new SongUnzip(m_biblefile);
	    if (!retrieveBibleBooks()) { // returns false if file not found or if
					 // corrupt
		resetPrevLang();
		return;
	    } else {
		// Same home setup as onFileFetch: first book, blank chapter, home page flag set, then
		// position 0.
		m_bookView.setText(m_bb.getBookName(1));
		m_bookView_currentText = m_bb.getBookName(1);
		m_chapterView.setText("");
		m_showHomePage = true;
		m_bibleFragmentPagerAdapter = new BibleFragmentPagerAdapter(
			getSupportFragmentManager());
		m_viewPager.setAdapter(m_bibleFragmentPagerAdapter);
		m_bibleFragmentPagerAdapter.notifyDataSetChanged();
		showBiblePage("0", false);
	    }
	}
    }

    @Override
    public void onDestroy() {
	super.onDestroy();
	m_prefs.unregisterOnSharedPreferenceChangeListener(m_preferenceListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
	outState.putString("BOOKVIEW", m_bookView.getText().toString());
	// Stores the pager position rather than the field text, which may hold digits still being
	// typed.
	outState.putString("CHAPTERVIEW",
		Integer.toString(m_viewPager.getCurrentItem()));
	// An open notes dialog reads the record again when it is rebuilt.
	outState.putParcelable("NOTESRECORD", m_notesrecord);
	super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
	// Save bookmarks
	SharedPreferences prefs = PreferenceManager
		.getDefaultSharedPreferences(getBaseContext());
	SharedPreferences.Editor editor = prefs.edit();
	// Writes keys BM0..BM2, which setMenuQuickActions reads back with "<empty>" as default.
	for (int i = 0; i < MAX_BOOKMARKS; i++) {
	    editor.putString("BM" + i, m_bookmarkItem[i].getTitle());
	}
	editor.commit();
	super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
	// Back on any chapter page returns to the book list at position 0 and consumes the key; a
	// second Back at position 0 falls through to the default handling.
	if (keyCode == KeyEvent.KEYCODE_BACK
		&& m_viewPager.getCurrentItem() != 0) {
	    m_showHomePage = false;
	    resetPageAdapter(0);
	    Toast.makeText(this,
		    "Tap back button again to Exit",
		    Toast.LENGTH_SHORT).show();
	    return true;
	}
	return super.onKeyDown(keyCode, e);
    }

    /**
     * Rebuilds the file path, unzipper and books from preferences, because only the two field
     * texts and the notes record are saved in the bundle.
     */
    private void restoreState(Bundle inState) {
	m_bookView.setText(inState.getString("BOOKVIEW"));
	m_bookView_currentText = inState.getString("BOOKVIEW");
	m_chapterView.setText(inState.getString("CHAPTERVIEW"));
	m_notesrecord = inState.getParcelable("NOTESRECORD");

	retrieveBibleFile();

	m_unzipper = new SongUnzip(m_biblefile);

	retrieveBibleBooks();

	// Position 0 shows the book list after a restore, not the home page.
	m_showHomePage = false;
	m_bibleFragmentPagerAdapter = new BibleFragmentPagerAdapter(
		getSupportFragmentManager());
	// The saved text is the pager position; if it does not parse, page 1 is shown.
	int pagenum = 1;
	try {
	    pagenum = Integer.parseInt(m_chapterView.getText().toString()
		    .trim());
	} catch (NumberFormatException e) {
	    Logger.e(TAG, "restoreState chapter is invalid");
	}

	resetPageAdapter(pagenum);

	m_bibleFragmentPagerAdapter.notifyDataSetChanged();

    }

    /**
     * Jumps as soon as the typed digits can only name one chapter. For a 50-chapter book,
     * chapter_len is 2: typing "6" gives 60 > 50, so it jumps to 6 at once; typing "3" gives 30,
     * so it waits; "35" then has two digits and jumps. For a 150-chapter book, "16" gives 160 >
     * 150 and jumps, while "15" waits for a third digit.
     */
    private TextWatcher m_chapterTextWatcher = new TextWatcher() {
	public void afterTextChanged(Editable s) {
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
		int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before,
		int count) {
	    if (m_bypassTextChangeEvent)
		return;
	    AutoCompleteTextView bookview = (AutoCompleteTextView) findViewById(R.id.biblebook);
	    if (bookview == null) {
		Logger.e(TAG, "biblebook is null onTextCHanged");
		return;
	    }
	    if (m_bb == null) {
		Logger.e(TAG, "m_bb is null onTextCHanged");
		return;
	    }

	    // The count comes from the book field text, so it depends on the field holding a full book
	    // name.
	    int chapter_count = m_bb.getChapterCount(bookview.getText()
		    .toString());
	    int chapter_len = ("" + chapter_count).length();

	    if (s == null || s.length() < 1)
		return;
	    if (s.length() == 1 && chapter_len == 2) {
		int s_val = Integer.parseInt(s + "0");
		// check against bible book full chapter count
		if (s_val > chapter_count)
		    showBiblePage(s.toString(), true);
	    }
	    if (s.length() == 2 && chapter_len == 3) {
		int s_val = Integer.parseInt(s + "0");
		// check against bible book full chapter count
		if (s_val > chapter_count)
		    showBiblePage(s.toString(), true);
	    }

	    // After an early jump, this also stops the same keystroke from jumping a second time.
	    if (s.length() < chapter_len)
		return;

	    showBiblePage(s.toString(), true);
	}
    };

    @SuppressLint("NewApi")
    private boolean checkClipBoard() {
	// Primary clips need the Honeycomb clipboard API, which explains the NewApi suppression. It
	// returns true only when a primary clip exists.
	if (CompatibilityUtil.isHoneycomb()) {
	    ClipboardManager clipBoard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
	    if (clipBoard.hasPrimaryClip()) {
		Logger.d(TAG,
			"clipboard data="
				+ clipBoard.getPrimaryClip().getItemAt(0)
					.getText().toString());
		return true;
	    }
	}
	return false;
    }

    /**
     * Builds a record from the book field, the chapter field and the given verse. Each failed
     * lookup or parse shows a toast and returns before the dialog opens, leaving m_notesrecord as
     * the partly filled new record.
     */
    public void launchNotesDialog(String verse_text) {
	m_notesrecord = new NotesRecord();
	int book_num = m_bb
		.getBookNumber(m_bookView.getText().toString());
	if (book_num < 1) {
	    Toast.makeText(this,
		    "Error - book number not found:"
			    + m_bookView.getText().toString(),
		    Toast.LENGTH_LONG).show();
	    return;
	}
	m_notesrecord.setBook(book_num);
	try {
	    m_notesrecord
		    .setChapter(Integer.parseInt(m_chapterView.getText()
			    .toString().trim()));
	} catch (NumberFormatException e) {
	    Toast.makeText(
		    this,
		    "Error - invalid chapter:"
			    + m_chapterView.getText().toString(),
		    Toast.LENGTH_LONG).show();
	    return;
	}
	try {
	    m_notesrecord.setVerse(Integer.parseInt(verse_text.trim()));
	} catch (NumberFormatException e) {
	    Toast.makeText(this, "Error - invalid verse:" + verse_text,
		    Toast.LENGTH_LONG).show();
	    return;
	}
	// check if notes already for book, chapter, verse;
	if (m_datasource == null)
	    m_datasource = new NotesDAO(this);
	// The data source is opened and closed around each single query.
	m_datasource.open();
	NotesRecord tempnote = m_datasource.getNotesForVerse(
		m_notesrecord.getBook(), m_notesrecord.getChapter(),
		m_notesrecord.getVerse());
	m_datasource.close();
	// An existing note for the same verse replaces the new record, so the dialog edits the stored
	// note instead of starting blank.
	if (tempnote != null) {
	    m_notesrecord = tempnote;
	}
	// Create and show the dialog.
	FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	new NotesDialogFragment().show(ft, "fragment_notes");
    }

    public void saveNotes(NotesRecord note) {
	// The notes dialog is removed first in every case; a null note then means nothing is saved.
	FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	Fragment prev = getSupportFragmentManager().findFragmentByTag(
		"fragment_notes");
	if (prev != null)
	    ft.remove(prev);
	ft.commit();
	if (note == null)
	    return;
	if (note.getVerse() < 1) {
	    Toast.makeText(this,
		    "Save Error - invalid verse",
		    Toast.LENGTH_LONG).show();
	    return;
	}
	if (m_datasource == null)
	    m_datasource = new NotesDAO(this);
	m_datasource.open();
	m_datasource.createNote(note);
	m_datasource.close();
	Toast.makeText(this, "Note Saved", Toast.LENGTH_SHORT)
		.show();
	ViewPager vp = (ViewPager) findViewById(R.id.viewpager);
	// Setting the adapter again rebuilds the visible fragments while keeping the current position.
	resetPageAdapter(vp.getCurrentItem());
    }

    public NotesRecord getNotesRecord() {
	return m_notesrecord;
    }

    public String getBookName() {
	return m_bookView.getText().toString();
    }

    private void setMenuQuickActions() {
	ActionItem settingsItem = new ActionItem();

	settingsItem.setTitle("Settings");
	settingsItem.setIcon(getResources().getDrawable(
		R.drawable.ic_action_settings));

	ActionItem notesItem = new ActionItem();

	notesItem.setTitle("Notes");
	notesItem.setIcon(getResources().getDrawable(
		R.drawable.ic_action_notes));

	ActionItem infoItem = new ActionItem();
	infoItem.setTitle("Info");
	infoItem.setIcon(getResources()
		.getDrawable(R.drawable.ic_action_info));

	ActionItem searchItem = new ActionItem();

	searchItem.setTitle("Search");
	searchItem.setIcon(getResources().getDrawable(
		R.drawable.ic_action_search));

	m_quickAction = new QuickAction(this);

	m_quickAction.addActionItem(settingsItem);
	m_quickAction.addActionItem(notesItem);
	m_quickAction.addActionItem(infoItem);
	m_quickAction.addActionItem(searchItem);

	m_quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

	    public void onItemClick(QuickAction source, int pos, int actionId) {
		// Positions follow the order in which the items were added: settings, notes, info, search.
		if (pos == 0) { // Settings
		    Intent settingsIntent = new Intent(JWBibleActivity.this,
			    PreferencesActivity.class);
		    startActivity(settingsIntent);
		} else if (pos == 1) { // Notes
		    Toast.makeText(JWBibleActivity.this,
			    "NOTES is not yet implemented",
			    Toast.LENGTH_SHORT).show();
		} else if (pos == 2) { // Info
		    Toast.makeText(JWBibleActivity.this,
			    "INFO is not yet implemented",
			    Toast.LENGTH_SHORT).show();
		} else if (pos == 3) { // Search
		    FragmentTransaction ft = getSupportFragmentManager()
			    .beginTransaction();
		    new SearchDialogFragment().show(ft, "fragment_search");
		}
	    }
	});

	SharedPreferences prefs = PreferenceManager
		.getDefaultSharedPreferences(getBaseContext());

	// Popup slot 0 is "Add"; bookmark m_bookmarkItem[i] sits at popup slot i+1.
	m_bookmarkAction = new QuickAction(this);
	ActionItem addMarkerItem = new ActionItem();
	addMarkerItem.setTitle("Add");
	addMarkerItem.setIcon(getResources().getDrawable(
		R.drawable.ic_action_plus));
	m_bookmarkAction.addActionItem(addMarkerItem);

	// MAX_BOOKMARKS must not exceed the length of m_ic_actions, and onPause writes back as many
	// entries from m_bookmarkItem.
	for (int i = 0; i < MAX_BOOKMARKS; i++) {
	    m_bookmarkItem[i] = new ActionItem();
	    String bm_title = prefs.getString("BM" + i, "<empty>");
	    m_bookmarkItem[i].setTitle(bm_title);
	    m_bookmarkItem[i].setIcon(getResources().getDrawable(
		    m_ic_actions[i]));
	    m_bookmarkAction.addActionItem(m_bookmarkItem[i]);
	}

	m_bookmarkAction
		.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

		    @Override
		    public void onItemClick(QuickAction source, int pos,
			    int actionId) {
			if (m_bb == null || m_bookView == null)
			    return;
			if (pos == 0) { // add book mark item
			    String bookName = m_bb.getAbbrevBookName(m_bookView
				    .getText().toString());
			    if (bookName == "<>")
				Logger.e(TAG, "Abbrev book name not found - "
					+ m_bookView.getText().toString());
			    // Shifts titles down one slot, from 3 back to 1, so the oldest bookmark in slot 3
			    // is dropped. Slot 1 briefly receives slot 0's title until the next line
			    // overwrites it.
			    for (int i = MAX_BOOKMARKS; i > 0; i--) {
				source.setActionItemText(i, source
					.getActionItem(i - 1).getTitle());
			    }
			    // A bookmark title is the book abbreviation, a space, and the current pager
			    // position, which is the chapter number.
			    source.setActionItemText(1, bookName + " "
				    + m_viewPager.getCurrentItem());
			} else { // jump to book mark item
			    ActionItem bm_item = source.getActionItem(pos);
			    String bm_text = bm_item.getTitle();
			    // A title needs at least two space-separated parts; the default "<empty>" has one,
			    // so tapping an unused slot does nothing.
			    String[] bm_vals = bm_text.split(" ");
			    if (bm_vals.length < 2) {
				Logger.e(TAG,
					"failed spliting book from chapter");
				return;
			    }
			    String bookName = m_bb.getBookName(bm_vals[0]);
			    if (bookName == "<>")
				Logger.e(TAG, "Abbrev book name not found - "
					+ bm_vals[0]);
			    m_bookView.setText(bookName);
			    m_chapterView.setText(bm_vals[1]);
			    m_bookView_currentText = bookName;
			    // The adapter is reset first so getCount uses the bookmarked book, then the jump
			    // keeps the keyboard as it is.
			    resetPageAdapter(-1);
			    showBiblePage(bm_vals[1], false);

			}
		    }
		});
    }

    private boolean retrieveBibleFile() {
	SharedPreferences prefs = PreferenceManager
		.getDefaultSharedPreferences(getBaseContext());

	m_lang = prefs.getString(PREFS_LANG, "NONE");

	// "NONE" marks a language never chosen; the code is then taken from the device locale, with
	// "E2" for any locale not listed.
	if (m_lang.equals("NONE")) {
	    // if languge preference not initialized, set default language
	    String locale = Locale.getDefault().getLanguage();
	    if (locale.startsWith("pt"))
		m_lang = "T2";
	    else if (locale.startsWith("fr"))
		m_lang = "F2";
	    else if (locale.startsWith("it"))
		m_lang = "I2";
	    else if (locale.startsWith("es"))
		m_lang = "S2";
	    else if (locale.startsWith("de"))
		m_lang = "X2";
	    else if (locale.startsWith("el"))
		m_lang = "G2";
	    else
		// default
		m_lang = "E2";
	}

	Logger.d("retrieveBibleFile", "Preferred language = " + m_lang);

	if (m_bibleURL == null)
	    m_bibleURL = new BibleURL();

	// Bible Book file to open
	m_biblefile = m_rootdir
		+ "/"
		+ getUrlFile(m_bibleURL.getBibleURL(m_lang));

	PreferencesHelper.storePreference(getBaseContext(), PREFS_BIBLEURL,
		m_biblefile);

	// The download runs asynchronously; onFileFetch continues the load when it finishes, so this
	// returns false for now.
	if (!FileFetch.fileExists(m_biblefile)) {
	    showProgress();
	    Logger.i("retrieveBibleFile", "Starting download language = "
		    + m_lang + " URL="
		    + m_bibleURL.getBibleURL(m_lang)
		    + " target file =" + m_biblefile);
	    new FileFetch(this).execute(m_bibleURL.getBibleURL(m_lang),
		    m_biblefile);
	    return false;
	}
	// A file that is not a valid zip is deleted and the language is reverted, so the next attempt
	// downloads it again.
	if (!SongUnzip.isZipFile(m_biblefile)) {
	    alertbox(
		    "Bible book file is corrupt, possible download error, please return to settings !!",
		    m_biblefile);
	    Logger.e("Bible book file is corrupt !!", m_biblefile);
	    new File(m_biblefile).delete();
	    resetPrevLang();
	    return false;
	}

	// check if English bible file downloaded matches correct file
	if (m_lang.equals("E")) {
	    SongUnzip tempunzipper = new SongUnzip(m_biblefile);
	    if (tempunzipper.getFile("OEBPS/biblebooknav.xhtml") != null) {
		new File(m_biblefile).delete();
		showProgress();
		new FileFetch(this).execute(
			m_bibleURL.getBibleURL(m_lang), m_biblefile);
		return false;
	    }
	}
	return true;
    }

    private boolean retrieveBibleBooks() {
	// get list of bible books and populate lists in zip file
	if (FileFetch.fileExists(m_biblefile)) {
	    // Replaces m_bb only after the file check; if load fails the new, unloaded instance stays
	    // in m_bb.
	    m_bb = new BibleBooks(this);
	    if (m_bb.load(m_rootdir, m_biblefile, m_lang) == false) {
		Logger.e("retrieveBibleBooks", "load() returned error - "
			+ m_biblefile);
		alertbox("Error", "Bible file read error");
		return false;
	    }
	    String[] bookNames = m_bb.getBookNames();

	    // initialize auto complete text view with bible book names start with
	    // blank view
	    AutoCompleteTextView bookView = (AutoCompleteTextView) findViewById(R.id.biblebook);

	    // The book field's suggestions come from the names in the loaded file, and the field is
	    // then cleared.
	    bookView.setAdapter(new ArrayAdapter<String>(this,
		    android.R.layout.simple_dropdown_item_1line, bookNames));
	    m_viewPager.setAdapter(m_bibleFragmentPagerAdapter);
	    bookView.setText("");
	    // Holds the single book list instance that getItem returns for position 0.
	    m_biblebooksFragment = BibleBooksFragment.newInstance(m_bb);
	    return true;
	} else {
	    alertbox("Error", "Bible file not found");
	    Logger.e("retrieveBibleBooks", "Bible file not found - "
		    + m_biblefile);
	}
	return false;
    }

    private void resetPageAdapter(int page) {
	// Setting the adapter makes the pager drop its pages and ask getCount and getItem again. A
	// page of -1 rebuilds only and leaves the position to the caller.
	m_viewPager = (ViewPager) findViewById(R.id.viewpager);
	m_viewPager.setAdapter(m_bibleFragmentPagerAdapter);
	if (page == -1)
	    return; // just reset adapter don't set page
	m_viewPager.setCurrentItem(page, true);
    }

    private boolean showBiblePage(String pagenum, boolean resetKeyboard) {
	if (resetKeyboard) {
	    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(m_chapterView.getWindowToken(), 0);
	    m_viewPager.requestFocus();
	}

	// Text that does not parse, such as an empty field, opens page 1. Position 0 is only reached
	// with "0".
	int page = 1;
	try {
	    page = Integer.parseInt(pagenum);
	} catch (NumberFormatException e) {
	    page = 1;
	}
	m_viewPager.setCurrentItem(page, true);
	return true;
    }

    private class BibleFragmentPagerAdapter extends FragmentStatePagerAdapter {

	public BibleFragmentPagerAdapter(FragmentManager fm) {
	    super(fm);
	}

	@Override
	public float getPageWidth(int position) {
	    // A width of 0.5 fits two chapters side by side.
	    if (m_landscape && m_twopages)
		return 0.5f; // in landscape & Preference is to show 2 pages,
			     // return width for half page
	    return 1.0f;
	}

	@Override
	public Fragment getItem(int position) {
	    // Position 0 reuses one stored fragment instance, not a new one each time.
	    if (position == 0 && !m_showHomePage && m_biblebooksFragment != null) {
		return m_biblebooksFragment;
	    }

	    BibleBrowserFragment fragment = BibleBrowserFragment.newInstance(m_cssdir);
	    fragment.setBibleBooks(m_bb);
	    fragment.setUnzipper(m_unzipper);
	    // With no committed book yet, the first suggestion from the book adapter is used.
	    if (m_bookView_currentText == null)
		m_bookView_currentText = m_bookView.getAdapter().getItem(0)
			.toString();
	    fragment.setChapter(m_bookView_currentText, position);

	    if (m_showHomePage) {
		m_viewPager.requestFocus();
	    }

	    return fragment;
	}

	// Returns the number of chapters in the current selected book + 1
	
	@Override
	public int getCount() {
	    int count;
	    if (m_bb == null) {
		Logger.e("Viewpager adapter getcount()", "BibleBooks is NULL !");
		Toast.makeText(JWBibleActivity.this,
			"Viewpager - BibleBooks is NULL", Toast.LENGTH_SHORT)
			.show();
		return 0;
	    }
	    // Pages are chapters plus one for position 0. A 50-chapter book gives 51 pages, with
	    // chapters at positions 1 to 50.
	    count = m_bb.getChapterCount(m_bookView_currentText == null
		    ? m_bb.getBookName(1) : m_bookView_currentText);
	    return count + 1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	    super.destroyItem(container, position, object);

	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position,
		Object object) {
	    // The flag and the listener removal both stop this programmatic write from running the
	    // watcher and moving the pager again.
	    m_bypassTextChangeEvent = true;
	    m_chapterView.removeTextChangedListener(m_chapterTextWatcher);

	    // Position 0 is shown as chapter 1 in the field.
	    if (position < 1)
		position = 1;

	    m_chapterView.setText(Integer.toString(position));

	    m_chapterView.selectAll();
	    m_bypassTextChangeEvent = false;
	    m_chapterView.addTextChangedListener(m_chapterTextWatcher);

	    if (object instanceof BibleBrowserFragment) {
		BibleBrowserFragment bbf = (BibleBrowserFragment) object;
		if (bbf != null) {
		    if (bbf.getWebView() != null) {
			bbf.getWebView().applyAfterMoveFix();
			Logger.d("PagerAdapter", "applyAfterMoveFix() at Position="+position);
		    }
		}
	    }

	    super.setPrimaryItem(container, position, object);

	}
    }

    public BibleBooks getBibleBooks() {
	return m_bb;
    }

    public SongUnzip getUnzipper() {
	return m_unzipper;
    }

    public String getLang() {
	return m_lang;
    }

    @Override
    public void onBibleBookSelected(String bookName) {
	// set book name and default chapter to display
	m_bookView.setText(bookName);
	m_chapterView.setText("1");
	m_bookView_currentText = bookName;
	resetPageAdapter(1);
	m_bibleFragmentPagerAdapter.notifyDataSetChanged();
	m_chapterView.selectAll();
	m_chapterView.requestFocus();
	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	imm.showSoftInput(m_chapterView, 0);

    }

    /**
     * A result below 1 is a failure, with -1 meaning no data connection; both revert to the
     * previous language.
     */
    public void onFileFetch(int result, String file) {
	dismissProgress();
	if (result < 1) {
	    Logger.e("OnFIleFetch", "error result code=" + result);
	    if (result == -1) {
		alertbox("Error",
			"An Internet Data Connection is required to retrieve Bible File");
	    } else
		alertbox("Error",
			"Error retrieving Bible file - check you internet connection");
	    resetPrevLang();
	    return;
	}
	m_unzipper = new SongUnzip(m_biblefile);
	// A file that downloads but cannot be read ends the activity.
	if (!retrieveBibleBooks()) {
	    alertbox("Application exiting", "Bible file read error");
	    Logger.e("onFIleFetch Exiting", "retriveBibleBooks returns false");
	    resetPrevLang();
	    finish();
	    return;
	}
	m_bibleFragmentPagerAdapter = new BibleFragmentPagerAdapter(
		getSupportFragmentManager());
	m_viewPager.setAdapter(m_bibleFragmentPagerAdapter);
	m_bookView.setText(m_bb.getBookName(1));
	m_bookView_currentText = m_bb.getBookName(1);
	m_chapterView.setText("");
	m_showHomePage = true;
	m_bibleFragmentPagerAdapter.notifyDataSetChanged();
	showBiblePage("0", false);
    }

    /**
     * Falls back to "E" when no previous language is known. Writing the key can fire
     * PreferenceChangeListener, which clears m_lang so the next onResume loads this language.
     */
    private void resetPrevLang() {
	m_lang = m_prevlang;
	if (m_lang == null)
	    m_lang = "E";
	SharedPreferences prefs = PreferenceManager
		.getDefaultSharedPreferences(getBaseContext());
	SharedPreferences.Editor editor = prefs.edit();
	editor.putString(PREFS_LANG, m_lang);
	editor.commit();
    }

    public void onFileProgress(int result, int total) {
	Logger.d("onFileProgress", "Downloaded - " + result + " of " + total);
    }

    /**
     * Uses the "DOWNLOADING" tag so dismissProgress can find the dialog again.
     */
    private void showProgress() {
	ProgDialogFragment.newInstance(true).show(getSupportFragmentManager(),
		"DOWNLOADING");
    }

    private void dismissProgress() {
	FragmentTransaction transaction = getSupportFragmentManager()
		.beginTransaction();

	Fragment prev = getSupportFragmentManager().findFragmentByTag(
		"DOWNLOADING");
	if (prev != null) {
	    // The download callback can arrive after the state is saved, which is why the commit
	    // allows state loss.
	    transaction.remove(prev).commitAllowingStateLoss();
	}
    }

    public void alertbox(String title, String mymessage) {
	// Showing a dialog on a finishing activity is skipped, for example after the finish() calls in
	// onCreate.
	if (isFinishing())
	    return;
	new AlertDialog.Builder(this)
		.setMessage(mymessage)
		.setTitle(title)
		.setCancelable(true)
		.setNeutralButton(android.R.string.cancel,
			new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog,
				    int whichButton) {
			    }
			}).show();
    }

    public void onBookMarkAction(int position) {
    }

    /**
     * Returns the text after the last '/', so "a/b/c.zip" gives "c.zip". Without a slash,
     * lastIndexOf gives -1 and the whole string is returned.
     */
    public static String getUrlFile(String url) {
	if (url == null)
	    return null;

	int slashPos = url.lastIndexOf('/');
	return url.substring(slashPos + 1, url.length());
    }

    public boolean isLandscape() {
	return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private class PreferenceChangeListener implements
	    SharedPreferences.OnSharedPreferenceChangeListener {

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPrefs,
		String key) {
	    // Only marks the language for reload; the download and load happen on the next onResume,
	    // after returning from settings.
	    if (key.equals(JWBibleActivity.PREFS_LANG)) {
		Logger.i("PreferenceChange", "language changed");
		m_prevlang = m_lang;
		m_lang = null; // will clear m_lang which causes to reset
			       // language on next resume()
	    }
	    if (key.equals(JWBibleActivity.PREFS_FONT)) {
		Logger.i("PreferenceChange", "font size changed");
		ViewPager vp = (ViewPager) findViewById(R.id.viewpager);
		resetPageAdapter(vp.getCurrentItem());
	    }
	    // Colour and font-name changes rewrite the CSS file before rebuilding the pages, so new
	    // fragments load the new style.
	    if (key.equals(JWBibleActivity.PREFS_FONTNAME)
		    || key.equals(JWBibleActivity.PREFS_FONTCOLOR)
		    || key.equals(JWBibleActivity.PREFS_BACKGROUNDCOLOR)) {
		PreferencesHelper.updateCSSfromPreferences(
			JWBibleActivity.this, m_cssfile);
		ViewPager vp = (ViewPager) findViewById(R.id.viewpager);
		resetPageAdapter(vp.getCurrentItem());
	    }
	    if (key.equals(PREFS_KEEPSCREENON)) {
		if (m_viewPager != null)
		    m_viewPager.setKeepScreenOn(sharedPrefs.getBoolean(
			    PREFS_KEEPSCREENON, false));
	    }
	    // getPageWidth reads m_twopages, so the adapter is set again to apply the new width.
	    if (key.equals(PREFS_TWOPAGES)) {
		m_twopages = sharedPrefs.getBoolean(PREFS_TWOPAGES, false);
		ViewPager vp = (ViewPager) findViewById(R.id.viewpager);
		resetPageAdapter(vp.getCurrentItem());
	    }

	}

    }

}
