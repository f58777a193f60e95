/*
 * Holds one long attribute constant whose value is zero.
 */
package com.privotec.publishingsdk.services;

public interface LocationMgrAttributes {
	long LOCATION_MGR_ATTR_NO_SOURCE = 0;
}
