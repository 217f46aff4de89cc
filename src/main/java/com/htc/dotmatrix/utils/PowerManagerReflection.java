/*
 * Static helpers that look up the public PowerManager methods userActivity, goToSleep and wakeUp
 * by name and parameter types, then invoke them on the given instance.
 */
package com.htc.dotmatrix.utils;

import android.os.PowerManager;
import android.util.Log;

/**
 * Calls PowerManager's hidden userActivity, goToSleep and wakeUp by reflection. A failure is
 * logged and the call does nothing.
 */
public class PowerManagerReflection {

	private static final String LOG_PREFIX = "[PowerManagerReflection] ";

	public static void userActivity(PowerManager powerManager, long time, boolean noChangeLights) {
		invoke(powerManager, "userActivity", new Class[] { long.class, boolean.class }, time, noChangeLights);
	}

	public static void goToSleep(PowerManager powerManager, long time) {
		invoke(powerManager, "goToSleep", new Class[] { long.class }, time);
	}

	public static void wakeUp(PowerManager powerManager, long time) {
		invoke(powerManager, "wakeUp", new Class[] { long.class }, time);
	}

	private static void invoke(PowerManager powerManager, String name, Class<?>[] types, Object... args) {
		try {
			// getMethod finds only public methods with exactly these parameter types. Errors
			// thrown inside the called method come back wrapped in InvocationTargetException and
			// are logged by the same catch.
			PowerManager.class.getMethod(name, types).invoke(powerManager, args);
		} catch (Exception e) {
			Log.w("DotMatrix", LOG_PREFIX + name + ", exception : " + e);
		}
	}
}
