package com.htc.dotmatrix;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

/**
 * The event hub. For now only the static members other classes read.
 */
public class EventService extends Service {
	/**
	 * Set when new weather data arrives; CoverService redraws the weather once the clock stage
	 * shows and clears it.
	 */
	public static boolean sWeatherInfoUpdate = false;
	/**
	 * The hub's handler, null while the service is not running.
	 */
	public static Handler mHandler = null;

	/**
	 * Android 5.0 (API 21) or later.
	 */
	public static boolean isSDKVersionHigherThenL() {
		return Build.VERSION.SDK_INT >= 21;
	}

	/**
	 * Android 5.1 (API 22) or later: subscription ids are int from here on.
	 */
	public static boolean isSDKVersionHigherThenL51() {
		return Build.VERSION.SDK_INT >= 22;
	}

	/**
	 * Android 6.0 (API 23) or later.
	 */
	public static boolean isSDKVersionHigherThenM60() {
		return Build.VERSION.SDK_INT >= 23;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
