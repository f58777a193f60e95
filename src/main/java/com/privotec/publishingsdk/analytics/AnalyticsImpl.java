/*
 * Sends app analytics events to Flurry once a non-empty Flurry key is known. The constructor seeds
 * a configuration fetcher with the key and crash-report flag under the "analytics" section, reads
 * the key back and starts a session on the UI thread. onConfigurationFetched can later pause
 * logging or restart the session with a new key. mInitialized and mEnabled gate every event call
 * and the onStart/onStop session calls, and both stay false until startSession runs with a key.
 * Event parameters are only checked and warned about before being handed to Flurry on the UI
 * thread.
 */
package com.privotec.publishingsdk.analytics;

import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.privotec.publishingsdk.core.Analytics;
import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;
import com.privotec.publishingsdk.services.ConfigurationFetcherDelegate;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsImpl extends AppLifeCycleDelegate implements Analytics, ConfigurationFetcherDelegate {
	public static final String TAG = AnalyticsImpl.class.getSimpleName();

	/**
	 * Names and values must match this pattern as a whole string; because of the + an empty string
	 * fails it.
	 */
	public static final String VALID_CHARACTERS = "^[a-zA-Z0-9-_\\. ]+$";
	public static final int MAX_PARAMS = 10;
	public static final int MAX_STRING_LENGTH = 256;

	public static final String CONFIG_ANALYTICS = "analytics";
	public static final String ANALYTICS_FLURRY_KEY = "flurryKey";
	public static final String ANALYTICS_ENABLE_FLURRY_CRASH_REPORTS = "enableFlurryCrashReports";
	
	protected ConfigurationFetcherHelper mConfigurationFetcher;
	/**
	 * Set on the UI thread in startSession but read by callers on other threads; nothing shown
	 * sets it back to false.
	 */
	private Boolean mInitialized = false;
	/**
	 * Unlike mInitialized, this follows the latest fetched key, so an empty fetched key stops
	 * event logging without ending the Flurry session.
	 */
	private Boolean mEnabled = false;
	private String mKey;
	private PublishingSDKAppInfo mAppInfo;
	
	public AnalyticsImpl(PublishingSDKAppInfo appInfo, String key, boolean enableFlurryCrashReports, AppLifeCycleMgr appLifeCycleMgr) {
		appLifeCycleMgr.register(this);
		
		Map<String, Object> val = new HashMap<String, Object>();
		val.put(ANALYTICS_FLURRY_KEY, key);
		val.put(ANALYTICS_ENABLE_FLURRY_CRASH_REPORTS, enableFlurryCrashReports);
		mConfigurationFetcher = new ConfigurationFetcherHelper(val, CONFIG_ANALYTICS, this);
		mKey = mConfigurationFetcher.getString(ANALYTICS_FLURRY_KEY);
				
		mAppInfo = appInfo;
		startSession();
	}

	private void startSession() {
		mAppInfo.getActivity().runOnUiThread(new Runnable() {
            public void run() {
				// With no key, Flurry is not initialised and both flags stay false, so every later
				// call does nothing until a key arrives through onConfigurationFetched.
				if (mKey == null || mKey.isEmpty() ) {
					return;
				}
				
				mEnabled = true;
				mInitialized = true;
				// Crash capture is configured before FlurryAgent.init; true is the fallback when
				// the fetcher has no value.
				boolean enableFlurryCrashReports = mConfigurationFetcher.getBool(ANALYTICS_ENABLE_FLURRY_CRASH_REPORTS, true);
				FlurryAgent.setCaptureUncaughtExceptions(enableFlurryCrashReports);

				FlurryAgent.init(mAppInfo.getActivity(), mKey);
				FlurryAgent.onStartSession(mAppInfo.getActivity(), mKey);
			}
        });
	}
	
	@Override
	public void logEvent(final String eventName, final Map<String, String> params, final boolean timed) {
		if (!mInitialized || !mEnabled) {
			return;
		}

		// Only logs warnings; the event is still sent when validation fails.
		validateParams(params);

		mAppInfo.getActivity().runOnUiThread(new Runnable() {
            public void run() {
				// A null map selects the Flurry overload that takes no parameters.
				if (params != null) {
					FlurryAgent.logEvent(eventName, params, timed);
				} else {
					FlurryAgent.logEvent(eventName, timed);
				}
				StringBuilder str = new StringBuilder();
				str.append("PSDKAnalyticsImpl logEvent: ").append(eventName).append(", ");
				logParams(str, params);
				Log.d(TAG, str.toString() + ", timed: " + (timed ? "YES" : "NO"));
			}
        });
	}

	@Override
	public void endLogEvent(final String eventName, final Map<String, String> params) {
		if (!mInitialized || !mEnabled) {
			return;
		}

		validateParams(params);

		mAppInfo.getActivity().runOnUiThread(new Runnable() {
            public void run() {
				FlurryAgent.endTimedEvent(eventName, params);
				StringBuilder str = new StringBuilder();
				str.append("PSDKAnalyticsImpl endTimedEvent: ").append(eventName).append(", ");
				logParams(str, params);
				Log.d(TAG, str.toString());
			}
        });
	}
	
	@Override
	public void onConfigurationFetched(boolean succeed) {
		String val = mConfigurationFetcher.getString(ANALYTICS_FLURRY_KEY);
		mEnabled = val != null && !val.isEmpty();
		
		// Keys that are equal ignoring case keep the current session. For example, current key
		// "abc" and fetched "ABC" return here, while a different non-empty key replaces mKey and
		// starts another session.
		if (val == null || val.isEmpty() || val.equalsIgnoreCase(mKey)) {
			return;
		}
		
		mKey = val;
		startSession();
	}
	
	@Override
	public void onStop() {
		if (!mInitialized || !mEnabled) {
			return;
		}
		
		FlurryAgent.onEndSession(mAppInfo.getActivity());
	}

	@Override
	public void onStart() {
		if (!mInitialized || !mEnabled) {
			return;
		}
		
		FlurryAgent.onStartSession(mAppInfo.getActivity(), mKey);
	}
	
	private void validateParams(Map<String, String> params) {
		if (params == null) return;
		if (MAX_PARAMS < params.size()) {
			Log.w(TAG, "number of parameters ("+params.size()+") exceeds the maximum allowed ("+MAX_PARAMS+")");
		}
		// The instanceof tests are false only for null names or values, so nulls fall through to
		// the invalid-character warnings below.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			String key = null, value = null;
			try {
				if (entry.getKey() instanceof String) 
					key = entry.getKey();
				if (entry.getValue() instanceof String) 
					value = entry.getValue();
				if (key != null && MAX_STRING_LENGTH < key.length()) {
					Log.w(TAG, "At least one parameter's length ("+key.length()+") exceeds the maximum allowed ("+MAX_STRING_LENGTH+")");
				}
				if (key == null || !key.matches(VALID_CHARACTERS)) {
					Log.w(TAG, "The parameter name: " + key + " contain invalid character");
				}
				if (value != null && MAX_STRING_LENGTH < value.length()) {
					Log.w(TAG, "At least one value's length ("+value.length()+") exceeds the maximum allowed ("+MAX_STRING_LENGTH+")");
				}
				if (value == null || !value.matches(VALID_CHARACTERS)) {
					Log.w(TAG, "The parameter value: " + value + " contain invalid caracter");
				}
			} catch (RuntimeException e) {
				Log.e(TAG, "RuntimeException: " + e.getLocalizedMessage());
			} catch (Exception e) {
				Log.e(TAG, "Exception: " + e.getLocalizedMessage());
			}
		}
	}
	
	private void logParams(StringBuilder sb, Map<String, String> params) {
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getKey() == null || entry.getValue() == null) { 
					continue;
				}
				sb.append(entry.getKey()).append(": ").append(entry.getValue()).append(", ");
			}
		}
		// The trailing ", " is always stripped. With params {a: 1}, "logEvent: e, a: 1, " becomes
		// "logEvent: e, a: 1". With no params, the separator added after the event name is removed
		// instead.
		sb.setLength(sb.length() - 2); // Remove ", "
	}


}
