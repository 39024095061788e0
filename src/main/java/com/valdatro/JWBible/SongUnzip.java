/*
 * Reads entries out of one ZIP archive whose path is fixed at construction, either as text or
 * copied to a local file. A static check tells whether a path opens as a ZIP. Failures return null
 * or false and leave a message in m_error for getError.
 */
package com.valdatro.JWBible;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SongUnzip {
	String m_zipfname;
	/**
	 * Set on each failure and never cleared on success, so read it only right after a call that
	 * failed.
	 */
	String m_error;

	public SongUnzip(String fname) {
		this.m_zipfname = fname;
	}
	
	public String getError() { 
		return m_error;
	}
	
	public String getFile(String fileInZip) {
		byte[] buffer = new byte[16384];
		ByteArrayOutputStream loaded = new ByteArrayOutputStream();
		
		try {
			int size;
			ZipFile zf = new ZipFile(m_zipfname);
			ZipEntry ze = zf.getEntry(fileInZip);
			// getEntry returns null for a name that is not in the archive, and this is reported as
			// an error rather than thrown.
			if (ze == null) {
				m_error = "Error in ZipFile: Could not extract file: " + fileInZip;
				zf.close();
				return null;
			}
			InputStream is = zf.getInputStream(ze);
			
			while(true) {
				size = is.read(buffer, 0, buffer.length);
				if (size == -1)
					break;
				// The chunks are gathered as bytes and decoded to text once, with the default charset,
				// so a character split between two chunks stays whole.
				loaded.write(buffer,0,size);
			}
			is.close();
			zf.close();
			return loaded.toString();
		} catch (Exception e) { 
			e.printStackTrace();
			m_error = e.getMessage();
			return null;
		}
	}
	
	// returns false if file is a normal file - useful for when we don't know
	static public boolean isZipFile(String fname) {
		try {
			ZipFile zf = new ZipFile(fname);
			try {
				zf.close();
			} catch(Exception ee) {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	// extract to a local file
	public boolean getFile(String fileInZip, String outFile) {
		byte[] buffer = new byte[16384];
		
		try {
			int size;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The output file is opened, and so created or truncated, before the entry lookup; a
			// missing entry leaves it empty.
			OutputStream fos = new FileOutputStream(outFile);
			ZipFile zf = new ZipFile(m_zipfname);
			ZipEntry ze = zf.getEntry(fileInZip);
			if (ze == null) {
				m_error = "Error in ZipFile: Could not extract file: " + fileInZip;
				fos.close();
				zf.close();
				return false;
			}
			InputStream is = zf.getInputStream(ze);

			while(true) {
				size = is.read(buffer, 0, buffer.length);
				if (size == -1)
					break;
				// The whole entry is buffered in memory and written to the file only after it has
				// been fully read.
				baos.write(buffer,0,size);

			}
			is.close();
			baos.flush();
			baos.writeTo(fos);
			fos.close();
			baos.close();
			zf.close();
			return true;
		} catch (Exception e) { 
			e.printStackTrace();
			m_error = e.getMessage();
			return false;
		}
	}

}
