/*
 * Forwards system notifications meant for the cover display to a bound EventService. Nothing is
 * forwarded while DotMatrixUtil reports a flip case; this is checked again in each lifecycle and
 * notification callback. onCreate binds EventService. onListenerConnected takes a snapshot of the
 * active notifications, sorts it oldest first and replays it. If the service is not connected yet,
 * that snapshot is replayed once more from onServiceConnected and then cleared. A notification
 * flagged for the dot matrix maps its "type" extra to an email, SMS, voicemail or missed-call
 * event; other clearable notifications map to SMS or to a per-package third-party entry. Each
 * EventService call goes through a private wrapper that logs and falls back to a default when the
 * service is unbound or the call throws.
 */
package com.htc.dotmatrix;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.htc.dotmatrix.utils.DotMatrixUtil;
import com.htc.dotmatrix.utils.ThemeUtil;

import java.util.Arrays;
import java.util.Comparator;

public class NotificationService extends NotificationListenerService {
	private static final String LOG_PREFIX = "[NotificationService] ";
	/**
	 * Set to this app's own package in onCreate, then used both to build the bind intent and to
	 * match the component in the connection callbacks.
	 */
	private String DOTMATRIX_PACKAGE = "";
	/**
	 * Snapshot of active notifications sorted by post time. It is cleared after its replay in
	 * onServiceConnected, or in onDestroy.
	 */
	private StatusBarNotification[] mStatusBarNotificationList = null;

	/**
	 * Null until onServiceConnected matches EventService, and null again after a matching
	 * disconnect. Every wrapper below checks it before calling.
	 */
	private IEventService mEventService = null;
	private ServiceConnection mEventServiceConn = null;

	@Override
	public void onCreate() {
		Log.d("DotMatrix", LOG_PREFIX + "onCreate, version: 2.1");

		// Must be set before bindEventService runs, because an empty package would make both the
		// bind intent and the component match fail.
		DOTMATRIX_PACKAGE = getPackageName();

		// With a flip case nothing is bound, so mEventService stays null and the other callbacks
		// also skip their work.
		final int coverType = DotMatrixUtil.getCoverTypeFlagByACC();
		if (coverType != DotMatrixUtil.COVER_TYPE_FLIPCASE) {
			bindEventService();
		}

	}

	@Override
	public void onListenerConnected() {
		super.onListenerConnected();
		try {
			final int coverType = DotMatrixUtil.getCoverTypeFlagByACC();
			if (coverType != DotMatrixUtil.COVER_TYPE_FLIPCASE) {
				Log.d("DotMatrix", LOG_PREFIX + "onListenerConnected");
				mStatusBarNotificationList = this.getActiveNotifications();
				if (mStatusBarNotificationList != null) {
					// oldest notification first
					Arrays.sort(mStatusBarNotificationList,
							new Comparator<StatusBarNotification>() {

								@Override
								public int compare(StatusBarNotification sb1,
										StatusBarNotification sb2) {
									// A null entry compares equal to anything, so it keeps no
									// defined place in the order.
									if (sb1 != null && sb2 != null) {
										// Ascending post time: a notification posted at 1000 ms
										// sorts before one posted at 2000 ms, because compareTo
										// returns a negative value.
										return Long.valueOf(sb1.getPostTime())
												.compareTo(sb2.getPostTime());
									} else {
										Log.d("DotMatrix",
												LOG_PREFIX +
														"sb1 or sb2 is null");
										return 0;
									}
								}
							});
				}

				// If the service is not bound yet, each call logs and returns. The list is kept so
				// that onServiceConnected can replay it.
				if (mStatusBarNotificationList != null) {
					for (int i = 0; i < mStatusBarNotificationList.length; i++) {
						getNotificationPost(mStatusBarNotificationList[i]);
					}
				}
			}
		} catch (Exception e) {
			// Any exception from the snapshot, the sort or the replay is printed and swallowed, so
			// the listener stays connected.
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		Log.d("DotMatrix", LOG_PREFIX + "onDestroy, version: 2.1");

		final int coverType = DotMatrixUtil.getCoverTypeFlagByACC();
		if (coverType != DotMatrixUtil.COVER_TYPE_FLIPCASE) {
			// Unbinding clears mEventServiceConn. The snapshot is dropped so that a late
			// connection cannot replay it.
			unbindEventService();

			mStatusBarNotificationList = null;
		}
	}

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		final int coverType = DotMatrixUtil.getCoverTypeFlagByACC();
		if (coverType != DotMatrixUtil.COVER_TYPE_FLIPCASE) {
			getNotificationPost(sbn);
		}

	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
		final int coverType = DotMatrixUtil.getCoverTypeFlagByACC();
		if (coverType != DotMatrixUtil.COVER_TYPE_FLIPCASE) {
			// Removal uses the same classification as getNotificationPost, so each event type
			// removed here matches the type that posting added.
			if (sbn == null) {
				Log.d("DotMatrix", LOG_PREFIX
						+ "StatusBarNotification is null.");
				return;
			} else if (mEventService == null) {
				Log.d("DotMatrix",
						LOG_PREFIX
								+ "onNotificationRemoved, mEventService is not connected yet.");
				return;
			}

			Notification notification = sbn.getNotification();
			String pkgName = sbn.getPackageName();
			sbn.getTag();

			// A missing "type" extra becomes "unknown", which matches none of the four branches
			// below. A flagged notification without a type therefore changes nothing.
			String type = notification.extras.getCharSequence(
					"type", "unknown")
					.toString();
			boolean isForDotMatrix = false;

			// Only "UnreadMessage" accepts either of the two flag keys; every other type is
			// flagged only by "isForDotMatrix".
			if (type.equals("UnreadMessage")) {
				if (notification.extras.getBoolean(
						"isForDotMatrix", false)
						|| notification.extras.getBoolean(
								"isForDoxMatrix", false)) {
					isForDotMatrix = true;
				}
			} else {
				isForDotMatrix = notification.extras.getBoolean(
						"isForDotMatrix", false);
			}

			Log.d("DotMatrix", LOG_PREFIX
					+ "onNotificationRemoved, pkgName: " + pkgName
					+ ", id: " + sbn.getId() + ", isClearable: " 
					+ sbn.isClearable() + ", isForDotMatrix: " + isForDotMatrix);

			// Notifications without a content intent or package name are ignored, which matches
			// the rule for posting.
			if (notification == null || notification.contentIntent == null
					|| pkgName == null) {
				return;
			}

			// Flagged notifications go through the full remove-and-reorder path; unflagged ones
			// are handled only when they are clearable.
			if (isForDotMatrix) {
				Log.d("DotMatrix", LOG_PREFIX
						+ "onNotificationRemoved, type: " + type);

				if (type.equals("UnreadMail")) {
					removeDefaultNotification(CoverService.EVENT_NOTIFICATION_EMAIL);
				} else if (type.equals("UnreadMessage")) {
					removeDefaultNotification(CoverService.EVENT_NOTIFICATION_SMS);
				} else if (type.equals("VVM")) {
					removeDefaultNotification(CoverService.EVENT_NOTIFICATION_VOICEMAIL);
				} else if (type.equals("MissCall")) {
					removeDefaultNotification(CoverService.EVENT_NOTIFICATION_MISSED_CALL);
				}
			} else if (sbn.isClearable()) {
				// Removing any clearable notification from this package removes the SMS event,
				// while posting adds one only for id 123.
				if (pkgName.equals("com.htc.sense.mms")) {
					notificationRemoved(CoverService.EVENT_NOTIFICATION_SMS);
				} else {
					// A null result means EventService is unbound or failed, and nothing is removed.
					ThirdPartyNotifyInfo notfyInfo = get3rdNotificationByPkgName(pkgName);
					if (notfyInfo != null) {
						notificationRemoved(notfyInfo.mEventType);
					}
				}
			}
		}

	}

	private void addDefaultNotification(int eventType, Notification notification) {

		boolean bMoreCondition = false;
		// The current event is read before and after the add. An update is sent only if
		// EventService agrees and either the current event type changed, could not be read, or the
		// new current event is a notification event.
		EventInfo oldEventInfo = reorderCurrEventType();

		Intent eventIntent = new Intent();
		// The same eventIntent object is passed to eventUpdate at the end of this method.
		addNotificationEventByType(eventType, eventIntent);

		// contentIntent is non-null here, because getNotificationPost returns early without it.
		notificationPosted(eventType, notification.contentIntent);

		EventInfo newEventInfo = reorderCurrEventType();
		// Example: the current event is SMS before the add and email after it. The types differ,
		// so bMoreCondition becomes true even if email is not a notification event.
		if (oldEventInfo == null || newEventInfo == null
				|| oldEventInfo.mEventType != newEventInfo.mEventType
				|| isNotificationEvent(newEventInfo)) {
			bMoreCondition = true;
		}

		if (checkEventUpdateCondition(bMoreCondition)) {
			eventUpdate(eventIntent);// for eventUpdate callback
		}
	}

	/**
	 * Steps run in order: report the removal, drop the stored event info, reorder the remaining
	 * notifications, then read the current event again. The second read must come last so that the
	 * comparison sees the result of the removal.
	 */
	private void removeDefaultNotification(int eventType) {
		boolean bMoreCondition = false;
		EventInfo oldEventInfo = reorderCurrEventType();

		Intent eventIntent = new Intent();
		notificationRemoved(eventType);

		removeEventInfoByType(eventType);

		reorderNotification();

		EventInfo newEventInfo = reorderCurrEventType();
		// A null read on either side counts as a change, so when state is uncertain the decision
		// falls to checkEventUpdateCondition(true).
		if (oldEventInfo == null || newEventInfo == null
				|| oldEventInfo.mEventType != newEventInfo.mEventType
				|| isNotificationEvent(newEventInfo)) {
			bMoreCondition = true;
		}

		if (checkEventUpdateCondition(bMoreCondition)) {
			eventUpdate(eventIntent);// for eventUpdate callback
		}
	}

	/**
	 * Shared by live posts, the replay in onListenerConnected and the replay in
	 * onServiceConnected. It does nothing until EventService is bound.
	 */
	private void getNotificationPost(StatusBarNotification sbn) {
		if (mEventService == null || sbn == null) {
			Log.d("DotMatrix",
					LOG_PREFIX
							+ "onNotificationPosted, mEventService is not connected yet or sbn is null");
			return;
		}

		Notification notification = sbn.getNotification();
		String pkgName = sbn.getPackageName();
		sbn.getTag();

		String type = notification.extras.getCharSequence(
				"type", "unknown")
				.toString();
		boolean isForDotMatrix = false;

		if (type.equals("UnreadMessage")) {
			if (notification.extras.getBoolean(
					"isForDotMatrix", false)
					|| notification.extras.getBoolean(
							"isForDoxMatrix", false)) {
				isForDotMatrix = true;
			}
		} else {
			isForDotMatrix = notification.extras.getBoolean(
					"isForDotMatrix", false);
		}

		Log.d("DotMatrix", LOG_PREFIX
				+ "onNotificationPosted, pkgName: " + pkgName
				+ ", id: " + sbn.getId() + ", isClearable: " 
				+ sbn.isClearable() + ", isForDotMatrix: " + isForDotMatrix);

		if (notification == null || notification.contentIntent == null
				|| pkgName == null) {
			return;
		}

		if (isForDotMatrix) {
			Log.d("DotMatrix", LOG_PREFIX
					+ "onNotificationPosted, type: " + type);

			if (type.equals("UnreadMail")) {
				// isNotificationEnable returns true if the call throws, so a failed lookup still
				// adds the event.
				if (isNotificationEnable(CoverService.EVENT_NOTIFICATION_EMAIL)) {
					addDefaultNotification(CoverService.EVENT_NOTIFICATION_EMAIL,
							notification);
				}
			} else if (type.equals("UnreadMessage")) {
				if (isNotificationEnable(CoverService.EVENT_NOTIFICATION_SMS)) {
					addDefaultNotification(CoverService.EVENT_NOTIFICATION_SMS,
							notification);
				}
			} else if (type.equals("VVM")) {
				if (isNotificationEnable(CoverService.EVENT_NOTIFICATION_VOICEMAIL)) {
					addDefaultNotification(CoverService.EVENT_NOTIFICATION_VOICEMAIL,
							notification);
				}
			} else if (type.equals("MissCall")) {
				if (isNotificationEnable(CoverService.EVENT_NOTIFICATION_MISSED_CALL)) {
					addDefaultNotification(CoverService.EVENT_NOTIFICATION_MISSED_CALL,
							notification);
				}
			}
		} else if (sbn.isClearable()) {
			if (pkgName.equals("com.htc.sense.mms")) {
				// Only notification id 123 from this package is posted as an SMS event; its other
				// clearable notifications are skipped.
				if (sbn.getId() == 123) {
					notificationPosted(CoverService.EVENT_NOTIFICATION_SMS,
							notification.contentIntent);
				}
			} else {
				// EventService keeps an entry per package, the fixed apps and those of "More apps".
				// The icon and extras are stored on that returned object before the event is posted.
				ThirdPartyNotifyInfo notfyInfo = get3rdNotificationByPkgName(pkgName);
				if (notfyInfo != null) {
					notfyInfo.mIcon = notification.icon;
					notfyInfo.mExtra = notification.extras;
					notificationPosted(notfyInfo.mEventType,
							notification.contentIntent);
				}
			}
		}

	}

	/**
	 * Binds explicitly by class name with BIND_AUTO_CREATE, so EventService is started if it is
	 * not running.
	 */
	private void bindEventService() {
		mEventServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName className,
					IBinder service) {
				// Only a connection to this package's EventService sets mEventService; other
				// components are ignored.
				if (className.getPackageName().equals(DOTMATRIX_PACKAGE)
						&& className.getClassName().equals(
								"com.htc.dotmatrix.EventService")) {
					mEventService = IEventService.Stub.asInterface(service);
					if (CoverService.LOG_DEBUG && mEventService != null) {
						Log.d("DotMatrix", LOG_PREFIX
										+ "onServiceConnected(), mEventService: "
										+ mEventService);
					}
				}
				// log the EventService API version
				if (mEventService != null) {
					try {
						String apiVersion = mEventService
								.getEventServiceVersion();
						Log.d("DotMatrix",
								LOG_PREFIX
										+ "EventService api version:"
										+ apiVersion);
						// A version other than "2.1" is only logged, and processing goes on.
						if (!("2.1".equals(apiVersion))) {
							Log.d("DotMatrix", LOG_PREFIX
											+ "EventService api version has error");
						}

						// get the notification list after set mEventService.
						if (mStatusBarNotificationList != null) {
							// The replay runs here because the earlier attempt in
							// onListenerConnected may have found mEventService null. Clearing the
							// list stops a second replay.
							int count = mStatusBarNotificationList.length;
							for (int i = 0; i < count; i++) {
								getNotificationPost(mStatusBarNotificationList[i]);
							}
							mStatusBarNotificationList = null;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onServiceDisconnected(ComponentName className) {
				if (CoverService.LOG_DEBUG) {
					Log.v("DotMatrix", LOG_PREFIX
									+ "onServiceDisconnected(), packageName = "
									+ className.getPackageName()
									+ ", className = "
									+ className.getClassName());
				}

				if (className.getPackageName().equals(DOTMATRIX_PACKAGE)
						&& className.getClassName().equals(
								"com.htc.dotmatrix.EventService")) {
					if (CoverService.LOG_DEBUG && mEventService != null) {
						Log.d("DotMatrix", LOG_PREFIX
										+ "onServiceDisconnected(), mEventService: "
										+ mEventService);
					}

					// Resetting to null makes every wrapper fall back to its default until the
					// service connects again.
					mEventService = null;
				}
			}
		};
		Intent intent = new Intent();
		intent.setClassName(DOTMATRIX_PACKAGE, "com.htc.dotmatrix.EventService");

		if (CoverService.LOG_DEBUG) {
			Log.v("DotMatrix", LOG_PREFIX
					+ "BINDING SERVICE: com.htc.dotmatrix.EventService");
		}

		try {
			// If bindService returns false, or throws, mEventService stays null and nothing is
			// forwarded.
			if (!bindService(intent, mEventServiceConn, BIND_AUTO_CREATE)) {
				Log.v("DotMatrix", LOG_PREFIX
						+ "FAILED TO BIND TO EventService!");
			}
		} catch (Exception e) {
			Log.v("DotMatrix", LOG_PREFIX + "bindEventService:" + e);
		}
	}

	private void unbindEventService() {
		// The null check and the reset after unbinding make a repeated call do nothing.
		if (mEventServiceConn != null) {
			unbindService(mEventServiceConn);
			mEventServiceConn = null;
		}
	}

	/**
	 * Failures are logged, not thrown, so one failed post never stops the caller's remaining
	 * steps.
	 */
	private void notificationPosted(int eventType, PendingIntent action) {
		if (mEventService != null) {
			try {
				mEventService.notificationPosted(eventType, action);
			} catch (Exception e) {
				Log.w("DotMatrix", LOG_PREFIX
						+ "notificationPosted, Exception object: " + e);
			}
		} else {
			Log.d("DotMatrix",
					LOG_PREFIX + "notificationPosted, mEventService is null");
		}
	}

	private void notificationRemoved(int eventType) {
		if (mEventService != null) {
			try {
				mEventService.notificationRemoved(eventType);
			} catch (Exception e) {
				Log.w("DotMatrix", LOG_PREFIX
						+ "notificationRemoved, Exception object: " + e);
			}
		} else {
			Log.d("DotMatrix",
					LOG_PREFIX + "notificationRemoved, mEventService is null");
		}
	}

	/**
	 * Returns null when the service is unbound or throws. Callers treat null as "no entry" and
	 * skip the event.
	 */
	private ThirdPartyNotifyInfo get3rdNotificationByPkgName(String pkgName) {
		if (mEventService != null) {
			try {
				return mEventService.get3rdNotificationByPkgName(pkgName);
			} catch (Exception e) {
				Log.w("DotMatrix", LOG_PREFIX
						+ "get3rdNotificationByPkgName, Exception object: " + e);
				e.printStackTrace();
			}
		} else {
			Log.d("DotMatrix", LOG_PREFIX
					+ "get3rdNotificationByPkgName, mEventService is null");
		}
		return null;
	}

	private EventInfo addEventInfoByType(int eventType, Intent intent) {
		if (mEventService != null) {
			try {
				return mEventService.addEventInfoByType(eventType, intent);
			} catch (Exception e) {
				Log.w("DotMatrix", LOG_PREFIX
						+ "addEventInfoByType, Exception object: " + e);
			}
		} else {
			Log.d("DotMatrix", LOG_PREFIX
					+ "addEventInfoByType, mEventService is null");
		}
		return null;
	}

	private EventInfo addNotificationEventByType(int eventType, Intent intent) {
		if (mEventService != null) {
			try {
				return mEventService.addNotificationEventByType(eventType,
						intent);
			} catch (Exception e) {
				Log.w("DotMatrix", LOG_PREFIX
						+ "addNotificationEventByType, Exception object: " + e);
			}
		} else {
			Log.d("DotMatrix", LOG_PREFIX
					+ "addNotificationEventByType, mEventService is null");
		}
		return null;
	}

	private EventInfo removeEventInfoByType(int eventType) {
		if (mEventService != null) {
			try {
				return mEventService.removeEventInfoByType(eventType);
			} catch (Exception e) {
				Log.w("DotMatrix", LOG_PREFIX
						+ "removeEventInfoByType, Exception object: " + e);
			}
		} else {
			Log.d("DotMatrix", LOG_PREFIX
					+ "removeEventInfoByType, mEventService is null");
		}
		return null;
	}

	/**
	 * Defaults to true, so an event is treated as enabled when the setting cannot be read.
	 */
	private boolean isNotificationEnable(int eventType) {
		if (mEventService != null) {
			try {
				return mEventService.isNotificationEnable(eventType);
			} catch (Exception e) {
				Log.w("DotMatrix",
						LOG_PREFIX + "isNotificationEnable, Exception object: " + e);
			}
		} else {
			Log.d("DotMatrix", LOG_PREFIX
					+ "isNotificationEnable, mEventService is null");
		}
		return true;
	}

	private void eventUpdate(Intent intent) {
		if (mEventService != null) {
			try {
				// The update is sent only while the dot view theme setting is on; otherwise the
				// call is silently dropped.
				if (ThemeUtil.isTurnOnDotView(getApplicationContext())){
					mEventService.eventUpdate(intent);
				}
			} catch (Exception e) {
				Log.w("DotMatrix", LOG_PREFIX
						+ "eventUpdate, Exception object: " + e);
			}
		} else {
			Log.d("DotMatrix",
					LOG_PREFIX + "eventUpdate, mEventService is null");
		}
	}

	/**
	 * Defaults to true when unbound or failing, so callers then go ahead and send eventUpdate.
	 */
	private boolean checkEventUpdateCondition(boolean bMoreCondition) {
		if (mEventService != null) {
			try {
				return mEventService.checkEventUpdateCondition(bMoreCondition);
			} catch (Exception e) {
				Log.w("DotMatrix",
						LOG_PREFIX + "checkEventUpdateCondition, Exception object: " + e);
			}
		} else {
			Log.d("DotMatrix", LOG_PREFIX
					+ "checkEventUpdateCondition, mEventService is null");
		}
		return true;
	}

	/**
	 * The one-element array carries the current event back from EventService. Slot 0 stays null if
	 * nothing is written there. Null is also returned when unbound or on an exception, and callers
	 * treat null as a change.
	 */
	private EventInfo reorderCurrEventType() {
		if (mEventService != null) {
			try {
				EventInfo[] eventInfo = new EventInfo[1];
				mEventService.reorderCurrEventType(eventInfo);
				if (eventInfo[0] == null) {
					Log.w("DotMatrix", LOG_PREFIX
									+ "reorderCurrEventType, event[0] is null.");
				}
				return eventInfo[0];
			} catch (Exception e) {
				Log.w("DotMatrix",
						LOG_PREFIX + "reorderCurrEventType, Exception object: ", e);
			}
		}
		return null;
	}

	/**
	 * Defaults to true. Together with the null handling above, an uncertain state leans toward
	 * sending an update.
	 */
	private boolean isNotificationEvent(EventInfo eventInfo) {
		if (mEventService != null) {
			try {
				return mEventService.isNotificationEvent(eventInfo);
			} catch (Exception e) {
				Log.w("DotMatrix",
						LOG_PREFIX + "isNotificationEvent, Exception object: " + e);
			}
		} else {
			Log.d("DotMatrix",
					LOG_PREFIX + "isNotificationEvent, mEventService is null");
		}
		return true;
	}

	/**
	 * Called by removeDefaultNotification after an event is removed and before the current event
	 * is read again.
	 */
	private void reorderNotification() {
		if (mEventService != null) {
			try {
				mEventService.reorderNotification();
			} catch (Exception e) {
				Log.w("DotMatrix",
						LOG_PREFIX + "reorderNotification, Exception object: " + e);
			}
		} else {
			Log.d("DotMatrix",
					LOG_PREFIX + "reorderNotification, mEventService is null");
		}
	}
}
