/*
 * Carries one verse's note, position and decoration flags, and can pass through a Parcel. The
 * highlight and underline booleans mirror bits in decorator. setHighlight and setUnderline update
 * the bit, and setDecorator rebuilds both booleans, so either form stays in step.
 */
package com.valdatro.JWBible.notes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Use for passing notes information to/from the dialogfragment
 */

public class NotesRecord implements Parcelable
{

	private long id;
	private int book;
	private int chapter;
	private int verse;
	private String note;
	private boolean highlight;
	private boolean underline;
	private int decorator;

	// bit positions within decorator
	private static final int HIGHLIGHT = 1;
	/**
	 * These are shift counts, not masks: HIGHLIGHT stands for value 2 and UNDERLINE for value 4.
	 */
	private static final int UNDERLINE = 2;
	private static final int OTHER = 4;

	public static final Parcelable.Creator<NotesRecord> CREATOR = new Parcelable.Creator<NotesRecord>()
	{
		public NotesRecord createFromParcel(Parcel in)
		{
			return new NotesRecord(in);
		}

		public NotesRecord[] newArray(int size)
		{
			return new NotesRecord[size];
		}
	};

	public NotesRecord()
	{

	}


	public int describeContents()
	{
		return 0;
	}

	public long getId()
	{
		return id;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public int getChapter()
	{
		return chapter;
	}

	public void setChapter(int chapter)
	{
		this.chapter = chapter;
	}

	public int getVerse()
	{
		return verse;
	}
	
	public int getBook()
	{
		return book;
	}

	public void setBook(int book)
	{
		this.book = book;
	}

	public void setVerse(int verse)
	{
		this.verse = verse;
	}

	public String getNote()
	{
		return note;
	}

	public void setNote(String note)
	{
		this.note = note;
	}

	public boolean isHighlight()
	{
		return highlight;
	}

	public void setHighlight(boolean highlight)
	{
		this.highlight = highlight;
		// Starting from 0, setHighlight(true) gives 2, and a later setUnderline(true) gives 6.
		decorator = setBit(decorator, HIGHLIGHT, highlight);
	}

	public boolean isUnderline()
	{
		return underline;
	}

	public void setUnderline(boolean underline)
	{
		this.underline = underline;
		decorator = setBit(decorator, UNDERLINE, underline);
	}

	public int getDecorator()
	{
		return decorator;
	}

	public void setDecorator(int decorator)
	{
		this.decorator = decorator;
		underline = isBitSet(decorator, UNDERLINE);
		// For a stored value of 4, underline becomes true and highlight false; any other bits stay
		// in decorator but have no boolean.
		highlight =isBitSet(decorator, HIGHLIGHT);
	}

	// constructor to use parcel
	protected NotesRecord(Parcel in)
	{
		// Fields are read in exactly the order writeToParcel writes them; changing one side
		// without the other misreads every later field.
		this.id = in.readLong();
		this.book = in.readInt();
		this.chapter = in.readInt();
		this.verse = in.readInt();
		this.note = in.readString();
		this.decorator = in.readInt();
		this.highlight = in.readByte() != 0;
		this.underline = in.readByte() != 0;
	}

	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeLong(this.id);
		dest.writeInt(this.book);
		dest.writeInt(this.chapter);
		dest.writeInt(this.verse);
		dest.writeString(this.note);
		dest.writeInt(decorator);
		dest.writeByte((byte) (this.highlight ? 1 : 0));
		dest.writeByte((byte) (this.underline ? 1 : 0));
	}

	public static boolean isBitSet(int flags, int flagConst)
	{
		// Shifts 1 left by the position, so isBitSet(6, HIGHLIGHT) tests 6 & 2 and returns true.
		return (flags & (1 << flagConst)) != 0;
	}

	public static int setBit(int var, int bitPos, boolean on)
	{
		// Turning a bit off clears only that bit: setBit(6, UNDERLINE, false) gives 6 & ~4 = 2.
		if (on)
			return var | (1 << bitPos);
		else
			return var & ~(1 << bitPos);
	}
	
	
}
