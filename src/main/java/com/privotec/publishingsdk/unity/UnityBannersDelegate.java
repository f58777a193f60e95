/*
 * Forwards each banner lifecycle callback from the SDK to Unity as a message of the same name with
 * an empty argument, sent to the default listener object in UnityUtils.
 */
package com.privotec.publishingsdk.unity;

import android.util.Log;

import com.privotec.publishingsdk.services.BannersDelegate;

public class UnityBannersDelegate implements BannersDelegate
   {
      private static final String TAG = "UnityBannersDelegate";

      @Override
      public void onBannerShown()
      {
         Log.d(TAG, "onBannerShown");

         // The string sent must match a method name on the Unity listener exactly; the empty
         // argument means there is no payload.
         UnityUtils.psdkUnitySendMessage("onBannerShown", "");
      }

      @Override
      public void onBannerHidden()
      {
         Log.d(TAG, "onBannerHidden");

         UnityUtils.psdkUnitySendMessage("onBannerHidden", "");
      }

      @Override
      public void onBannerFailed()
      {
         UnityUtils.psdkUnitySendMessage("onBannerFailed", "");
      }

      @Override
      public void onBannerConfigurationUpdate() {
         UnityUtils.psdkUnitySendMessage("onBannerConfigurationUpdate", "");
      }
   }
