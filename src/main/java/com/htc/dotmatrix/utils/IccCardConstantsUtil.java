/*
 * Decides whether the device runs two SIM slots and whether a SIM is ready. Per SDK level it
 * chooses between HtcTelephonyManager calls and reflective lookups on TelephonyManager,
 * SubscriptionManager and the internal PhoneConstants class. isSupportDualSim combines the
 * CDMA-paired and GSM-paired dual checks, and both isSimReady overloads branch on it to query one
 * subscription, two slots, or the default SIM. Each reflective helper starts from a fallback value
 * and keeps it when the lookup or invocation throws, so callers see defaults such as slot 0, phone
 * count 1 or phone type 0 instead of exceptions.
 */
package com.htc.dotmatrix.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.htc.dotmatrix.CoverService;
import com.htc.dotmatrix.EventService;
import com.htc.lib3.phonecontacts.telephony.HtcTelephonyManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class IccCardConstantsUtil {

	private static final String LOG_PREFIX = "[IccCardConstantsUtil] ";

	/**
	 * Reports support when either dual check passes. On older SDKs both flags come straight from
	 * HtcTelephonyManager inside one try block, so a throw from the second call still leaves an
	 * already assigned first flag in effect.
	 */
	public static boolean isSupportDualPhone(Context context) {

		boolean isDualPhoneEnable = false;
		boolean isDualGSMPhoneEnable = false;

		if (EventService.isSDKVersionHigherThenL()) {
			isDualPhoneEnable = isDualPhoneEnable(context);
			isDualGSMPhoneEnable = isDualGSMPhoneEnable(context);
		} else {
			try {
				isDualPhoneEnable = HtcTelephonyManager.dualPhoneEnable();
				isDualGSMPhoneEnable = HtcTelephonyManager.dualGSMPhoneEnable();
			} catch (Exception e) {
				Log.w("DotMatrix", LOG_PREFIX + "isSupportDualPhone, Exception:" + e);
			}

		}
		if (CoverService.LOG_DEBUG)
			Log.d("DotMatrix", LOG_PREFIX + "isSupportDualPhone, isDualPhoneEnable = "
					+ isDualPhoneEnable + ", isDualGSMPhoneEnable = " + isDualGSMPhoneEnable);

		return (isDualPhoneEnable || isDualGSMPhoneEnable);
	}

	/**
	 * True only when slot SUB1's first subscription has phone type GSM and the reported phone
	 * count equals PhoneConstants' dual-SIM count. Example: phone count 2, dual count 2 and type
	 * GSM give true, while a phone count of 1 gives false whatever the type. A null or empty sub
	 * id array skips the test and leaves false.
	 */
	public static boolean isDualGSMPhoneEnable(Context context) {
		boolean isDualGSMPhoneEnable = false;

		if (EventService.isSDKVersionHigherThenL()) {
			int Sub1 = getSub1();
			if (EventService.isSDKVersionHigherThenL51()) {
				// Above 5.1 the ids are int[] and the first is boxed as Integer; below, they are
				// long[] and boxed as Long. This matches the instanceof test in
				// getCurrentPhoneType, which otherwise returns 0 and fails the comparison.
				int[] Subid = getIntSubId(Sub1);

				if (Subid != null && Subid.length > 0) {
					if ((getPhoneCount(context) == getDualSimCount())
							&& (getCurrentPhoneType(context, Integer.valueOf(Subid[0])) == TelephonyManager.PHONE_TYPE_GSM)) {
						isDualGSMPhoneEnable = true;
					} else {
						isDualGSMPhoneEnable = false;
					}
				}
			} else {
				long[] Subid = getSubId(Sub1);

				if (Subid != null && Subid.length > 0) {
					if ((getPhoneCount(context) == getDualSimCount())
							&& (getCurrentPhoneType(context, Long.valueOf(Subid[0])) == TelephonyManager.PHONE_TYPE_GSM)) {
						isDualGSMPhoneEnable = true;
					} else {
						isDualGSMPhoneEnable = false;
					}
				}
			}
		} else {
			try {
				isDualGSMPhoneEnable = HtcTelephonyManager.dualGSMPhoneEnable();
			} catch (Exception e) {
				Log.w("DotMatrix", LOG_PREFIX + "isDualGSMPhoneEnable, Exception:" + e);
			}
		}
		if (CoverService.LOG_DEBUG)
			Log.d("DotMatrix", LOG_PREFIX + "isDualGSMPhoneEnable: " + isDualGSMPhoneEnable);

		return isDualGSMPhoneEnable;
	}

	/**
	 * Follows the same slot, count and sub id path as isDualGSMPhoneEnable but requires phone type
	 * CDMA. On newer SDKs the two methods therefore cannot both be true for the same first
	 * subscription.
	 */
	public static boolean isDualPhoneEnable(Context context) {

		boolean isDualPhoneEnable = false;

		if (EventService.isSDKVersionHigherThenL()) {
			int Sub1 = getSub1();

			if (EventService.isSDKVersionHigherThenL51()) {
				int[] Subid = getIntSubId(Sub1);

				if (Subid != null && Subid.length > 0) {
					if ((getPhoneCount(context) == getDualSimCount())
							&& (getCurrentPhoneType(context, Integer.valueOf(Subid[0])) == TelephonyManager.PHONE_TYPE_CDMA)) {
						isDualPhoneEnable = true;
					} else {
						isDualPhoneEnable = false;
					}
				}
			} else {
				long[] Subid = getSubId(Sub1);

				if (Subid != null && Subid.length > 0) {
					if ((getPhoneCount(context) == getDualSimCount())
							&& (getCurrentPhoneType(context, Long.valueOf(Subid[0])) == TelephonyManager.PHONE_TYPE_CDMA)) {
						isDualPhoneEnable = true;
					} else {
						isDualPhoneEnable = false;
					}
				}
			}
		} else {
			try {
				isDualPhoneEnable = HtcTelephonyManager.dualPhoneEnable();
			} catch (Exception e) {
				Log.w("DotMatrix", LOG_PREFIX + "isDualPhoneEnable, Exception:" + e);
			}
		}
		if (CoverService.LOG_DEBUG)
			Log.d("DotMatrix", LOG_PREFIX + "isDualPhoneEnable: " + isDualPhoneEnable);

		return isDualPhoneEnable;
	}

	/**
	 * Checks one subscription. On dual-SIM devices the id goes to the reflective getSimState(int),
	 * or on older SDKs to HtcTelephonyManager.getSimState; single-SIM devices ignore subId and
	 * read the default SIM. A null context, a missing service or a missing method all end in
	 * false, because the starting state 0 is not SIM_STATE_READY.
	 */
	public static boolean isSimReady(Context context, int subId) {
		boolean retval = false;

		if (context == null) {
			Log.d("DotMatrix", LOG_PREFIX + "context is null");
		} else {
			int simState = 0;

			boolean dualPhone = isSupportDualSim(context);
			if (dualPhone) {
				if (EventService.isSDKVersionHigherThenL()) {

					simState = getSimstate(context, subId);
					if (CoverService.LOG_DEBUG)
						Log.d("DotMatrix", LOG_PREFIX + "isSimReady, simState: " + simState);
					retval = (simState == TelephonyManager.SIM_STATE_READY);
				} else {
					HtcTelephonyManager telephony = HtcTelephonyManager.getDefault();
					if (telephony != null) {
						try {
							simState = telephony.getSimState(subId);
						} catch (NoSuchMethodException e) {
							e.printStackTrace();
						}

						if (CoverService.LOG_DEBUG)
							Log.d("DotMatrix", LOG_PREFIX + "isSimReady, simState: " + simState);
						retval = (simState == TelephonyManager.SIM_STATE_READY);
					}
				}
			} else {
				TelephonyManager telephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				if (telephonyManager != null) {
					simState = telephonyManager.getSimState();
					if (CoverService.LOG_DEBUG)
						Log.d("DotMatrix", LOG_PREFIX + "isSimReady, simState: " + simState);
					retval = (simState == TelephonyManager.SIM_STATE_READY);
				}
			}
		}

		return retval;
	}

	/**
	 * True when at least one SIM is ready. On dual-SIM devices slot SUB1 or SUB2 must report
	 * SIM_STATE_READY, so ABSENT plus READY gives true and two ABSENT states give false.
	 */
	public static boolean isSimReady(Context context) {
		boolean retval = false;
		if (context == null) {
			Log.d("DotMatrix", LOG_PREFIX + "context is null");
		} else {
			int simState_slot1 = 0, simState_slot2 = 0;

			boolean dualPhone = isSupportDualSim(context);
			if (dualPhone) {
				if (EventService.isSDKVersionHigherThenL()) {

					int Sub1 = getSub1();
					int Sub2 = getSub2();

					simState_slot1 = getSimstate(context, Sub1);
					simState_slot2 = getSimstate(context, Sub2);
					if (CoverService.LOG_DEBUG)
						Log.d("DotMatrix", LOG_PREFIX + "isSimReady, simState: " + simState_slot1
								+ "," + simState_slot2);

					if ((simState_slot1 == TelephonyManager.SIM_STATE_READY)
							|| (simState_slot2 == TelephonyManager.SIM_STATE_READY)) {
						retval = true;
					} else {
						retval = false;
					}

				} else {
					HtcTelephonyManager telephony = HtcTelephonyManager.getDefault();
					if (telephony != null) {
						// If the first getSimState call throws, the second is skipped and both
						// states stay 0, so the result is false.
						try {
							// HTC slot ids of the first and second subscription
							simState_slot1 = telephony.getSimState(10);
							simState_slot2 = telephony.getSimState(11);

						} catch (NoSuchMethodException e) {
							e.printStackTrace();
						}

						if (CoverService.LOG_DEBUG)
							Log.d("DotMatrix", LOG_PREFIX + "isSimReady, simState: "
									+ simState_slot1 + "," + simState_slot2);

						if ((simState_slot1 == TelephonyManager.SIM_STATE_READY)
								|| (simState_slot2 == TelephonyManager.SIM_STATE_READY)) {
							retval = true;
						} else {
							retval = false;
						}
					}
				}
			} else {
				TelephonyManager telephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				if (telephonyManager != null) {
					simState_slot1 = telephonyManager.getSimState();
					if (CoverService.LOG_DEBUG)
						Log.d("DotMatrix", LOG_PREFIX + "isSimReady, simState: " + simState_slot1);
					retval = (simState_slot1 == TelephonyManager.SIM_STATE_READY);
				}
			}
		}

		return retval;
	}

	/**
	 * On older SDKs the dual checks run only for the HEP or ODM ROM types; any other ROM type
	 * reports no dual SIM without querying telephony.
	 */
	public static boolean isSupportDualSim(Context aContext) {
		boolean supportDualSIM = false;

		if (EventService.isSDKVersionHigherThenL()) {
			if (isDualPhoneEnable(aContext) || isDualGSMPhoneEnable(aContext))
				supportDualSIM = true;
		} else if (DotMatrixUtil.getRomType(aContext) == DotMatrixUtil.RomType.HEP
				|| DotMatrixUtil.getRomType(aContext) == DotMatrixUtil.RomType.ODM) {
			if (isDualPhoneEnable(aContext) || isDualGSMPhoneEnable(aContext))
				supportDualSIM = true;
		}

		return supportDualSIM;
	}

	/**
	 * Invokes getPhoneCount reflectively on the runtime class of the telephony service. The result
	 * stays 1 on a null context, a missing service or any reflection failure.
	 */
	public static int getPhoneCount(Context context) {
		int phoneCount = 1;
		if (context != null) {
			TelephonyManager mTelephonyManager = ((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE));
			if (mTelephonyManager != null) {

				// getPhoneCount() is invoked through reflection
				try {
					Method method = null;
					Class c = Class.forName(mTelephonyManager.getClass().getName());
					if (c != null) {
						// getDeclaredMethod sees only methods declared on that exact class, so if
						// the runtime class merely inherits getPhoneCount this throws and the
						// default 1 stays.
						method = c.getDeclaredMethod("getPhoneCount");
					}

					if (method != null) {
						phoneCount = (Integer) method.invoke(mTelephonyManager);

						if (CoverService.LOG_DEBUG)
							Log.d("DotMatrix", LOG_PREFIX + "getPhoneCount,  phoneCount: "
									+ phoneCount);
					}
				} catch (Exception e) {
					Log.d("DotMatrix", LOG_PREFIX + "getPhoneCount, exception : " + e);
				}
			}
		}

		return phoneCount;
	}

	/**
	 * Returns 0 (PHONE_TYPE_NONE) unless the SDK-matching overload is found and subIdObject has
	 * the matching boxed type: Integer above 5.1, Long below. For example, an Integer passed on an
	 * older SDK is ignored and yields 0.
	 */
	public static int getCurrentPhoneType(Context context, Object subIdObject) {
		int phonetype = 0;
		if (context != null && subIdObject != null) {

			TelephonyManager mTelephonyManager = ((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE));
			if (mTelephonyManager != null) {
				// getCurrentPhoneType takes an int sub id above L 5.1 and a long one before
				try {
					Method method = null;
					Class c = Class.forName(mTelephonyManager.getClass().getName());
					if (c != null) {
						if (EventService.isSDKVersionHigherThenL51()) {
							method = c.getDeclaredMethod("getCurrentPhoneType", int.class);
							if (subIdObject instanceof Integer && method != null) {
								int subid = (Integer) subIdObject;
								phonetype = (Integer) method.invoke(mTelephonyManager, subid);
							}

						} else {
							method = c.getDeclaredMethod("getCurrentPhoneType", long.class);

							if (subIdObject instanceof Long && method != null) {
								long subid = (Long) subIdObject;
								phonetype = (Integer) method.invoke(mTelephonyManager, subid);
							}

						}
					}

					if (CoverService.LOG_DEBUG)
						Log.d("DotMatrix", LOG_PREFIX + "getCurrentPhoneType,  phonetype: "
								+ phonetype);
				} catch (Exception e) {
					Log.d("DotMatrix", LOG_PREFIX + "getCurrentPhoneType, exception : " + e);
				}
			}
		}
		return phonetype;
	}

	/**
	 * Reads the static int PhoneConstants.MAX_PHONE_COUNT_DUAL_SIM. If the class or field is
	 * missing, or the field is not an int, 2 is returned.
	 */
	public static int getDualSimCount() {
		int max_phone_count_daul_sim = 2;

		try {
			Class classObj = Class.forName("com.android.internal.telephony.PhoneConstants");

			if (classObj != null) {
				Field f = classObj.getField("MAX_PHONE_COUNT_DUAL_SIM");

				Class t = f.getType();
				if (t == int.class) {
					max_phone_count_daul_sim = f.getInt(null);

					if (CoverService.LOG_DEBUG)
						Log.d("DotMatrix",
								LOG_PREFIX + "getDualSimCount, MAX_PHONE_COUNT_DUAL_SIM: "
										+ max_phone_count_daul_sim);
				}
			}
		} catch (Exception e) {
			Log.d("DotMatrix", LOG_PREFIX + "getDualSimCount, exception: " + e);
		}

		return max_phone_count_daul_sim;
	}

	/**
	 * Reads PhoneConstants.SUB1 reflectively and falls back to 0. getSub2 does the same for SUB2
	 * with fallback 1, so the two defaults name distinct slots.
	 */
	public static int getSub1() {

		int Sub1 = 0;

		try {
			Class classObj = Class.forName("com.android.internal.telephony.PhoneConstants");

			if (classObj != null) {
				Field f = classObj.getField("SUB1");

				Class t = f.getType();
				if (t == int.class) {
					Sub1 = f.getInt(null);

					if (CoverService.LOG_DEBUG)
						Log.d("DotMatrix", LOG_PREFIX + "getSub1, SUB1: " + Sub1);
				}
			}
		} catch (Exception e) {
			Log.d("DotMatrix", LOG_PREFIX + "getSub1, exception: " + e);
		}

		return Sub1;

	}

	public static int getSub2() {

		int Sub2 = 1;

		try {
			Class classObj = Class.forName("com.android.internal.telephony.PhoneConstants");

			if (classObj != null) {
				Field f = classObj.getField("SUB2");

				Class t = f.getType();
				if (t == int.class) {
					Sub2 = f.getInt(null);

					if (CoverService.LOG_DEBUG)
						Log.d("DotMatrix", LOG_PREFIX + "getSub2, SUB2: " + Sub2);
				}
			}
		} catch (Exception e) {
			Log.d("DotMatrix", LOG_PREFIX + "getSub2, exception: " + e);
		}

		return Sub2;

	}

	// getSimState(int slotId) is invoked through reflection
	public static int getSimstate(Context context, int slotId) {
		// Starts at SIM_STATE_UNKNOWN, which is returned on a null context, a missing service or
		// failed reflection. Callers that compare against SIM_STATE_READY therefore treat all of
		// these as not ready.
		int simstate = TelephonyManager.SIM_STATE_UNKNOWN;
		if (context != null) {
			TelephonyManager mTelephonyManager = ((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE));
			if (mTelephonyManager != null) {

				try {
					Method method = null;
					Class c = Class.forName(mTelephonyManager.getClass().getName());
					if (c != null) {
						method = c.getDeclaredMethod("getSimState", int.class);
					}

					if (method != null) {
						simstate = (Integer) method.invoke(mTelephonyManager, slotId);
					}
				} catch (Exception e) {
					Log.d("DotMatrix", LOG_PREFIX + "getSimstate, exception : " + e);
				}
			}
		}
		return simstate;
	}

	/**
	 * Invokes the static SubscriptionManager.getSubId(int), where the receiver argument is
	 * ignored, and casts the result to long[]. If the platform returns int[] the cast throws, is
	 * logged, and null is returned; callers check for null and empty arrays.
	 */
	public static long[] getSubId(int slotId) {
		long[] Subid = null;
		Method method = null;

		try {
			Class c = Class.forName("android.telephony.SubscriptionManager");

			if (c != null) {
				method = c.getDeclaredMethod("getSubId", int.class);
			}

			if (method != null) {
				Subid = (long[]) method.invoke(c, slotId);

				if (Subid != null && Subid.length > 0) {
					if (CoverService.LOG_DEBUG)
						Log.d("DotMatrix", LOG_PREFIX + "getSubId, subId : " + Subid[0]);
				}
			}
		} catch (Exception e) {
			Log.d("DotMatrix", LOG_PREFIX + "getSubId, exception : " + e);
		}

		return Subid;
	}

	/**
	 * Performs the same lookup as getSubId but expects int[]; the SDK check in the callers decides
	 * which variant runs.
	 */
	public static int[] getIntSubId(int slotId) {
		int[] Subid = null;
		Method method = null;

		try {
			Class c = Class.forName("android.telephony.SubscriptionManager");

			if (c != null) {
				method = c.getDeclaredMethod("getSubId", int.class);
			}

			if (method != null) {
				Subid = (int[]) method.invoke(c, slotId);

				if (Subid != null && Subid.length > 0) {
					if (CoverService.LOG_DEBUG)
						Log.d("DotMatrix", LOG_PREFIX + "getSubId, subId : " + Subid[0]);
				}
			}
		} catch (Exception e) {
			Log.d("DotMatrix", LOG_PREFIX + "getSubId, exception : " + e);
		}

		return Subid;
	}

}
