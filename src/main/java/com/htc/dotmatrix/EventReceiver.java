/*
 * Routes boot, package-replaced and weather-trigger broadcasts to the app's services. Boot and
 * quick-boot start SystemUIService with the same action. After a package update, it reads the last
 * sticky cover-closed broadcast; if that broadcast shows the cover closed, wakeCoverService passes
 * its state and north flags to CoverService. The weather trigger is forwarded to EventService, and
 * any other action does nothing.
 */
package com.htc.dotmatrix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.htc.dotmatrix.utils.DotMatrixUtil;
import com.htc.dotmatrix.utils.ThemeUtil;

public class EventReceiver extends BroadcastReceiver
{
    private static final String LOG_PREFIX = "[EventReceiver] ";

    /**
     * CoverService starts only when the cover type from ACC is not the flip case or the north flag
     * is set. The dot view theme must also be on, the user must be in the foreground, and the
     * device must support dot view. Example: flip case with north=false starts nothing; flip case
     * with north=true and all three checks true sends state and north to CoverService.
     */
    private void wakeCoverService(Context context, Intent intentIn)
    {
        if(intentIn == null)
        {
            return;
        }

        boolean state = intentIn.getBooleanExtra("state", false);
        boolean poleN =  intentIn.getBooleanExtra("north", false);
        Log.d(CoverStateReceiver.LOG_TAG, LOG_PREFIX + "wakeCoverService, poleN: " + poleN + ", state: " + state);

        if(DotMatrixUtil.getCoverTypeFlagByACC() != DotMatrixUtil.COVER_TYPE_FLIPCASE || poleN)
        {
            if(ThemeUtil.isTurnOnDotView(context) && DotMatrixUtil.isUserInForeground() && DotMatrixUtil.isDeviceSupportDotView())
            {
                Intent intent = new Intent(context, CoverService.class);
                intent.setAction(CoverStateReceiver.ACTION_COVERSTATE_CHANGED);
                intent.putExtra(CoverStateReceiver.KEY_STATE, state);
                intent.putExtra(CoverStateReceiver.KEY_POLE_N, poleN);
                context.startService(intent);
             }
         }
    }

    @Override
    public void onReceive(final Context context, Intent intent)
    {
        if(intent == null)
        {
            return;
        }
        Log.d(CoverStateReceiver.LOG_TAG, LOG_PREFIX + "onReceive, version:2.1");
        final String action = intent.getAction();
        if(TextUtils.isEmpty(action))
        {
            return;
        }

        // start dot view after reboot directly
        if (action.equals(Intent.ACTION_BOOT_COMPLETED) 
            || "com.htc.intent.action.QUICKBOOT_POWERON".equals(action))
        {
            Intent smIntent = new Intent(context, SystemUIService.class);
            // The incoming action is passed through, so SystemUIService receives either the boot
            // action or the quick-boot action.
            smIntent.setAction(action);
            context.startService(smIntent);
        }
	else if(Intent.ACTION_MY_PACKAGE_REPLACED.equals(action))
	{
	    Log.d(CoverStateReceiver.LOG_TAG, LOG_PREFIX+" DotView Update relaunch");

	    // read the sticky cover state broadcast
	    IntentFilter intentFilter = new  IntentFilter();
	    intentFilter.addAction(CoverStateReceiver.ACTION_COVERSTATE_CHANGED);
	    // Registering a null receiver only returns the current sticky broadcast that matches the
	    // filter, or null if none exists; no registration is kept.
	    Intent stickyIntent = context.registerReceiver(null,intentFilter,null,null);

	    // Only a sticky broadcast whose state extra is true wakes the cover service; a missing
	    // extra counts as false.
	    if (stickyIntent != null && stickyIntent.getBooleanExtra(CoverStateReceiver.KEY_STATE,false))
	    {
		wakeCoverService(context,stickyIntent);
	    }
	}		
        else if("com.htc.dotmatrix.trigger_weather_update".equals(action))
        {
            Intent weatherUpdateIntent = new Intent(context, EventService.class);
            weatherUpdateIntent.setAction(action);
            context.startService(weatherUpdateIntent);
        }

    }
}
