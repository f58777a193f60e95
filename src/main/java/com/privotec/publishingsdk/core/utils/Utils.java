package com.privotec.publishingsdk.core.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Pair;

import org.json.JSONArray;

public class Utils {
	public enum BannerSize {
		BannerSizeDefault, BannerSizeMedium, BannerSizeLarge
	}

	/**
	 * Wall-clock time in seconds, so that it can be stored and compared across runs.
	 */
	public static long now() {
		return System.currentTimeMillis() / 1000;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	public static boolean compareJsonArrays(JSONArray a, JSONArray b) {
		return a.toString().equals(b.toString());
	}

	/**
	 * By the screen's width in dp in the given orientation: 728 and up is large, 468 and up medium.
	 */
	public static BannerSize calculateBannerSize(Activity activity, String orientation) {
		float width = screenSizeDp(activity, orientation).first;
		if (width >= 728) {
			return BannerSize.BannerSizeLarge;
		}
		return width >= 468 ? BannerSize.BannerSizeMedium : BannerSize.BannerSizeDefault;
	}

	/**
	 * The width and height in dp of an AdMob smart banner: the screen's width, and a height of 32
	 * up to 400 dp of screen height, 50 up to 720 dp, else 90.
	 */
	public static Pair<Integer, Integer> calculateBannerDimension(Activity activity, String orientation) {
		Pair<Float, Float> screen = screenSizeDp(activity, orientation);
		int height = screen.second <= 400 ? 32 : (screen.second <= 720 ? 50 : 90);
		return new Pair<Integer, Integer>(screen.first.intValue(), height);
	}

	private static Pair<Float, Float> screenSizeDp(Activity activity, String orientation) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		float a = metrics.widthPixels / metrics.density;
		float b = metrics.heightPixels / metrics.density;
		boolean landscape = "landscape".equalsIgnoreCase(orientation);
		return landscape ? new Pair<Float, Float>(Math.max(a, b), Math.min(a, b))
				: new Pair<Float, Float>(Math.min(a, b), Math.max(a, b));
	}
}
