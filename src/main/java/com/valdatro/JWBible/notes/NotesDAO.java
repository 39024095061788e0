/*
 * Reads and writes rows of the notes table, each with book, chapter, verse, note text and a
 * decorator value. open must run before any other call, since every query uses the database it
 * sets. Rows are turned into NotesRecord objects by cursorToNotes.
 */
package com.valdatro.JWBible.notes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.valdatro.JWBible.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

// data access object for Notes Database

public class NotesDAO
{

	// Database fields
	private SQLiteDatabase	database;
	private DatabaseHelper	dbHelper;
	/**
	 * This order fixes the indexes that cursorToNotes reads: 0 is _id and 5 is decorator.
	 */
	private String[]		allColumns	= { "_id", "book", "chapter", "verse", "note", "decorator" };

	public NotesDAO(Context context)
	{
		dbHelper = new DatabaseHelper(context);
	}

	// open database

	public void open() throws SQLException
	{
		database = dbHelper.getWritableDatabase();
	}

	//close database
	public void close()
	{
		dbHelper.close();
	}

	// Add new row to database
	public NotesRecord createNote(NotesRecord record)
	{
		ContentValues values = new ContentValues();
		values.put("book", record.getBook());
		values.put("chapter", record.getChapter());
		values.put("verse", record.getVerse());
		values.put("note", record.getNote());
		values.put("decorator", record.getDecorator());

		// replace inserts the row, or replaces a row that conflicts on a unique constraint. It
		// returns the row id, or -1 on failure, in which case the re-query finds nothing and null
		// is returned.
		long insertID = database.replace("notes", null, values);
		// Reading the row back gives the caller a record that carries its database id.
		Cursor cursor = database.query("notes", allColumns, "_id = " + insertID, null, null, null, null);
		cursor.moveToFirst();
		NotesRecord updatedRecord = cursorToNotes(cursor);
		cursor.close();
		return updatedRecord;
	}

	//delete record in database
	public void deleteNote(NotesRecord note)
	{
		long id = note.getId();
		System.out.println("Comment deleted with id: " + id);
		// Rows are matched by id alone; the record's other fields are ignored.
		database.delete("notes", "_id = " + id, null);
	}

	// get all notes for current chapter
	public List<NotesRecord> getAllNotesForChapter(int book, String chapter)
	{
		List<NotesRecord> notes = new ArrayList<NotesRecord>();
		Cursor cursor = database.query("notes", allColumns, "book=" + book + " and chapter=?", new String[] { String.valueOf(chapter) }, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			NotesRecord note = cursorToNotes(cursor);
			notes.add(note);
			cursor.moveToNext();
		}
		cursor.close();
		return notes;
	}

	// look up NoteRecord for given book, chapter, verse
	public NotesRecord getNotesForVerse(int book, int chapter, int verse)
	{
		// When no row matches, cursorToNotes sees a zero count and this returns null.
		Cursor cursor = database.query("notes", allColumns, "book=" + book + " and chapter=" + chapter + " and verse=" + verse, null, null, null,
				null);
		cursor.moveToFirst();
		NotesRecord note = cursorToNotes(cursor);
		cursor.close();
		return note;
	}

	// get all verse records that have notes
	public List<String> getAllVersesWithNotes(int book, String chapter)
	{
		List<String> notes = new ArrayList<String>();
		Cursor cursor = database.query("notes", new String[] { "verse" },
				"book=" + book + " and chapter=? and note is not null ", new String[] { String.valueOf(chapter) }, null, null, null);

		// An empty result gives null rather than an empty list, so callers must check for null.
		if (cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				notes.add(cursor.getString(0));
				cursor.moveToNext();
			}
		}
		else
			notes = null;

		cursor.close();
		return notes;
	}

// get all verse records with decorators (highlighted or underlined)
	public List<String> getAllVersesWithDecorations(int book, String chapter)
	{
		List<String> notes = new ArrayList<String>();
		// Any positive decorator value matches, so a verse that is highlighted, underlined or both
		// is listed.
		Cursor cursor = database.query("notes", new String[] { "verse" }, "book=" + book + " and chapter=? and decorator > 0 ", new String[] { String.valueOf(chapter) },
				null, null, null);

		if (cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				notes.add(cursor.getString(0));
				cursor.moveToNext();
			}
		}
		else
			notes = null;

		cursor.close();
		return notes;
	}

	//get a cursor for all notes
	public Cursor getAllNotesCursor()
	{
		// The cursor stays open and sits on the first row when there is one; the caller must close
		// it.
		Cursor cursor = database.query("notes", allColumns, "note is not null ", null, null, null, null);
		if (cursor.getCount() > 0)
		{
			cursor.moveToFirst();
		}
		return cursor;
	}
	
	public static NotesRecord cursorToNotes(Cursor cursor)
	{
		// Reads whichever row the cursor is on, so the caller must move it there first.
		if (cursor.getCount() < 1)
			return null;
		NotesRecord note = new NotesRecord();
		note.setId(cursor.getLong(0));
		note.setBook(cursor.getInt(1));
		note.setChapter(cursor.getInt(2));
		note.setVerse(cursor.getInt(3));
		note.setNote(cursor.getString(4));
		note.setDecorator(cursor.getInt(5));
		return note;
	}
}
