/*
 * Buffers log lines in a file under the app cache and uploads them as one JSON document when the
 * app pauses. log filters by priority against mLogLevel and appends "message;time;level;component"
 * lines on a single background thread. onPaused reads and deletes the file under the lock on
 * mLogFile, turns each line into a JSON object and posts the batch. A failed post writes the old
 * lines back ahead of any logged meanwhile, and a 302 response stops both logging and uploading.
 * Appends stop once the file passes MAX_LOG_FILE_SIZE, until a successful upload clears that flag.
 */
package com.privotec.publishingsdk.core.utils;

import android.util.Log;

import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.HttpConnector;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishingSDKAppLogger extends AppLifeCycleDelegate {
	private static final String			TAG 					= PublishingSDKAppLogger.class.getSimpleName();
	
	public static final String			PSDK_LOGGER_VERSION_KEY = "2";
	public static final String			APPSHELF 				= "Appshelf";
	public static final String			RUNTIME_CONFIG 			= "RunTimeConfig";
	public static final String			HTTP_CONNECTOR 			= "HttpConnector";
	public static final String			APPS_FLYER 				= "AppsFlyer";
	
	/**
	 * Indexed by the level constants below, so priorities 0 to 3 map to these names.
	 */
	String mLogLevelStr[] = {	"None",	"Error", "Warning",	"Info"	};
	
	public static final int	None			= 0;
	public static final int	Error  			= 1;
	public static final int	Warning			= 2;
	public static final int	Info			= 3;
	
	private static final String LOG_DELIMITER = ";";
	private static final long MAX_LOG_FILE_SIZE = 1000000;
	private boolean mStopLogger = false;
	private ExecutorService mExecutor;
	private String mLogFile;
	private boolean mFileAtMaxSize = false;
	
	private PublishingSDKFileUtils mFileUtils = new PublishingSDKFileUtils();	
	SimpleDateFormat mDateFormat;
	
	/**
	 * With the default of 0, only calls whose priority is 0 or lower pass the check in log.
	 */
	public int                mLogLevel 		= None;
	/**
	 * One id per logger instance, sent with every upload.
	 */
	private String       mGuid 					= UUID.randomUUID().toString();
	private PublishingSDKAppInfo	mAppInfo;
	private String mStore = null;
	
	public PublishingSDKAppLogger(String store, PublishingSDKAppInfo appInfo) {
		mAppInfo = appInfo;
		mExecutor = Executors.newSingleThreadExecutor();
		mLogFile = mAppInfo.getCacheDir()+"/ttpsdk/PSDK.log";
		// Times are formatted in UTC, so the literal Z suffix holds.
		mDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
		mDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		mStore = store;
	}
	
	public void log(final String component, final String msg, final int priority) {	
		// The size flag is only a quick skip here; the task checks it again under the lock.
		if ( (!mStopLogger) && (!mFileAtMaxSize) && (priority <= mLogLevel) ) {
			// One executor thread runs the tasks one by one in the order given, so entries are
			// appended in call order.
			mExecutor.execute(new Runnable() {
				@Override
				public void run() {
					
					// onPaused locks the same string object, so reading or deleting the file never
					// interleaves with an append.
					synchronized (mLogFile) {
						
						if (!mFileAtMaxSize) {
							// The size is checked before each append, so the file can exceed the
							// limit by one entry; once set, the flag stays set until a 200 upload.
							mFileAtMaxSize = (mFileUtils.getFileSize(mLogFile) > MAX_LOG_FILE_SIZE);
							
							if (!mFileAtMaxSize) {
								// E.g. msg "boot", priority 3 and component "Appshelf" give
								// "boot;<time>;Info;Appshelf".
								String logEntry = String.format("%s%s%s%s%s%s%s", msg, LOG_DELIMITER, mDateFormat.format(new Date()),
										LOG_DELIMITER, mLogLevelStr[priority], LOG_DELIMITER, component);
								mFileUtils.appendLine(mLogFile, logEntry);
							}
						}
					}
				}
			});
		}
	}
	
	@Override
	public void onPaused() {
		if (mStopLogger) {
			Log.v(TAG, "logger was stopped");
			return;
		}
		
		if (!mFileUtils.isFileExist(mLogFile)) {
			Log.d(TAG, "log file not exist");
			return;
		}
		
		String logFileContent;

		synchronized (mLogFile) {
			// If the read returns null, the method returns without deleting the file.
			logFileContent = mFileUtils.getStringFromFile(mLogFile);
			if (logFileContent == null) {
				return;
			}
			
			// The file is removed before posting, so entries logged during the upload go to a
			// fresh file.
			mFileUtils.removeFile(mLogFile);
		}

		String strLines[] = logFileContent.split("\n");
		if (strLines.length == 0) {
			Log.d(TAG, "log file exist but empty");
			return;
		}
		
		String logData;
		
		try {
			JSONObject jobj = new JSONObject();
			
			JSONArray jsonLines = new JSONArray();
			
			for (String line: strLines) {
				String parts[] = line.split(LOG_DELIMITER);
				// Lines that do not split into exactly four fields are left out of the batch.
				if (parts.length == 4) {
					jobj = new JSONObject();
					
					jobj.put("message", parts[0]);
					jobj.put("time", parts[1]);
					jobj.put("priority", parts[2]);
					jobj.put("component", parts[3]);
					
					jsonLines.put(jobj);
				}
			}
			
			jobj = new JSONObject();
			
			jobj.put("log", jsonLines);
			jobj.put("guid", mGuid);
			jobj.put("logger_version", PSDK_LOGGER_VERSION_KEY);
			jobj.put("psdk_version", "2.0.0");
			jobj.put("store", mStore);
			jobj.put("bundleId",   mAppInfo.getAppId());
			
			logData = jobj.toString();

		} catch (JSONException e) {
			Log.e(TAG, "onPaused send log JSONException: " + e.getMessage());
			return;
		}
		
		// The post runs on the thread that called onPaused, not on the logging executor.
		int resCode = (new HttpConnector(null)).postData("http://clientlogger.example/log/", logData);
		if (resCode == 302) {
			Log.d(TAG,"onPaused server return 302, logger will stop sending requests");
			mStopLogger = true;
			return;
		}
		
		if (resCode == 200) {
			// Clearing the flag lets log append again now that the old content is gone.
			mFileAtMaxSize = false;
		} else {
			// The uploaded lines are written back first and entries logged since are appended
			// after them, so the file keeps call order.
			synchronized (mLogFile) {
				if (!mFileUtils.isFileExist(mLogFile)) {
					mFileUtils.appendLine(mLogFile, logFileContent);
				} else {
					String newLogFileContent = mFileUtils.getStringFromFile(mLogFile);
					mFileUtils.removeFile(mLogFile);
					mFileUtils.appendLine(mLogFile, logFileContent);
					mFileUtils.appendLine(mLogFile, newLogFileContent);
				}
			}
		}
	}	
}
