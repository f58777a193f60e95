/*
 * The kinds of resume an AppLifeCycleDelegate's onResume receives.
 */
package com.privotec.publishingsdk.core;

public enum AppLifeCycleResumeState {
	ALCRS_NONE, ALCRS_RESUME, ALCRS_NEW_SESSION, ALCRS_RESTART_APP
}
