/*
 * Screen that loads the Bible books named in its launching intent and then shows the notes layout.
 * It hands the loaded books to other code through getBibleBooks.
 */
package com.valdatro.JWBible.notes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.valdatro.JWBible.R;
import com.valdatro.JWBible.books.BibleBooks;
import com.valdatro.jwutil.Logger;

public class NotesActivity extends FragmentActivity
{
	private BibleBooks m_bb;
	private String m_biblefilename;
	private String m_lang;
	private String m_rootdir;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);

		// get parameters
		Intent callingIntent = getIntent();
		// The intent must carry extras; otherwise getExtras() returns null and these calls throw.
		m_biblefilename = callingIntent.getExtras().getString("biblefilename");
		m_lang = callingIntent.getExtras().getString("lang");
		m_rootdir = callingIntent.getExtras().getString("rootdir");

		m_bb = new BibleBooks(this);
		if (m_bb.load(m_rootdir, m_biblefilename, m_lang) == false)
		{
			Logger.e("NotesActivity BibleBooks", "load() returned error - " + m_biblefilename);
			alertbox("NotesActivity", "Bible file read error");
			// Returning here skips setContentView, so after a failed load the screen shows only
			// the alert.
			return;
		}

		setContentView(R.layout.notesmain);

	}

	public BibleBooks getBibleBooks()
	{
		return m_bb;
	}

	protected void alertbox(String title, String mymessage)
	{
		new AlertDialog.Builder(this).setMessage(mymessage).setTitle(title)
				.setCancelable(true)
				.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener()
				{
					// The neutral button only closes the dialog.
					public void onClick(DialogInterface dialog, int whichButton)
					{
					}
				}).show();
	}

}
