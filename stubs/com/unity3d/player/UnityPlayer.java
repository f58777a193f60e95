// Stand-in for the Unity engine's UnityPlayer (not served by any registry): it logs each message
// that the Java side sends to a Unity game object, instead of delivering it to a scene.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String methodName, String arg) {
        Log.i("UnityPlayer", "UnitySendMessage " + gameObject + "." + methodName + "(" + arg + ")");
    }
}
