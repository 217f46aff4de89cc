/*
 * Stand-in for the device maker's telephony manager (phone-contacts library). It answers as a
 * plain phone from the platform's TelephonyManager and TelecomManager of the running application
 * (getDefault() takes no Context, so it uses ActivityThread.currentApplication()). The maker's
 * slot ids 10 and 11 are SIM slots 0 and 1. The NoSuchMethodException in the signatures is the
 * library's; the stand-in does not throw it.
 */
package com.htc.lib3.phonecontacts.telephony;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

public class HtcTelephonyManager {
    private final Context mContext;
    private final TelephonyManager mTelephonyManager;

    private HtcTelephonyManager(Context context) {
        mContext = context;
        mTelephonyManager = context.getSystemService(TelephonyManager.class);
    }

    public static HtcTelephonyManager getDefault() {
        return new HtcTelephonyManager(ActivityThread.currentApplication());
    }

    /**
     * Two modems and a CDMA phone.
     */
    public static boolean dualPhoneEnable() {
        return getDefault().isDual(TelephonyManager.PHONE_TYPE_CDMA);
    }

    /**
     * Two modems and a GSM phone.
     */
    public static boolean dualGSMPhoneEnable() {
        return getDefault().isDual(TelephonyManager.PHONE_TYPE_GSM);
    }

    private boolean isDual(int phoneType) {
        return mTelephonyManager.getActiveModemCount() >= 2 && mTelephonyManager.getPhoneType() == phoneType;
    }

    public int getSimState(int slot) throws NoSuchMethodException {
        return mTelephonyManager.getSimState(slot >= 10 ? slot - 10 : slot);
    }

    /**
     * The phone type of the phone; a plain phone has one.
     */
    public int getCurrentSlotPhoneType(int slot) throws NoSuchMethodException {
        return mTelephonyManager.getPhoneType();
    }

    /**
     * Starts the ACTION_CALL intent.
     */
    public void dialWithoutDelay(Intent intent) throws NoSuchMethodException {
        mContext.startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void showIncallScreen() throws NoSuchMethodException {
        mContext.getSystemService(TelecomManager.class).showInCallScreen(false);
    }
}
