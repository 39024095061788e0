/*
 * Downloads a URL to a local file on a background thread and reports back to the activity. execute
 * takes the URL first and the target path second. If a readable ZIP already exists at that path,
 * the network is skipped. Progress goes to onFileProgress together with the server's content
 * length, and onPostExecute passes the result code and absolute path to onFileFetch.
 */
package com.valdatro.JWBible;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FileFetch extends AsyncTask<String,Integer,Integer> {
	JWBibleActivity m_callback;
	String filePath;
	/**
	 * Content length from the response header; HttpURLConnection gives -1 when the server sends
	 * none.
	 */
	int m_max; 
	FileFetch(JWBibleActivity cbk) { 
		this.m_callback = cbk;
	}
	public static boolean fileExists(String fileFullPath) { 
		File f = new File(fileFullPath);
		    if (f.exists()) {
		        return true;
		    }
		    return false;
	}
	@Override
	protected Integer doInBackground(String... params) {
		File f = null;
		StatusCheck chk = null;
		try {
			f = new File(params[1]); // File name & path 
			filePath = f.getAbsolutePath();
			// if file exists, and is not empty and is a proper ZIP, skip download
			if (f.exists() && SongUnzip.isZipFile(params[1])) {
				return (int)f.length();
			}
			// Check for phone connection
			chk = StatusCheck.getInstance(m_callback.getApplicationContext());
			if (!chk.isOnline(m_callback.getApplicationContext())) {
				Log.e("FileFetch","Device does not have onLine connection");
				return -1;
			}
			Log.d("FileFetch","Fetching URL: " + params[0] + "|");
			URL u = new URL(params[0]);
			HttpURLConnection c = (HttpURLConnection) u.openConnection();
			c.setRequestMethod("GET");
			c.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10.4; en-US; rv:1.9.2.2) Gecko/20100316 Firefox/3.6.2");
			c.connect();
			FileOutputStream fos = new FileOutputStream(f);
			InputStream in = c.getInputStream();

			byte[] buffer = new byte[8192];
			int len1 = 0;
			int total = 0;
			m_max = c.getContentLength();
			while ( (len1 = in.read(buffer)) > 0 ) {
				fos.write(buffer,0, len1);
				total += len1;
				// Each chunk of up to 8192 bytes publishes the running total, for example 8192,
				// then 16384.
				publishProgress(total);
			}
			fos.close();
			return total; 
		} catch(MalformedURLException e) {
			e.printStackTrace();
			if (f!=null) f.delete();
		} catch(IOException io) {
			io.printStackTrace();
			if (f!=null) f.delete();
		}
		// Reached only from the catch blocks, after the partial file has been deleted. The caller
		// can tell this -3 apart from the offline -1 and from a byte count.
		return -3;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		// Runs on the UI thread, so the activity can update its views in onFileFetch.
		m_callback.onFileFetch(result,filePath);
	}

	@Override
    protected void onProgressUpdate(Integer... progress) {
       m_callback.onFileProgress(progress[0], m_max);
    }

}
