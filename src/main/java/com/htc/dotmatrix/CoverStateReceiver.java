/*
 * Handles the cover-closed broadcast. If the device does not support dot view, it disables the
 * whole app package. Otherwise it starts SystemUIService and passes the cover state and north-pole
 * flags on to EventService. On a closed, non-north event from a cover that is not the flip-case
 * type, it also writes a global setting, at most once per process, which the static
 * dot_matrix_first_use_set flag tracks. Broadcasts with any other action are ignored.
 */
package com.htc.dotmatrix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.htc.dotmatrix.utils.DotMatrixUtil;

public class CoverStateReceiver extends BroadcastReceiver
{

    public static final String ACTION_COVERSTATE_CHANGED = "com.htc.cover.closed";
    public static final String ACTION_EVENT_UPDATE = "com.htc.cover.eventUpdate";

    public static final String KEY_STATE = "state";
    public static final String KEY_POLE_N = "north";
    private static final String LOG_PREFIX = "[CoverStateReceiver] ";

    public static final String LOG_TAG = "DotMatrix";
    
    /**
     * This flag is shared by the whole process and starts false each time the process starts. It
     * becomes true only after a successful settings write, so the write repeats in a new process
     * but not within one.
     */
    public static boolean dot_matrix_first_use_set = false;

    private void DoStartSystemUIService(Context context)
    {
        Intent i = new Intent(context, SystemUIService.class);
        i.setAction(ACTION_COVERSTATE_CHANGED); 
        context.startService(i);

    }    

    private void DisableDotViewJobService(Context context)
    {
        Intent workIntent = new Intent();
        DisableDotViewJobService.enqueueWork(context, workIntent);
    }

    @Override
    public void onReceive(final Context context, Intent intent)
    {
        if (intent == null) return;
        final String action = intent.getAction();
        // Null intents and intents with an empty action are dropped before any service is started.
        if (TextUtils.isEmpty(action)) return;

        if (ACTION_COVERSTATE_CHANGED.equals(action))
        {
            if (!DotMatrixUtil.isDeviceSupportDotView())
            {
                // After the package is disabled, the early return means no service is started for
                // this event.
                disableDotmatrix(context);
                return;
            }

            DoStartSystemUIService(context);
            
            // Both extras default to false when absent, so a broadcast with no extras counts as an
            // open cover that is not north.
            final boolean state = intent.getBooleanExtra(KEY_STATE, false);
            final boolean poleN = intent.getBooleanExtra(KEY_POLE_N, false);

            Intent i = new Intent(context, EventService.class);
            i.setAction(ACTION_COVERSTATE_CHANGED); 
            i.putExtra(KEY_STATE, state);
            i.putExtra(KEY_POLE_N, poleN);
            context.startService(i);

            // Every condition must hold: no earlier write in this process, cover closed, not
            // north, and a cover type from ACC other than the flip case. Example: state=true,
            // poleN=false and the flag still false on a non-flip cover, so the setting is written
            // and the flag is set.
            if (!dot_matrix_first_use_set && !poleN && state
        		&& DotMatrixUtil.isDeviceSupportDotView()
                    && DotMatrixUtil.getCoverTypeFlagByACC() != DotMatrixUtil.COVER_TYPE_FLIPCASE)
            {
                    // use global settings
                    try
                    {
                        Log.d(LOG_TAG, LOG_PREFIX + "set global settings dot_matrix_first_use to 1");
                        Settings.Global.putInt(context.getContentResolver(),
				       "dot_matrix_first_use",
				       1);
                    	// The flag is set only after putInt returns, so a write that throws leaves
                    	// it false and the next qualifying event tries again.
                    	dot_matrix_first_use_set = true;
                    }
                    catch (Exception e)
                    {
                        Log.d(LOG_TAG, LOG_PREFIX + "Cannot write to secure settings");
                        e.printStackTrace();
                    }
             }
        }

    }

    /**
     * Use to disable dotmatrix if current device does not support dotmatrix
     */
    private void disableDotmatrix(Context context)
    {
        String packagename = context.getPackageName();
        PackageManager p = context.getPackageManager();
        if (p != null)
        {
            // The write is skipped when the package is already disabled. DONT_KILL_APP keeps the
            // running process alive while the change is applied.
            if (p.getApplicationEnabledSetting(packagename) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED)
            {
                Log.d(LOG_TAG, LOG_PREFIX + "Disable dotmatrix");
                p.setApplicationEnabledSetting(packagename, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            }
        }
    }
}
