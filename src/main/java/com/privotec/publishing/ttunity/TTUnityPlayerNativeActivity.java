package com.privotec.publishing.ttunity;

import android.util.Log;

import com.privotec.publishingsdk.core.ServiceManager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

/**
 * Forwards Android lifecycle events. Start, resume and back press go to Unity; pause, stop and
 * destroy go to the lifecycle manager.
 */
public class TTUnityPlayerNativeActivity extends UnityPlayerNativeActivity
{
    // This is the name of the game object that will receive the callback
    private String _unityGameObjectListnerName =  "PsdkEventSystem";
    private String TAG = "TTUnityPlayerNativeActivity"; 


	/*
	 * Notify Unity of the game resume
	 */
	@Override
	protected void onResume() 
	{
        // Resume
        super.onResume();        
        // Notify Unity
        unitySendMessage("OnNativeAndroidResume", "");
	    }

	/*
	 * Notify the lifecycle manager of the game pause
	 */
	@Override
	protected void onPause() 
	{
        // ServiceManager may not exist yet, so the activity can pause before the SDK is set up.
        // The lifecycle manager hears of the pause before super.onPause runs.
        if(ServiceManager.instance()!=null)ServiceManager.instance().getAppLifeCycleMgr().onPaused();
    
        // Pause
        super.onPause();        
	}

	/*
	 * Notify Unity of the game start
	 */
	@Override
	protected void onStart() 
	{
        // Start
        super.onStart();        
        
        // Notify Unity
        unitySendMessage("OnNativeAndroidStart", "");
	}
	/*
	 * Notify the lifecycle manager of the game destroy
	 */
	@Override
	protected void onDestroy() 
	{
        if(ServiceManager.instance()!=null)ServiceManager.instance().getAppLifeCycleMgr().onDestroy();
    	super.onDestroy();
	}
	/*
	 * Notify Unity of the game back
	 */
	@Override
	public void onBackPressed() 
	{
        // Super runs first, so Unity is told only after the default back handling.
        super.onBackPressed();        
        
        // Notify Unity
        unitySendMessage("OnNativeAndroidBackPressed", "");
	}

	/*
	 * Notify the lifecycle manager of the game stop
	 */
	@Override
	protected void onStop()
	{
     if(ServiceManager.instance()!=null)ServiceManager.instance().getAppLifeCycleMgr().onStop();
    
     super.onStop();        
	}

	/*
	 * Send a message to the Unity listener game object
	 */
	private void unitySendMessage(String methodName, String param)
	{
	
	    Log.d(TAG, "unitySendMessage:" + _unityGameObjectListnerName + "::" + methodName + ":" + param);

		// The receiving game object is found by name, so the scene object must match
		// _unityGameObjectListnerName.
		UnityPlayer.UnitySendMessage(_unityGameObjectListnerName, methodName, param);
		
	}
	
}
