package com.privotec.publishingsdk.services;

import java.util.Map;

public interface ConfigurationFetcher {
	void addConfigurationType(String type);

	void addConfigurationFetcherDelegate(ConfigurationFetcherDelegate delegate);

	/**
	 * The values last fetched for the type, or null when none were.
	 */
	Map<String, Object> getDictionary(String type);
}
