/*
 * Runs as a started service that, when created, binds to EventService in its own package and keeps
 * that service's remote interface once the connection arrives. The connection callbacks check the
 * package and class name before they store or clear mEventService. After it connects, the service
 * asks for the EventService API version and logs a line if it differs from the string this service
 * logs as its own. onStartCommand only logs the incoming action and returns START_STICKY, and
 * onDestroy releases the binding.
 */
package com.htc.dotmatrix;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

public class SystemUIService extends Service {

	private static final String LOG_PREFIX      = "[SystemUIService] ";

	/**
	 * Filled in onCreate before bindEventService reads it; it supplies the package for the bind
	 * Intent and the value the connection callbacks compare against.
	 */
	private String DOTMATRIX_PACKAGE      = "";

	/**
	 * Null until onServiceConnected accepts EventService, and null again after a matching
	 * disconnect.
	 */
	private IEventService mEventService   = null;
	/**
	 * Non-null means bindService has been called; this stops a second bind and makes a second
	 * unbind do nothing.
	 */
	private EventServiceConn mEventServiceConn = null;

	@Override
	public void onCreate() {
		Log.d("DotMatrix", LOG_PREFIX + "onCreate(), version: " + "2.1");

		// Has to run before bindEventService, because the bind Intent is built from this package
		// name.
		DOTMATRIX_PACKAGE = this.getPackageName();

		bindEventService();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// When the system recreates a sticky service it can deliver a null intent, so this check
		// keeps the action lookup from throwing.
		if (intent != null) {
			String action = intent.getAction();
			if (!TextUtils.isEmpty(action)) {
				if (CoverService.LOG_DEBUG) Log.d("DotMatrix", LOG_PREFIX + "onStartCommand, action = " + action + ", version: " + "2.1");
				if ("com.htc.cover.closed".equals(action)) {

				} else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {

				} else if ("com.htc.intent.action.QUICKBOOT_POWERON".equals(action)) {

				}
			}
		}
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onCreate again and binds once more.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.d("DotMatrix", LOG_PREFIX + "onDestroy(), version: " + "2.1");

		unbindEventService();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients that bind here get no interface.
		return null;
	}

	/**
	 * Binds with BIND_AUTO_CREATE, so EventService is created if it is not running. The connection
	 * object is assigned before bindService is called, so a repeat call only logs "already bound".
	 */
	private void bindEventService() {
		if (mEventServiceConn == null) {
			mEventServiceConn = new EventServiceConn();
			Intent intent = new Intent();
			intent.setClassName(DOTMATRIX_PACKAGE, "com.htc.dotmatrix.EventService");
			if (CoverService.LOG_DEBUG) Log.v("DotMatrix", LOG_PREFIX + "BINDING SERVICE: com.htc.dotmatrix.EventService");
			boolean bSuccessfulBind = bindService(intent, mEventServiceConn, Context.BIND_AUTO_CREATE);
			if (!bSuccessfulBind) {
				Log.v("DotMatrix", LOG_PREFIX + "FAILED TO BIND TO EventService!");
			}
		}
		else {
			if (CoverService.LOG_DEBUG) Log.v("DotMatrix", LOG_PREFIX + "Service already bound");
		}
	}

	private void unbindEventService() {
		// Setting the field to null afterwards makes repeated calls harmless.
		if (mEventServiceConn != null) {
			unbindService(mEventServiceConn);
			mEventServiceConn = null;
		}
	}

	private class EventServiceConn implements ServiceConnection 
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			if (CoverService.LOG_DEBUG) Log.v("DotMatrix", LOG_PREFIX + "onServiceConnected(), packageName = " + className.getPackageName() + ", className = " + className.getClassName());
			// Callbacks for any other component are ignored here.
			if (className.getPackageName().equals(DOTMATRIX_PACKAGE) && className.getClassName().equals("com.htc.dotmatrix.EventService")) {
				mEventService =  IEventService.Stub.asInterface(service);
				if (CoverService.LOG_DEBUG && mEventService != null) {
					Log.d("DotMatrix", LOG_PREFIX + "onServiceConnected(), mEventService: " + mEventService);
				}
			}

			//check the EventService api version
			if (mEventService != null) {
				// The remote call can throw, and the exception is only printed. A version mismatch
				// is only logged and does not stop the service from using mEventService.
				try {
					String eventApiVersion = mEventService.getEventServiceVersion();
					Log.d("DotMatrix", LOG_PREFIX + "EventService api version:" + eventApiVersion);
					// Putting the constant first means a null reply counts as a mismatch instead
					// of throwing.
					if (!"2.1".equals(eventApiVersion)) {
						Log.d("DotMatrix", LOG_PREFIX + "EventService api version has error");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			if (CoverService.LOG_DEBUG) Log.v("DotMatrix", LOG_PREFIX + "onServiceDisconnected(), packageName = " + className.getPackageName() + ", className = " + className.getClassName());
			if (className.getPackageName().equals(DOTMATRIX_PACKAGE) && className.getClassName().equals("com.htc.dotmatrix.EventService")) {
				if (CoverService.LOG_DEBUG && mEventService != null) {
					Log.d("DotMatrix", LOG_PREFIX + "onServiceDisconnected(), mEventService: " + mEventService);
				}
				// Cleared only for the matching component, so a stray disconnect callback cannot
				// drop the interface.
				mEventService = null;
			}
		}
	}

}
