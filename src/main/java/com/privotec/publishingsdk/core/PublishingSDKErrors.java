package com.privotec.publishingsdk.core;

/**
 * Why a location failed.
 */
public enum PublishingSDKErrors {
	PSDK_ERROR_NOT_CONFIGURED, PSDK_ERROR_NO_CONNECTIVITY, PSDK_ERROR_NO_FILL
}
