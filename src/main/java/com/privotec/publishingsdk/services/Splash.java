/*
 * Declares a single call, appIsReady, with no arguments and no result.
 */
package com.privotec.publishingsdk.services;

public interface Splash {
	void appIsReady();
}
