/*
 * Disables this whole app package through PackageManager each time an intent is delivered, unless
 * it is already disabled, then stops the app's EventService, NotificationService and
 * SystemUIService. Two private helpers change the enabled state of single component classes
 * instead of the whole package.
 */
package com.htc.dotmatrix;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * As an IntentService, each intent is handled in onHandleIntent on a worker thread, one at a time,
 * and the service stops itself once the queue is empty.
 */
public class DisableDotViewService extends IntentService{
        private static final String LOG_PREFIX = "[DisableDotViewService] ";
        public DisableDotViewService() {
            super("DisableDotViewService");
        }

        @Override
        public void onCreate() {
            super.onCreate();
            Log.d("DotMatrix", LOG_PREFIX + "onCreate");

        }

        protected void onHandleIntent(Intent i) {
            final String packagename = getPackageName();
            final PackageManager p = getPackageManager();
            //Disable dotViewService
            if (p != null && p.getApplicationEnabledSetting(packagename) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                Log.d("DotMatrix", LOG_PREFIX + "Disable dotmatrix");
                // DONT_KILL_APP keeps this running process alive, so the stopService calls below
                // still execute.
                p.setApplicationEnabledSetting(packagename,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            }
            stopService(new Intent(this, EventService.class));
            stopService(new Intent(this, NotificationService.class));
            stopService(new Intent(this,SystemUIService.class));


        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            Log.d("DotMatrix", LOG_PREFIX + "onDestroy");
        }

        /**
         * Writes the disabled state without reading the current one; CoverService.LOG_DEBUG only
         * gates the log line, not the write.
         */
        private void disableComponent(Class<?> cs){
            Log.d("DotMatrix", LOG_PREFIX +"disableComponent:"+cs);
            PackageManager pm = getPackageManager();
            ComponentName cn = new ComponentName(this, cs);
            if(cn!=null){
                if(CoverService.LOG_DEBUG) {
                    Log.d("DotMatrix", LOG_PREFIX + "set to COMPONENT_ENABLED_STATE_DISABLED");
                }
                pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            }
        }

        /**
         * Writes only when the state is not explicitly ENABLED, so a component left in the default
         * state is also set to ENABLED.
         */
        private void enableComponent(Class<?> cs){
            PackageManager pm = getPackageManager();
            ComponentName cn = new ComponentName(this, cs);
            if(cn!=null && pm.getComponentEnabledSetting(cn)!=PackageManager.COMPONENT_ENABLED_STATE_ENABLED){
                if(CoverService.LOG_DEBUG) {
                    Log.d("DotMatrix", LOG_PREFIX + "set to COMPONENT_ENABLED_STATE_DISABLED");
                }
                pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            }
        }
    }
