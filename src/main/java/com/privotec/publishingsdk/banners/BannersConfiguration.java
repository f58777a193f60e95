/*
 * Reads the banners' settings through a fetcher helper made for the "banners" type, which every
 * getter below delegates to. After each fetch result it tells its delegate, and only the first
 * result is flagged as startup.
 */
package com.privotec.publishingsdk.banners;

import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;
import com.privotec.publishingsdk.services.ConfigurationFetcherDelegate;

import java.util.Map;

import org.json.JSONArray;

/**
 * The banners' settings: fetched values of the type "banners" first, the local ones as fallback.
 */
public class BannersConfiguration extends AppLifeCycleDelegate implements ConfigurationFetcherDelegate {
	public static final String CONFIG_BANNERS = "banners";

	private ConfigurationFetcherHelper mConfigurationFetcher;
	private BannersConfigurationDelegate mDelegate;
	private boolean mStartup = true;
	private String mLanguage;
	private boolean mConnectivity;

	public BannersConfiguration(Map<String, Object> config, PublishingSDKAppInfo appInfo, String store, String language,
			String orientation, BannersConfigurationDelegate delegate) {
		mDelegate = delegate;
		mLanguage = language;
		// This object is passed to the helper as its fetch delegate, which is how fetch results
		// arrive in onConfigurationFetched.
		mConfigurationFetcher = new ConfigurationFetcherHelper(config, CONFIG_BANNERS, this);
	}

	@Override
	public void onConfigurationFetched(boolean succeed) {
		// The flag is read and cleared before the delegate runs, so a result arriving during the
		// delegate's call already sees false. The first result passes true and every later one
		// passes false, whether or not the fetch succeeded.
		boolean startup = mStartup;
		mStartup = false;
		mDelegate.onConfigurationUpdate(startup);
	}

	public void setLanguage(String language) {
		mLanguage = language;
	}

	public void onConnectivityStateChanged(boolean connectivity) {
		mConnectivity = connectivity;
	}

	public boolean getBool(String key, boolean def) {
		return mConfigurationFetcher.getBool(key, def);
	}

	public int getInt(String key, int def) {
		return mConfigurationFetcher.getInt(key, def);
	}

	public String getString(String key) {
		return mConfigurationFetcher.getString(key);
	}

	public JSONArray getJSONArray(String key) {
		return mConfigurationFetcher.getJSONArray(key);
	}
}
