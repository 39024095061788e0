package com.valdatro.JWBible.notes;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.valdatro.JWBible.JWBibleActivity;
import com.valdatro.JWBible.R;

/**
 * Capture notes and return record to calling activity
 */

public class NotesDialogFragment extends DialogFragment
{

	private EditText	m_noteEdit;
	private String		m_bookName;
	private NotesRecord			m_note;
	private CheckBox			m_underlineCheckBox;
	private CheckBox			m_highlightCheckBox;


	@SuppressLint("NewApi")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Log.d("dialogfragment", "onCreateDialog");
		AlertDialog.Builder builder=new AlertDialog.Builder(getActivity(),R.style.NotesTheme);

		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View v = inflater.inflate(R.layout.notesdialog, null);
		builder.setView(v);

		// get note etc from activity
		m_note = ((JWBibleActivity) getActivity()).getNotesRecord();
		m_bookName = ((JWBibleActivity) getActivity()).getBookName();

		m_highlightCheckBox=(CheckBox)v.findViewById(R.id.checkBoxHighlight);
		m_underlineCheckBox=(CheckBox)v.findViewById(R.id.checkBoxUnderline);
		m_noteEdit=(EditText)v.findViewById(R.id.editTextSearch);
		// Checkboxes show the verse's decorations, also when it has no note text.
		if (m_note.getNote()!=null)
		{
			m_noteEdit.setText(m_note.getNote());
		}
		m_highlightCheckBox.setChecked(m_note.isHighlight());
		m_underlineCheckBox.setChecked(m_note.isUnderline());

		builder.setTitle(m_bookName + " " + m_note.getChapter() + ":" + m_note.getVerse());

		final AlertDialog aDialog=builder.create();
		
		m_noteEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// The window resizes for the keyboard only once the text field has focus. This
				// pairs with the hidden state set below.
				if (hasFocus)
					aDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				
			}
		});
		
		Button button=(Button)v.findViewById(R.id.buttonNotesOk);
		button.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View view)
			{
				aDialog.dismiss();

			}
		});
		

		// don't bring up the keyboard until the edit text gets focus
		aDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		return aDialog;
	}

	
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		// update and record to save
		if (getActivity() instanceof JWBibleActivity)
		{
			boolean recordNote = false;
			// Text of two characters or fewer is not seen as a change, unless the verse has a note.
			if (m_noteEdit != null && (m_noteEdit.getText().length() > 2 || m_note.getNote() != null))
			{
				if (!m_noteEdit.getText().toString().equals(m_note.getNote()))
					recordNote = true;
			}

			// check decorator changes. If different, set recordnote to true
			if (m_highlightCheckBox != null)
			{
				if (m_note.isHighlight() != m_highlightCheckBox.isChecked())
					recordNote = true;
			}
			if (m_underlineCheckBox != null)
			{
				if (m_note.isUnderline() != m_underlineCheckBox.isChecked())
					recordNote = true;
			}
			// saveNotes(null) tells the activity there was nothing to save.
			if (recordNote)
			{
				// Once any change is seen, the current text and both checkboxes are written, even
				// short text.
				m_note.setNote(m_noteEdit.getText().toString());
				m_note.setUnderline(m_underlineCheckBox.isChecked());
				m_note.setHighlight(m_highlightCheckBox.isChecked());
				((JWBibleActivity) getActivity()).saveNotes(m_note);
			}
			else
				((JWBibleActivity) getActivity()).saveNotes(null);

		}
		super.onDismiss(dialog);
	}
}
