/*
 * Logs named events with string parameters, optionally timed, and ends them.
 */
package com.privotec.publishingsdk.core;

import java.util.Map;

public interface Analytics {
	void logEvent(String eventName, Map<String, String> params, boolean timed);

	void endLogEvent(String eventName, Map<String, String> params);
}
