package com.privotec.publishingsdk.core;

/**
 * A service that AppLifeCycleMgr tells of the app's life cycle; each event does nothing unless
 * overridden.
 */
public abstract class AppLifeCycleDelegate {
	public void onResume(AppLifeCycleResumeState resumeState) {
	}

	public void onPaused() {
	}

	public void onStart() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	/**
	 * Returns true when the back press was handled.
	 */
	public boolean onBackPressed() {
		return false;
	}
}
