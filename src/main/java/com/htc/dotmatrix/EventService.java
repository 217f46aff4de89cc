/*
 * Turns phone broadcasts (calls, alerts, unread counts, battery, recorder, flashlight, TV output,
 * birthday), torch callbacks and media-session changes into EventInfo records for the cover, and
 * serves them to CoverService through the IEventService binder. The records live in three places:
 * the fixed clock event mHomeEvent, mEvents with one record per ordinary type, and the rotation
 * mNotifications with the index mCurrNotification. Every change goes through EventBinder's add and
 * remove methods and is then followed by sendEventUpdate, which starts CoverService only while the
 * cover is closed and dot view is on. CoverService calls back to pick the event to draw (the
 * lowest mPriority value), to move through the rotation and to read music, weather, call-log and
 * flashlight state. GameService binds with its own action, gets a Messenger on the static
 * mHandler, and can reach the hub only between onCreate and onDestroy.
 */
package com.htc.dotmatrix;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.media.MediaMetadata;
import android.media.MediaRecorder;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.provider.AlarmClock;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;

import com.htc.dotmatrix.utils.DotMatrixUtil;
import com.htc.dotmatrix.utils.ThemeUtil;
import com.htc.dotmatrix.utils.VoiceRecorderUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The cover's event hub. It turns the phone's broadcasts into ranked events, holds the
 * notification rotation and the third-party notifications, answers CoverService's queries and
 * tells CoverService when the cover has to change.
 */
public class EventService extends Service {
	/**
	 * Goes in front of every log line written under the "DotMatrix" tag.
	 */
	private static final String LOG_PREFIX = "[EventService] ";

	/**
	 * The phone's weather sync provider: one row with the current temperatures and the condition
	 * id (1-44, as WeatherImage.getWeatherCondMapping reads it).
	 */
	public static final Uri WEATHER_URI = Uri.parse("content://com.htc.sync.provider.weather/current");
	/**
	 * Column names for getWeatherInfo's projection, which reads them by position: Celsius at 0,
	 * Fahrenheit at 1, condition at 2.
	 */
	public static final String WEATHER_TEMP_C = "temp_c";
	public static final String WEATHER_TEMP_F = "temp_f";
	public static final String WEATHER_CONDITION_ID = "condition_id";

	/**
	 * Third-party apps the cover knows; the app at index i posts event type 1000 + i.
	 */
	private static final List<String> THIRD_PARTY_PACKAGES = Arrays.asList(
			CoverService.NOTIFICATION_3RD_PARTY_GMAIL, CoverService.NOTIFICATION_3RD_PARTY_MOMO,
			CoverService.NOTIFICATION_3RD_PARTY_QQ, CoverService.NOTIFICATION_3RD_PARTY_LINE,
			CoverService.NOTIFICATION_3RD_PARTY_WECHAT, CoverService.NOTIFICATION_3RD_PARTY_FACEBOOK_MESSENGER,
			CoverService.NOTIFICATION_3RD_PARTY_FACEBOOK, CoverService.NOTIFICATION_3RD_PARTY_TWITTER,
			CoverService.NOTIFICATION_3RD_PARTY_INSTAGRAM, CoverService.NOTIFICATION_3RD_PARTY_VIBER,
			CoverService.NOTIFICATION_3RD_PARTY_SNAPCHAT, CoverService.NOTIFICATION_3RD_PARTY_YIXIN,
			CoverService.NOTIFICATION_3RD_PARTY_WHATS_APP, CoverService.NOTIFICATION_3RD_PARTY_BBM,
			CoverService.NOTIFICATION_3RD_PARTY_GOOGLE_MESSENGER, CoverService.NOTIFICATION_3RD_PARTY_HANGOUTS,
			CoverService.NOTIFICATION_3RD_PARTY_SKYPE, CoverService.NOTIFICATION_3RD_PARTY_INBOX,
			CoverService.NOTIFICATION_3RD_PARTY_GOOGLE_PLUS, CoverService.NOTIFICATION_3RD_PARTY_BADOO,
			CoverService.NOTIFICATION_3RD_PARTY_SKYPE_HTC_STORE, CoverService.NOTIFICATION_3RD_PARTY_TUMBLR,
			CoverService.NOTIFICATION_3RD_PARTY_SNAPCHAT_HTC_STORE, CoverService.NOTIFICATION_3RD_PARTY_WEIBO_HTC_STORE,
			CoverService.NOTIFICATION_3RD_PARTY_ZOE, CoverService.NOTIFICATION_3RD_PARTY_WEIBO,
			CoverService.NOTIFICATION_3RD_PARTY_QZONE, CoverService.NOTIFICATION_3RD_PARTY_BLINKFEED);
	/** The fixed apps, then each app of "More apps" in the order it first notifies. */
	private final ArrayList<String> mThirdPartyPackages = new ArrayList<String>(THIRD_PARTY_PACKAGES);

	/**
	 * Set when new weather data arrives; CoverService redraws the weather once the clock stage
	 * shows and clears it.
	 */
	public static boolean sWeatherInfoUpdate = false;
	/**
	 * The hub's handler, null while the service is not running. 105 asks for a redraw after a
	 * theme was applied; 107 and 108 come from GameService.
	 */
	public static Handler mHandler = null;

	/** The clock, current whenever no other event is. */
	private final EventInfo mHomeEvent = newEvent(CoverService.EVENT_NOTIFICATION_WEATHER, null);
	/** Every other event except the notifications, one per type. */
	private final ArrayList<EventInfo> mEvents = new ArrayList<EventInfo>();
	/** The notification rotation, newest (head) first; mCurrNotification is the one shown. */
	private final ArrayList<EventInfo> mNotifications = new ArrayList<EventInfo>();
	/**
	 * Index into mNotifications. It stays in 0..size-1 while the list has entries and falls to 0
	 * when the list empties. removeEventInfoByType moves it when an entry before or at it goes,
	 * and shiftNotification steps it.
	 */
	private int mCurrNotification = 0;
	/**
	 * One ThirdPartyNotifyInfo per package. get3rdNotificationByPkgName creates it, and its event
	 * type is fixed then from the package's index in mThirdPartyPackages.
	 */
	private final HashMap<String, ThirdPartyNotifyInfo> mThirdParty = new HashMap<String, ThirdPartyNotifyInfo>();
	/** The content intents NotificationService hands over, by event type. */
	private final SparseArray<PendingIntent> mPendingIntents = new SparseArray<PendingIntent>();
	/**
	 * The last timestamp handed to a notification. It only grows, so later notifications get
	 * larger values.
	 */
	private long mLastTimestamp = 0;

	/**
	 * updateCall shifts the current state into mPrePhoneState before storing the new one, so after
	 * any call broadcast the two hold the last two states; getPrePhoneState hands out the earlier
	 * one.
	 */
	private int mPhoneState = TelephonyManager.CALL_STATE_IDLE;
	private int mPrePhoneState = TelephonyManager.CALL_STATE_IDLE;
	/**
	 * The last charging and low-battery states seen. updateBattery adds or removes events only
	 * when these flip, so the first battery broadcast with a charger plugged in adds the charging
	 * event.
	 */
	private boolean mCharging = false;
	private boolean mLowBattery = false;
	/**
	 * mTorchCameraId is the camera named by the most recent torch callback. Until a callback
	 * arrives it is null, and setFlashlightState then records the flag without touching the torch.
	 */
	private boolean mFlashlightOn = false;
	private String mTorchCameraId = null;
	/**
	 * A single instance, changed in place by updateVoiceRecorder and returned by
	 * getVoiceRecorderInfo.
	 */
	private final VoiceRecorderInfo mVoiceRecorderInfo = new VoiceRecorderInfo();
	/** TV output, one bit each: HDMI, mirror link, mirror display. */
	private int mTvOutputs = 0;
	/**
	 * Changed only by enterDemoMode and pauseDemoMode.
	 */
	private boolean mDemoPlaying = false;
	/**
	 * The session controller whose callbacks drive updateMusic; the music binder methods read from
	 * it and get null-safe defaults when there is none.
	 */
	private MediaController mMusic = null;
	/**
	 * The reply Messenger GameService sent with message 107; sendMsgToGame does nothing while it
	 * is null.
	 */
	private Messenger mGameService = null;

	/**
	 * System services fetched in onCreate. mMessenger wraps mHandler and is what onBind returns to
	 * GameService.
	 */
	private AudioManager mAudioManager = null;
	private CameraManager mCameraManager = null;
	private MediaSessionManager mMediaSessionManager = null;
	private Messenger mMessenger = null;

	/**
	 * Android 5.0 (API 21) or later.
	 */
	public static boolean isSDKVersionHigherThenL() {
		return Build.VERSION.SDK_INT >= 21;
	}

	/**
	 * Android 5.1 (API 22) or later: subscription ids are int from here on.
	 */
	public static boolean isSDKVersionHigherThenL51() {
		return Build.VERSION.SDK_INT >= 22;
	}

	/**
	 * Android 6.0 (API 23) or later.
	 */
	public static boolean isSDKVersionHigherThenM60() {
		return Build.VERSION.SDK_INT >= 23;
	}

	@Override
	public void onCreate() {
		Log.d("DotMatrix", LOG_PREFIX + "onCreate, version: 2.1");
		// The handler runs on the main looper, and the torch callback, session listener and music
		// callbacks are registered with it too, so all of them run on the main thread.
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 105 redraws the cover with an empty intent, so CoverService gets no new event
				// details.
				case 105:
					sendEventUpdate(new Intent());
					break;
				case 107:
					// Stores GameService's reply channel for later sendMsgToGame calls.
					mGameService = msg.replyTo;
					break;
				case 108: {
					// GameService: arg1 1 when a game enters game mode, 0 when it leaves.
					Intent intent = new Intent(CoverService.INTENT_ACTION_GAME_MODE_STATE)
							.putExtra(CoverService.EXTRA_GAME_MODE_STATE, msg.arg1 == 1).putExtras(msg.getData());
					// Entering game mode adds or refreshes EVENT_GAME_MODE with an intent that
					// carries the state and the message's bundle; leaving removes it. An update is
					// sent in both cases, even when nothing was removed.
					if (msg.arg1 == 1) {
						mBinder.addEventInfoByType(CoverService.EVENT_GAME_MODE, intent);
					} else {
						mBinder.removeEventInfoByType(CoverService.EVENT_GAME_MODE);
					}
					sendEventUpdate(intent);
					break;
				}
				}
			}
		};
		// Binder handed to GameService in onBind; its messages land in handleMessage above.
		mMessenger = new Messenger(mHandler);
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mCameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
		mMediaSessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);

		// One receiver handles every action below. ACTION_BATTERY_CHANGED is sticky, so
		// registering delivers the current battery state at once and sets the charging and
		// low-battery events at startup.
		IntentFilter filter = new IntentFilter();
		for (String action : new String[] {"com.htc.telephony.intent.action.PHONE_STATE_CHANGED",
				CoverService.INTENT_ACTION_SHOW_FAKE_INCALLUI, TelephonyManager.ACTION_PHONE_STATE_CHANGED,
				CoverService.INTENT_ACTION_ALARM_TIME, CoverService.INTENT_ACTION_TIMER_TIME,
				CoverService.INTENT_ACTION_CALENDAR_REMINDER, CoverService.INTENT_ACTION_TASK_REMINDER,
				CoverService.INTENT_ACTION_ALARM_TIMEOUT, CoverService.INTENT_ACTION_TIMER_TIMEOUT,
				CoverService.INTENT_ACTION_ALERT_SNOOZE_DISMISS_INFORM, CoverService.INTENT_ACTION_CALENDAR_REMINDER_HANDLED,
				CoverService.INTENT_ACTION_MISSCALL_COUNT, CoverService.INTENT_ACTION_VOICEMAIL_COUNT,
				CoverService.INTENT_ACTION_UNREAD_MESSAGE_COUNT, CoverService.INTENT_ACTION_UNREAD_MAIL_COUNT,
				CoverService.INTENT_ACTION_MEALTIME_STATE, Intent.ACTION_BATTERY_CHANGED,
				VoiceRecorderUtil.EventReceiver.RECORDING_START, VoiceRecorderUtil.EventReceiver.RECORDING_STOP,
				VoiceRecorderUtil.EventReceiver.RECORDING_PAUSE, VoiceRecorderUtil.EventReceiver.RECORDING_RESUME,
				CoverService.INTENT_ACTION_HTCSPEAKER_RECORDING_STATE, CoverService.INTENT_ACTION_HIDI_RECORDING_STATE,
				CoverService.INTENT_ACTION_FLASHLIGHT_RESULT_ACTION, CoverService.INTENT_ACTION_HDMI_AUDIO_PLUG,
				CoverService.INTENT_ACTION_HDMI_CABLE_CONNECTION, CoverService.INTENT_ACTION_HDMI_CABLE_DISCONNECTION,
				CoverService.INTENT_ACTION_MIRROR_LINK, CoverService.INTENT_ACTION_MIRROR_DISPLAY_STATE_CHANGED,
				CoverService.INTENT_ACTION_NOTIFY_BIRTHDAY_UPDATE, CoverService.INTENT_ACTION_MY_CONTACTS_CHANGE}) {
			filter.addAction(action);
		}
		registerReceiver(mReceiver, filter);
		// Registering the torch callback also reports the current torch state, which fills
		// mTorchCameraId as soon as a flash-capable camera is known.
		mCameraManager.registerTorchCallback(mTorchCallback, mHandler);
		// Reading sessions needs NotificationService to be an enabled notification listener.
		// Without that, both calls throw SecurityException, and music stays off the cover.
		ComponentName listener = new ComponentName(this, NotificationService.class);
		try {
			mMediaSessionManager.addOnActiveSessionsChangedListener(mSessionsListener, listener, mHandler);
			// Picks up a session that is already active, since the listener reports only later
			// changes.
			mSessionsListener.onActiveSessionsChanged(mMediaSessionManager.getActiveSessions(listener));
		} catch (SecurityException e) {
			Log.w("DotMatrix", LOG_PREFIX + "no access to media sessions: " + e);
		}
		// The recorder answers with its state broadcast.
		sendBroadcast(new Intent(VoiceRecorderUtil.EventReceiver.RECORDING_STATE_REQUEST),
				VoiceRecorderUtil.PERMISSION_APP_MEDIA);
	}

	@Override
	public void onDestroy() {
		Log.d("DotMatrix", LOG_PREFIX + "onDestroy");
		unregisterReceiver(mReceiver);
		mCameraManager.unregisterTorchCallback(mTorchCallback);
		mMediaSessionManager.removeOnActiveSessionsChangedListener(mSessionsListener);
		// Unregisters the music callback and removes the music event; if the cover is closed, that
		// still sends one last update.
		setMusicController(null);
		// Drops pending messages and clears the static handler, so code that checks mHandler sees
		// the service as gone.
		mHandler.removeCallbacksAndMessages(null);
		mHandler = null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY restarts can deliver a null intent, which then matches neither branch.
		String action = intent == null ? null : intent.getAction();
		Log.d("DotMatrix", LOG_PREFIX + "onStartCommand, action: " + action);
		if (CoverService.INTENT_ACTION_TRIGGER_WEATHER_UPDATE.equals(action)) {
			// CoverService reads and clears the flag once the clock shows; the empty intent only
			// asks for a redraw.
			sWeatherInfoUpdate = true;
			sendEventUpdate(new Intent());
		} else if (CoverStateReceiver.ACTION_COVERSTATE_CHANGED.equals(action)) {
			boolean state = intent.getBooleanExtra(CoverStateReceiver.KEY_STATE, false);
			// A closing cover shows only while dot view is on; an opening one always reaches it.
			if (!state || ThemeUtil.isTurnOnDotView(this)) {
				// Passes the cover state and magnet pole on to CoverService under the same action.
				startService(new Intent(this, CoverService.class).setAction(action).putExtra(CoverStateReceiver.KEY_STATE, state)
						.putExtra(CoverStateReceiver.KEY_POLE_N, intent.getBooleanExtra(CoverStateReceiver.KEY_POLE_N, false)));
			}
		}
		// The service is restarted after being killed, with a null intent (handled above).
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d("DotMatrix", LOG_PREFIX + "onBind, action: " + intent.getAction());
		// Only the game-service action gets the Messenger; any other bind gets the AIDL binder.
		return "com.htc.intent.action.dotviewgameservice".equals(intent.getAction()) ? mMessenger.getBinder() : mBinder;
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d("DotMatrix", LOG_PREFIX + "onReceive: " + action);
			switch (action) {
			case "com.htc.telephony.intent.action.PHONE_STATE_CHANGED":
			case CoverService.INTENT_ACTION_SHOW_FAKE_INCALLUI: {
				// The phone's call states: 0 idle, 1 active, 2 on hold, 3 dialing, 4 alerting,
				// 5 incoming, 6 waiting; anything else has ended.
				int state = intent.getIntExtra("state", 0);
				// Type 0 means no call event is shown. Active and dialing states keep the default
				// OFFHOOK.
				int type = 0;
				int callState = TelephonyManager.CALL_STATE_OFFHOOK;
				if (state == 1 || state == 2) {
					type = CoverService.EVENT_INCALL;
				} else if (state == 3 || state == 4) {
					type = CoverService.EVENT_OUTGOING_CALL;
				} else if (state == 5 || state == 6) {
					// The dual-ring extra picks the dual incoming screen. For example, state 5
					// without that extra gives EVENT_INCOMING_CALL_SINGLE with RINGING.
					type = intent.hasExtra("dual_phone_ring_number") ? CoverService.EVENT_INCOMING_CALL_DUAL
							: CoverService.EVENT_INCOMING_CALL_SINGLE;
					callState = TelephonyManager.CALL_STATE_RINGING;
				} else {
					callState = TelephonyManager.CALL_STATE_IDLE;
				}
				// The broadcast's own name and number are passed on. When the number is missing,
				// updateCall keeps the caller of the call event it replaces.
				updateCall(intent, callState, type, intent.getStringExtra("display_name"),
						intent.getStringExtra("number"));
				break;
			}
			case TelephonyManager.ACTION_PHONE_STATE_CHANGED: {
				String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
				String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
				// The standard broadcast carries only the number, so the name comes from a
				// contacts lookup.
				if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
					updateCall(intent, TelephonyManager.CALL_STATE_RINGING, CoverService.EVENT_INCOMING_CALL_SINGLE,
							getContactName(number), number);
				} else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
					// Null caller details keep the name and number of the ringing or dialing event
					// being replaced.
					updateCall(intent, TelephonyManager.CALL_STATE_OFFHOOK, CoverService.EVENT_INCALL, null, null);
				} else {
					// Type 0 clears all call events and adds none.
					updateCall(intent, TelephonyManager.CALL_STATE_IDLE, 0, null, null);
				}
				break;
			}
			case CoverService.INTENT_ACTION_ALARM_TIME:
				addEvent(CoverService.EVENT_ALERT_ALARM, intent);
				break;
			case CoverService.INTENT_ACTION_TIMER_TIME:
				addEvent(CoverService.EVENT_ALERT_TIMER, intent);
				break;
			case CoverService.INTENT_ACTION_CALENDAR_REMINDER:
				addEvent(CoverService.EVENT_ALERT_CALENDAR, intent);
				break;
			case CoverService.INTENT_ACTION_TASK_REMINDER:
				addEvent(CoverService.EVENT_ALERT_TASK, intent);
				break;
			case CoverService.INTENT_ACTION_ALARM_TIMEOUT:
				removeEvent(CoverService.EVENT_ALERT_ALARM, intent);
				break;
			case CoverService.INTENT_ACTION_TIMER_TIMEOUT:
				removeEvent(CoverService.EVENT_ALERT_TIMER, intent);
				break;
			case CoverService.INTENT_ACTION_ALERT_SNOOZE_DISMISS_INFORM:
				// A TIMER_ACTION alert type removes the timer alert; any other value, or none,
				// removes the alarm alert.
				removeEvent(CoverService.TIMER_ACTION.equals(intent.getStringExtra(CoverService.ALERT_TYPE))
						? CoverService.EVENT_ALERT_TIMER : CoverService.EVENT_ALERT_ALARM, intent);
				break;
			case CoverService.INTENT_ACTION_CALENDAR_REMINDER_HANDLED:
				// Removes the shown calendar alert only when its event id matches, and redraws
				// only in that case.
				if (mBinder.removeCalendarEvent(intent.getLongExtra(CoverService.CALENDAR_EXTRA_EVENT_ID, 0)) != null) {
					sendEventUpdate(intent);
				}
				break;
			case CoverService.INTENT_ACTION_MISSCALL_COUNT:
				// updateCount adds the notification for a positive count and removes it at 0.
				updateCount(CoverService.EVENT_NOTIFICATION_MISSED_CALL,
						intent.getIntExtra(CoverService.MISSED_CALL_COUNT, 0), intent);
				break;
			case CoverService.INTENT_ACTION_VOICEMAIL_COUNT:
				updateCount(CoverService.EVENT_NOTIFICATION_VOICEMAIL,
						intent.getIntExtra(CoverService.UNREAD_VOICEMAIL_COUNT, 0), intent);
				break;
			case CoverService.INTENT_ACTION_UNREAD_MESSAGE_COUNT:
				updateCount(CoverService.EVENT_NOTIFICATION_SMS,
						intent.getIntExtra(CoverService.UNREAD_MESSAGE_COUNT, 0), intent);
				break;
			case CoverService.INTENT_ACTION_UNREAD_MAIL_COUNT:
				updateCount(CoverService.EVENT_NOTIFICATION_EMAIL,
						intent.getIntExtra(CoverService.UNREAD_MAIL_COUNT, 0), intent);
				break;
			case CoverService.INTENT_ACTION_MEALTIME_STATE:
				// Mealtime has no count: shown becomes 1, hidden 0.
				updateCount(CoverService.EVENT_NOTIFICATION_MEALTIME,
						intent.getBooleanExtra(CoverService.EXTRA_MEALTIME_DISPLAY_STATE, false) ? 1 : 0, intent);
				break;
			case Intent.ACTION_BATTERY_CHANGED:
				updateBattery(intent);
				break;
			case VoiceRecorderUtil.EventReceiver.RECORDING_START:
			// Resume is treated the same as start.
			case VoiceRecorderUtil.EventReceiver.RECORDING_RESUME:
				updateVoiceRecorder(VoiceRecorderUtil.STATE_RECORDING, intent);
				break;
			case VoiceRecorderUtil.EventReceiver.RECORDING_PAUSE:
				updateVoiceRecorder(VoiceRecorderUtil.STATE_PAUSE, intent);
				break;
			case VoiceRecorderUtil.EventReceiver.RECORDING_STOP:
				updateVoiceRecorder(VoiceRecorderUtil.STATE_STOP, intent);
				break;
			case CoverService.INTENT_ACTION_HTCSPEAKER_RECORDING_STATE:
			case CoverService.INTENT_ACTION_HIDI_RECORDING_STATE: {
				int state = intent.getIntExtra(CoverService.EXTRA_RECORDING_STATE, CoverService.RECORDING_UNKNOWN);
				// Start and post-start show the speaker screen and stop removes it; other states,
				// including RECORDING_UNKNOWN, change nothing.
				if (state == CoverService.RECORDING_START || state == CoverService.RECORDING_POSTSTART) {
					addEvent(CoverService.EVENT_HTCSPEAKER, intent);
				} else if (state == CoverService.RECORDING_STOP) {
					removeEvent(CoverService.EVENT_HTCSPEAKER, intent);
				}
				break;
			}
			case CoverService.INTENT_ACTION_FLASHLIGHT_RESULT_ACTION:
				// Only a state of 1 means on.
				updateFlashlight(intent.getIntExtra(CoverService.EXTRA_FLASHLIGHT_STATE, 0) == 1);
				break;
			case CoverService.INTENT_ACTION_HDMI_AUDIO_PLUG:
				// HDMI audio and the HDMI cable broadcasts share bit 1, so whichever arrives last
				// decides it. Mirror link uses bit 2 and mirror display bit 4.
				setTvOutput(1, intent.getIntExtra(CoverService.EXTRA_HDMI_AUDIO_PLUG_STATE, 0) == CoverService.HDMI_AUDIO_PLUG);
				break;
			case CoverService.INTENT_ACTION_HDMI_CABLE_CONNECTION:
			case CoverService.INTENT_ACTION_HDMI_CABLE_DISCONNECTION:
				setTvOutput(1, CoverService.INTENT_ACTION_HDMI_CABLE_CONNECTION.equals(action));
				break;
			case CoverService.INTENT_ACTION_MIRROR_LINK:
				setTvOutput(2, intent.getBooleanExtra(CoverService.EXTRA_MIRROR_LINK_STATUS, false));
				break;
			case CoverService.INTENT_ACTION_MIRROR_DISPLAY_STATE_CHANGED:
				setTvOutput(4, intent.getBooleanExtra(CoverService.EXTRA_MIRROR_DISPLAY_STATUS, false));
				break;
			case CoverService.INTENT_ACTION_NOTIFY_BIRTHDAY_UPDATE:
			case CoverService.INTENT_ACTION_MY_CONTACTS_CHANGE:
				updateBirthday();
				break;
			}
		}
	};

	private final CameraManager.TorchCallback mTorchCallback = new CameraManager.TorchCallback() {
		@Override
		public void onTorchModeChanged(String cameraId, boolean enabled) {
			// Records the camera that changed, so setFlashlightState can later switch the same
			// torch.
			mTorchCameraId = cameraId;
			updateFlashlight(enabled);
		}
	};

	private final MediaSessionManager.OnActiveSessionsChangedListener mSessionsListener =
			new MediaSessionManager.OnActiveSessionsChangedListener() {
		@Override
		public void onActiveSessionsChanged(List<MediaController> controllers) {
			// Follows the first controller in the list; a null or empty list clears the music
			// controller.
			setMusicController(controllers == null || controllers.isEmpty() ? null : controllers.get(0));
		}
	};

	private final MediaController.Callback mMusicCallback = new MediaController.Callback() {
		@Override
		public void onPlaybackStateChanged(PlaybackState state) {
			// A playback or metadata change re-runs updateMusic, which adds, refreshes or leaves
			// the music event.
			updateMusic();
		}

		@Override
		public void onMetadataChanged(MediaMetadata metadata) {
			updateMusic();
		}

		@Override
		public void onSessionDestroyed() {
			// The player has gone, so the controller is dropped and the music event removed.
			setMusicController(null);
		}
	};

	private static EventInfo newEvent(int eventType, Intent intent) {
		EventInfo event = new EventInfo();
		event.mEventType = eventType;
		// Priority is fixed from CoverService when the record is made. mTimestamp stays 0 unless
		// addNotificationEventByType sets it.
		event.mPriority = CoverService.getPriorityByType(eventType);
		event.mIntent = intent;
		return event;
	}

	private static boolean isNotificationType(int eventType) {
		// Types from low battery (21) to charging (30), except the weather clock, plus every
		// third-party type, go into the rotation; other types go into mEvents. Charging (30) falls
		// in the range; music (101) is below the third-party base and so goes to mEvents.
		return (eventType >= CoverService.EVENT_NOTIFICATION_LOW_BATTERY && eventType <= CoverService.EVENT_NOTIFICATION_CHARGING
				&& eventType != CoverService.EVENT_NOTIFICATION_WEATHER)
				|| eventType >= CoverService.EVENT_NOTIFICATION_3RD_PARTY_BASE;
	}

	private boolean isCoverClosed() {
		// With a null receiver, registerReceiver registers nothing and returns the last sticky
		// cover broadcast. With no sticky broadcast, the cover counts as open.
		Intent sticky = registerReceiver(null, new IntentFilter(CoverStateReceiver.ACTION_COVERSTATE_CHANGED));
		return sticky != null && sticky.getBooleanExtra(CoverStateReceiver.KEY_STATE, false);
	}

	/**
	 * Hands an intent to CoverService, only while the cover is closed and dot view is on.
	 */
	private void sendToCover(Intent intent) {
		// Events still change while the cover is open; they just reach CoverService through its
		// own queries later.
		if (isCoverClosed() && ThemeUtil.isTurnOnDotView(this)) {
			startService(intent.setClass(this, CoverService.class));
		}
	}

	private void sendEventUpdate(Intent event) {
		// The triggering intent rides along as the "parcel_intent" extra.
		sendToCover(new Intent(CoverStateReceiver.ACTION_EVENT_UPDATE).putExtra("parcel_intent", event));
	}

	private void addEvent(int eventType, Intent intent) {
		// An update is sent even when the event already existed and only its intent was replaced.
		mBinder.addEventInfoByType(eventType, intent);
		sendEventUpdate(intent);
	}

	private void removeEvent(int eventType, Intent intent) {
		// Redraws only when an event was actually removed.
		if (mBinder.removeEventInfoByType(eventType) != null) {
			sendEventUpdate(intent);
		}
	}

	/**
	 * A count above 0 adds the notification (while its switch is on), 0 removes it.
	 */
	private void updateCount(int eventType, int count, Intent intent) {
		// For example, an SMS count of 3 with the event not shown and its switch on adds it. A
		// count of 5 while shown changes nothing, not even the stored intent. A count of 0 while
		// shown removes it. A positive count with the switch off adds nothing.
		boolean shown = mBinder.getEventInfoByType(eventType) != null;
		if (count > 0 && !shown && mBinder.isNotificationEnable(eventType)) {
			addEvent(eventType, intent);
		} else if (count <= 0 && shown) {
			removeEvent(eventType, intent);
		}
	}

	private void updateCall(Intent intent, int callState, int eventType, String name, String number) {
		// Runs on every call broadcast, so a repeated state also makes the previous state equal
		// the current one.
		mPrePhoneState = mPhoneState;
		mPhoneState = callState;
		// Clears every call type in the DUAL..OUTGOING range, which must stay contiguous in
		// CoverService. If several are removed and no number was given, the last one's caller
		// wins.
		for (int type = CoverService.EVENT_INCOMING_CALL_DUAL; type <= CoverService.EVENT_OUTGOING_CALL; type++) {
			EventInfo call = mBinder.removeEventInfoByType(type);
			// A call that goes on keeps its caller when the new state does not name one.
			if (call != null && number == null) {
				name = call.mDisplayName;
				number = call.mPhoneNumber;
			}
		}
		// For example, ringing with number N adds the single incoming event with N and its contact
		// name. A later OFFHOOK with no number removes that event, takes over its name and number,
		// and adds EVENT_INCALL with them.
		if (eventType != 0) {
			EventInfo call = mBinder.addEventInfoByType(eventType, intent);
			call.mDisplayName = name;
			// A withheld caller rings with no number: an empty one, so the cover shows no earlier caller.
			call.mPhoneNumber = number == null && eventType == CoverService.EVENT_INCOMING_CALL_SINGLE ? "" : number;
		}
		// Sent even when the state is idle and no event was added, so the cover drops the call
		// screen.
		sendEventUpdate(intent);
	}

	private String getContactName(String number) {
		// An empty or null number skips the lookup and gives no name.
		if (TextUtils.isEmpty(number)) {
			return null;
		}
		// PhoneLookup matches the number against stored contacts. The first row's display name is
		// used; a null cursor or no row gives null. The cursor is closed by try-with-resources.
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		try (Cursor cursor = getContentResolver().query(uri,
				new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null)) {
			return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
		}
	}

	/**
	 * Charging (30) shows while a charger is plugged in, low battery (21) while the phone says the
	 * battery is low and not charging.
	 */
	private void updateBattery(Intent intent) {
		// Any non-zero plug type (AC, USB, wireless) counts as charging, and a charging phone is
		// never reported as low.
		boolean charging = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
		boolean low = !charging && intent.getBooleanExtra(BatteryManager.EXTRA_BATTERY_LOW, false);
		if (charging != mCharging) {
			mCharging = charging;
			if (charging) {
				addEvent(CoverService.EVENT_NOTIFICATION_CHARGING, intent);
			} else {
				removeEvent(CoverService.EVENT_NOTIFICATION_CHARGING, intent);
			}
		} else if (charging) {
			// The charging screen reads the level from its event's intent: a new level redraws it.
			EventInfo chargingEvent = mBinder.getEventInfoByType(CoverService.EVENT_NOTIFICATION_CHARGING);
			if (chargingEvent != null) {
				// The old level is read before the stored intent is replaced. For example, 55 then
				// 56 redraws; a broadcast with the same level (such as a temperature change) only
				// swaps the intent.
				int level = chargingEvent.mIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				chargingEvent.mIntent = intent;
				if (level != intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)) {
					sendEventUpdate(intent);
				}
			}
		}
		// The low-battery event follows the flag in the same add-or-remove way as charging.
		if (low != mLowBattery) {
			mLowBattery = low;
			if (low) {
				addEvent(CoverService.EVENT_NOTIFICATION_LOW_BATTERY, intent);
			} else {
				removeEvent(CoverService.EVENT_NOTIFICATION_LOW_BATTERY, intent);
			}
		}
	}

	/**
	 * The recorder reports the recorded length (ms) with each state; while recording, the cover
	 * adds the time since mStartTime.
	 */
	private void updateVoiceRecorder(int state, Intent intent) {
		VoiceRecorderInfo info = mVoiceRecorderInfo;
		long now = System.currentTimeMillis();
		// Estimates the length from the stored progress plus the time since the last state change
		// while recording. For example, 10000 ms stored and recording for 4000 ms gives 14000.
		long recorded = info.getProgress()
				+ (info.getCurrState() == VoiceRecorderUtil.STATE_RECORDING ? now - info.getStartTime() : 0);
		// The reported PROGRESS wins, then RECOVER_PROGRESS, then the estimate.
		info.setProgress(intent.getLongExtra(VoiceRecorderUtil.PROGRESS,
				intent.getLongExtra(VoiceRecorderUtil.RECOVER_PROGRESS, recorded)));
		// A state extra in the intent overrides the state implied by the action.
		info.setCurrState(intent.getIntExtra(VoiceRecorderUtil.EXTRA_NAME_STATE, state));
		// Resets the reference time on every change, so the next estimate counts only from here.
		info.setStartTime(now);
		// Stop clears the length and the screen; any other state adds or refreshes the event,
		// which also redraws.
		if (info.getCurrState() == VoiceRecorderUtil.STATE_STOP) {
			info.setProgress(0);
			removeEvent(CoverService.EVENT_APP_VOICE_RECORDER, intent);
		} else {
			addEvent(CoverService.EVENT_APP_VOICE_RECORDER, intent);
		}
	}

	/**
	 * The flashlight screen appears when the flashlight is turned on and stays until the cover
	 * dismisses it.
	 */
	private void updateFlashlight(boolean on) {
		mFlashlightOn = on;
		if (on) {
			// The flashlight screen gets an empty intent, since its state comes from
			// getFlashlightState.
			addEvent(CoverService.EVENT_APP_FLASHLIGHT, new Intent());
		} else if (mBinder.getEventInfoByType(CoverService.EVENT_APP_FLASHLIGHT) != null) {
			// Turning it off leaves the event in place; the cover is only redrawn.
			sendEventUpdate(new Intent());
		}
	}

	private void setTvOutput(int output, boolean on) {
		boolean wasOn = mTvOutputs != 0;
		// For example, HDMI on from 0 gives 1 and hides the cover. Mirror link then gives 3 with
		// no message. HDMI off leaves 2, and mirror link off reaches 0, which shows the cover
		// again.
		mTvOutputs = on ? mTvOutputs | output : mTvOutputs & ~output;
		if (wasOn != (mTvOutputs != 0)) {
			// The app-name extra identifies this service as the one asking CoverService to hide or
			// show.
			sendToCover(new Intent(wasOn ? CoverService.ACTION_SHOW_COVER : CoverService.ACTION_HIDE_COVER)
					.putExtra(CoverService.EXTRA_HIDE_COVER_AP_NAME, "EventService"));
		}
	}

	private void setMusicController(MediaController controller) {
		// The old callback is unregistered before the swap, so a controller passed again is
		// registered only once.
		if (mMusic != null) {
			mMusic.unregisterCallback(mMusicCallback);
		}
		mMusic = controller;
		if (mMusic != null) {
			mMusic.registerCallback(mMusicCallback, mHandler);
		}
		// Re-runs even when the controller did not change, so the music event always matches the
		// new controller.
		updateMusic();
	}

	/**
	 * Music (101) appears when playback starts and goes with its player; CoverService removes it
	 * when a stopped player is swiped away.
	 */
	private void updateMusic() {
		boolean shown = mBinder.getEventInfoByType(CoverService.EVENT_APP_MUSIC) != null;
		if (mMusic == null) {
			// Without a controller the event is removed; the update is sent only if it was shown.
			removeEvent(CoverService.EVENT_APP_MUSIC, new Intent(CoverService.INTENT_ACTION_REMOVE_MUSIC_CONTROL));
		} else if (!shown && mBinder.isMusicPlaying()) {
			addEvent(CoverService.EVENT_APP_MUSIC, new Intent(CoverService.INTENT_ACTION_ADD_MUSIC_CONTROL));
		} else if (shown) {
			// Already shown: metadata or playback changed, so the screen is redrawn.
			sendEventUpdate(new Intent());
		}
	}

	/**
	 * Reads the owner's birthday from the profile contact; a change is stored for CoverService and
	 * sent to it.
	 */
	private void updateBirthday() {
		// Stays 0 when the profile has no birthday row or the date cannot be parsed.
		long birthday = 0;
		// The profile contact's data rows, filtered below to the birthday event kind.
		Uri uri = Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, ContactsContract.Contacts.Data.CONTENT_DIRECTORY);
		try (Cursor cursor = getContentResolver().query(uri,
				new String[] {ContactsContract.CommonDataKinds.Event.START_DATE},
				ContactsContract.Data.MIMETYPE + "=? AND " + ContactsContract.CommonDataKinds.Event.TYPE + "=?",
				new String[] {ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE,
						String.valueOf(ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY)}, null)) {
			if (cursor != null && cursor.moveToFirst()) {
				// Dates come as yyyy-MM-dd, or --MM-dd without a year.
				String date = cursor.getString(0).replaceFirst("^--", "1970-");
				// Parsed in the default time zone, so the value is local midnight. For example,
				// "--05-17" becomes "1970-05-17".
				birthday = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date).getTime();
			}
		} catch (ParseException e) {
			Log.w("DotMatrix", LOG_PREFIX + "updateBirthday: " + e);
		}
		// Compared with the stored value, so a removed birthday (0) is stored and sent as well.
		// BIRTHDAY_CHANGE tells CoverService that a new value is waiting.
		if (birthday != DotMatrixUtil.getMultiProcessPreference(CoverService.BIRTHDAY, 0L, this)) {
			DotMatrixUtil.setMultiProcessPreference(CoverService.BIRTHDAY, birthday, this);
			DotMatrixUtil.setMultiProcessPreference(CoverService.BIRTHDAY_CHANGE, true, this);
			sendToCover(new Intent(CoverService.ACTION_UPDATE_BIRTHDAY_UI).putExtra(CoverService.BIRTHDAYINMILLS, birthday));
		}
	}

	/**
	 * The single EventBinder; the service itself uses it and onBind returns it to CoverService.
	 */
	private final EventBinder mBinder = new EventBinder();

	/**
	 * The IEventService implementation, and the internal API that the receiver and callbacks above
	 * go through.
	 */
	private final class EventBinder extends IEventService.Stub {
		@Override
		public EventInfo getEventInfoByType(int eventType) {
			// mEvents is searched before mNotifications and the first match wins. The home clock
			// is checked last, so adding its type only replaces mHomeEvent's intent and never
			// makes a second clock.
			for (ArrayList<EventInfo> events : Arrays.asList(mEvents, mNotifications)) {
				for (EventInfo event : events) {
					if (event.mEventType == eventType) {
						return event;
					}
				}
			}
			return eventType == mHomeEvent.mEventType ? mHomeEvent : null;
		}

		@Override
		public int reorderCurrEventType(EventInfo[] eventInfo) {
			// Ties go to the home clock and then to the earlier entry in mEvents, because only a
			// strictly smaller mPriority replaces the current pick. Only the rotation's current
			// notification competes.
			EventInfo current = mHomeEvent;
			for (EventInfo event : mEvents) {
				if (event.mPriority < current.mPriority) {
					current = event;
				}
			}
			if (!mNotifications.isEmpty() && mNotifications.get(mCurrNotification).mPriority < current.mPriority) {
				current = mNotifications.get(mCurrNotification);
			}
			// The chosen record goes back through the caller's array, which needs room for at
			// least one element.
			eventInfo[0] = current;
			return current.mEventType;
		}

		@Override
		public EventInfo addEventInfoByType(int eventType, Intent intent) {
			// Notification types go to the rotation; every other type keeps one record, whose
			// intent is replaced on repeat adds.
			if (isNotificationType(eventType)) {
				return addNotificationEventByType(eventType, intent);
			}
			EventInfo event = getEventInfoByType(eventType);
			if (event == null) {
				event = newEvent(eventType, intent);
				mEvents.add(event);
			}
			event.mIntent = intent;
			return event;
		}

		/**
		 * A new notification goes to the head of the rotation and is the one shown.
		 */
		@Override
		public EventInfo addNotificationEventByType(int eventType, Intent intent) {
			// An existing notification keeps its place and the current index; only its intent
			// changes.
			EventInfo event = getEventInfoByType(eventType);
			if (event == null) {
				event = newEvent(eventType, intent);
				// Timestamps name the notifications in the rotation, so no two are equal.
				mLastTimestamp = Math.max(mLastTimestamp + 1, System.currentTimeMillis());
				// For example, two notifications added within the same millisecond 5000 get 5000
				// and 5001.
				event.mTimestamp = mLastTimestamp;
				mNotifications.add(0, event);
				mCurrNotification = 0;
			}
			event.mIntent = intent;
			return event;
		}

		@Override
		public EventInfo removeEventInfoByType(int eventType) {
			EventInfo event = getEventInfoByType(eventType);
			// The home clock cannot be removed.
			if (event == null || event == mHomeEvent) {
				return null;
			}
			int index = mNotifications.indexOf(event);
			if (index >= 0) {
				mNotifications.remove(index);
				// With [A,B,C]: if C (2) is current and A goes, the index becomes 1, still C. If B
				// (1) is current and B goes, it stays 1, now C. If C is current and C goes, 2 >=
				// size 2 gives 1, so B shows.
				if (mCurrNotification > index || mCurrNotification >= mNotifications.size()) {
					mCurrNotification = Math.max(0, mCurrNotification - 1);
				}
			}
			// Has no effect when the removed record was a notification.
			mEvents.remove(event);
			return event;
		}

		@Override
		public EventInfo removeCalendarEvent(long id) {
			EventInfo event = getEventInfoByType(CoverService.EVENT_ALERT_CALENDAR);
			// Only the shown calendar alert whose stored event id equals the handled id is
			// removed.
			if (event != null && event.mIntent.getLongExtra(CoverService.CALENDAR_EXTRA_EVENT_ID, 0) == id) {
				return removeEventInfoByType(CoverService.EVENT_ALERT_CALENDAR);
			}
			return null;
		}

		@Override
		public EventInfo removeNotificationEvent(int deleteType) {
			// Delegates to the general remover, so any type is accepted here.
			return removeEventInfoByType(deleteType);
		}

		/**
		 * 2 moves toward the tail (swipe left), 3 toward the head (swipe right).
		 */
		@Override
		public void shiftNotification(int moveDirectionType) {
			// The index stops at either end instead of wrapping, and other direction values are
			// ignored.
			if (moveDirectionType == CoverService.swipe_left && mCurrNotification < mNotifications.size() - 1) {
				mCurrNotification++;
			} else if (moveDirectionType == CoverService.swipe_right && mCurrNotification > 0) {
				mCurrNotification--;
			}
		}

		@Override
		public int getCurrNotificationCount() {
			return mNotifications.size();
		}

		@Override
		public long getHeadNotificationTimestamp() {
			// The head is the most recently added notification and so holds the largest timestamp;
			// an empty rotation gives 0.
			return mNotifications.isEmpty() ? 0 : mNotifications.get(0).mTimestamp;
		}

		@Override
		public long getTailNotificationTimestamp() {
			return mNotifications.isEmpty() ? 0 : mNotifications.get(mNotifications.size() - 1).mTimestamp;
		}

		/**
		 * Opens what the notification opens: its content intent, else the app that counts it.
		 */
		@Override
		public void launchNotification(int eventType) {
			// The content intent comes from notificationPosted. When it has been cancelled, the
			// exception is logged and the app is opened instead.
			PendingIntent action = mPendingIntents.get(eventType);
			try {
				if (action != null) {
					action.send();
					return;
				}
			} catch (PendingIntent.CanceledException e) {
				Log.w("DotMatrix", LOG_PREFIX + "launchNotification: " + e);
			}
			String pkg = null;
			switch (eventType) {
			case CoverService.EVENT_NOTIFICATION_MISSED_CALL:
				pkg = CoverService.PACKAGENAME_PHONE;
				break;
			case CoverService.EVENT_NOTIFICATION_VOICEMAIL:
				pkg = CoverService.PACKAGENAME_HTC_VOICEMAIL;
				break;
			case CoverService.EVENT_NOTIFICATION_SMS:
				pkg = CoverService.PACKAGENAME_HTC_TEXT_MESSAGE;
				break;
			case CoverService.EVENT_NOTIFICATION_EMAIL:
				pkg = CoverService.PACKAGENAME_HTC_MAIL;
				break;
			// A third-party type maps to its package; an unknown type leaves pkg null and nothing
			// opens.
			default:
				ThirdPartyNotifyInfo info = get3rdNotificationByEventType(eventType);
				pkg = info == null ? null : info.mPackageName;
				break;
			}
			// No launch intent (app missing or without a launcher entry) means nothing opens.
			Intent launch = pkg == null ? null : getPackageManager().getLaunchIntentForPackage(pkg);
			if (launch != null) {
				// NEW_TASK is required to start an activity from a Service context.
				startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		}

		/**
		 * Opens the app of a timer, calendar or task alert (the cover has already answered the
		 * alert itself).
		 */
		@Override
		public void launchAlart(int eventType) {
			// A task reminder is opened by its own app through a broadcast, with no activity
			// started here.
			if (eventType == CoverService.EVENT_ALERT_TASK) {
				sendBroadcast(new Intent(CoverService.INTENT_ACTION_CLEAR_TASK_REMINDER)
						.putExtra(CoverService.TASK_EXTRA_ACTION, CoverService.TASK_OPEN));
				return;
			}
			Intent launch = eventType == CoverService.EVENT_ALERT_CALENDAR ? new Intent(Intent.ACTION_VIEW,
					ContentUris.appendId(CalendarContract.CONTENT_URI.buildUpon().appendPath("time"),
							System.currentTimeMillis()).build()) : new Intent(AlarmClock.ACTION_SHOW_TIMERS);
			try {
				startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			} catch (android.content.ActivityNotFoundException e) {
				Log.w("DotMatrix", LOG_PREFIX + "launchAlart: " + e);
			}
		}

		@Override
		public ThirdPartyNotifyInfo get3rdNotificationByEventType(int eventType) {
			// For example, base + 2 picks the third package in the list. Out-of-range types give
			// null.
			int index = eventType - CoverService.EVENT_NOTIFICATION_3RD_PARTY_BASE;
			return index >= 0 && index < mThirdPartyPackages.size()
					? get3rdNotificationByPkgName(mThirdPartyPackages.get(index)) : null;
		}

		/**
		 * NotificationService sets the icon and extras on the returned object, so each package
		 * keeps one. An app outside the fixed list (one of "More apps") takes the next event type
		 * and shows while its switch there is on.
		 */
		@Override
		public ThirdPartyNotifyInfo get3rdNotificationByPkgName(String pkgName) {
			// An unknown package is appended, so its type is base plus the list size at that
			// moment. The list only grows, so the type holds for the service's lifetime but may
			// differ after a restart.
			int index = mThirdPartyPackages.indexOf(pkgName);
			if (index < 0) {
				index = mThirdPartyPackages.size();
				mThirdPartyPackages.add(pkgName);
			}
			ThirdPartyNotifyInfo info = mThirdParty.get(pkgName);
			if (info == null) {
				info = new ThirdPartyNotifyInfo();
				info.mPackageName = pkgName;
				info.mEventType = CoverService.EVENT_NOTIFICATION_3RD_PARTY_BASE + index;
				mThirdParty.put(pkgName, info);
			}
			// The switch is re-read from ThemeUtil on every lookup, so a changed setting takes
			// effect on the next call.
			info.mbEnable = ThemeUtil.getNotifications(EventService.this, pkgName);
			return info;
		}

		@Override
		public boolean isNotificationEnable(int eventType) {
			// A third-party type with no package behind it counts as off; other types use their
			// stored switch.
			if (eventType >= CoverService.EVENT_NOTIFICATION_3RD_PARTY_BASE) {
				ThirdPartyNotifyInfo info = get3rdNotificationByEventType(eventType);
				return info != null && info.mbEnable;
			}
			return ThemeUtil.getNotifications(EventService.this, eventType);
		}

		@Override
		public boolean isNotificationEvent(EventInfo eventInfo) {
			// Null gives false.
			return eventInfo != null && isNotificationType(eventInfo.mEventType);
		}

		/**
		 * Keeps the content intent; a notification not yet shown is added and shown.
		 */
		@Override
		public void notificationPosted(int eventType, PendingIntent action) {
			// The content intent is kept even when the switch is off or the event already shows. A
			// repost of a shown notification neither moves it nor redraws.
			mPendingIntents.put(eventType, action);
			if (getEventInfoByType(eventType) == null && isNotificationEnable(eventType)) {
				addEvent(eventType, new Intent());
			}
		}

		@Override
		public void notificationRemoved(int eventType) {
			// Drops the content intent; the cover redraws only if the event was shown.
			mPendingIntents.remove(eventType);
			removeEvent(eventType, new Intent());
		}

		@Override
		public void reorderNotification() {
			// Returns to the newest notification without changing the order.
			mCurrNotification = 0;
		}

		@Override
		public boolean checkEventUpdateCondition(boolean bMoreCondition) {
			// Checks the caller's condition and the cover only; dot view is not checked here.
			return bMoreCondition && isCoverClosed();
		}

		@Override
		public void eventUpdate(Intent intent) {
			// Goes through the same closed-cover and dot-view gate as internal updates.
			sendEventUpdate(intent);
		}

		@Override
		public boolean isMusicPlaying() {
			PlaybackState state = mMusic == null ? null : mMusic.getPlaybackState();
			// Only STATE_PLAYING counts; paused, buffering and stopped do not.
			return state != null && state.getState() == PlaybackState.STATE_PLAYING;
		}

		/**
		 * FM radio plays through the radio tuner capture.
		 */
		@Override
		public boolean isFMRadioPlaying() {
			// FM counts as playing only when some active capture uses the radio tuner source and
			// the media session is playing.
			for (AudioRecordingConfiguration config : mAudioManager.getActiveRecordingConfigurations()) {
				if (config.getClientAudioSource() == MediaRecorder.AudioSource.RADIO_TUNER) {
					return isMusicPlaying();
				}
			}
			return false;
		}

		/**
		 * A station the user named, rather than one shown by its frequency.
		 */
		@Override
		public boolean isFMNameCustomized() {
			// The whole title must match to count as a frequency. For example, "98.5 MHz" and
			// "98.5" are not customized; "Jazz FM" is.
			return !getMusicTitle().matches("[\\d.]*\\s*(MHz)?");
		}

		/**
		 * Music keys go to the phone's current media session, as from a headset.
		 */
		@Override
		public void playPause() {
			// The key is chosen from the current state, so one call toggles the player.
			sendMediaKey(isMusicPlaying() ? KeyEvent.KEYCODE_MEDIA_PAUSE : KeyEvent.KEYCODE_MEDIA_PLAY);
		}

		@Override
		public void next() {
			sendMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
		}

		@Override
		public void previous() {
			sendMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		}

		private void sendMediaKey(int keyCode) {
			// A down then up pair makes one full press for the current media session.
			mAudioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
			mAudioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		}

		@Override
		public String getMusicTitle() {
			return getMusicText(MediaMetadata.METADATA_KEY_TITLE);
		}

		@Override
		public String getMusicAlbum() {
			return getMusicText(MediaMetadata.METADATA_KEY_ALBUM);
		}

		private String getMusicText(String key) {
			MediaMetadata metadata = mMusic == null ? null : mMusic.getMetadata();
			String text = metadata == null ? null : metadata.getString(key);
			// No controller, no metadata or a missing key all give an empty string.
			return text == null ? "" : text;
		}

		@Override
		public boolean isLowBattery() {
			// Mirrors the last battery broadcast, as computed in updateBattery.
			return mLowBattery;
		}

		@Override
		public boolean getFlashlightState() {
			return mFlashlightOn;
		}

		/**
		 * The cover switched the flashlight: the torch follows.
		 */
		@Override
		public void setFlashlightState(boolean bState) {
			// The flag changes even when no torch camera is known yet. A CameraAccessException
			// leaves the flag set and is only logged.
			mFlashlightOn = bState;
			if (mTorchCameraId != null) {
				try {
					mCameraManager.setTorchMode(mTorchCameraId, bState);
				} catch (android.hardware.camera2.CameraAccessException e) {
					Log.w("DotMatrix", LOG_PREFIX + "setFlashlightState: " + e);
				}
			}
		}

		@Override
		public int getPrePhoneState() {
			return mPrePhoneState;
		}

		/**
		 * 2: an event now shows over the game, so the game is told to leave game mode
		 * (GameService's 1). GameService has no message for 3, the game's return to the top.
		 */
		@Override
		public void sendMsgToGame(int msg) {
			// Other values are ignored, and nothing is sent before GameService has sent 107.
			if (msg == 2 && mGameService != null) {
				try {
					mGameService.send(Message.obtain(null, GameService.MSG_FROM_EVENTSERVICE_CURR_GAME_IS_NOT_TOPACTIVITY));
				} catch (android.os.RemoteException e) {
					Log.w("DotMatrix", LOG_PREFIX + "sendMsgToGame: " + e);
				}
			}
		}

		@Override
		public boolean isPlayingDemoMode() {
			return mDemoPlaying;
		}

		@Override
		public boolean isOutputToTV() {
			// True while any of the HDMI, mirror-link or mirror-display bits is set.
			return mTvOutputs != 0;
		}

		@Override
		public void enterDemoMode() {
			mDemoPlaying = true;
		}

		@Override
		public void pauseDemoMode() {
			mDemoPlaying = false;
		}

		@Override
		public VoiceRecorderInfo getVoiceRecorderInfo() {
			return mVoiceRecorderInfo;
		}

		/**
		 * The three latest calls, newest first, while the user shows the call history.
		 */
		@Override
		public List<CallInfo> getCallHistory() {
			List<CallInfo> calls = new ArrayList<CallInfo>();
			// With the call-log setting off, the list comes back empty without querying.
			if (!ThemeUtil.isShowCallLogChecked(EventService.this)) {
				return calls;
			}
			// Only incoming, outgoing and missed rows are read; the default sort order returns the
			// newest first.
			try (Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI, null,
					CallLog.Calls.TYPE + " IN (?,?,?)", new String[] {String.valueOf(CallLog.Calls.INCOMING_TYPE),
							String.valueOf(CallLog.Calls.OUTGOING_TYPE), String.valueOf(CallLog.Calls.MISSED_TYPE)},
					CallLog.Calls.DEFAULT_SORT_ORDER)) {
				while (cursor != null && calls.size() < 3 && cursor.moveToNext()) {
					String number = cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.NUMBER));
					// getColumnIndex returns -1 for an absent column, so max picks whichever slot
					// column exists, or the higher index if both do.
					int slotColumn = Math.max(cursor.getColumnIndex(CoverService.mCallLogSlotColumn),
							cursor.getColumnIndex(CoverService.mCallLogODMSlotColumn));
					// A SIP number gets mSipCall (21); with no slot column the slot is -1.
					int slot = DotMatrixUtil.isSipCall(number) ? CoverService.mSipCall
							: slotColumn >= 0 ? cursor.getInt(slotColumn) : -1;
					calls.add(new CallInfo(cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.CACHED_NAME)), number,
							cursor.getInt(cursor.getColumnIndexOrThrow(CallLog.Calls.CACHED_NUMBER_TYPE)),
							cursor.getInt(cursor.getColumnIndexOrThrow(CallLog.Calls.TYPE)), slot));
				}
			}
			return calls;
		}

		@Override
		public WeatherInfo getWeatherInfo() {
			try (Cursor cursor = getContentResolver().query(WEATHER_URI,
					new String[] {WEATHER_TEMP_C, WEATHER_TEMP_F, WEATHER_CONDITION_ID}, null, null, null)) {
				if (cursor != null && cursor.moveToFirst()) {
					// The first argument is true only when a row was read; otherwise all three
					// values are 0.
					return new WeatherInfo(true, cursor.getInt(0), cursor.getInt(1), cursor.getInt(2));
				}
			}
			return new WeatherInfo(false, 0, 0, 0);
		}

		@Override
		public String getEventServiceVersion() {
			// Matches the version logged in onCreate.
			return "2.1";
		}
	}
}
