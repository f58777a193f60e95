/*
 * Fetches the configuration for the registered types on a background thread and keeps one map per
 * type. Callers register types and delegates, and fetch posts the app id, store and types. Each
 * type's object in the reply is stored, and then every delegate hears true only when the status is
 * Done. The status goes from NotStarted to Running, then to Done, Error or Aborted, and setStatus
 * wakes threads waiting on this object. The collections are concurrent because the fetch thread
 * iterates them while other threads may register or read.
 */
package com.privotec.publishingsdk.runtimeconfig;

import android.util.Log;

import com.privotec.publishingsdk.core.HttpConnector;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.utils.PublishingSDKAppLogger;
import com.privotec.publishingsdk.core.utils.Utils;
import com.privotec.publishingsdk.services.ConfigurationFetcher;
import com.privotec.publishingsdk.services.ConfigurationFetcherDelegate;
import com.privotec.publishingsdk.services.RuntimeConfig;
import com.privotec.publishingsdk.services.RuntimeConfigStatus;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the runtime configuration of every registered type from the publisher's server, then
 * tells every delegate, whether the fetch succeeded or not.
 */
public class RuntimeConfigImpl implements RuntimeConfig, ConfigurationFetcher {
	private static final String TAG = RuntimeConfigImpl.class.getSimpleName();
	private static final String CONFIG_URL = "http://runtimeconfig.example/config/";

	private ServiceManager mServiceManager;
	private PublishingSDKAppInfo mAppInfo;
	private String mStore;
	private Set<String> mTypes = new CopyOnWriteArraySet<String>();
	private List<ConfigurationFetcherDelegate> mDelegates = new CopyOnWriteArrayList<ConfigurationFetcherDelegate>();
	private Map<String, Map<String, Object>> mDictionaries = new ConcurrentHashMap<String, Map<String, Object>>();
	private RuntimeConfigStatus mStatus = RuntimeConfigStatus.NotStarted;

	public RuntimeConfigImpl(PublishingSDKAppInfo appInfo, String store) {
		// The SDK being set up; a fetch that ends after its destroy still reaches it.
		mServiceManager = ServiceManager.instance();
		mAppInfo = appInfo;
		mStore = store;
	}

	/**
	 * The status is Running when this returns; the request runs on its own thread.
	 */
	public void fetch() {
		setStatus(RuntimeConfigStatus.Running);
		new Thread(new Runnable() {
			public void run() {
				// The status is set before delegates are told, so a delegate calling getStatus
				// sees the final value.
				RuntimeConfigStatus status = request();
				setStatus(status);
				// After the SDK's destroy its delegates' activity is gone, so none is told.
				if (ServiceManager.instance() != mServiceManager) {
					return;
				}
				for (ConfigurationFetcherDelegate delegate : mDelegates) {
					delegate.onConfigurationFetched(status == RuntimeConfigStatus.Done);
				}
			}
		}).start();
	}

	private RuntimeConfigStatus request() {
		// Without a network it returns Aborted without sending or logging anything, and delegates
		// are still told false.
		if (!Utils.isNetworkAvailable(mAppInfo.getActivity())) {
			return RuntimeConfigStatus.Aborted;
		}
		try {
			JSONObject request = new JSONObject();
			request.put("appId", mAppInfo.getAppId());
			request.put("store", mStore);
			// With only "banners" registered and store "google", the body carries the package name
			// as appId, "google" and ["banners"].
			request.put("types", new JSONArray(mTypes));
			StringBuilder response = new StringBuilder();
			int resCode = new HttpConnector(response).postData(CONFIG_URL, request.toString());
			// Any other code, including -1 when no answer came, is an Error, and the response
			// builder is then empty.
			if (resCode != 200) {
				log("fetch failed, status: " + resCode);
				return RuntimeConfigStatus.Error;
			}
			JSONObject config = new JSONObject(response.toString());
			// A type missing from the reply keeps the dictionary from an earlier successful fetch.
			// One never received stays absent.
			for (String type : mTypes) {
				JSONObject dictionary = config.optJSONObject(type);
				if (dictionary != null) {
					mDictionaries.put(type, mServiceManager.JsonObjectToMap(dictionary));
				}
			}
			return RuntimeConfigStatus.Done;
		} catch (JSONException e) {
			log("bad configuration: " + e.getMessage());
			return RuntimeConfigStatus.Error;
		}
	}

	private void log(String msg) {
		Log.e(TAG, msg);
		// The logger is looked up at call time and gets the message under the RUNTIME_CONFIG
		// category at Error level.
		mServiceManager.getLogger().log(PublishingSDKAppLogger.RUNTIME_CONFIG, msg, PublishingSDKAppLogger.Error);
	}

	private synchronized void setStatus(RuntimeConfigStatus status) {
		mStatus = status;
		// Wakes any thread waiting on this object's monitor for a status change.
		notifyAll();
	}

	@Override
	public synchronized RuntimeConfigStatus getStatus() {
		return mStatus;
	}

	@Override
	public void addConfigurationType(String type) {
		mTypes.add(type);
	}

	@Override
	public void addConfigurationFetcherDelegate(ConfigurationFetcherDelegate delegate) {
		mDelegates.add(delegate);
	}

	@Override
	public Map<String, Object> getDictionary(String type) {
		// null for a type that no successful reply has contained.
		return mDictionaries.get(type);
	}
}
