// Stand-in for the Unity engine's UnityPlayerNativeActivity (not served by any registry): a plain
// Activity, without the engine's player view.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerNativeActivity extends Activity {
}
