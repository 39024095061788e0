/*
 * Static helpers for asset and text files: reading an asset into one string, copying an asset to a
 * writable path, and rewriting a text file so that the line after each marker match is replaced.
 * Each helper logs a failure and returns null or false instead of throwing.
 */
package com.valdatro.JWBible;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class JWutil {
	final static String TAG = "JWUtil";
	JWutil(Context ctx) {
		
	}
	// returns a file (from the assets folder) as a String 
	public static String fileToString(Context ctx, String fname)
	{
		try {
		    String ret = "";
		    InputStream inputStream = ctx.getAssets().open(fname);

		        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
		        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
		        String receiveString = "";
		      
		        // readLine strips line endings and nothing adds them back, so an asset holding
		        // "a\nb" comes back as "ab".
		        while ( (receiveString = bufferedReader.readLine()) != null ) {
		            ret += receiveString;
		        }
		        bufferedReader.close();
		        
		        return ret;
		}
		catch (java.io.IOException e) {
		    Log.e(TAG, "Error in file2string ",e );
		}
		// Reached only after an IOException; callers get null, not an empty string.
		return null;
	}
	
	// copy a file from asset to where it can become useful
	public static boolean copyFileFromAssets(Context ctx, String fin, String fout) {
	    AssetManager assetManager = ctx.getAssets();

	    try  {
	      InputStream in = assetManager.open(fin);
	      // FileOutputStream creates fout or truncates an existing file, so a copy that fails
	      // partway can leave a partial file while returning false.
	      OutputStream out = new FileOutputStream(fout);
	      
	      // Transfer bytes from in to out
	      byte[] buf = new byte[1024];
	      int len;
	      while ((len = in.read(buf)) != -1) {
	        out.write(buf, 0, len);
	      }
	      in.close();
	      out.flush();
	      out.close();
	    }
	    catch(Exception e) {
	      Log.e(TAG, "Error in copyFileFromAssets " +e.getMessage() );
	      e.printStackTrace();
	      return false;
	    }
	    return true;
	}

	/**
	 * Reads the whole file into memory, then writes it back over the same path. A match anywhere
	 * in a line replaces the following line. With searchfor "bodystyle", the lines "x bodystyle
	 * {", "old", "}" become "x bodystyle {", textToInsert, "}". A match on the last line changes
	 * nothing.
	 */
	public static boolean updatecss(String fname, String searchfor, String textToInsert) {
		StringBuffer sb = new StringBuffer();
		InputStream fstream;
		try {
			fstream = new FileInputStream(fname);
		
		      BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
		      String strLine;
		      boolean replaceNext = false;
		      //Read File Line By Line
		      while ((strLine = br.readLine()) != null)   {
		    	  // the line after a match is replaced by textToInsert
		    	  if (replaceNext) {
		      		  sb.append(textToInsert+"\n");
		      		  replaceNext = false;
		    	  } else {
		    		  sb.append(strLine + "\n");
		    	  }
		    	  
 		    	  // The test runs on the original line even when that line was just replaced, so a
 		    	  // replaced line that itself matches also replaces the line after it.
 		    	  if (strLine.indexOf(searchfor) != -1)
		    		replaceNext = true;
		      }
		      br.close();
		}
		catch (IOException ioe) {
			Log.e(TAG,"Error reading css file " + ioe.getMessage() );
			ioe.printStackTrace();
			return false;
		}
		
	    try {
	    	fstream.close();
		}
		catch(Exception e) {
			Log.e(TAG,"Error closing input css file " + e.getMessage() );
			e.printStackTrace();
		}
		
		try {
			FileWriter fwriter = new FileWriter(fname);
			BufferedWriter out = new BufferedWriter(fwriter);
			out.write(sb.toString());
			out.flush();
			out.close();
		}
		catch(Exception e) {
			Log.e(TAG,"Error writing css file " + e.getMessage() );
			e.printStackTrace();
			return false;
		}

		return true;
	}

}
