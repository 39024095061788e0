/*
 * Static helpers for reading assets, copying assets to files, rewriting a text file with an
 * inserted line, managing folders and files on device storage, and computing MD5 checksums of
 * files. The folder and file methods first call storageReady and give up when external storage is
 * removed, unmounted, unmountable or read-only, returning false or null. getFoldersAsArrayList
 * also calls createFolder for a missing path. Most methods log failures and turn them into a false
 * or null result, while the two string readers pass IOException on to the caller.
 */
package com.valdatro.jwutil;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Scanner;

public class FileUtils
{
    public static final String TAG = "FileUtils";
    public static final int IO_BUFFER_SIZE = 8192;

    
    /**
     * Reads the asset line by line and joins the lines with no separator, so an asset with lines
     * "a" and "b" gives "ab".
     */
    public static String assetfileToString(Context context, String filename) throws IOException {
    	String line = "";
    	AssetManager am = context.getAssets(); 
    	InputStream is = am.open(filename);
    	InputStreamReader isr = new InputStreamReader(is);
    	BufferedReader reader = new BufferedReader(isr);
    	while (true) {
    		String s = reader.readLine();
    		if(s == null)
    			break;
    		line = line + s;
    	}
    	reader.close();
    	return line;
    }

    /**
     * Copies the asset byte for byte in 1024-byte blocks, overwriting any existing file at
     * outputPath. Any exception, including a missing asset or an unwritable path, is logged and
     * reported as false.
     */
    public static boolean copyFileFromAssets(Context context,String assetPath, String outputPath) {
        AssetManager am = context.getAssets();

        try {
            InputStream is = am.open(assetPath);
            OutputStream os =new FileOutputStream(outputPath);
            byte[] buf = new byte[1024];
            int count;
            while ((count = is.read(buf)) != -1) {
                os.write(buf, 0, count);
            }
            is.close();
            os.flush();
            os.close();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Error in copyFileFromAssets " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Inserts s2 as its own line after every line that contains s1, then rewrites the whole file.
     * For lines "a {" and "b" with s1 "a" and s2 "x", the file becomes "a {", "x", "b". Every line
     * is written back with a trailing newline, and a read failure returns false before the file is
     * touched.
     */
    public static boolean updatecss(String filename, String s1, String s2) {
    	InputStream fis = null;
    	StringBuffer contents = new StringBuffer();
    	boolean insertNext = false;
        try {
            fis = new FileInputStream(filename);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader reader = new BufferedReader(isr);
            while (true) {
            	String line = reader.readLine();
            	if(line == null)
            		break;
            	if(insertNext) {
            		//write s2 then write the rest of line
            		contents.append(s2 + "\n");
            		contents.append(line + "\n");
            		insertNext = false;
            	} else {
            		contents.append(line + "\n");            		
            	}
            	// The check runs after appending, so s2 goes after the matching line.
            	if(line.indexOf(s1) != -1)
            		insertNext = true;
            }
            // A match on the last line gets s2 after it too.
            if(insertNext)
            	contents.append(s2 + "\n");
            reader.close();
        } catch (IOException e) {
            Log.e(TAG, "Error reading css file " + e.getMessage());
            e.printStackTrace();
            return false;
        }
        try {
        	fis.close();
        } catch (Exception e) {
            Log.e(TAG, "Error closing input css file " + e.getMessage());
            e.printStackTrace();
        }
        //rewrite the file with the changes
        try {
        	// FileWriter truncates the file, so it is only opened after the whole contents have
        	// been read into memory.
        	FileWriter fw = new FileWriter(filename);
        	BufferedWriter bw = new BufferedWriter(fw);
        	bw.write(contents.toString());
        	bw.flush();
        	bw.close();
        	return true;
        } catch (Exception e) {
            Log.e(TAG, "Error writing css file " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

	/**
	 * Like assetfileToString, this concatenates the lines without separators, since Scanner strips
	 * each line terminator.
	 */
	public static final String file2String(InputStream input) throws IOException {
		StringBuilder inst = new StringBuilder();
		Scanner s = new Scanner(input);
		while (s.hasNextLine()) {
			inst.append(s.nextLine());
		}
		return inst.toString();
	}    
    
    /**
     * Returns absolute paths of the direct subfolders only, skipping plain files. Null means
     * storage is not ready, the folder could not be created, or it could not be listed; a path
     * naming a file gives an empty list.
     */
    public static ArrayList<String> getFoldersAsArrayList(String path) {
        ArrayList<String> children = new ArrayList<String>();
        File root = new File(path);
        if (!storageReady()) {
            	return null;
        }
        if (!root.exists()) {
            if (!createFolder(path)) {
                return null;
            }
        }
        if (root.isDirectory()) {
            File[] files = root.listFiles();
            // listFiles returns null if the folder cannot be listed.
            if (files == null)
                return null;
            for (File file : files) {
                if (file.isDirectory())
                    children.add(file.getAbsolutePath());
            }
        }
        return children;

    }

    /**
     * Deletes the folder's direct children and then the folder. A child that is itself a non-empty
     * folder fails to delete and is logged, which leaves the final delete returning false.
     */
    public static boolean deleteFolder(String path) {
        if (path != null && storageReady()) {
            File folder = new File(path);
            if (folder.exists() && folder.isDirectory() && folder.listFiles() != null) {
                for (File child : folder.listFiles()) {
                    if (!child.delete()) {
                        Log.i("UTIL", "Failed to delete " + child);
                    }
                }
            }
            return folder.delete();
        }
        return false;
    }

    /**
     * An existing folder counts as success, and mkdirs also creates any missing parent folders.
     */
    public static boolean createFolder(String path) {
        if (storageReady()) {
            File folder = new File(path);
            if (!folder.exists()) {
                return folder.mkdirs();
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    public static boolean deleteFile(String path) {
        if (storageReady()) {
            File file = new File(path);
            return file.delete();
        } else {
            return false;
        }
    }

    public static boolean storageReady() {
        String storage_state = Environment.getExternalStorageState();
        // Any state not listed here, such as MEDIA_MOUNTED, counts as ready.
        return !storage_state.equals(Environment.MEDIA_REMOVED)
                && !storage_state.equals(Environment.MEDIA_UNMOUNTABLE)
                && !storage_state.equals(Environment.MEDIA_UNMOUNTED)
                && !storage_state.equals(Environment.MEDIA_MOUNTED_READ_ONLY);
    }

    /**
     * Returns the file's MD5 as 32 lowercase hex digits. It returns null when the file is over
     * Integer.MAX_VALUE bytes, missing or unreadable, or when MD5 is unavailable.
     */
    public static String getMd5Hash(File f) {
        try {
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            byte buffer[] = new byte[256];
            long fileLength = f.length();
            if (fileLength > Integer.MAX_VALUE) {
                Log.e("UTIL", "File " + f.getName() + "is too large");
                return null;
            }
            // The file is read in full 256-byte chunks and then one partial read, so a 600-byte
            // file gives 2 chunks covering 512 bytes and a remainder of 88.
            int chunks = (int) fileLength / 256;
            DataInputStream input = new DataInputStream(new FileInputStream(f));

            // readFully fills all 256 bytes, so no stale buffer bytes enter the digest.
            for (int i = 0; i < chunks * 256;) {
                input.readFully(buffer, 0, 256);
                algorithm.update(buffer, 0, 256);
                i += 256;
            }
            int remaining = (int) fileLength - (chunks * 256);
            if (remaining > 0) {
                input.readFully(buffer, 0, remaining);
                algorithm.update(buffer, 0, remaining);
            }
            byte[] rawbytes = algorithm.digest();

            final int radix = 16; // get radix 16 string conversion
            // Signum 1 makes the digest read as a positive number, but toString drops leading zero
            // digits, which the loop below puts back.
            String hash_string = new BigInteger(1, rawbytes).toString(radix);
            while (hash_string.length() < 32) {
                hash_string = "0" + hash_string; // ensure 32 hex digits
            }
            input.close();
            return hash_string;

        } catch (NoSuchAlgorithmException e) {
            Log.e("MD5", e.getMessage());
            return null;
        } catch (FileNotFoundException e) {
            Log.e("No Cache File", e.getMessage());
            return null;
        }catch (IOException e) {
            Log.e("Problem reading from file", e.getMessage());
           return  null;
    } }

}
