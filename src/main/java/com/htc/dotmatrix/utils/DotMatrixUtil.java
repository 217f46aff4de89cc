/*
 * Static helpers for the dot-matrix cover feature. They read customization flags through
 * HtcWrapCustomizationReader, several of them cached in static ints where -1 means not read yet,
 * so the first call in a process fixes the value. They wrap SharedPreferences so that the file
 * name and the key are the same string, and load animations from numbered PNGs or an XML script
 * into lists of int[rows][cols] ARGB frames. addImageToMyTheme ties these together: it writes
 * bgTheme.xml, reads it back through readXMLScript into a CustomizedImage, renders an offscreen
 * preview thumbnail and copies the XML beside it. The remaining helpers call hidden platform APIs
 * by reflection or rescale dimension resources to the stable device density.
 */
package com.htc.dotmatrix.utils;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.htc.dotmatrix.CoverService;
import com.htc.dotmatrix.R;
import com.htc.dotmatrix.customtheme.TabTheme;
import com.htc.dotmatrix.ui.CustomizedImage;
import com.htc.dotviewprocessing.WallpaperMaker;
import com.htc.lib0.HDKLib0Util;
import com.htc.lib0.customization.HtcWrapCustomizationManager;
import com.htc.lib0.customization.HtcWrapCustomizationReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class DotMatrixUtil {

	/**
	 * The dot grid is 48 rows by 27 columns. Frames are stored row-first as
	 * int[ROW_NUMBER][COL_NUMBER].
	 */
	public static final int ROW_NUMBER = 48;
    public static final int COL_NUMBER = 27;

	/**
	 * Prepended to most log messages, all of which use the tag "DotMatrix".
	 */
	private static final String LOG_PREFIX = "[DotMatrixUtil] ";
	/**
	 * Results of getNotificationType: -1 when the package name or context is missing, 0 for a
	 * whitelisted package, 1 for every other package.
	 */
	public final static int NOTIFICATION_NOT_SUPPORT = -1;
	public final static int NOTIFICATION_FIRST_LEVEL = 0;
	public final static int NOTIFICATION_MORE = 1;

	/**
	 * Possible values of the support_cover_type flag; getCoverTypeFlagByACC falls back to
	 * COVER_TYPE_BOTH when the flag is absent.
	 */
	public static final int COVER_TYPE_BOTH = 0;
	public static final int COVER_TYPE_FLIPCASE = 1;
	public static final int COVER_TYPE_DOTMATRIX = 2;

	/**
	 * first level notification whitelist, high priority
	 */
	private static HashSet<String> msFirstLevelNotificationList = new HashSet<String>();

	/**
	 * Public mutable switch that no method in this class reads or writes.
	 */
	public static boolean sDialDebugMode = false;

	/**
	 * Public failure-reason flags that no method in this class sets or reads; there is one copy
	 * per process.
	 */
	public static boolean sLastFailReason_PSenseor = false;
	public static boolean sLastFailReason_SwipeDistance = false;
	public static boolean sLastFailReason_ReadingAngle = false;
	public static boolean sLastFailReason_SIMNotReady = false;

	/**
	 * Cached support_cover_type value, -1 until getCoverTypeFlagByACC first reads it.
	 */
	private static int msSupportCoverType = -1;

	/**
	 * Tri-state cache for remove_arrow_animations: -1 unread, 1 true, 0 false.
	 */
	private static int msRemoveArrowAnimation = -1;

	/**
	 * Tri-state cache for support_last_call_ui, filled by isSupportLastCallUI with the same -1/1/0
	 * encoding.
	 */
	private static int msIsSupportLastCallUI = -1;

	/**
	 * Tri-state cache for isFWVGA: -1 until the display is first checked, then 1 or 0 for the rest
	 * of the process.
	 */
	private static int msIsFWVGA = -1;

	// Ice View
	private static int msIsDeviceSupportDotView = -1;

	/**
	 * An empty string marks the version as not read yet; getSenseVersionACC replaces it with the
	 * configured value or "0.0".
	 */
	private static String SENSE_VERSION = "";

	/**
	 * Key looked up inside the "Dot_Matrix" customization set.
	 */
	private static final String ARROW_ANIMATION = "remove_arrow_animations";
    /**
     * Get flag for (remove arrow animation)
     * @return
     */
	public static boolean getRemoveArrowAnimFlagByACC() {
		// The flag is read once per process, so a later change to the customization is not seen
		// until the process restarts.
		if (msRemoveArrowAnimation == -1) {
			msRemoveArrowAnimation = getBooleanACCFlag("Dot_Matrix", ARROW_ANIMATION, false) ? 1 : 0;
			Log.d("DotMatrix", LOG_PREFIX + "getIntegerACCFlag, msRemoveArrowAnimation = " + msRemoveArrowAnimation);
		}
		return (msRemoveArrowAnimation==1) ? true : false;
	}

	public static String getSenseVersionACC() {
		// Unlike the other flag readers, this one uses the result of getCustomizationReader
		// without a null check. If the reader returns an empty string, the cache stays empty and
		// is queried again on the next call.
		if (SENSE_VERSION.equals("")) {
			HtcWrapCustomizationManager ACCService = new HtcWrapCustomizationManager();
			HtcWrapCustomizationReader reader = ACCService.getCustomizationReader("system",
					1, false);
			SENSE_VERSION = reader.readString("sense_version", "0.0");
			Log.d("DotMatrix", LOG_PREFIX + "getSenseVersionACC, SENSE_VERSION: " + SENSE_VERSION);
		}

		return SENSE_VERSION;
	}
    /**
     * Get flag for (cover type)
     * @return
     */
	public static int getCoverTypeFlagByACC() {
		final String SUPPORT_COVER_TYPE = "support_cover_type";
		// A configured value of -1 cannot be told apart from "not read yet", so it would be
		// re-queried on every call.
		if (msSupportCoverType == -1) {
			msSupportCoverType = getIntegerACCFlag("Dot_Matrix", SUPPORT_COVER_TYPE, COVER_TYPE_BOTH);
			Log.d("DotMatrix", LOG_PREFIX + "getIntegerACCFlag, msSupportCoverType = " + msSupportCoverType);
		}
		return msSupportCoverType;
	}

	public static boolean getBooleanACCFlag(final String xmlName, final String key,
			final boolean flagDefaultValue) {
		// Builds a new manager and reader on every call with no caching; when no reader is
		// available the caller's default comes back unchanged.
		boolean flag = flagDefaultValue;
		HtcWrapCustomizationManager ACCService = new HtcWrapCustomizationManager();
		HtcWrapCustomizationReader reader = ACCService.getCustomizationReader(xmlName,
                1, false);
        if (reader != null) {
			flag = reader.readBoolean(key, flagDefaultValue);
		} else {
			Log.d("DotMatrix", "can't get ACC reader");
		}
		return flag;
	}

	public static int getIntegerACCFlag(final String xmlName, final String key,
			final int flagDefaultValue) {
		// Same pattern as getBooleanACCFlag, but reads an integer. Callers such as isMTKPlatform
		// and isChinaSku do no caching, so each of their calls goes through this lookup.
		int flag = flagDefaultValue;
		HtcWrapCustomizationManager ACCService = new HtcWrapCustomizationManager();
		HtcWrapCustomizationReader reader = ACCService.getCustomizationReader(xmlName,
                1, false);
        if (reader != null) {
			flag = reader.readInteger(key, flagDefaultValue);
		} else {
			Log.d("DotMatrix", "can't get ACC reader");
		}
		return flag;
	}

	public static String geStringACCFlag(final String xmlName, final String key, final String flagDefaultValue) {
		// String variant of the flag readers. A missing reader or a missing key both give
		// flagDefaultValue; isVolteEnable relies on this with the default "false".
		String flag = flagDefaultValue;
		HtcWrapCustomizationManager ACCService = new HtcWrapCustomizationManager();
		HtcWrapCustomizationReader reader = ACCService.getCustomizationReader(xmlName,
                1, false);
        if (reader != null) {
			flag = reader.readString(key, flagDefaultValue);
		} else {
			Log.d("DotMatrix", "can't get ACC reader");
		}
		return flag;
	}

    /**
     * Get boolean type value from SharedPreferences
     * @param prfName
     * @param defValue
     * @param context
     * @return
     */
    public static boolean getPreference(String prfName, boolean defValue, Context context) {
        // prfName serves both as the SharedPreferences file name and as the key inside it, so
        // every value lives in its own file. The overload is chosen by the static type of
        // defValue, so pass true/false, an int, a long or a String to match how the value was
        // stored.
        if (context == null || TextUtils.isEmpty(prfName)) {
            Log.d("DotMatrix", LOG_PREFIX + "getPreference failed");
            return defValue;
        } else {
            SharedPreferences prefs = context.getSharedPreferences(prfName, Context.MODE_PRIVATE);
            return prefs.getBoolean(prfName, defValue);
        }
    }

    /**
     * Save boolean type value into SharedPreferences
     * @param prfName
     * @param value
     * @param context
     */
    public static void setPreference(String prfName, boolean value, Context context) {
        if (context == null || TextUtils.isEmpty(prfName)) {
            Log.d("DotMatrix", LOG_PREFIX + "setPreference failed");
            return;
        } else {
            SharedPreferences prefs = context.getSharedPreferences(prfName, Context.MODE_PRIVATE);
            Editor editor = prefs.edit();
            // apply() updates the in-memory map at once and writes to disk in the background, so a
            // read right after this call in the same process already sees the new value.
            editor.putBoolean(prfName, value);
            editor.apply();
        }
    }

    /**
     * Get integer type value from the given SharedPreferences
     * @param dataStr
     * @param context
     * @return
     */
    public static int getPreference(String dataStr, String prfName, int defValue, Context context) {
        // Two-name variant: dataStr names the file and prfName the key, which lets several int
        // values share one file. An empty dataStr or prfName returns defValue without touching
        // storage.
        if (context == null || TextUtils.isEmpty(prfName) || TextUtils.isEmpty(dataStr)) {
            Log.d("DotMatrix", LOG_PREFIX + "getPreference failed");
            return defValue;
        } else {
            SharedPreferences prefs = context.getSharedPreferences(dataStr, Context.MODE_PRIVATE);
            return prefs.getInt(prfName, defValue);
        }
    }

    /**
     * Save integer type value into the given SharedPreferences
     * @param dataStr
     * @param context
     * @param value
     */
    public static void setPreference(String dataStr, String prfName, int value, Context context) {
        if (context == null || TextUtils.isEmpty(prfName) || TextUtils.isEmpty(dataStr)) {
            Log.d("DotMatrix", LOG_PREFIX + "setPreference failed");
            return;
        } else {
            // Writes only to the file named by dataStr; the single-name int overloads would look
            // in a different file, named by the key, for the same key.
            SharedPreferences prefs = context.getSharedPreferences(dataStr, Context.MODE_PRIVATE);
            Editor editor = prefs.edit();
            editor.putInt(prfName, value);
            editor.apply();
        }
    }

    /**
     * Get Integer type value from SharedPreferences
     * @param prfName
     * @param defValue
     * @param context
     * @return
     */
    public static int getPreference(String prfName, int defValue, Context context) {
        if (context == null || TextUtils.isEmpty(prfName)) {
            Log.d("DotMatrix", LOG_PREFIX + "getPreference failed");
            return defValue;
        } else {
            // The boolean and int single-name overloads use the same file and key for a given
            // prfName. Storing one type and reading it back as the other makes SharedPreferences
            // throw ClassCastException instead of returning defValue.
            SharedPreferences prefs = context.getSharedPreferences(prfName, Context.MODE_PRIVATE);
            return prefs.getInt(prfName, defValue);
        }
    }

    /**
     * Save Integer type value into SharedPreferences
     * @param prfName
     * @param value
     * @param context
     */
    public static void setPreference(String prfName, int value, Context context) {
        if (context == null || TextUtils.isEmpty(prfName)) {
            Log.d("DotMatrix", LOG_PREFIX + "setPreference failed");
            return;
        } else {
            // Missing context or empty name is logged and ignored, so a failed save is silent to
            // the caller.
            SharedPreferences prefs = context.getSharedPreferences(prfName, Context.MODE_PRIVATE);
            Editor editor = prefs.edit();
            editor.putInt(prfName, value);
            editor.apply();
        }
    }

    /**
     * Save String type value into SharedPreferences
     * @param prfName
     * @param value
     * @param context
     */
	public static void setPreference(String prfName, String value, Context context) {
		if (context == null || TextUtils.isEmpty(prfName)) {
			Log.d("DotMatrix", LOG_PREFIX + "setPreference failed");
			return;
		} else {
			// A null value is passed straight to putString; for SharedPreferences that removes the
			// key, so a later getPreference returns its default.
			SharedPreferences prefs = context.getSharedPreferences(prfName, Context.MODE_PRIVATE);
			Editor editor = prefs.edit();
			editor.putString(prfName, value);
			editor.apply();
		}
	}

    /**
     * Get String type value from SharedPreferences
     * @param prfName
     * @param defValue
     * @param context
     * @return
     */
	public static String getPreference(String prfName, String defValue, Context context) {
		if (context == null || TextUtils.isEmpty(prfName)) {
			Log.d("DotMatrix", LOG_PREFIX + "getPreference failed");
			return defValue;
		} else {
			// The default is returned only when the file has no entry for prfName; an entry that
			// is present but empty is returned as is.
			SharedPreferences prefs = context.getSharedPreferences(prfName, Context.MODE_PRIVATE);
			return prefs.getString(prfName, defValue);
		}
	}

    /**
     * Save Long type value into SharedPreferences
     * @param prfName
     * @param value
     * @param context
     */
    public static void setPreference(String prfName, long value, Context context) {
        if (context == null || TextUtils.isEmpty(prfName)) {
            Log.d("DotMatrix", LOG_PREFIX + "setPreference failed");
            return;
        } else {
            // The long overloads open the file with MODE_MULTI_PROCESS, the same mode as
            // getMultiProcessPreference/setMultiProcessPreference. A long saved here can therefore
            // be read with either getter, as the ThemeTimeStamp write in addImageToMyTheme shows.
            SharedPreferences prefs = context.getSharedPreferences(prfName, Context.MODE_MULTI_PROCESS);
            Editor editor = prefs.edit();
            editor.putLong(prfName, value);
            editor.apply();
        }
    }

    /**
     * Get Long type value from SharedPreferences
     * @param prfName
     * @param defValue
     * @param context
     * @return
     */
    public static long getPreference(String prfName, long defValue, Context context) {
        if (context == null || TextUtils.isEmpty(prfName)) {
            Log.d("DotMatrix", LOG_PREFIX + "getPreference failed");
            return defValue;
        } else {
            // Identical in effect to getMultiProcessPreference(String, long, Context): same file,
            // key and mode.
            SharedPreferences prefs = context.getSharedPreferences(prfName, Context.MODE_MULTI_PROCESS);
            return prefs.getLong(prfName, defValue);
        }
    }

    /**
     * Get multi-process Long type value from SharedPreferences
     * @param prfName
     * @param defValue
     * @param context
     * @return
     */
    public static long getMultiProcessPreference(String prfName, long defValue, Context context) {
        if (context == null || TextUtils.isEmpty(prfName)) {
            Log.d("DotMatrix", LOG_PREFIX + "getPreference failed");
            return defValue;
        } else {
            // MODE_MULTI_PROCESS makes SharedPreferences reload the file from disk when it is
            // opened again, so values written by another process can be seen.
            SharedPreferences prefs = context.getSharedPreferences(prfName, Context.MODE_MULTI_PROCESS);
            return prefs.getLong(prfName, defValue);
        }
    }

    /**
     * Save multi-process long type value into SharedPreferences
     * @param prfName
     * @param value
     * @param context
     */
    public static void setMultiProcessPreference(String prfName, long value, Context context) {
        if (context == null || TextUtils.isEmpty(prfName)) {
            Log.d("DotMatrix", LOG_PREFIX + "getPreference failed");
            return;
        } else {
            // Writes the same file and key as setPreference(String, long, Context).
            SharedPreferences prefs = context.getSharedPreferences(prfName, Context.MODE_MULTI_PROCESS);
            Editor editor = prefs.edit();
            editor.putLong(prfName, value);
            editor.apply();
        }
    }

    /**
     * Get multi-process boolean type value from SharedPreferences
     * @param prfName
     * @param defValue
     * @param context
     * @return
     */
    public static boolean getMultiProcessPreference(String prfName, boolean defValue, Context context) {
        if (context == null || TextUtils.isEmpty(prfName)) {
            Log.d("DotMatrix", LOG_PREFIX + "getPreference failed");
            return defValue;
        } else {
            // The boolean multi-process file shares its name with the single-process boolean
            // overloads for the same prfName; only the opening mode differs.
            SharedPreferences prefs = context.getSharedPreferences(prfName, Context.MODE_MULTI_PROCESS);
            return prefs.getBoolean(prfName, defValue);
        }
    }

    /**
     * Save multi-process boolean type value into SharedPreferences
     * @param prfName
     * @param value
     * @param context
     */
    public static void setMultiProcessPreference(String prfName, boolean value, Context context) {
        if (context == null || TextUtils.isEmpty(prfName)) {
            Log.d("DotMatrix", LOG_PREFIX + "getPreference failed");
            return;
        } else {
            // Despite the log text in the guard above, this is the save path; a null context or
            // empty name skips the write.
            SharedPreferences prefs = context.getSharedPreferences(prfName, Context.MODE_MULTI_PROCESS);
            Editor editor = prefs.edit();
            editor.putBoolean(prfName, value);
            editor.apply();
        }
    }

    /**
     * This RomType can be used to distinguish different rom version
     */
    public enum RomType {
        /**
         * NONE is returned only for a null context; each other value comes from the HDKLib0Util
         * checks in getRomType.
         */
        NONE, // none can be used for default case
        HEP,
        HTCSTOCKUI,
        NONHTC,
        ODM
    }

    /**
     * Get RomType
     * @param context
     * @return RomType
     */
	public static RomType getRomType(Context context) {
		// The checks run in a fixed order, so a device that passes more than one reports the first
		// match: HEP before stock UI before ODM. A device that passes none is reported as HEP if
		// isHTCDevice is true, otherwise NONHTC.
		if (context == null) {
			Log.d("DotMatrix", LOG_PREFIX + "context is null");
			return RomType.NONE;
		}

		if (HDKLib0Util.isHEPDevice(context)) {
			return RomType.HEP;
		} else if (HDKLib0Util.isStockUIDevice(context)) {
			return RomType.HTCSTOCKUI;
		} else if (HDKLib0Util.isODMDevice(context)) {
			return RomType.ODM;
		} else {
			if (HDKLib0Util.isHTCDevice()) {
				return RomType.HEP;
			} else {
				return RomType.NONHTC;
			}
		}
	}

    /**
     * Adjust color alpha
     * @param color
     * @param factor
     * @return
     */
	public static int adjustColorAlpha(int color, float factor) {
		// Only the alpha channel is scaled and rounded. For example, 0x80FF0000 (alpha 128) with
		// factor 0.5 gives alpha 64, so 0x40FF0000. No clamping is done, so keep factor within 0
		// to 1 to stay in the 0–255 alpha range.
		final int alpha = Math.round(Color.alpha(color) * factor);
		final int red = Color.red(color);
		final int green = Color.green(color);
		final int blue = Color.blue(color);
		return Color.argb(alpha, red, green, blue);
	}

	/**
	 * Check if current call can support last call UI
	 */
	public static boolean isSupportLastCallUI() {
		// Enabled only when support_last_call_ui (default true) is on and remove_arrow_animations
		// is off; both flags are cached after the first read.
		boolean bEnable = true;
		if (msIsSupportLastCallUI == -1) {
			msIsSupportLastCallUI = (getBooleanACCFlag("Dot_Matrix", "support_last_call_ui", true)) ? 1 : 0;
			Log.d("DotMatrix", LOG_PREFIX + "getBooleanACCFlag, msIsSupportLastCallUI = " + msIsSupportLastCallUI);
		}

		if (msIsSupportLastCallUI != 1 || getRemoveArrowAnimFlagByACC()) {
			bEnable = false;
		} else {
			bEnable = true;
		}

		return bEnable;
	}

	/**
	 * Judge if current phone call is sip call
	 *
	 * @param number
	 * @return
	 */
	public static boolean isSipCall(String number) {
		// Any '@' anywhere in the string counts as a SIP address; a null or empty number is
		// treated as not SIP.
		if (number != null && number.indexOf('@') > -1) {
			return true;
		}

		return false;
	}

	/**
	 * Judge if current network connect is available
	 *
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {
		if (context == null) {
			Log.d("DotMatrix", LOG_PREFIX + "context is null");
			return false;
		}

		// Reports true only when an active network exists and is connected; a missing
		// ConnectivityManager or no active network gives false.
		ConnectivityManager mConnMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean isConnected = false;
		if (mConnMgr != null) {
			NetworkInfo namInfo = mConnMgr.getActiveNetworkInfo();
			if (namInfo != null && namInfo.isConnected()) {
				isConnected = true;

				if (CoverService.LOG_DEBUG) {
					Log.d("DotMatrix", LOG_PREFIX + "network connected");
				}

			} else {
				Log.d("DotMatrix", LOG_PREFIX + "no network available!");
			}
		} else {
			if (CoverService.LOG_DEBUG) {
				Log.d("DotMatrix", LOG_PREFIX + "cannot get ConnectivityManager");
			}
		}

		return isConnected;
	}

	/**
	 * Judge according to the configured white list and return notification type, first level or more
	 *
	 * @param context
	 * @param pkgName
	 * @return
	 */
	public static int getNotificationType(Context context, String pkgName) {
		if (TextUtils.isEmpty(pkgName) || context == null) {
			Log.d("DotMatrix", LOG_PREFIX + "isPackageSupportDotMatrix, packageInfo or context is null!!");
			return NOTIFICATION_NOT_SUPPORT;
		}

		// The whitelist is filled on the first call that gets past the argument check; a size of 0
		// means not filled yet.
		if (msFirstLevelNotificationList.size() == 0) {
			msFirstLevelNotificationList.add("com.whatsapp");
			msFirstLevelNotificationList.add("jp.naver.line.android");
			msFirstLevelNotificationList.add("com.facebook.katana");
			msFirstLevelNotificationList.add("com.facebook.orca");
			msFirstLevelNotificationList.add("com.google.android.apps.plus");
			msFirstLevelNotificationList.add("com.google.android.talk");
			msFirstLevelNotificationList.add("com.google.android.gm");
			msFirstLevelNotificationList.add("com.tencent.mm");
			msFirstLevelNotificationList.add("com.twitter.android");
			msFirstLevelNotificationList.add("com.sina.weibo");
			msFirstLevelNotificationList.add("com.sina.weibog3");
			msFirstLevelNotificationList.add("com.skype.raider");
			msFirstLevelNotificationList.add("com.skype.rover");
			msFirstLevelNotificationList.add("com.badoo.mobile");
			msFirstLevelNotificationList.add("com.bbm");
			msFirstLevelNotificationList.add("com.instagram.android");
			msFirstLevelNotificationList.add("com.snapchat.android");
			msFirstLevelNotificationList.add("com.snapchat.androidpa");
			msFirstLevelNotificationList.add("com.tumblr");
			msFirstLevelNotificationList.add("com.viber.voip");
			msFirstLevelNotificationList.add("com.tencent.mobileqq");
			msFirstLevelNotificationList.add("im.yixin");
			msFirstLevelNotificationList.add("com.htc.zero");
			msFirstLevelNotificationList.add("com.htc.launcher");
			msFirstLevelNotificationList.add("com.immomo.momo");
			msFirstLevelNotificationList.add("com.qzone");
			msFirstLevelNotificationList.add("com.google.android.apps.messaging");
			msFirstLevelNotificationList.add("com.google.android.apps.inbox");
		}

		// Matching is exact string equality on the full package name, so a variant or sub-package
		// name falls through to NOTIFICATION_MORE.
		if (msFirstLevelNotificationList.contains(pkgName)) {
			return NOTIFICATION_FIRST_LEVEL;
		} else {
			return NOTIFICATION_MORE;
		}
	}

    /**
     * Get bitmap from a file in assets folder
     * @param assetMgr
     * @param filePath
     * @return bitmap
     */
	public static Bitmap getBitmapFromAsset(AssetManager assetMgr, String filePath) {
		// Returns null for a null manager, an empty path, an IOException on open, or data
		// BitmapFactory cannot decode. The stream is closed in every case by the finally block.
		if (assetMgr == null || TextUtils.isEmpty(filePath)) {
			Log.w("DotMatrix", LOG_PREFIX + "getBitmapFromAsset, assetMgr is null or fileName is empty!!");
			return null;
		}
		InputStream istr = null;
		Bitmap bitmap = null;
		try {
			istr = assetMgr.open(filePath);
			bitmap = BitmapFactory.decodeStream(istr);
		} catch (IOException e) {
			Log.w("DotMatrix", LOG_PREFIX + "getBitmapFromAsset, exception!!!");
			e.printStackTrace();
		} finally {
			if (istr != null) {
				try {
					istr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		if (bitmap == null) {
			Log.w("DotMatrix", LOG_PREFIX + "getBitmapFromAsset, bitmap is null!!");
		}

		return bitmap;
	}

	/**
	 * Read animation data from PNG files
	 */
	public static ArrayList<int[][]> readPNGtoAnimation(Context mContext, String folderName, String animCategory,
			int frameSize, int rowSize, int colSize) throws IOException {
		// Frame files are named by prefix plus a two-digit index. With folderName "anim",
		// animCategory "walk" and frameSize 3, it reads anim/walk_00.png, anim/walk_01.png and
		// anim/walk_02.png. With an empty animCategory it reads anim/00.png and so on. Each file
		// is tried in assets first, then under the app's files directory.
		Log.d("DotMatrix", LOG_PREFIX + "readPNGtoAnimation start, frameSize = " + frameSize
				+ ", rowSize = " + rowSize + ", colSize = " + colSize);

		if (mContext == null) {
			Log.w("DotMatrix", LOG_PREFIX + "readPNGtoAnimation, mContext is null!!");
			return null;
		} else if (TextUtils.isEmpty(folderName)) {
			Log.w("DotMatrix", LOG_PREFIX + "readPNGtoAnimation, folderName is empty or null!!");
			return null;
		} else if (frameSize <= 0 || rowSize <= 0 || colSize <= 0) {
			Log.w("DotMatrix", LOG_PREFIX + "readPNGtoAnimation, wrong format of frameSize, rowSize, colSize!!");
			return null;
		}
		// A null array aborts the load with null before any frame is read.
		String[] mGradientOpacityArray = mContext.getResources().getStringArray(
				R.array.background_image_gradient_opacity);
		if (mGradientOpacityArray == null) {
			return null;
		}

		Log.d("DotMatrix", LOG_PREFIX + "readPNGtoAnimation folderName = " + folderName);
		Log.d("DotMatrix", LOG_PREFIX + "readPNGtoAnimation animCategory = " + animCategory);

		ArrayList<int[][]> imgDotMatrixList = new ArrayList<int[][]>();
		// assets folder
		String prefix = "";
		if (TextUtils.isEmpty(animCategory)) {
			prefix = folderName + File.separator;
		} else {
			prefix = folderName + File.separator + animCategory + "_";
		}
		InputStream is = null;

		// Each frame is decoded, resized to colSize by rowSize and copied pixel by pixel. A frame
		// whose bitmap is too small for resizeBitmap is skipped with continue, so the list can
		// hold fewer than frameSize entries and later frames shift down. Any exception, including
		// a file found in neither location, discards all frames and returns null.
		for (int index = 0; index < frameSize; index++) {
			try {
				String filePath = prefix + String.format(Locale.US, "%02d", index) + ".png";
				try {
					is = mContext.getAssets().open(filePath);
				} catch (Exception e) {
					// read file from the app's files directory
					filePath = mContext.getFilesDir().getPath() + File.separator + filePath;
					File file = new File(filePath);
					is = new FileInputStream(file);
				}
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				bitmap = resizeBitmap(bitmap, rowSize, colSize);
				if (bitmap == null) {
					continue;
				}
				int[][] frameMatrix = new int[rowSize][colSize];
				for (int row = 0; row < rowSize; row++) {
					for (int col = 0; col < colSize; col++) {
						// getPixel takes (x, y), so the column is passed first while the matrix is
						// indexed row first.
						frameMatrix[row][col] = bitmap.getPixel(col, row);
					}
				}
				imgDotMatrixList.add(frameMatrix);
			} catch (Exception e) {
				Log.w("DotMatrix", LOG_PREFIX + "readPNGtoAnimation, exception object: " + e);
				imgDotMatrixList = null;
				return imgDotMatrixList;
			} finally {
				// The finally block runs on every iteration, including one that ends in continue,
				// so each opened stream is closed before the next index.
				if (is != null) {
					is.close();
				}
			}
		}

		Log.d("DotMatrix", LOG_PREFIX + "readPNGtoAnimation end");
		return imgDotMatrixList;
	}

    /**
     * Resize bitmap
     * @param bitmap
     * @param rowSize
     * @param colSize
     * @return bitmap
     */
	public static Bitmap resizeBitmap(Bitmap bitmap, int rowSize, int colSize) {
		if (bitmap == null) {
			return bitmap;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Only an exact match, or a bitmap strictly larger in both dimensions, is usable. For
		// example, for 48 rows of 27 columns, 27x48 is returned as is, 54x96 is converted, and
		// 27x60 gives null because its width is not larger.
		if (width == colSize && height == rowSize) {
			return bitmap;
		} else if (width <= colSize || height <= rowSize) {
			Log.d("DotMatrix", LOG_PREFIX + "resizeBitmap, input bitmap is invalid, size is not enough");
			return null;
		}

		Log.d("DotMatrix", LOG_PREFIX + "resizeBitmap, start");

		// Only inputs strictly larger in both dimensions reach this point.
		WallpaperMaker wallpaper = new WallpaperMaker();
		if (wallpaper != null) {
			// convertDotViewWallpaper is given columns then rows, that is width then height,
			// matching the size check above.
			bitmap = wallpaper.convertDotViewWallpaper(bitmap, colSize, rowSize);
		}

		Log.d("DotMatrix", LOG_PREFIX + "resizeBitmap, end");

		return bitmap;
	}

    /**
     * Read *.xml animation script
     * @param context
     * @param fileName
     * @param isInAssetFolder
     * @return animation data
     */
	public static ArrayList<int[][]> readXMLScript(Context context, String fileName, boolean isInAssetFolder) throws IOException {
		// Expected layout: integer elements whose first attribute is "row", "column" or
		// "frame_count" must come before any frame. frame_count allocates that many
		// int[row][column] matrices using the sizes read so far. After that, each f/frame element
		// selects the next matrix, r/row the next row and c/column the next cell, whose text goes
		// through Color.parseColor, for example "#FF0000".
		Log.d("DotMatrix", LOG_PREFIX + "readXMLScript, fileName = " + fileName + ", isInAssetFolder = "
				+ isInAssetFolder);

		if (context == null) {
			Log.w("DotMatrix", LOG_PREFIX + "readXMLScript, mContext is null!!");
			return null;
		}

		InputStream inputStream = null;
		File file = null;
		// A missing file makes open or FileInputStream throw IOException to the caller instead of
		// returning null.
		if (isInAssetFolder) {
			inputStream = context.getAssets().open(fileName);
		} else {
			file = context.getFileStreamPath(fileName);
			inputStream = new FileInputStream(file);
		}

		if (inputStream == null) {
			Log.e("DotMatrix", LOG_PREFIX + "readXMLScript, inputStream is null!!");
			return null;
		}
		ArrayList<int[][]> imgDotMatrixList = null;
		imgDotMatrixList = new ArrayList<int[][]>();
		int rowSize = 0;
		int colSize = 0;
		// Indices start at -1 so the first matching tag raises each to 0. For example, with row=2,
		// column=3 and frame_count=1, the first c inside the first r of the first f fills [0][0],
		// and the third c fills [0][2].
		int frameIdx = -1;
		int rowIdx = -1;
		int columnIdx = -1;
		int[][] frameMatrix = null;

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(inputStream, "utf-8");
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    String startTagName = parser.getName();
                    if (TextUtils.equals(startTagName, "c") || TextUtils.equals(startTagName, "column")) {
                        columnIdx++;
                        // A cell tag seen before any frame tag is ignored because no matrix has
                        // been selected yet.
                        if (frameMatrix != null) {
                            frameMatrix[rowIdx][columnIdx] = Color.parseColor(parser.nextText());
                        }
                    } else if (TextUtils.equals(startTagName, "r") || TextUtils.equals(startTagName, "row")) {
                        rowIdx++;
                        columnIdx = -1;
                    } else if (TextUtils.equals(startTagName, "f") || TextUtils.equals(startTagName, "frame")) {
                        frameIdx++;
                        rowIdx = -1;
                        if (imgDotMatrixList != null) {
                            // The frame must already exist from frame_count; a frame beyond that
                            // count throws, which the catch below turns into a null result.
                            frameMatrix = imgDotMatrixList.get(frameIdx);
                        }
                    } else if (TextUtils.equals(startTagName, "integer")) {
                        // Only the first attribute is examined, whatever its name.
                        String attrValue = parser.getAttributeValue(0);
                        if (TextUtils.equals(attrValue, "row")) {
                            rowSize = Integer.parseInt(parser.nextText());
                            Log.d("DotMatrix", LOG_PREFIX + "readXMLScript: row = " + rowSize);
                        } else if (TextUtils.equals(attrValue, "column")) {
                            colSize = Integer.parseInt(parser.nextText());
                            Log.d("DotMatrix", LOG_PREFIX + "readXMLScript: column = " + colSize);
                        } else if (TextUtils.equals(attrValue, "frame_count")) {
                            int frameCount = Integer.parseInt(parser.nextText());
                            Log.d("DotMatrix", LOG_PREFIX + "readXMLScript: frame_count = " + frameCount);
                            for (int index = 0; index < frameCount; index++) {
                                if (imgDotMatrixList != null) {
                                    // Matrices are sized with rowSize and colSize as read so far,
                                    // so the row and column integers must precede frame_count.
                                    // Otherwise the frames are 0-sized and the first cell write
                                    // throws.
                                    imgDotMatrixList.add(new int[rowSize][colSize]);
                                }
                            }
                        }
                    } else {
                        break;
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
				}
				event = parser.next();
			}
		} catch (Exception e) {
			Log.w("DotMatrix", LOG_PREFIX + "readXMLScript, exception object: " + e);
			imgDotMatrixList = null;
			return imgDotMatrixList;
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}

		Log.d("DotMatrix", LOG_PREFIX + "readXMLScript fileName = " + fileName + " end");

		return imgDotMatrixList;
	}

    /**
     * Judge if current phone is FWVGA device
     * @param context
     * @return true if FWVGA device, otherwise false
     */
	public static boolean isFWVGA(Context context) {
		boolean result = false;
		if (context == null) {
			Log.e("DotMatrix", LOG_PREFIX + "isFWVGA, context is null!!");
		} else {
			if (msIsFWVGA == -1) {
				// The cache is set to 0 before the query, so a missing WindowManager is remembered
				// as "not FWVGA" for the rest of the process.
				msIsFWVGA = 0;
				WindowManager windowMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				if (windowMgr != null) {
					Display display = windowMgr.getDefaultDisplay();
					Point size = new Point();
					display.getSize(size);
					int width = size.x;
					int height = size.y;
					// getSize reports the usable display area in the current orientation, so both
					// orientations of the same size are accepted as an exact match.
					if (width == 782 && height == 480) {
						msIsFWVGA = 1;
					} else if (width == 480 && height == 782) {
						msIsFWVGA = 1;
					}
				} else {
					Log.e("DotMatrix", LOG_PREFIX + "isFWVGA, windowMgr is null!!");
				}
			}
			Log.d("DotMatrix", LOG_PREFIX + "isFWVGA: " + (msIsFWVGA == 1));
			result = (msIsFWVGA == 1) ? true : false;
		}
		return result;
	}

    /**
     * Judge if HtcTheme app exists
     * @param context
     * @return true if exists, otherwise false
     */
	public static boolean isHtcThemeAppExist(Context context) {
		boolean bIsHtcThemeAppExist = false;
		if (context == null) {
			Log.e("DotMatrix", LOG_PREFIX + "isHtcThemeAppExist, context is null!!");
		} else {
			PackageManager pm = context.getPackageManager();
			if (pm != null) {
				// True when any activity on the device resolves the theme-picking action from
				// TabTheme; this is decided fresh on every call.
				Intent intent = new Intent(TabTheme.THEME_APP_ACTION_PICK_THEME);
				@SuppressWarnings("deprecation")
				List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
				if (list != null && list.size() > 0) {
					bIsHtcThemeAppExist = true;
				}
			} else {
				Log.e("DotMatrix", LOG_PREFIX + "isHtcThemeAppExist, pm is null!!");
			}
			Log.d("DotMatrix", LOG_PREFIX + "isHtcThemeAppExist: " + bIsHtcThemeAppExist);
		}
		return bIsHtcThemeAppExist;
	}

	public static String getSystemProperties(String key) {

		String value = null;
		Class<?> mClassType = null;
		Method mGetMethod= null;

		try {
			// SystemProperties.get(String) is called through reflection. The class object is
			// passed as the receiver, which is ignored for a static method. Any lookup or invoke
			// failure is logged and null is returned.
			mClassType = Class.forName("android.os.SystemProperties");
			if(mClassType != null)
				mGetMethod = mClassType.getDeclaredMethod("get",String.class);
			if(mGetMethod != null)
				value = (String)mGetMethod.invoke(mClassType,key);
		} catch (ClassNotFoundException e) {
			Log.d("DotMatrix", "SystemProperties is not found");
		} catch (Exception e) {
			Log.d("DotMatrix", LOG_PREFIX + "getSystemProperties, exception : " + e);
		}

		return value;
	}

	public static boolean number_compare(String system_properties_number, String extracted_number) {

		boolean result = false;
		Method mGetMethod= null;

		try {
			// Tries the platform-specific htc_compare(String, String) on PhoneNumberUtils first.
			// If it is missing, throws, or returns null (which fails on unboxing), the catch falls
			// back to the public PhoneNumberUtils.compare.
			Class<?> classType = Class.forName("android.telephony.PhoneNumberUtils");
			if(classType != null)
				mGetMethod = classType.getDeclaredMethod("htc_compare",String.class, String.class);
			if(mGetMethod != null)
				result = (Boolean)mGetMethod.invoke(classType, system_properties_number, extracted_number);
		} catch (Exception e) {
			Log.d("DotMatrix", LOG_PREFIX + "PhoneNumberUtils, exception : " + e);
			result = PhoneNumberUtils.compare(system_properties_number, extracted_number);
		}

		return result;
	}

	public static boolean getDemoStatus(ContentResolver cr, String name, boolean defaultStatus) {
		// Any stored value other than "0" counts as enabled, so "1" or "true" both give true. Only
		// a missing setting yields defaultStatus.
		String v = Settings.Secure.getString(cr, name);
		return v != null ? !"0".equals(v) : defaultStatus;
	}

	/**
	 * Judge if current phone supports VoLTE
	 */
	public static boolean isVolteEnable() {
		// The debug log reads the same flags a second time, so debug builds do each customization
		// lookup twice.
		if (CoverService.LOG_DEBUG) {
			Log.d("DotMatrix", " sense version:" + getSenseVersionACC() + ",voLteEnabled:" +
					getBooleanACCFlag("phone", "voLteEnabled", false) + ",support_volte:" +
					!geStringACCFlag("system", "support_volte", "false").equals("false"));
		}
		// True if phone/voLteEnabled is true, or if system/support_volte holds any string other
		// than exactly "false"; "true", "1" or "False" all count as supported.
		return (getBooleanACCFlag("phone", "voLteEnabled", false) || !geStringACCFlag("system", "support_volte", "false")
				.equals("false")) ? true : false;
	}

	public static boolean isMTKPlatform() {
		// Read without caching on every call; only a chipset value of 7 returns true, and the
		// default 0 returns false.
		int platform_type = getIntegerACCFlag("System", "chipset", 0);
		if (CoverService.LOG_DEBUG)
			Log.d("DotMatrix", LOG_PREFIX + "platform_type:" + platform_type);
		return (platform_type == 7) ? true : false;
	}

	/**
	 * Check user is in foreground
	 *
	 * @return true if the current user is in foreground otherwise false
	 */
	public static boolean isUserInForeground() {
		// Compares the identifier of this process's UserHandle with
		// ActivityManager.getCurrentUser(), both reached through reflection. Any reflection
		// failure, or a null identifier, leaves the result false.
		boolean bForegroundUser = false;

		try {
			Method getUhId = UserHandle.class.getDeclaredMethod("getIdentifier");
			Method getCuId = ActivityManager.class.getDeclaredMethod("getCurrentUser");

			Integer myUhId = (Integer) getUhId.invoke(Process.myUserHandle());
			Integer cuId = (Integer) getCuId.invoke(null);

			if (myUhId != null && myUhId.equals(cuId)) {
				bForegroundUser = true;
			} else {
				bForegroundUser = false;
			}
		} catch (Exception e) {
			Log.d("DotMatrix", LOG_PREFIX + "isUserInForeground, exception : " + e);
		}

		if (CoverService.LOG_DEBUG)
			Log.d("DotMatrix", LOG_PREFIX + "isUserInForeground: " + bForegroundUser);
		return bForegroundUser;
	}

	public static boolean isUserRestriction(Context context, String restrictionKey) {
		boolean isRestriction = false;
		Method method = null;

		if (context != null) {
			UserManager mUserManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
			if (mUserManager != null) {
				try {
					// getDeclaredMethod only finds methods declared on the exact runtime class of
					// the UserManager instance, not inherited ones. If it is not found there, the
					// exception is logged and false is returned.
					Class<?> c = Class.forName(mUserManager.getClass().getName());
					if (c != null) {
						method = c.getDeclaredMethod("hasUserRestriction", new Class[] { String.class });
					}
					if (method != null) {
						isRestriction = (Boolean) method.invoke(mUserManager, restrictionKey);
						if (CoverService.LOG_DEBUG) {
							Log.d("DotMatrix", LOG_PREFIX + "hasUserRestriction: " + isRestriction);
						}
					}
				} catch (Exception e) {
					Log.d("DotMatrix", LOG_PREFIX + "hasUserRestriction, exception : " + e);
				}
			}
		}

		return isRestriction;
	}

	/**
	 * Get UserHandle.ALL object
	 *
	 * @return UserHandle.ALL object
	 */
	public static UserHandle getUserALLHandle() {
		// Reads the public static field UserHandle.ALL reflectively and returns it only if its
		// declared type is UserHandle; otherwise, or on any exception, the result is null.
		UserHandle userhandle = null;

		try {
			Class<?> classObj = Class.forName(UserHandle.class.getName());
			if (classObj != null) {
				Field f = classObj.getField("ALL");
				Class<?> t = f.getType();
				if (t == UserHandle.class) {
					userhandle = (UserHandle) f.get(null);
					if (CoverService.LOG_DEBUG)
						Log.d("DotMatrix", LOG_PREFIX + "getUserALLHandle");
				}
			}
		} catch (Exception e) {
			Log.d("DotMatrix", LOG_PREFIX + "getUserALLHandle, exception: " + e);
		}

		return userhandle;
	}

	/**
	 * Judge if current phone is 2k device or not
	 * @param context
	 */
	public static boolean is2KDevice(Context context) {
		boolean result = false;

		if (context == null) {
			Log.d("DotMatrix", LOG_PREFIX + "context is null");
		} else {
			float density = context.getResources().getDisplayMetrics().density;
			// Density is dpi divided by 160, so 640 dpi gives 4.0 and counts, while 560 dpi gives
			// 3.5 and does not.
			if(density >= 4.0) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * Judge if current sku is Chinese sku, true for is, otherwise false
	 *
	 */
	public static boolean isChinaSku() {
		// Read without caching on every call; only region value 3 returns true.
		int region = DotMatrixUtil.getIntegerACCFlag("System", "region", 0);
		if (region == 3) {
			return true;
		} else {
			return false;
		}
	}

    /**
     * Judge if current device supports dot view
     * @return true if supports, otherwise false
     */
	public static boolean isDeviceSupportDotView() {
		if (msIsDeviceSupportDotView == -1) {
			// Defaults to 1 when the flag is absent, and only the value 1 means supported. The
			// value is cached for the process, so any other stored number, including -1, behaves
			// as described for the cover-type cache.
			msIsDeviceSupportDotView = getIntegerACCFlag("Ice View", "support_app_type", 1);
			Log.d("DotMatrix", LOG_PREFIX + "getIntegerACCFlag, support_app_type = " + msIsDeviceSupportDotView);
		}

		return (msIsDeviceSupportDotView == 1) ? true : false;
	}

    /**
     * Add bitmap to theme preference
     * @param ctx
     * @param newTheme
     * @param newThemeId
     * @param thumbPrefix
     * @return file name of the new theme preference
     */
public static String addImageToMyTheme(Context ctx, Bitmap newTheme,
		String newThemeId, String thumbPrefix) {
	// Saves a bitmap as a user theme. If a saved thumbnail already carries newThemeId, that
	// theme's XML is copied over bgTheme.xml, it is marked current and "" is returned. Otherwise
	// the bitmap is converted to bgTheme.xml, rendered into an offscreen preview, and saved as
	// <name>.png plus <name>.xml, and the new base name is returned. "" therefore means either bad
	// input or reuse of an existing theme.
	Log.d("DotMatrix", LOG_PREFIX + "addImageToMyTheme start");
	if (newTheme == null || TextUtils.isEmpty(newThemeId)
			|| TextUtils.isEmpty(thumbPrefix) || ctx == null) {
		Log.w("DotMatrix", LOG_PREFIX
				+ "addImageToMyTheme, null pointer or empty string!!");
		return "";
	}

	boolean theme_exists = false;
	String thumbPngName = "";
	File dPath = ctx.getFilesDir();
	String existThemeId;
	File tempfile;
	String srcPath;
	String filePath;
	String targetPath;
	String displayFilename = null;

	// Saved names have the form thumbPrefix + millis + "_" + themeId, as built below. The id is
	// whatever follows the second underscore: for "thumb_123_abc" the underscores are at 5 and 9,
	// giving "abc". This assumes thumbPrefix contains exactly one underscore; underscores inside
	// the id survive because the search stops at the second one.
	ArrayList<File> fileList = ThemeUtil.getListFiles(dPath, thumbPrefix, ".png");
	for (File temp : fileList) {
		if (temp == null) {
			continue;
		}
		thumbPngName = temp.getName().replace(".png", "").trim();
		int start = thumbPngName.indexOf("_", thumbPngName.indexOf("_") + 1);
		existThemeId = thumbPngName.substring(start + 1,
				thumbPngName.length());
		if (TextUtils.equals(existThemeId, newThemeId)) {
			theme_exists = true;
			Log.d("DotMatrix", LOG_PREFIX + "addImageToMyTheme, theme exists!!");
			break;
		}
	}
	// Stored through the long overload, so it lands in the multi-process file "ThemeTimeStamp". It
	// is written before either branch, so reusing an existing theme also refreshes it.
	DotMatrixUtil.setPreference("ThemeTimeStamp", System.currentTimeMillis(), ctx);
	if (theme_exists) {
		// The saved XML shares the PNG's base name, which is why the copy made at the end of this
		// method matters here.
		tempfile = ctx.getFileStreamPath(thumbPngName + ".xml");
		if (tempfile != null && tempfile.exists()) {
			srcPath = tempfile.getAbsolutePath();
			filePath = srcPath.substring(0,
					srcPath.lastIndexOf(File.separator));
			targetPath = filePath + File.separator + "bgTheme.xml";
			ThemeUtil.copyfile(srcPath, targetPath);
		} else {
			Log.d("DotMatrix",
					LOG_PREFIX + "addImageToMyTheme, tempfile doesn't exist");
		}

		ThemeUtil.markCurrentTheme(ctx, thumbPngName);
		return "";
	}

	// Convert Bitmap to bgTheme.xml
	Bitmap bitmap = DotMatrixUtil.resizeBitmap(newTheme, DotMatrixUtil.ROW_NUMBER, DotMatrixUtil.COL_NUMBER);
	try {
		if (bitmap != null) {
			ThemeUtil.BmpToXml("bgTheme.xml", bitmap, ctx);
		}
		Log.d("DotMatrix",
				LOG_PREFIX + "addImageToMyTheme, bitmap to bgTheme.xml end");
	} catch (IOException e1) {
		e1.printStackTrace();
	}

	// Pixel sizes are corrected to the stable density by getDimensionPixelSize, so the dot image
	// matches the frame sized by setLayoutParams.
	int width = getDimensionPixelSize(ctx, R.dimen.inner_frame_width);
	int height = getDimensionPixelSize(ctx, R.dimen.inner_frame_height);
	View view = null;

	RelativeLayout mainFrame = null;
	CustomizedImage dotImage = null;
	ImageView dotMask = null;

	LayoutInflater inflater = (LayoutInflater) ctx
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	if (inflater != null) {
		// The layout is inflated with no parent. setLayoutParams then relies on main_frame already
		// having layout parameters from the XML.
		view = inflater.inflate(R.layout.theme_preview_factory, null);
		if (view != null) {
			mainFrame = (RelativeLayout) view.findViewById(R.id.main_frame);
			setLayoutParams(mainFrame ,ctx);
			dotMask = (ImageView) view.findViewById(R.id.dot_mask);
		}
	}

	dotImage = new CustomizedImage(ctx);
	if (mainFrame != null && dotImage != null) {
		try {
			RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(width,
					height);
			dotImage.setLayoutParams(layoutParam);
			// Reads back the bgTheme.xml just written from the files directory. Adding at index 0
			// puts the dot image beneath the frame's other children, such as the mask.
			dotImage.setDotMatrixList(
					DotMatrixUtil.readXMLScript(ctx,
							"bgTheme.xml", false), true);

			if (dotImage != null) {
				mainFrame.addView(dotImage, 0);
			}
		} catch (IOException e) {
			Log.w("DotMatrix",
					LOG_PREFIX
					+ "addImageToMyTheme, CustomizedImage exception object: "
					+ e);
			e.printStackTrace();
		}
	}

	if (dotMask != null) {
		// The FWVGA result is cached process-wide, so the mask choice is fixed after the first
		// check.
		if (DotMatrixUtil.isFWVGA(ctx)) {
			dotMask.setBackgroundResource(R.drawable.mask_bitmap_repeat_alpha_fwvga);
		} else {
			dotMask.setBackgroundResource(R.drawable.mask_bitmap_repeat_alpha);
		}
	}

	Bitmap viewBitmap = null;
	if (view != null) {
		// Measuring with UNSPECIFIED lets the detached view take its natural size; laying it out
		// at that size allows it to draw into its drawing cache without being attached to a
		// window.
		view.measure(MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED), MeasureSpec
				.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(),
				view.getMeasuredHeight());
		view.buildDrawingCache();
		viewBitmap = view.getDrawingCache();
	}

	// The millisecond timestamp keeps names unique, and the trailing themeId is what the duplicate
	// check above extracts, e.g. "thumb_" + 123 + "_abc".
	String filename = thumbPrefix + System.currentTimeMillis() + "_"
			+ newThemeId;
	FileOutputStream out = null;

	try {
	    out = ctx.openFileOutput(filename + ".png", Context.MODE_PRIVATE);
	    // Scaled to the fixed thumbnail size from ThemeUtil. A null viewBitmap or a write error is
	    // caught and printed, and the method still goes on to copy the XML and record the theme.
	    Bitmap scaledBmp = Bitmap.createScaledBitmap(viewBitmap, ThemeUtil.THUMBNAIL_PIXEL_WIDTH, ThemeUtil.THUMBNAIL_PIXEL_HEIGHT, false);

		// PNG compression is lossless, so the quality value 90 has no effect on the output.
		scaledBmp.compress(Bitmap.CompressFormat.PNG, 90, out);
	} catch (Exception e) {
		e.printStackTrace();
	} finally {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// Copies bgTheme.xml to <filename>.xml in the same directory, pairing each thumbnail with its
	// frame data for later reuse.
	tempfile = ctx.getFileStreamPath("bgTheme.xml");
	if (tempfile != null) {
		srcPath = tempfile.getAbsolutePath();
		filePath = srcPath.substring(0, srcPath.lastIndexOf(File.separator));
		targetPath = filePath + File.separator + filename + ".xml";
		ThemeUtil.copyfile(srcPath, targetPath);
	}

	ThemeUtil.markCurrentTheme(ctx, filename);
	try {
		// The display name passed here is always null in this method.
		ThemeUtil.appendThumbMeta2Prf("theme_meta", filename
				+ ".png", displayFilename, ctx);
	} catch (IOException e) {

		e.printStackTrace();
	}

	return filename;
}

    /**
     * The view must already have layout parameters. Margins are applied only when the params are
     * MarginLayoutParams and both the left and top dimensions are non-zero; width and height are
     * always overwritten with density-corrected sizes.
     */
    public static void setLayoutParams(View view, Context context) {
        ViewGroup.LayoutParams mainFrameLayoutParams = view.getLayoutParams();

        int leftMargin = getDimensionPixelSize(context, R.dimen.inner_frame_margin_left);
        int topMargin = getDimensionPixelSize(context, R.dimen.inner_frame_margin_top);
        if (mainFrameLayoutParams instanceof MarginLayoutParams && leftMargin != 0 && topMargin != 0) {
            ((MarginLayoutParams) mainFrameLayoutParams).setMargins(leftMargin, topMargin, 0, 0);
        }

        mainFrameLayoutParams.width = getDimensionPixelSize(context, R.dimen.inner_frame_width);
        mainFrameLayoutParams.height = getDimensionPixelSize(context, R.dimen.inner_frame_height);

        view.setLayoutParams(mainFrameLayoutParams);
    }

    /**
     * getRealSize includes system decorations. The axes are swapped when needed so x is never
     * larger than y; for example 1920x1080 becomes 1080x1920. Returns null if no WindowManager is
     * available.
     */
    public static Point getWindowSize(Context context) {
        WindowManager windowMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = null;
        if (windowMgr != null) {
            Display display = windowMgr.getDefaultDisplay();
            size = new Point();
            display.getRealSize(size);
        }

        if (size != null) {
            if (size.x > size.y) {
                int tmp = size.x;
                size.x = size.y;
                size.y = tmp;
            }

            Log.d("DotMatrix", LOG_PREFIX + " windowWidth = " + size.x + " windowHeight = " + size.y);
        }

        return size;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static int getDimensionPixelSize(Context context, int id){
        // On API levels above M the pixel size is rescaled from the current density to the stable
        // device density, multiplying before dividing with integer truncation. For example, 100 px
        // at a current 480 dpi with a stable 420 dpi gives 100*420/480 = 87. On older levels the
        // resource size is returned unchanged.
        int size = context.getResources().getDimensionPixelSize(id);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            // scale from the current density to the stable device density
            int defaultDpi = DisplayMetrics.DENSITY_DEVICE_STABLE;
            int currentDpi = context.getResources().getConfiguration().densityDpi;
            Log.d("[DotMatrixUtil] ", "size: " + size + " defaultDpi: " + defaultDpi + "currentDpi:" +currentDpi);
            size = size * defaultDpi / currentDpi;
        }
        return size;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static Drawable getDotViewBg(Context context, int bgId) {
        // Builds a two-layer drawable: a 40% black color on the bottom, with the tiled resource
        // drawn over it. The resource is loaded at the stable density, so bgId must be a bitmap
        // drawable or the cast throws ClassCastException.
        int color = context.getResources().getColor(R.color.transparent_40_black);
        ColorDrawable cd = new ColorDrawable(color);

        BitmapDrawable bd = (BitmapDrawable) context.getResources()
                .getDrawableForDensity(bgId, DisplayMetrics.DENSITY_DEVICE_STABLE);
        if (bd != null ) {
            bd.setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);
        }

        Drawable[] layers = new Drawable[2];
        layers[0] = cd;//the first layer
        layers[1] = bd;//the second layer

        Drawable layerDrawable = new LayerDrawable(layers);
        return layerDrawable;
    }

    public static void resetViewWidthHeight (Context context, View v, int widthDimenId, int heightDimenId) {
        // Null layout params make this a no-op. A dimension id of 0 leaves that side's current
        // size unchanged; both sizes are density-corrected through getDimensionPixelSize.
        LayoutParams params = v.getLayoutParams();
        if (params == null) {
            return;
        }

        if (widthDimenId != 0) {
            params.width = getDimensionPixelSize(context, widthDimenId);
        }
        if (heightDimenId != 0) {
            params.height = getDimensionPixelSize(context, heightDimenId);
        }
        v.setLayoutParams(params);
    }

    public static void resetViewPadding(Context context, View view, int paddingLeftDimenId, int paddingTopDimenId, int paddingRightDimenId, int paddingBottomDimenId) {
        // Unlike resetViewWidthHeight, an id of 0 does not keep the current value: that side's
        // padding is set to 0.
        int themePaddingLeft = 0;
        int themePaddingRight = 0;
        int themePaddingTop = 0;
        int themePaddingBottom = 0;

        if (paddingLeftDimenId != 0) {
            themePaddingLeft = getDimensionPixelSize(context, paddingLeftDimenId);
        }
        if (paddingRightDimenId != 0) {
            themePaddingRight = getDimensionPixelSize(context, paddingRightDimenId);
        }
        if (paddingTopDimenId != 0) {
            themePaddingTop = getDimensionPixelSize(context, paddingTopDimenId);
        }
        if (paddingBottomDimenId != 0) {
            themePaddingBottom = getDimensionPixelSize(context, paddingBottomDimenId);
        }

        view.setPadding(themePaddingLeft, themePaddingTop, themePaddingRight, themePaddingBottom);
    }

    public static void resetViewMargin(Context context, View view, int marginLeftDimenId, int marginTopDimenId, int marginRightDimenId, int marginBottomDimenId) {
        // An id of 0 sets that margin to 0. The margins are changed in place only when the params
        // are MarginLayoutParams, without a setLayoutParams call, so they show at the view's next
        // layout pass.
        int themeMarginLeft = 0;
        int themeMarginRight = 0;
        int themeMarginTop = 0;
        int themeMarginBottom = 0;
        if (marginLeftDimenId != 0) {
            themeMarginLeft = getDimensionPixelSize(context, marginLeftDimenId);
        }
        if (marginRightDimenId != 0) {
            themeMarginRight = getDimensionPixelSize(context, marginRightDimenId);
        }
        if (marginTopDimenId != 0) {
            themeMarginTop = getDimensionPixelSize(context, marginTopDimenId);
        }
        if (marginBottomDimenId != 0) {
            themeMarginBottom = getDimensionPixelSize(context, marginBottomDimenId);
        }

        LayoutParams params = view.getLayoutParams();
        if (params instanceof MarginLayoutParams) {
            ((MarginLayoutParams) params).setMargins(themeMarginLeft, themeMarginTop, themeMarginRight, themeMarginBottom);
        }
    }
}
