/*
 * Wraps android.util.Log with a global level held in logLevel. Debug messages pass only when the
 * level equals DEBUG, info messages when it is INFO or higher, and errors always. Error and info
 * calls also go through printLog, which writes one more debug entry under the Logger tag. The log
 * file path points at the external storage root.
 */
package com.valdatro.jwutil;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class Logger {

	public final static int ERROR = 1;
	public final static int INFO = 2;
	public final static int DEBUG = 3;

    protected static int minLogLevel = 8;

	static int logLevel = DEBUG;
	static final String LOGFILENAME = "jrt.log";
	private static Context m_context;
	private static String m_version;
	private static Thread.UncaughtExceptionHandler m_defaultUEH;

	/**
	 * Returns Log's result, or 0 when the message is suppressed.
	 */
	public static int d(String tag, String msg) {
	    return (logLevel == DEBUG)? Log.d(tag, msg) : 0;
	}
	
	public static int d(String tag, String message, Throwable throwable) {
	    return (logLevel == DEBUG) ? Log.d(tag, message, throwable) : 0;
	}	 
	
	public static int e(String tag, String msg) {
	    int r = Log.e(tag, msg);
	    printLog(ERROR,tag,msg,null);
	    return r;
	}
	 
	public static int e(String tag, String msg, Throwable tr) {
	    int r = Log.e(tag, msg, tr);
	    printLog(ERROR,tag,msg,tr);
	    return r;
	}	 
	
	public static int i(String tag, String msg) {
	    int r = (logLevel >= INFO)?Log.i(tag, msg):0;
	    printLog(INFO,tag,msg,null);
	    return r;
	}
	
	private static void printLog(int level, String tag, String msg, Throwable tr) {
	    Log.d("Logger", "tag-"+msg);
	}
	
	public static void setLevel(int level) {
		logLevel = level;	
	}
	
	public static int getLevel() {
	    return logLevel;
	}
	
	 /**
	  * Uses FileUtils.deleteFile, so nothing is deleted when storage is not ready.
	  */
	 public static void clearLogFile() {
	    	FileUtils.deleteFile(getLogFileName());
	    }
	 
	 public static String getLogFileName() {
	    	return Environment.getExternalStorageDirectory() + File.separator + LOGFILENAME;
	}
 
}
