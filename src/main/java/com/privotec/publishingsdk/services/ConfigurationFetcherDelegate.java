/*
 * Receives each configuration fetch's result, true when it succeeded.
 */
package com.privotec.publishingsdk.services;

public interface ConfigurationFetcherDelegate {
	void onConfigurationFetched(boolean succeed);
}
