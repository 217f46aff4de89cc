/*
 * Disables the app package on devices without dot view support, working on JobIntentService's
 * background thread rather than in the broadcast receiver. It then stops EventService,
 * NotificationService and SystemUIService. Callers use the static enqueueWork, which queues the
 * given intent under one fixed job id; onHandleWork does not read the intent's contents. Two
 * private helpers change the enabled state of a single component.
 */
package com.htc.dotmatrix;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.util.Log;

public class DisableDotViewJobService extends JobIntentService
{
    private static final String LOG_PREFIX = "[DisableDotViewJobService] ";

    /**
     * Passed on every enqueue, since JobIntentService expects one fixed job id for each service
     * class.
     */
    public static final int JOB_ID = 0x2711;

    public static void enqueueWork(Context context, Intent work)
    {
        Log.d(CoverStateReceiver.LOG_TAG, LOG_PREFIX + "  enqueueWork");
        // Hands the work to JobIntentService.enqueueWork together with this class and the fixed
        // job id.
        enqueueWork(context, DisableDotViewJobService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent)
    {
        Log.d(CoverStateReceiver.LOG_TAG, LOG_PREFIX + "  onHandleWork");
        // do the real disable dotmatrix work here, will not block broadcastreceiver
        String packagename = getPackageName();
        PackageManager p = getPackageManager();
        if (p != null)
        {
            // The package is disabled only if it is not already disabled. DONT_KILL_APP leaves the
            // process running, so the service stops below still execute.
            if (p.getApplicationEnabledSetting(packagename) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED)
            {
                Log.d(CoverStateReceiver.LOG_TAG, LOG_PREFIX + "Disable dotmatrix");
                p.setApplicationEnabledSetting(packagename, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            }
        }

        // Each service is stopped through an explicit component intent; stopping a service that is
        // not running has no effect.
        Intent intentEventService = new Intent(this, EventService.class);
        stopService(intentEventService);

        Intent intentNotification = new Intent(this, NotificationService.class);
        stopService(intentNotification);

        Intent intentSystemUI = new Intent(this, SystemUIService.class);
        stopService(intentSystemUI);
    }

    private void disableComponent(Class<?> cls)
    {
        Log.d(CoverStateReceiver.LOG_TAG, LOG_PREFIX + "disableComponent:" + cls);
        PackageManager pm = getPackageManager();
        ComponentName comp = new ComponentName(DisableDotViewJobService.this, cls);
        if (comp != null)
        {
            if (CoverService.LOG_DEBUG)
                Log.d(CoverStateReceiver.LOG_TAG, LOG_PREFIX + "set to COMPONENT_ENABLED_STATE_DISABLED");
            // The disabled state is written without first reading the current state. DONT_KILL_APP
            // leaves the process running.
            pm.setComponentEnabledSetting(comp, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
    }

    private void enableComponent(Class<?> cls)
    {
        PackageManager pm = getPackageManager();
        ComponentName comp = new ComponentName(DisableDotViewJobService.this, cls);
        if (comp != null)
        {
            // A write happens whenever the current setting is anything other than ENABLED, so a
            // component in the default state also gets an explicit enable.
            if (pm.getComponentEnabledSetting(comp) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED)
            {
                if (CoverService.LOG_DEBUG)
                    Log.d(CoverStateReceiver.LOG_TAG, LOG_PREFIX + "set to COMPONENT_ENABLED_STATE_DISABLED");
                pm.setComponentEnabledSetting(comp, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            }
        }
    }


}
