/*
 * Defines and creates the SQLite store for per-verse notes: one table keyed by book, chapter and
 * verse, holding free note text and an integer decorator that defaults to 0. The framework helper
 * calls onCreate on first open and onUpgrade when DATABASE_VERSION rises above the stored version.
 */
package com.valdatro.JWBible;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
	public static final String TABLE_NOTES = "notes";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_BOOK = "book";
	public static final String COLUMN_CHAPTER = "chapter";
	public static final String COLUMN_VERSE = "verse";
	public static final String COLUMN_NOTE = "note";
	public static final String COLUMN_DECORATOR = "decorator";

	private static final String DATABASE_NAME = "notes.db";
	/**
	 * Raising this number makes the next open run onUpgrade, which discards every stored note.
	 */
	private static final int DATABASE_VERSION = 1;

	// Database creation sql statement
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_NOTES + "(" + COLUMN_ID
			+ " integer primary key autoincrement, " + COLUMN_BOOK
			+ " integer not null, " + COLUMN_CHAPTER + " integer not null, "
			+ COLUMN_VERSE + " integer not null, " + COLUMN_NOTE + " text, " 
			+ COLUMN_DECORATOR + " integer NOT NULL DEFAULT '0');";

	// unique index so we don't get multiple notes on the same verse
	private static final String INDEX_CREATE = " CREATE UNIQUE INDEX notes_idx ON "
			+ TABLE_NOTES + "(" + COLUMN_BOOK + ", " + COLUMN_CHAPTER + ", "
			+ COLUMN_VERSE + ");";

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public void onCreate(SQLiteDatabase database) {
		// The table must exist before the index on its columns can be built, so these two
		// statements run in this order.
		database.execSQL(DATABASE_CREATE);
		database.execSQL(INDEX_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(DatabaseHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		// Dropping the table also drops notes_idx, so the onCreate call below can build the index
		// again without a name clash.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTES);
		onCreate(db);

	}

}
