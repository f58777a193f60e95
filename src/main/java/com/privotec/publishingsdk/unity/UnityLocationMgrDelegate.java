/*
 * Relays placement-level ad events from the SDK to Unity. Each event becomes a small JSON string,
 * built by concatenation, that holds the location and either the attributes value or the error.
 * Every message goes to the default listener object in UnityUtils. The Unity script must therefore
 * expose methods with exactly these names and parse these JSON shapes.
 */
package com.privotec.publishingsdk.unity;

import android.util.Log;

import com.privotec.publishingsdk.core.PublishingSDKErrors;
import com.privotec.publishingsdk.services.LocationMgrDelegate;

public class UnityLocationMgrDelegate implements LocationMgrDelegate
{
    final private static String TAG = "UnityLocationMgrDelegate";

    @Override
    public void onLocationLoaded(String location, long loadedAdAttributes)
    {
        Log.d(TAG, "onLocationLoaded " + location);

        // The location is inserted as-is inside quotes, and attributes is written as an unquoted
        // JSON number. For example, location main with attributes 5 gives { "location":"main",
        // "attributes":5}.
        String jsonMessage = "{ \"location\":\"" + location + "\", \"attributes\":" +
                loadedAdAttributes + "}";

        UnityUtils.psdkUnitySendMessage("OnLocationLoaded", jsonMessage);
    }

    @Override
    public void onLocationFailed(String location, PublishingSDKErrors psdkError)
    {
        // The error is written as its toString text in quotes, so psdkError must be non-null or
        // this line throws.
        String jsonMessage = "{ \"location\":\"" + location + "\", \"psdkError\":\"" +
                psdkError.toString() + "\"}";

        Log.d(TAG, "onLocationFailed " + location);

        UnityUtils.psdkUnitySendMessage("OnLocationFailed", jsonMessage);
    }

    @Override
    public void onShown(String location, long attributes)
    {
        Log.d(TAG, "onShown " + location);

        String jsonMessage = "{ \"location\":\"" + location + "\", \"attributes\":" + attributes + "}";

        UnityUtils.psdkUnitySendMessage("OnShown", jsonMessage);
    }

    @Override
    public void onShowFailed(String location, long attributes)
    {
        Log.d(TAG, "onShowFailed " + location);

        String jsonMessage = "{ \"location\":\"" + location + "\", \"attributes\":" + attributes + "}";

        // Unlike the other messages here, this name starts in lowercase. Unity matches method
        // names exactly, so the receiver must use the same spelling.
        UnityUtils.psdkUnitySendMessage("onShowFailed", jsonMessage);
    }

    @Override
    public void onClosed(String location, long attributes)
    {
        Log.d(TAG, "UnityLocationMgrDelegate::onClosed " + location);

        String jsonMessage = "{ \"location\":\"" + location + "\", \"attributes\":" + attributes + "}";

        UnityUtils.psdkUnitySendMessage("OnClosed", jsonMessage);
    }

    @Override
    public void onConfigurationLoaded()
    {
        Log.d(TAG, "onConfigurationLoaded ");

        UnityUtils.psdkUnitySendMessage("OnConfigurationLoaded", "");
    }
}
