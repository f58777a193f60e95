package com.privotec.publishingsdk.core;

import android.app.Activity;
import android.util.Log;

import com.privotec.publishingsdk.analytics.AnalyticsImpl;
import com.privotec.publishingsdk.appsflyer.AppsFlyerImpl;
import com.privotec.publishingsdk.banners.BannersImpl;
import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;
import com.privotec.publishingsdk.core.utils.PublishingSDKAppLogger;
import com.privotec.publishingsdk.runtimeconfig.RuntimeConfigImpl;
import com.privotec.publishingsdk.services.AppsFlyer;
import com.privotec.publishingsdk.services.Banners;
import com.privotec.publishingsdk.services.BannersDelegate;
import com.privotec.publishingsdk.services.ConfigurationFetcher;
import com.privotec.publishingsdk.services.LocationMgr;
import com.privotec.publishingsdk.services.RuntimeConfig;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The start of the SDK. The game calls setup once; it creates a service for each section of the
 * configuration, and the services reach each other through instance().
 */
public class ServiceManager implements DelegateSyncMgr {
	private static final String TAG = ServiceManager.class.getSimpleName();
	private static ServiceManager sInstance;

	private PublishingSDKAppInfo mAppInfo;
	private RuntimeConfigImpl mRuntimeConfig;
	private AppLifeCycleMgr mAppLifeCycleMgr;
	private PublishingSDKAppLogger mLogger;
	private Analytics mAnalytics;
	private AppsFlyer mAppsFlyer;
	private Banners mBanners;

	public static ServiceManager instance() {
		return sInstance;
	}

	/**
	 * Keys of configJson: store, language, orientation, logLevel, and one section per service:
	 * analytics {flurryKey, enableFlurryCrashReports}, appsFlyer {appsFlyerKey,
	 * enablePurchaseTracking} and banners, whose keys BannersImpl reads.
	 */
	public static ServiceManager setup(Activity activity, String configJson, BannersDelegate bannersDelegate) throws JSONException {
		JSONObject config = new JSONObject(configJson);
		String store = config.optString("store", "google");
		// The services' constructors reach the fetcher through instance(), so it is set first.
		sInstance = new ServiceManager();
		sInstance.mAppInfo = new PublishingSDKAppInfo(activity);
		sInstance.mRuntimeConfig = new RuntimeConfigImpl(sInstance.mAppInfo, store);
		sInstance.mAppLifeCycleMgr = new AppLifeCycleMgr(sInstance, activity);
		sInstance.mLogger = new PublishingSDKAppLogger(store, sInstance.mAppInfo);
		sInstance.mLogger.mLogLevel = config.optInt("logLevel", PublishingSDKAppLogger.None);
		sInstance.mAppLifeCycleMgr.register(sInstance.mLogger);

		JSONObject analytics = config.optJSONObject("analytics");
		if (analytics != null) {
			sInstance.mAnalytics = new AnalyticsImpl(sInstance.mAppInfo, analytics.optString(AnalyticsImpl.ANALYTICS_FLURRY_KEY, null),
					analytics.optBoolean(AnalyticsImpl.ANALYTICS_ENABLE_FLURRY_CRASH_REPORTS, true), sInstance.mAppLifeCycleMgr);
		}
		JSONObject appsFlyer = config.optJSONObject("appsFlyer");
		if (appsFlyer != null) {
			sInstance.mAppsFlyer = new AppsFlyerImpl(sInstance.mAppInfo, appsFlyer.optString("appsFlyerKey", null),
					appsFlyer.optBoolean("enablePurchaseTracking", true), sInstance.mAppLifeCycleMgr);
		}
		JSONObject banners = config.optJSONObject("banners");
		if (banners != null) {
			sInstance.mBanners = new BannersImpl(sInstance.mAppInfo, sInstance.JsonObjectToMap(banners), sInstance.mAppLifeCycleMgr,
					activity.findViewById(android.R.id.content), config.optString("language", "en"),
					config.optString("orientation", "portrait"), store, bannersDelegate);
		}
		return sInstance;
	}

	/**
	 * Copies the top-level keys; nested objects and arrays stay JSONObject and JSONArray.
	 */
	public Map<String, Object> JsonObjectToMap(JSONObject object) throws JSONException {
		return new ConfigurationFetcherHelper(object, null, null).getMap();
	}

	public AppLifeCycleMgr getAppLifeCycleMgr() {
		return mAppLifeCycleMgr;
	}

	public PublishingSDKAppLogger getLogger() {
		return mLogger;
	}

	/**
	 * Null when the configuration has no analytics section.
	 */
	public Analytics getAnalytics() {
		return mAnalytics;
	}

	public AppsFlyer getAppsFlyer() {
		return mAppsFlyer;
	}

	public Banners getBanners() {
		return mBanners;
	}

	public ConfigurationFetcher getConfigurationFetcher() {
		return mRuntimeConfig;
	}

	public RuntimeConfig getRuntimeConfig() {
		return mRuntimeConfig;
	}

	/**
	 * No location manager is part of this program.
	 */
	public LocationMgr getLocationMgr() {
		return null;
	}

	@Override
	public void startNewSession() {
		mRuntimeConfig.fetch();
	}

	@Override
	public void onConfigurationReady() {
		Log.d(TAG, "onConfigurationReady");
	}

	@Override
	public void onPSDKReady() {
		Log.d(TAG, "onPSDKReady");
	}

	// Called by AppLifeCycleMgr.onDestroy through reflection.
	private void onDestroy() {
		sInstance = null;
	}
}
