/*
 * Session, configuration-ready and SDK-ready events; ServiceManager implements them.
 */
package com.privotec.publishingsdk.core;

public interface DelegateSyncMgr {
	void startNewSession();

	void onConfigurationReady();

	void onPSDKReady();
}
