/*
 * Classifies each app resume as a plain resume, a new session or a full restart from how long the
 * app spent in the background, and fans the pause, resume and other activity callbacks out to
 * registered delegates. On a restart, a worker thread waits for the runtime config, then for the
 * sessionStart location (bounded by the ready timeout), then for the splash to finish, before it
 * tells the startup delegate the SDK is ready. A launch-time analytics event fires only once both
 * the splash timer and config/sessionStart are done. The session number and the last background
 * time are saved in local storage.
 */
package com.privotec.publishingsdk.core;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.privotec.publishingsdk.core.utils.LocalStorage;
import com.privotec.publishingsdk.core.utils.Utils;
import com.privotec.publishingsdk.services.LocationMgr;
import com.privotec.publishingsdk.services.LocationMgrAttributes;
import com.privotec.publishingsdk.services.RuntimeConfig;
import com.privotec.publishingsdk.services.RuntimeConfigStatus;
import com.privotec.publishingsdk.services.Splash;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppLifeCycleMgr {
	private static final String TAG = AppLifeCycleMgr.class.getSimpleName();
	
	/**
	 * Durations are in seconds, the unit of Utils.now(); the ready timeout is multiplied by 1000
	 * only when handed to Object.wait.
	 */
	public static final long DEFAULT_SESSION_TIME = 300;
	public static final long DEFAULT_RESTART_TIME = 3600;
	public static final long DEFAULT_PSDK_READY_TIMEOUT = 8;
	private static String PSDK_ENTER_BACKGROUND_DATE = "PSDK_BACKGROUND_TIME";
	private static String PSDK_SESSION_NUMBER = "PSDK_SESSION_NUMBER";
	
	private DelegateSyncMgr mStartupDelegate;
	private long mSessionTime;
	private long mRestartTime;
	private long mPsdkReadyTimeout;
	/**
	 * Set in memory only by onPaused, so the first onResume of each instance always counts as a
	 * restart.
	 */
	private long mGoToBackgroundTime;
	private Splash mSplash;
	private boolean mSplashIsDone;
	private List<AppLifeCycleDelegate> mDelegates;
	/**
	 * Counts resumes handled by this instance; the value 1 marks the first resume of this run in
	 * the launch headers.
	 */
	private long mOnResumeCount;
	private long mStartTime;
	/**
	 * Together with mSessionStartAndRuntimeConfigReady, gates sendPSDKReadyAnalytics; both are
	 * reset on each resume and after the event is logged.
	 */
	private boolean mSplashTimerIsDone;
	private boolean mSessionStartAndRuntimeConfigReady;
	private LocalStorage mLocalStorage;
	/**
	 * Makes onResume act only once until onPaused clears it.
	 */
	private boolean mResumeAlreadyCalled;
	private boolean mAppIsReadyAlreadyCalled;
	private long mSessionNumber;
	
	// A null state in the first parameter means the app was paused
	private class AppLifeCycleMgrAsyncTask extends AsyncTask<AppLifeCycleResumeState, Void, Void>{
		AppLifeCycleDelegate mAppLifeCycleDelegate;
		AppLifeCycleMgrAsyncTask(AppLifeCycleDelegate appLifeCycleDelegate){
			mAppLifeCycleDelegate = appLifeCycleDelegate;
		}
		@Override
		protected Void doInBackground(AppLifeCycleResumeState... state) {
			if (state[0] != null) { 
				mAppLifeCycleDelegate.onResume(state[0]);
			}else{
				mAppLifeCycleDelegate.onPaused();
			}
			return null;
		}
	}
	
	public AppLifeCycleMgr(DelegateSyncMgr delegate, Activity activity){
		mSessionTime = DEFAULT_SESSION_TIME;
		mRestartTime = DEFAULT_RESTART_TIME;
		mPsdkReadyTimeout = DEFAULT_PSDK_READY_TIMEOUT;
		mGoToBackgroundTime = -1;
		mSplashIsDone = false;
		mDelegates = new ArrayList<AppLifeCycleDelegate>();
		mOnResumeCount = 0;
		mSplashTimerIsDone = false;
		mSessionStartAndRuntimeConfigReady = false;
		mResumeAlreadyCalled = false;
		mStartupDelegate = delegate;
		mLocalStorage = new LocalStorage(activity);
		// Continues the count saved by earlier runs, so session numbers keep growing across
		// restarts of the process.
		mSessionNumber = mLocalStorage.getLong(PSDK_SESSION_NUMBER, 0);
		mAppIsReadyAlreadyCalled = false;
	}
	
	public void setSplash(Splash splash){
		mSplash = splash;
	}
	
	private void onPause() {
		synchronized(mDelegates){
			for (AppLifeCycleDelegate delegate : mDelegates){
				delegate.onPaused();
			}
		}
	}
	
	public void onStart(){
		synchronized (mDelegates) {
			for (AppLifeCycleDelegate delegate : mDelegates){
				delegate.onStart();
			}
		}
	}
	
	public void onStop(){
		synchronized (mDelegates) {
			for (AppLifeCycleDelegate delegate : mDelegates){
				delegate.onStop();
			}
		}
	}
	
	public void onDestroy(){
		synchronized (mDelegates) {
			for (AppLifeCycleDelegate delegate : mDelegates){
				delegate.onDestroy();
			}
		}
		// ServiceManager.onDestroy is not public, so it is invoked through reflection
		try {
			Class<?> serviceMgrClass = Class.forName("com.privotec.publishingsdk.core.ServiceManager");
			Method privateMethod = serviceMgrClass.getDeclaredMethod("onDestroy");
			privateMethod.setAccessible(true);
			// A static method would be invoked the same way, because Method.invoke ignores its
			// target for static methods.
			privateMethod.invoke(ServiceManager.instance());
		} catch (ClassNotFoundException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", ClassNotFoundException: " + e.getMessage());
		} catch (SecurityException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", SecurityException: " + e.getMessage());
		} catch (NoSuchMethodException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", NoSuchMethodException: " + e.getMessage());
		} catch (IllegalArgumentException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalArgumentException: " + e.getMessage());
		} catch (IllegalAccessException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", IllegalAccessException: " + e.getMessage());
		} catch (InvocationTargetException e) {
			Log.e(TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + ", InvocationTargetException: " + e.getMessage());
		}

	}
	
	public boolean onBackPressed(){
		boolean rc = false;
		synchronized (mDelegates) {
			for (AppLifeCycleDelegate delegate : mDelegates){
				// |= does not short-circuit, so every delegate sees the back press, and the result
				// is true if any of them handled it.
				rc |= delegate.onBackPressed();
			}
		}
		return rc;
	}
	
	private void updateStartupDelegate(AppLifeCycleResumeState resumeState) {
		// Only a restart waits on config, location and splash; resume and new-session cases report
		// ready at once on a fresh thread.
		if (resumeState == AppLifeCycleResumeState.ALCRS_RESTART_APP) {
			// The SDK that is resumed; the thread keeps it should the activity be destroyed meanwhile.
			final ServiceManager serviceManager = ServiceManager.instance();
			new Thread(new Runnable() {
				public void run() {
					long startTime = Utils.now();
					RuntimeConfig rtc = serviceManager.getRuntimeConfig();
					if (rtc != null) {
						try {
							synchronized (rtc) {
								RuntimeConfigStatus rts = rtc.getStatus();
								// The wait is skipped when config has already reached a final
								// status, since no later notify would come to wake it.
								if (rts != RuntimeConfigStatus.Aborted && rts != RuntimeConfigStatus.Done && rts != RuntimeConfigStatus.Error){
									rtc.wait();
								}
							}
						} catch (InterruptedException e) {
							Log.e(TAG, "Wait for RuntimeConfig, InterruptedException: " + e.getMessage());
						}
					}
					mStartupDelegate.onConfigurationReady();
					
					// Whatever time the config wait used counts against the ready timeout; for
					// example, config taking 3 s with the default 8 leaves 5, so the location wait
					// is capped at 5000 ms.
					long timeLeftInSeconds = mPsdkReadyTimeout - (Utils.now() - startTime);
					if (timeLeftInSeconds > 0) {
						LocationMgr locationMgr = serviceManager.getLocationMgr();
						// The thread waits only if sessionStart is configured but has no location
						// source yet; otherwise it goes straight on.
						if(locationMgr != null && locationMgr.isLocationConfigured("sessionStart") && locationMgr.isLocationReady("sessionStart") == LocationMgrAttributes.LOCATION_MGR_ATTR_NO_SOURCE){
							try {
								synchronized (locationMgr) {
									Log.d(TAG, "Waiting for sessionStart " + timeLeftInSeconds*1000 + " mili");
									locationMgr.wait(timeLeftInSeconds*1000);									
								}
							} catch (InterruptedException e) {
								Log.e(TAG, "Wait for sessionStart, InterruptedException: " + e.getMessage());
							}
						}
					}
					Log.d(TAG, "Finish Waiting for sessionStart");
					// Set before waiting for the splash, so onSplashScreenTimerDone can already
					// send the analytics if its timer finishes first.
					mSessionStartAndRuntimeConfigReady = true;
					if (mSplash != null) {
						synchronized (AppLifeCycleMgr.this) {
							// The flag check under the lock lets the thread skip the wait when
							// onSplashScreenDone has already run.
							if (!mSplashIsDone) {
								try {
									AppLifeCycleMgr.this.wait();
									mSplashIsDone = false;
								} catch (InterruptedException e) {
									Log.e(TAG, "Wait for Splash, InterruptedException: " + e.getMessage());
								}
							}
						}
					}
					sendPSDKReadyAnalytics();
					mStartupDelegate.onPSDKReady();
				}
			}).start();
		}else {
			new Thread(new Runnable() {
				public void run() {
					// Forced true because no splash timer is waited on in these cases, letting the
					// analytics fire right away.
					mSplashTimerIsDone = true;
					mSessionStartAndRuntimeConfigReady = true;
					sendPSDKReadyAnalytics();
					mStartupDelegate.onPSDKReady();
				}
			}).start();
		}
	}
	
	private synchronized void sendPSDKReadyAnalytics(){
		// No SDK is left after the activity's destroy.
		ServiceManager serviceManager = ServiceManager.instance();
		if (serviceManager != null && serviceManager.getAnalytics() != null) {
			// Fires only once both the splash timer and config/sessionStart are done; whichever of
			// this thread or onSplashScreenTimerDone finishes last sends it. The flags are checked
			// and reset under this object's lock, so it is logged once per resume.
			if (mSplashTimerIsDone && mSessionStartAndRuntimeConfigReady) {
				String appLaunchHeader;
				
				// -1 means no background time was ever stored, i.e. the app was never paused in
				// any run; a stored time with mOnResumeCount of 1 means this is the first resume
				// of a new run.
				if (mLocalStorage.getLong(PSDK_ENTER_BACKGROUND_DATE, -1) == -1) {
					appLaunchHeader = "PSDK launch - first";
				}else if (mOnResumeCount == 1) {
					appLaunchHeader = "PSDK launch - post first";
				}else{
					appLaunchHeader = "PSDK on return from BG";
				}
				
				Map<String, String> params = new HashMap<String, String>(1);
				params.put(appLaunchHeader, timeToReport());
				serviceManager.getAnalytics().logEvent("Application Launch Time", params, false);
				mSessionStartAndRuntimeConfigReady = false;
				mSplashTimerIsDone = false;
			}
		}
	}
	
	public void appIsReady(){
		// Reports once per foreground period; onPaused clears the flag. The splash hears of
		// readiness only when analytics is present.
		if (mAppIsReadyAlreadyCalled == false) {
			mAppIsReadyAlreadyCalled = true;
			if (ServiceManager.instance().getAnalytics() != null) {
				String appLaunchHeader;

				if (mLocalStorage.getLong(PSDK_ENTER_BACKGROUND_DATE, -1) == -1) {
					appLaunchHeader = "App launch - first";
				}else if (mOnResumeCount == 1) {
					appLaunchHeader = "App launch - post first";
				}else{
					appLaunchHeader = "App returns from BG";
				}

				Map<String, String> params = new HashMap<String, String>(1);
				params.put(appLaunchHeader, timeToReport());
				ServiceManager.instance().getAnalytics().logEvent("Application Launch Time", params, false);		

				if (mSplash != null) {
					mSplash.appIsReady();
				}
			}
		}
	}
	
	/**
	 * Buckets the seconds since the last onResume; for example, 7 s gives "6-10", 0 falls into
	 * "1-5" and anything from 21 up gives "21+".
	 */
	private String timeToReport() {
		long executionTime = Utils.now() - mStartTime;
		String timeToReport = "21+";

		if (executionTime < 6)			
			timeToReport = "1-5";
		else if (executionTime < 11)			
			timeToReport = "6-10";
		else if (executionTime < 16)			
			timeToReport = "11-15";
		else if (executionTime < 21)			
			timeToReport = "16-20";
		return timeToReport;
	}
	
	public void onSplashScreenDone() {
		// Set before the lock is taken; the restart thread reads it under the same monitor to
		// decide whether it must wait.
		mSplashIsDone = true;
		synchronized (this) {
			notify();
		}
	}
	
	public void setConfigParams(long sessionTime, long restartTime, long psdkReadyTimeout) {
		mSessionTime = sessionTime;
		mRestartTime = restartTime;
		mPsdkReadyTimeout = psdkReadyTimeout;
	}
	
	/**
	 * Leaves the ready timeout at its current value.
	 */
	public void setConfigParams(long sessionTime, long restartTime){
		mSessionTime = sessionTime;
		mRestartTime = restartTime;
	}
	
	public void register(AppLifeCycleDelegate delegate) { 
		synchronized (mDelegates) {
			mDelegates.add(delegate);
		}
	}
	
	/**
	 * Returns ALCRS_NONE when called again before onPaused, and in that case delegates are not
	 * notified. For example, 400 s in the background with defaults 300/3600 gives
	 * ALCRS_NEW_SESSION, and 4000 s gives ALCRS_RESTART_APP.
	 */
	public AppLifeCycleResumeState onResume(){
		AppLifeCycleResumeState resumeState = AppLifeCycleResumeState.ALCRS_NONE;
		if (mResumeAlreadyCalled) {
			return resumeState;
		}
		mResumeAlreadyCalled = true;
		
		mOnResumeCount++;
		mStartTime = Utils.now();
		
		resumeState = AppLifeCycleResumeState.ALCRS_RESUME;
		mSplashIsDone = false;
		// With no splash there is no timer to wait for, so this half of the analytics gate starts
		// satisfied.
		mSplashTimerIsDone = ( mSplash == null );
		mSessionStartAndRuntimeConfigReady = false;
		
		if (mGoToBackgroundTime > 0) {
			long inBackground =  Utils.now() - mGoToBackgroundTime; 
			if (inBackground > mRestartTime){
				resumeState = AppLifeCycleResumeState.ALCRS_RESTART_APP;
			}else if (inBackground > mSessionTime){
				resumeState = AppLifeCycleResumeState.ALCRS_NEW_SESSION;
			} 
		}else{
			resumeState = AppLifeCycleResumeState.ALCRS_RESTART_APP;
		}
		
		// Both new-session and restart bump and save the session number before the startup
		// delegate is told to start a session.
		if (resumeState != AppLifeCycleResumeState.ALCRS_RESUME) {
			mSessionNumber++;
			mLocalStorage.setLong(PSDK_SESSION_NUMBER, mSessionNumber);
			mStartupDelegate.startNewSession();
		}
		updateStartupDelegate(resumeState);
		
		// state[0] is resumeState here; the task calls onResume with it off the calling thread.
		for (AppLifeCycleDelegate delegate : mDelegates){
			new AppLifeCycleMgrAsyncTask(delegate).execute(resumeState, null);
		}
		
		return resumeState;
	}
	
	public void onPaused(){
		mResumeAlreadyCalled = false;
		mAppIsReadyAlreadyCalled = false;
		// Kept in memory for the next onResume and also saved, so a later run can tell that the
		// app was backgrounded before.
		mGoToBackgroundTime = Utils.now();
		mLocalStorage.setLong(PSDK_ENTER_BACKGROUND_DATE, mGoToBackgroundTime);
		
		for (AppLifeCycleDelegate delegate : mDelegates){
			// The null first argument makes each task call the delegate's onPaused.
			new AppLifeCycleMgrAsyncTask(delegate).execute(null, null);
		}
	}
	
	public void onSplashScreenTimerDone() {
		mSplashTimerIsDone = true;
		// Sends only if config and sessionStart are also ready; otherwise the restart thread sends
		// it when it finishes.
		sendPSDKReadyAnalytics();
	}
	
	public long getSessionNumber(){
		return mSessionNumber;
	}
	
}
