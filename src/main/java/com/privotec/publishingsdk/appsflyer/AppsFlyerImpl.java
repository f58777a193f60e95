/*
 * Sends AppsFlyer launch tracking and purchase events once a non-empty dev key is resolved through
 * a configuration fetcher for the "appsFlyer" section. onConfigurationFetched sends launch
 * tracking at most once per session, guarded by mReported, and turns purchase tracking on or off.
 * onResume clears mReported on a new session or app restart, so the next fetch reports again.
 * reportPurchase is ignored until a fetch has enabled purchase tracking, and it also logs the
 * purchase to the SDK's analytics service when one exists.
 */
package com.privotec.publishingsdk.appsflyer;

import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.AppLifeCycleResumeState;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;
import com.privotec.publishingsdk.core.utils.PublishingSDKAppLogger;
import com.privotec.publishingsdk.services.AppsFlyer;
import com.privotec.publishingsdk.services.ConfigurationFetcherDelegate;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerImpl extends AppLifeCycleDelegate implements
		ConfigurationFetcherDelegate, AppsFlyer {

	private static final String TAG = AppsFlyerImpl.class.getSimpleName();

	private static final String APPSFLYER_DEVKEY = "appsFlyerKey";
	
	private static final String ENABLE_PURCHASE_TRACKING = "enablePurchaseTracking";
	
	private static final String APPSFLYER = "appsFlyer";

	/**
	 * Starts false, so purchases reported before the first configuration fetch are dropped.
	 */
	private boolean mEnablePurchaseTracking = false;
	
	private ConfigurationFetcherHelper mConfigurationFetcher;
	
	private boolean mReported;

	private PublishingSDKAppInfo mAppInfo;

	public AppsFlyerImpl(PublishingSDKAppInfo appInfo, String appsFlyerDevKey, boolean enablePurchaseTracking, AppLifeCycleMgr appLifeCycleMgr) {
		appLifeCycleMgr.register(this);
		mAppInfo = appInfo;
		
		Map<String, Object> val = new HashMap<String, Object>();
		
		// Without a dev key no defaults are seeded, so the fetched configuration alone decides
		// whether tracking runs.
		if (appsFlyerDevKey != null) {
			val.put(APPSFLYER_DEVKEY, appsFlyerDevKey);
			val.put(ENABLE_PURCHASE_TRACKING, enablePurchaseTracking);
		}
		
		mConfigurationFetcher = new ConfigurationFetcherHelper(val, APPSFLYER, this);
		mReported = false;
	}

	@Override
	public void onResume(AppLifeCycleResumeState psdkResumeState) {
		if (psdkResumeState == AppLifeCycleResumeState.ALCRS_NEW_SESSION || psdkResumeState == AppLifeCycleResumeState.ALCRS_RESTART_APP) {
			mReported = false;
		}
		
	}

	
	@Override
	public void reportPurchase(final String price, final String currency) {
		if (!mEnablePurchaseTracking) {
    		return;
		}

		// A null or unparsable price stays 0 and is handled like a zero price below.
		float floatVal = 0;
		if (price != null) {
			try { 
				floatVal = Float.parseFloat(price); 
			} catch (NumberFormatException nfe) { 
				Log.d(TAG, "PSDKAppsFlyer Exception: " + nfe.getLocalizedMessage()); 
			}
		}
		
		// For example, price "abc" or "0" logs an error and sends nothing. Price "1.99" with
		// currency "USD" logs a "Report Purchase" analytics event and an AppsFlyer purchase event
		// that carries the original price string.
		if (floatVal == 0) {
			ServiceManager.instance().getLogger().log("AppsFlyer", "AppsFlyerImpl reportPurchase called with price zero", PublishingSDKAppLogger.Error);
		} else if (currency == null || currency.isEmpty()) {
			ServiceManager.instance().getLogger().log("AppsFlyer", "AppsFlyerImpl reportPurchase called without currency", PublishingSDKAppLogger.Error);
		} else {
			if (currency == null || currency.isEmpty()) {
				ServiceManager.instance().getLogger().log("AppsFlyer", "AppsFlyerImpl reportPurchase called without currency", PublishingSDKAppLogger.Error);
			}

			if (ServiceManager.instance().getAnalytics() != null) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Currency", currency);
				params.put("Price", price);
				ServiceManager.instance().getAnalytics().logEvent("Report Purchase", params, false);
			}
		
			mAppInfo.getActivity().runOnUiThread(new Runnable() {
	            public void run() {
	            	AppsFlyerLib.setCurrencyCode(currency);
					AppsFlyerLib.sendTrackingWithEvent(mAppInfo.getActivity().getApplicationContext(), "purchase", price);
					Log.d(TAG, "PSDKAppsFlyer Reported trackAppLaunch"); 
	            }
	        });
	
		}	
	}	

	@Override
	public void onConfigurationFetched(boolean succeed) {
		final String appsFlyerDevKey = mConfigurationFetcher.getString(APPSFLYER_DEVKEY);

		// An empty key turns off purchase tracking but leaves mReported unchanged.
		if (appsFlyerDevKey == null || appsFlyerDevKey.length() == 0) {
			mEnablePurchaseTracking = false;
			return;
		}
		
		// The flag is set before the runnable is posted, so another fetch in the same session does
		// not queue a second launch report.
		if (!mReported) {
			mReported = true;
			mAppInfo.getActivity().runOnUiThread(new Runnable() {
	            public void run() {
	            	AppsFlyerLib.setAppsFlyerKey(appsFlyerDevKey);
					AppsFlyerLib.sendTracking(mAppInfo.getActivity());
					Log.d(TAG, "PSDKAppsFlyer Reported trackAppLaunch"); 
	            }
	        });
		}

		// Read after the launch report is scheduled; true is the fallback when the flag is absent.
		mEnablePurchaseTracking = mConfigurationFetcher.getBool(ENABLE_PURCHASE_TRACKING, true);
	}
}
