/*
 * Wraps UnityPlayer.UnitySendMessage and supplies a fixed default game object name, which every
 * delegate shown here uses through the two-argument overload.
 */
package com.privotec.publishingsdk.unity;

import com.unity3d.player.UnityPlayer;

public class UnityUtils
   {
      /**
       * Name of the Unity game object whose script receives the messages; an object with this name
       * must exist in the scene for delivery.
       */
      private static String _unityGameObjectListnerName ="PsdkEventSystem";

      private static final String TAG = "UnityUtils";

      public static void psdkUnitySendMessage(String methodName, String args)
      {
         psdkUnitySendMessage(_unityGameObjectListnerName, methodName, args);
      }

      public static void psdkUnitySendMessage(String gameObject, String methodName, String args)
      {
         UnityPlayer.UnitySendMessage(gameObject, methodName, args);
      }
   }
