/*
 * Reads and writes an integer field named customFlags on WindowManager.LayoutParams through
 * reflection, and resolves the public flag constants when the class loads by looking up same-named
 * static int fields on that class. A flag the platform lacks resolves to 0, so adding or removing
 * it changes nothing. addCustomFlags and removeCustomFlags are read-modify-write sequences built
 * on getCustomFlags and setCustomFlags. All four let NoSuchFieldException escape when the
 * customFlags field does not exist, while access and argument failures are logged and swallowed.
 */
package com.htc.lib3.windowapi;

import android.util.Log;
import android.view.WindowManager.LayoutParams;

public class HtcWrapWindowManager {
    @Deprecated
    public static final int TYPE_APPLICATION_MEDIA_OVERLAY = -1;
    @Deprecated
    public static final int ERROR_VALUE_OF_TYPE_APPLICATION_MEDIA_OVERLAY = -1;
    public static final int CUSTOM_FLAG_DEFAULT	= 0;

    /**
     * Resolved once at class load; a value of 0 here means the platform has no field of this name.
     */
    public static final int CUSTOM_FLAG_FORBID_IMMERSIVE_CONFIRMATION       = getReflectedFlag("CUSTOM_FLAG_FORBID_IMMERSIVE_CONFIRMATION");
    public static final int CUSTOM_FLAG_FORBID_TRANSIENT_STATUS_BAR         = getReflectedFlag("CUSTOM_FLAG_FORBID_TRANSIENT_STATUS_BAR");
    public static final int CUSTOM_FLAG_FORBID_TRANSIENT_NAVIGATION_BAR     = getReflectedFlag("CUSTOM_FLAG_FORBID_TRANSIENT_NAVIGATION_BAR");
    public static final int CUSTOM_FLAG_NO_SCREEN_ROTATION_ANIMATION        = getReflectedFlag("CUSTOM_FLAG_NO_SCREEN_ROTATION_ANIMATION");
    public static final int CUSTOM_FLAG_OVERRIDE_SENSOR_ROTATION            = getReflectedFlag("CUSTOM_FLAG_OVERRIDE_SENSOR_ROTATION");

    private static final String TAG = HtcWrapWindowManager.class.getSimpleName();
    private static final String CUSTOM_FLAG_FIELD_NAME = "customFlags";
    
    private static int getReflectedFlag(String fieldName)
    {
        int result = 0;
        try {
            // getField finds only public fields, inherited ones included, and the null receiver
            // reads a static value.
            result = LayoutParams.class.getField(fieldName).getInt(null);
        } catch (IllegalAccessException e) {
            Log.w(TAG, e);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, e);
        } catch (NoSuchFieldException e) {
            // The field is absent on this platform; the flag falls back to 0.
            Log.i(TAG, "Unsupported custom flag: " + fieldName);
        }
        
        return result;
    }
    
    public static void addCustomFlags(LayoutParams layoutParams, int flagsToAdd) throws NoSuchFieldException
    {
        int customFlags = getCustomFlags(layoutParams);
        // OR keeps the existing bits: 0b0101 with 0b0010 added gives 0b0111.
        customFlags |= flagsToAdd;
        setCustomFlags(layoutParams, customFlags);
    }
    
    public static void removeCustomFlags(LayoutParams layoutParams, int flagsToRemove) throws NoSuchFieldException
    {
        int customFlags = getCustomFlags(layoutParams);
        // Clears only the given bits: 0b0111 with 0b0100 removed gives 0b0011, and a mask of 0
        // leaves the value unchanged.
        customFlags &= ~flagsToRemove;
        setCustomFlags(layoutParams, customFlags);
    }
    
    public static int getCustomFlags(LayoutParams layoutParams) throws NoSuchFieldException
    {
        // Stays 0 when the read fails with an access or argument error, which looks the same to
        // the caller as no flags set.
        int result = 0;
        
        try {
            result = LayoutParams.class.getField(CUSTOM_FLAG_FIELD_NAME).getInt(layoutParams);
        } catch (IllegalAccessException e) {
            Log.w(TAG, e);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, e);
        }
        
        return result;
    }
    
    public static void setCustomFlags(LayoutParams layoutParams, int customFlags) throws NoSuchFieldException
    {
        try {
            LayoutParams.class.getField(CUSTOM_FLAG_FIELD_NAME).setInt(layoutParams, customFlags);
        } catch (IllegalAccessException e) {
            Log.w(TAG, e);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, e);
        }
    }
}
