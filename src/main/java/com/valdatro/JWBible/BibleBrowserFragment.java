/*
 * Loads a chapter's HTML out of the epub, rewrites it, and shows it in a WebView with verse links,
 * highlighted verses and footnote pop-ups. setChapter records the book and chapter, and
 * onCreateView fetches BibleBooks, the unzipper and the language code from a JWBibleActivity host
 * and redraws. showBibleChapter finds the file through BibleBooks, extracts it with SongUnzip,
 * passes it through applyFormat and then applyNotes, loads it, and keeps the result in mBody. The
 * WebViewClient sends "goto" links to the activity's notes dialog. Footnote links open a
 * PopupWindow near the last tap position, which the touch listener records. The static m_cssdir,
 * set by newInstance, is shared as the page base URL and in the note-icon URL.
 */
package com.valdatro.JWBible;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.valdatro.JWBible.books.BibleBooks;
import com.valdatro.JWBible.notes.NotesDAO;
import com.valdatro.jwutil.CompatibilityUtil;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BibleBrowserFragment extends Fragment {
	private static final String MIME_TYPE = "text/html";
	private static final String ENCODING = "utf-8";
	WebView m_webview;
	View m_thisview;
	String m_chapter = null;
	String m_book = null;
	/**
	 * -1 matches no book, so the first applyNotes call always reloads the note lists.
	 */
	int m_bookNumber = -1;
	/**
	 * Replaced by the host activity's value in onCreateView; a code containing "2" or "3" turns on
	 * the extra rewrites in applyFormat.
	 */
	String m_lang = "E";
	/**
	 * Created lazily in applyNotes, then opened and closed around each reload.
	 */
	NotesDAO m_datasource;
	/**
	 * The chapter the two cached lists belong to; null forces a database reload on the next
	 * applyNotes call.
	 */
	String m_notesChapterCurrent = null;
	/* package private */ List<String> m_chapterVerseNotes;
	/* package private */ List<String> m_chapterVerseDecorations;
	BibleListener m_biblelistener;
	/**
	 * Static and overwritten by each newInstance call, so all instances use the last directory
	 * passed in.
	 */
	private static String m_cssdir;
	/* package private */ SongUnzip m_unzipper;
	/* package private */ BibleBooks m_bb;

	
	static BibleBrowserFragment newInstance (String cssdir) {
		m_cssdir = cssdir;
		return new BibleBrowserFragment();
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps m_book and m_chapter across recreation, so onCreateView can
		// redraw the same page.
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, 
                ViewGroup container, 
                Bundle savedInstanceState) {
	    // With no container, no view is built and m_thisview keeps its previous value.
	    if (container == null) {
	    	Log.e("OnCreateView", "container is null - invible");
	    	return null;
	    }
	    View view = inflater.inflate(
	    		R.layout.fragment_biblebrowser, container, false);	    	
	    m_thisview = view;
	    // With a host other than JWBibleActivity, setBibleBooks and setUnzipper must supply these
	    // before any page is shown.
	    if (getActivity() instanceof JWBibleActivity) {
	    	m_bb = ((JWBibleActivity) getActivity()).getBibleBooks();
	    	m_unzipper = ((JWBibleActivity) getActivity()).getUnzipper();
	    	m_lang = ((JWBibleActivity) getActivity()).getLang();
	    	if (m_bb == null) Log.e("BibleBrowserFragment", "bb = null");
	    }
	    m_webview = (WebView) view.findViewById(R.id.browserwebview);	      
	    m_webview.setWebViewClient ( new WebViewClient () {
	    	@Override
		     public boolean shouldOverrideUrlLoading (WebView view, String url) {
	            int gotoindex = url.indexOf("goto");
	    		if (gotoindex >= 0) {
		            // For a URL ending in "/goto12", gotoindex + 4 skips "goto" and passes "12" to
		            // the notes dialog.
		            String verse = url.substring(gotoindex + 4);	            
		    		if (getActivity() instanceof JWBibleActivity) {
		    			JWBibleActivity jwa = ((JWBibleActivity) getActivity());
		    			jwa.launchNotesDialog(verse);
		            }
		    		return true;
	    		}
	    		if (url.indexOf("footnote") >= 0) {
	    			if (mBody != null) {
	    				// The note id is the text after the last '/'. Without a loaded page (mBody
	    				// null), the click is still consumed but shows nothing.
	    				String noteId = url.substring(url.lastIndexOf("/") + 1);
	    				popupFootNote(noteId);
	    			}
	    			return true;
	    		}
	    		 return super.shouldOverrideUrlLoading(view,url);
	       }
	     } ); 
	    m_webview.setOnTouchListener (new View.OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) {
	            // Records only finger-up positions with x above 0. Returning false lets the
	            // WebView still handle the touch, so the link click follows.
	            if (event.getAction() == MotionEvent.ACTION_UP && event.getX() > 0) {
	                mCurrentTapX = event.getX();
	                mCurrentTapY = event.getY();       
	            }
	            return false;
	        }
	    });
	    
		WebSettings set = m_webview.getSettings();

		set.setBuiltInZoomControls(true);
		set.setSupportZoom(true);
		set.setDefaultFontSize(PreferencesHelper.getFontSize(getActivity()));
		set.setStandardFontFamily(PreferencesHelper.getFontName(getActivity()));
		
		// "0" is the home-page marker; any other stored chapter is redrawn as a chapter. A null
		// chapter leaves the WebView empty.
		if (m_chapter != null) { 
			if (m_chapter.equals("0")) {
				showHomePage(m_lang);
			}
			else showBibleChapter(m_book, m_chapter);
		}
	    return view;
	}

	@Override
	public void onPause(){
	    super.onPause(); 
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	}
	
	@Override
	public void onResume(){
	    super.onResume(); 
	}
	
	public void setBibleBooks(BibleBooks bb) {
		m_bb = bb;
	}
	
	public void setUnzipper(SongUnzip unzipper) {
		m_unzipper = unzipper;
	}

	public void setChapter(String book, int chapter) {
		// For example, 3 is stored as "3"; it is displayed when the view is next created.
		m_chapter = Integer.toString(chapter);		
		m_book = book;
	}
	
	/**
	 * Returns false for a null or empty argument, for a chapter BibleBooks has no file for, or for
	 * a file missing from the epub. Only the last case shows a toast.
	 */
	public boolean showBibleChapter(String book, String chapter) {
		if ((book == null) || (chapter == null)) return false;
		if (chapter.length() < 1) return false;
		
		String filename = m_bb.getFileName(book, chapter);
		if (filename == null) return false;
		String html = m_unzipper.getFile(m_bb.getEpubDirectory() + "/" + filename);
        if (html == null) {
        	Toast toast = Toast.makeText(getActivity(), "Chapter file not found in epub file - " + filename, Toast.LENGTH_LONG);
            toast.show();
        	return false;
        }
		WebView webView = null;
		if (m_thisview != null) webView = (WebView) m_thisview.findViewById(R.id.browserwebview);
		else Log.e(getClass().getName(), "getView() returns NULL");
		// applyNotes works on the already formatted markup, searching it for "<sup>N" and
		// "<b><sup>" runs.
		html = applyNotes(applyFormat(html, book, chapter), book, chapter);
		
        webView.clearCache(true);
        // The base URL roots relative links, such as the css/bi12.css link written by applyFormat,
        // in m_cssdir.
        webView.loadDataWithBaseURL("file://" + m_cssdir, html, MIME_TYPE, ENCODING, null);
    	// Kept for popupFootNote, which searches this final HTML for the note's id.
    	mBody = html;

		return true;
	}

	/**
	 * Splits the page into lines and rewrites each one. XML declarations are always dropped. For
	 * codes containing "2" or "3", it adds a rule before the footnote group, turns "#footnote"
	 * hrefs into plain "footnote" paths, drops h1 id lines and replaces the stylesheet link. A
	 * <title> line becomes a header that replaces the book-name navigation line. If no title line
	 * comes before that line, the header stays "--".
	 */
	private String applyFormat(String in, String book, String chapter) {
		String out = "";
		String header = "--";
        String[] lines = in.split("\\r?\\n");
		for (int i=0; i<lines.length; ++i) {
			if (lines[i].startsWith("<?xml")) lines[i] = "";
			if (m_lang.contains("2") || m_lang.contains("3")) {
				if (lines[i].contains("groupFootnote")) lines[i] = "<hr>" + lines[i];
				if (lines[i].contains("#footnote")) lines[i] = lines[i].replace("#footnote", "footnote");
				if (lines[i].startsWith("<h1 id=")) lines[i] = "";
				if (lines[i].contains("rel=\"stylesheet")) lines[i] = "<link rel=\"stylesheet\" href=\"css/bi12.css\" type=\"text/css\" />";
			}
			if (lines[i].startsWith("<title>")) {
				// For example, "<title>X</title>" becomes "<center><b>X</b></center>".
				header = "<center>" + lines[i].replace("<title>", "<b>").replace("</title>", "</b>") + "</center>";
				if (m_lang.contains("2") || m_lang.contains("3")) header += "<br>";
			}
			if (lines[i].contains("w_navigation w_biblebookname")) {
				lines[i] = header;
				Log.d("BibleBrowserFragment", header);
			}
		}
		// Lines are joined with no separator, so the result has no line breaks. popupFootNote's
		// regex depends on that, because its '.' does not match line terminators.
		for (int i=0; i<lines.length; ++i) {
			out += lines[i];
		}
		return out;
	}
	

	private String applyNotes(String in, String book, String chapter) {
		// The book number is cached across calls, and the notes are read again when the book changes.
		if (m_bookNumber != m_bb.getBookNumber(book)) {
			m_bookNumber = m_bb.getBookNumber(book);
			m_notesChapterCurrent = null;
		}
		// The note lists are reloaded only when the chapter differs from the cached one or the
		// book changed above.
		if ((m_notesChapterCurrent == null) || (!m_notesChapterCurrent.equals(chapter))) {
			m_notesChapterCurrent = chapter;
			if (m_datasource == null) m_datasource = new NotesDAO(getActivity());
			m_datasource.open();
			m_chapterVerseNotes = m_datasource.getAllVersesWithNotes(m_bookNumber, chapter);
			m_chapterVerseDecorations = m_datasource.getAllVersesWithDecorations(m_bookNumber, chapter);
			m_datasource.close();
		}
		String out = in;
		if (m_chapterVerseDecorations != null) {
			int find = -1;
			// Each decorated verse is wrapped in a yellow DIV. The DIV runs from "<sup>" plus the
			// verse number to the next "<b><sup>" found from two characters later, or to the end
			// of the text when none is found.
			for (String verse : m_chapterVerseDecorations) {
				find = out.indexOf("<sup>" + verse);
				int endfind = out.indexOf("<b><sup>", find + 2);
				if (endfind < 1) endfind = out.length();
				out = out.substring(0, find) + 
					  "<DIV class=\"sb\" style=\"BACKGROUND-COLOR: #ffff00\">" + 
					  out.substring(find, endfind) + 
					  "</DIV>" +
					  out.substring(endfind);

			}
		}
		// Served through the app's content URI authority, with the file taken from the css
		// directory.
		String imgurl = "content://com.valdatro.JWBible" + m_cssdir + "/note.png";
		if (m_chapterVerseNotes != null) {
			for (String verseNum : m_chapterVerseNotes) {
				// The "<!-- -->" placed before the number stops the later replaceAll pattern
				// "<sup>(\d+)\s*</sup>" from matching, so a verse with a note gets only this link,
				// with its icon.
				out = out.replaceFirst("<sup>" + verseNum + "\\s*</sup>",
						"<a href=/goto" + verseNum + "><sup><!-- -->" + verseNum + "</sup>" +
						"<img border=\"0\" src=" + imgurl + "/></a> ");
			}
		}
		// Links every remaining verse number; for example, "<sup>5 </sup>" becomes "<a
		// href=/goto5><sup>5</sup></a> &nbsp;".
		out = out.replaceAll("<sup>(\\d+)\\s*</sup>", "<a href=/goto$1><sup>$1</sup></a> &nbsp;");
		return out;
	}

	/**
	 * Shows the cover image centred on black as the page background. It uses the stored Bible path
	 * plus ".jpg" when that file exists. Otherwise it extracts the cover from the epub as home.jpg
	 * into the external cache directory, or the internal one when that is null. It returns false
	 * only when there is no unzipper; a failed extraction is logged and the page still loads.
	 */
	public boolean showHomePage(String lang) {
		WebView webView = (WebView) m_thisview.findViewById(R.id.browserwebview);
		String homePath = PreferencesHelper.getPreference(
				getActivity().getApplicationContext(), JWBibleActivity.PREFS_BIBLEURL, "") + ".jpg";
		if (!FileFetch.fileExists(homePath)) {
			File dir = CompatibilityUtil.getExternalCacheDir(getActivity().getApplicationContext());
			if (dir == null) {
				dir = getActivity().getCacheDir();
			}

			homePath = dir.getAbsolutePath() + "/home.jpg";
			if (m_unzipper == null) {
				Log.e("showHomePage", "unzipper is NULL");
				return false;
			}
			boolean result = m_unzipper.getFile(m_bb.getCoverFileName(), homePath);
			if (!result) Log.e("BibleBrowserFragment", "Could not unzip homepage");
		}
		String backgroundsize = "";
		// Bible types above 1 draw the cover at 600px; the rest draw it at 400px.
		if (m_bb.getBibleType() > 1) backgroundsize = "background-size: 600px;";
		else backgroundsize = "background-size: 400px;";
		// The absolute file path is appended to the content URI authority, so the image loads
		// through the app's provider.
		homePath = "content://com.valdatro.JWBible" + homePath;
		String webBody = 	" <style type=\"text/css\">" +
							"  body { background-image: url(\"" + homePath + "\"); " +
							" background-position: 50% 50%; " +
							"background-repeat: no-repeat; " +
							"background-color:#000000; " +
							 backgroundsize + " } " +
							"</style> ";
		String html = "<html><head>" + webBody + "</head><body> </body></html>";
		webView.clearCache(true);
        webView.loadDataWithBaseURL(null, html, MIME_TYPE, ENCODING, null);

	return true;

	}

	public void clearWebCache() {
		WebView webView = (WebView) m_thisview.findViewById(R.id.browserwebview);
		webView.clearCache(true);

	}
	
	/**
	 * The cast holds only if the layout's browserwebview is a BibleWebView.
	 */
	public BibleWebView getWebView() {
		return (BibleWebView) m_webview;
	}
// notes pop up
	float mCurrentTapX;
	/**
	 * Both stay 0 until a tap is recorded; popupFootNote treats x below 1 as no tap.
	 */
	float mCurrentTapY;
	String mBody;
	/**
	 * Captures the text between the note's id attribute and the first following "</p>", then
	 * strips anchor tags. It keeps only what follows the last '>'. For example, id="n1"><b>a</b>
	 * text</p> gives "><b>a</b> text" and then " text".
	 */
	private void popupFootNote(String noteId) {
        // Pattern.quote makes characters in the id match literally.
        Pattern pattern = Pattern.compile("id=\"" + Pattern.quote(noteId) + "\"(.*?)</p>.*");
        Matcher matcher = pattern.matcher(mBody);
        String popupNote;
        // An id that is not in the page shows no popup.
        if (!matcher.find()) return;
        popupNote = matcher.group(1);

         if (popupNote.contains("href")) {
            popupNote = popupNote.replaceAll("<a href=\".*?\">", "");
            popupNote = popupNote.replaceAll("</a>", "");
        }
        popupNote = popupNote.substring(popupNote.lastIndexOf(">") + 1);
        LinearLayout parent = (LinearLayout) getActivity().findViewById(R.id.popupgroup);
        LayoutInflater inflater = (LayoutInflater) 
        		getActivity().getApplicationContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.popupdialog, parent);
        TextView tv = (TextView) layout.findViewById(R.id.popuptext);
        tv.setText(popupNote);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, PreferencesHelper.getFontSize(getActivity()));
        
        final PopupWindow pw = new PopupWindow(layout, 
        		     WindowManager.LayoutParams.WRAP_CONTENT,
        		     WindowManager.LayoutParams.WRAP_CONTENT);
    	pw.setFocusable(true);
    	// Setting a background together with focusable lets PopupWindow close on a touch outside
    	// it or on back.
    	pw.setBackgroundDrawable(new BitmapDrawable());
		// Without a recorded tap, the popup is centred. Otherwise it opens 30 pixels right of and
		// below the tap.
		if (mCurrentTapX < 1) pw.showAtLocation(getWebView(), Gravity.CENTER, 0, 0);
    	else pw.showAtLocation(getWebView(), Gravity.NO_GRAVITY, (int) mCurrentTapX + 30, (int) mCurrentTapY + 30);

	}

}
