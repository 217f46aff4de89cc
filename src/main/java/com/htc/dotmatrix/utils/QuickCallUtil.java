/*
 * Reads the easy access, quick call and double tap switches from system settings, and loads a
 * class from a system speaker app to ask whether a locale is supported. Setting defaults and the
 * SKU id come from ACC flags that readDefaultValue reads once and caches in static fields. Each
 * default or SKU reader calls it first, so the first such call triggers the flag lookups. The
 * locale check builds a PathClassLoader over the app's APK on first use and reuses it afterwards.
 */
package com.htc.dotmatrix.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import com.htc.dotmatrix.CoverService;

import dalvik.system.PathClassLoader;

import java.lang.reflect.Method;
import java.util.Locale;

public class QuickCallUtil {

	private static final String CATEGORY_SETTINGS = "Settings";
	private static final String CATEGORY_HTC_EASYACCESS_ACTION = "HTC_EASY_ACCESS_ACTION";

	private static final String CATEGORY_EASYACCESSSERVICE = "EasyAccessService";
	private static final String CATEGORY_HTC_QUICK_CALL_ACTION = "HTC_QUICK_CALL_ACTION";
	/**
	 * These are the fallback values handed to getBooleanACCFlag; after readDefaultValue runs they
	 * hold the flag results instead.
	 */
	private static boolean S_EASYACCESS_DEFAULT_VALUE = true;
	private static boolean S_QUICKCALL_DEFAULT_VALUE = false;
	private static boolean S_DEFAULT_VALUE_READY = false;
	/**
	 * Holds 0 until readDefaultValue replaces it with the system sku_id ACC flag.
	 */
	private static int SKU_ID = 0;
    private static final int HTC_GENERIC = 0;
    private static final int HTCCN_CHS = 25;
    private static final int HTCCN_CHS_CT = 27;
    private static final int HTCCN_CHS_CU = 29;

	private static final String LOG_PREFIX = "[QuickCallUtil] ";

	public static final int RESULT_SUPPORT = 0;
	public static final int RESULT_NOT_INSTALL = 1;
	public static final int RESULT_NOT_SUPPORT = 2;

	/**
	 * The setting's default is 1 when the cached ACC flag is true and 0 otherwise, so an absent
	 * key follows the flag. Sense version 7.0 or higher reads the key from Settings.Secure and
	 * older versions read Settings.Global; a version of "6.0", for example, reads Global. A
	 * version string that is not a number makes parseFloat throw out of this method.
	 */
	public static boolean isEasyAccessEnable(Context context) {

		int nEasyAccessDefault;
		if (readEasyAccessDefaultValue()) {
			nEasyAccessDefault = 1;
		} else {
			nEasyAccessDefault = 0;
		}

        float senseVersion = Float.parseFloat(DotMatrixUtil.getSenseVersionACC());

        boolean bIsEnableEasyAccess = false;
        readEasyAccessDefaultValue();

        if (senseVersion >= 7.0) {
            if (Settings.Secure.getInt(context.getContentResolver(),
                    CATEGORY_HTC_EASYACCESS_ACTION, nEasyAccessDefault) == 1) {
                bIsEnableEasyAccess = true;
            } else {
                bIsEnableEasyAccess = false;
            }
        } else {
            if (Settings.Global.getInt(context.getContentResolver(), CATEGORY_HTC_EASYACCESS_ACTION, nEasyAccessDefault) == 1) {
                bIsEnableEasyAccess = true;
            } else {
                bIsEnableEasyAccess = false;
            }
        }
		if (CoverService.LOG_DEBUG)
			Log.d("DotMatrix", "isEasyAccessEnable : " + bIsEnableEasyAccess);
		return bIsEnableEasyAccess;

	}

	/**
	 * An absent HTC_DOUBLE_TAP_ACTION key counts as enabled through the default 1. Only a stored 1
	 * enables the feature, so any other stored value disables it, not just 0.
	 */
	public static boolean isDoubleTapEnable(Context context) {
		// 0 to disable
		// 1 to enable

		int nEnableDoubleTap = 1;

		boolean bIsEnableDoubleTap = (Settings.Secure.getInt(context.getContentResolver(),
				"HTC_DOUBLE_TAP_ACTION", nEnableDoubleTap) == 1) ? true : false;

		if (CoverService.LOG_DEBUG)
			Log.d("DotMatrix", "isDoubleTapEnable: " + bIsEnableDoubleTap);
		return bIsEnableDoubleTap;
	}

	/**
	 * Uses the same version split as isEasyAccessEnable. The default comes from the cached
	 * quick-call flag, whose fallback false gives a default of 0.
	 */
	public static boolean isHtcQuickCallEnable(Context context) {
		int nQuickCallDefault;
		if (readHtcQuickCallDefaultValue()) {
			nQuickCallDefault = 1;
		} else {
			nQuickCallDefault = 0;
		}
        float senseVersion = Float.parseFloat(DotMatrixUtil.getSenseVersionACC());
		boolean bIsEnableQuickCall = false;
        readHtcQuickCallDefaultValue();
        if (senseVersion >= 7.0) {
            if (Settings.Secure.getInt(context.getContentResolver(),
                    CATEGORY_HTC_QUICK_CALL_ACTION, nQuickCallDefault) == 1) {
                bIsEnableQuickCall = true;
            } else {
                bIsEnableQuickCall = false;
            }
        } else {
            if (Settings.Global.getInt(context.getContentResolver(),
                    CATEGORY_HTC_QUICK_CALL_ACTION, nQuickCallDefault) == 1) {
                bIsEnableQuickCall = true;
            } else {
                bIsEnableQuickCall = false;
            }
        }
		if (CoverService.LOG_DEBUG)
			Log.d("DotMatrix", "isHtcQuickCallEnable : " + bIsEnableQuickCall);
		return bIsEnableQuickCall;
	}

    private static boolean readHtcQuickCallDefaultValue() {
        readDefaultValue();
        return S_QUICKCALL_DEFAULT_VALUE;
    }

    private static boolean readEasyAccessDefaultValue() {
        readDefaultValue();
        return S_EASYACCESS_DEFAULT_VALUE;
    }

    /**
     * Runs the three ACC lookups once per process, because S_DEFAULT_VALUE_READY is set only after
     * all three. Each lookup passes the current static value as its fallback, so a missing flag
     * keeps the initial default: true, false or 0.
     */
    private static void readDefaultValue() {
        if (!S_DEFAULT_VALUE_READY) {
            S_EASYACCESS_DEFAULT_VALUE = DotMatrixUtil.getBooleanACCFlag(
                    CATEGORY_SETTINGS, CATEGORY_HTC_EASYACCESS_ACTION, S_EASYACCESS_DEFAULT_VALUE);
            Log.d("DotMatrix", "readDefaultValue, S_EASYACCESS_DEFAULT_VALUE : " + S_EASYACCESS_DEFAULT_VALUE);
            S_QUICKCALL_DEFAULT_VALUE = DotMatrixUtil.getBooleanACCFlag(CATEGORY_EASYACCESSSERVICE, CATEGORY_HTC_QUICK_CALL_ACTION, S_QUICKCALL_DEFAULT_VALUE);
            Log.d("DotMatrix", "readDefaultValue, S_QUICKCALL_DEFAULT_VALUE : " + S_QUICKCALL_DEFAULT_VALUE);
            SKU_ID = DotMatrixUtil.getIntegerACCFlag("system", "sku_id", SKU_ID);
            Log.d("DotMatrix", "readDefaultValue, SKU_ID : " + SKU_ID);
            S_DEFAULT_VALUE_READY = true;
         }
    }

    /**
     * SKU ids 25, 27 and 29 match; 0 and every other id do not.
     */
    public static boolean isHidiSku() {
        readDefaultValue();
        boolean isHidiSku = false;
        switch (SKU_ID) {
        case HTCCN_CHS:
        case HTCCN_CHS_CT:
        case HTCCN_CHS_CU:
            isHidiSku = true;
            break;

        case HTC_GENERIC:
        default:
            isHidiSku = false;
            break;
        }
        if (CoverService.LOG_DEBUG)
            Log.d("DotMatrix", LOG_PREFIX + "isHidiSku:" + isHidiSku);
        return isHidiSku;
    }

    /**
     * Created on the first lookup from the speaker app's sourceDir and reused for every later
     * lookup.
     */
    private static PathClassLoader mPathClassLoader = null;

	/**
	 * Returns NGFService's own result code. Null arguments, a missing or non-system package, a
	 * missing class or method, or any exception give RESULT_NOT_SUPPORT. RESULT_NOT_INSTALL only
	 * appears if NGFService returns it.
	 */
	public static int isSupportedLocaleEx(Context aContext, Locale aLocale) {
		int retVal = RESULT_NOT_SUPPORT;
		if (aContext != null && aLocale != null) {
			try {
				Class clazz = getNGFServiceClass(aContext);

				if (clazz == null) {
					Log.d("DotMatrix", LOG_PREFIX + "Can not find NGFService");
				} else {
					// public static int isSupportedLocaleEx(Context context, Locale locale) in NGFService
					Class[] param = { Context.class, Locale.class };
					Method method = clazz.getMethod("isSupportedLocaleEx", param);

					if (method == null) {
						if (CoverService.LOG_DEBUG)
							Log.d("DotMatrix", LOG_PREFIX + "Can not find isSupportedLocaleEx");
					} else {
						Object[] paramObj = new Object[] { aContext, aLocale };
						// The receiver is null because the target is static. The Integer result is
						// unboxed into retVal.
						retVal = (Integer) method.invoke(null, paramObj);
						if (CoverService.LOG_DEBUG)
							Log.d("DotMatrix", LOG_PREFIX + "isSupportedLocaleEx, result = " + retVal);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (CoverService.LOG_DEBUG)
				Log.w("DotMatrix", LOG_PREFIX + "isSupportedLocaleEx: argument is wrong");
		}

		return retVal;
	}

	// MARK - dynamic loading
	private static Class<?> getNGFServiceClass(Context aContext) {
		// getApplicationInfo throws NameNotFoundException when the package is absent, which is
		// caught and returns null. Class.forName with initialize set to true runs NGFService's
		// static initializers while loading it.
		Class<?> clazz = null;
		try {
            PackageManager pm = aContext.getPackageManager();
            ApplicationInfo mAi = pm.getApplicationInfo("com.htc.HTCSpeaker", 0);
            // Only the speaker app that ships in the phone's system image is loaded.
            if ((mAi.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                return null;
            }
            String apkName = mAi.sourceDir;
            if(null == mPathClassLoader){
                mPathClassLoader = new PathClassLoader(apkName, ClassLoader.getSystemClassLoader());
            }
            clazz = Class.forName("com.htc.HTCSpeaker.NGFService", true, mPathClassLoader);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return clazz;
	}	
}
