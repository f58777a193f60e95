/*
 * Asks whether a named location is configured, and gets its readiness as a long.
 */
package com.privotec.publishingsdk.services;

public interface LocationMgr {
	boolean isLocationConfigured(String location);

	long isLocationReady(String location);
}
