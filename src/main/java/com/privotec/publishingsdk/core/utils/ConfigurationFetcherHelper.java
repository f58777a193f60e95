/*
 * Reads configuration values by key, first from the dictionary the shared ConfigurationFetcher
 * holds for one type, then from a local map. A non-null type makes the constructor register that
 * type, and any delegate, with the fetcher from ServiceManager. A null type means lookups use the
 * local map only. The JSONObject constructor copies top-level entries into a fresh HashMap. Every
 * typed getter goes through get and returns null or the caller's default when the value is missing
 * or of another type.
 */
package com.privotec.publishingsdk.core.utils;

import android.util.Log;

import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.services.ConfigurationFetcher;
import com.privotec.publishingsdk.services.ConfigurationFetcherDelegate;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationFetcherHelper {
	private static final String TAG = ConfigurationFetcherHelper.class.getSimpleName();
	private ConfigurationFetcher mConfigurationFetcher;
	private Map<String, Object> mConfig;
	private String mType;

	public ConfigurationFetcherHelper(Map<String, Object> config,
			String type, ConfigurationFetcherDelegate cnfgFetcherDelegate) {
		mType = type;
		mConfig = config;
		// With a null type no fetcher is kept, so getTypeDictionary returns null and get reads
		// mConfig alone.
		if (type != null) {
			mConfigurationFetcher = ServiceManager.instance().getConfigurationFetcher();
			mConfigurationFetcher.addConfigurationType(type);
			if (cnfgFetcherDelegate != null)
				mConfigurationFetcher.addConfigurationFetcherDelegate(cnfgFetcherDelegate);
		}
	}
	
	public ConfigurationFetcherHelper(JSONObject config,
			String type, ConfigurationFetcherDelegate cnfgFetcherDelegate) {
		// The delegated constructor stores this new empty map as mConfig, so the loop below fills
		// the same map that get reads; values stay as org.json types, e.g. a nested object stays a
		// JSONObject.
		this(new HashMap<String, Object>(), type, cnfgFetcherDelegate);
		JSONArray keysArr = config.names();
		// names() is null for an empty object
		if (keysArr == null) {
			return;
		}
		String key;
		for (int i = 0; i < keysArr.length(); ++i) {
			try {
				key = keysArr.getString(i);
				// A key that throws is logged and skipped, and the remaining keys are still
				// copied.
				mConfig.put(key, config.get(key));
				
			} catch (JSONException e) {
				Log.e(TAG, "Failed to create mConfig from JSONArray - "+ e.toString());
			}
		}		
	}
	
	public Object get(String key) {
		Object ret = null;
		//Try to find from the fetched type dictionary
		Map<String,Object> d = getTypeDictionary(mType);
		if (d!=null) {
			ret = d.get(key);	
		}
		//Then if not found fall back to the local config
		if ((ret==null||(ret != null && ret==JSONObject.NULL)) && mConfig!=null) {
			ret = mConfig.get(key);	
		}
		
		return ret;
	}
	
	//Retrieve a string
	public String getString(String key) {
		String ret = null;
		Object val = get(key);
		if (val!=null && val instanceof String)
			try {
				ret = (String)val;
			} catch (RuntimeException e) {
				Log.e(TAG, "failed to parse string for key "+key);
			}
		return ret;
	}
	
	//Retrieve an Int
	public int getInt(String key, int def) {
		int ret = def;
		Object val = get(key);
		// Only a boxed Integer matches, so a stored Long such as 5L returns def.
		if (val!=null && val instanceof Integer)
			try {
				ret = (int)val;
			} catch (RuntimeException e) {
				Log.e(TAG, "failed to parse integer for key "+key);
			}
		return ret;
	}
	
	//Retrieve a Long
	public long getLong(String key, long def) {
		long ret = def;
		Object val = get(key);
		// Only a boxed Long matches, so a small number held as an Integer returns def.
		if (val!=null && val instanceof Long)
			try {
				ret = (long)val;
			} catch (RuntimeException e) {
				Log.e(TAG, "failed to parse long for key "+key);
			}
		return ret;
	}
	
	//Retrieve a Bool
	public boolean getBool(String key, boolean def) {
		boolean ret = def;
		Object val = get(key);
		if (val!=null && val instanceof Boolean)
			try {
				ret = (boolean)val;
			} catch (RuntimeException e) {
				Log.e(TAG, "failed to parse boolean for key "+key);
			}
		return ret;
	}

	
	//Retrieve a JsonArray
	public JSONArray getJSONArray(String key) {
		JSONArray ret = null;
		Object val = get(key);
		if (val!=null && val instanceof JSONArray)
			try {
				ret = (JSONArray)val;
			} catch (RuntimeException e) {
				Log.e(TAG, "failed to parse array for key "+key);
			}
		
		return ret;
	}
	
	//Retrieve a JSONObject
	public JSONObject getJSONObject(String key) {
		JSONObject ret = null;
		Object val = get(key);
		if (val!=null && val instanceof JSONObject)
			try {
				ret = (JSONObject)val;
			} catch (RuntimeException e) {
				Log.e(TAG, "failed to parse json for key "+key);
			}
		return ret;
	}
	
	//Retrieve a dictionary for a certain configuration type
	private Map<String, Object> getTypeDictionary(String type) {
		Map<String,Object> ret = null;
		if (mConfigurationFetcher!=null) {
			ret = mConfigurationFetcher.getDictionary(type);
		}
		return ret;
	}
	
	/**
	 * Unlike getMap(String), this uses get, so the fetched dictionary is checked before the local
	 * map; the conversion itself is done by ServiceManager.
	 */
	public Map<String, Object> getDictionary(String key) {
		Map<String, Object> ret = null;
		Object value = get(key);
		
		if (value != null && value instanceof JSONObject) {
			try {
				ret = ServiceManager.instance().JsonObjectToMap((JSONObject) value);
			} catch (JSONException e) {
				Log.e(TAG, "Failed to parse sub dictionary");
			}
		}
		
		return ret;
	}
	
	public Map<String, Object> getMap() {
		// Returns the field itself, so changes made through it are seen by later get calls.
		return mConfig;
	}
	
	public Map<String, Object> getMap(String key) {
		Map<String, Object> ret = null;
		// Reads only the local map, not the fetched dictionary; the nested object is copied one
		// level deep through the JSONObject constructor, whose null type skips any fetcher
		// registration.
		if ((mConfig.containsKey(key)) && (mConfig.get(key) instanceof JSONObject)) {
			try {
				ret = new ConfigurationFetcherHelper((JSONObject)mConfig.get(key), null, null).getMap();
			}
			catch(RuntimeException e) {
				Log.e(TAG, "");
			}
		}
		return ret;
	}
}
