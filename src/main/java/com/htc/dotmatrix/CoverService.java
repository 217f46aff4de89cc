package com.htc.dotmatrix;

import android.app.Service;

/**
 * Cover content service
 * 
 */
public class CoverService extends Service {

	private static final String LOG_PREFIX = "[CoverService] ";
	public static final String LOG_TAG = "DotMatrix";
	public static final String SENSOR_TAG = "DotView_SENSOR";

	/**
	 * Compile-time constant. With false, javac drops code guarded by it. Other classes inline the
	 * value, so after a change those classes must be recompiled too.
	 */
	public static final boolean LOG_SECURITY_DEBUG = false;

	public static final String INTENT_ACTION_HDMI_AUDIO_PLUG = "android.intent.action.HDMI_AUDIO_PLUG";
	public static final String INTENT_ACTION_HDMI_CABLE_CONNECTION = "HDMI_CABLE_CONNECTED";
	public static final String INTENT_ACTION_HDMI_CABLE_DISCONNECTION = "HDMI_CABLE_DISCONNECTED";
	public static final String INTENT_ACTION_MIRROR_LINK = "com.htc.HTCMirrorLinkServer.CONNECTION_STATE";
	public static final String INTENT_ACTION_MIRROR_DISPLAY_STATE_CHANGED = "com.htc.MIRROR_DISPLAY_STATE_CHANGED";
	public static final String EXTRA_HDMI_AUDIO_PLUG_STATE = "state";
	public static final String EXTRA_MIRROR_LINK_STATUS = "IsConnected";
	public static final String EXTRA_MIRROR_DISPLAY_STATUS = "mirror_display_status";
	/**
	 * Values of the EXTRA_HDMI_AUDIO_PLUG_STATE extra: 1 for plugged, 0 for unplugged.
	 */
	public static final int HDMI_AUDIO_PLUG = 1;
	public static final int HDMI_AUDIO_UNPLUG = 0;

	public static final String INTENT_ACTION_SHOW_FAKE_INCALLUI = "com.htc.intent.action.fakeincallui";
	public static final String EXTRA_IS_FAKE_UI = "fakeui";

	public static final String INTENT_ACTION_HTC_MODE_STATE = "com.htc.autobot.htcmodeclient.HTCMODE_STATE";
	public static final String EXTRA_HTC_MODE_STATE = "CONNECTION";
	/**
	 * Values of EXTRA_HTC_MODE_STATE. 0 matches neither connect nor disconnect.
	 */
	public static final int HTC_MODE_STATE_CONNECT = 1;
	public static final int HTC_MODE_STATE_DISCONNECT = 2;

	public static final String INTENT_ACTION_ALARM_VOLUMEKEY_EVENT = "com.htc.intent.action.volumekey.event";
	public static final String INTENT_ACTION_ALARM_TIME = "com.htc.intent.action.alarmalert.inform";
	public static final String INTENT_ACTION_ALARM_TIMEOUT = "com.htc.intent.action.alarm_timeout";
	public static final String INTENT_ACTION_STOP_ALARM = "com.htc.intent.action.snooze.dismiss.receive";
	public static final String KEY_API_VERSION = "apiversion";
	public static final String ALARM_ID = "alarm_id";
	public static final String ALARM_DESCRIPTION = "alarm_description";
	public static final String ALARM_ACTION = "alarm_action";
	/**
	 * "dismiss" and "snooze" recur in the alarm, calendar and task constants. The action string
	 * does not show its source; only the extra key it came under does: ALARM_ACTION,
	 * CALENDAR_EXTRA_ACTION or TASK_EXTRA_ACTION.
	 */
	public static final String ALARM_ACTION_DISMISS = "dismiss";
	public static final String ALARM_ACTION_SNOOZE = "snooze";

	public static final String CALENDAR_ACTION_SRC = "DOT_MATRIX";
	public static final String CALENDAR_EXTRA_ACTION = "calendar_action";
	public static final String CALENDAR_EXTRA_SRC = "intent_src";
	public static final String CALENDAR_DISMISS_ACTION = "dismiss_event";
	public static final String CALENDAR_SNOOZE_VIEW_ACTION = "snooze_view_event";
	public static final String CALENDAR_SNOOZE_ACTION = "snooze";
	public static final String CALENDAR_EXTRA_EVENT_ID = "event_id";
	public static final String CALENDAR_EXTRA_BEGIN = "beginTime";
	public static final String CALENDAR_EXTRA_PRESENT_BEGIN = "present_begin";
	public static final String CALENDAR_EXTRA_PRESENT_END = "present_end";
	public static final String INTENT_ACTION_CALENDAR_REMINDER = "com.htc.intent.action.calendar_reminder";
	public static final String INTENT_ACTION_CALENDAR_EXIST_REMINDER = "com.htc.intent.action.calendar_exist_reminder";
	public static final String CALENDAR_EXIST_REMINDER_LIST = "exist_reminer_list";
	public static final String INTENT_ACTION_CALENDAR_REMINDER_HANDLED = "com.htc.intent.action.calendar_reminder_handled";
	public static final String CALENDAR_EXTRA_END = "endTime";

	public static final String INTENT_ACTION_TIMER_TIME = "com.htc.intent.action.timeralert.inform";
	public static final String INTENT_ACTION_TASK_REMINDER = "com.htc.intent.action.task_reminder";
	public static final String TIMER_ACTION = "timer_action";
	public static final String TIMER_TIMES_UP = "times_up";
	public static final String INTENT_ACTION_TIMER_TIMEOUT = "com.htc.intent.action.timer_timeout";
	public static final String INTENT_ACTION_CLEAR_TASK_REMINDER = "com.htc.intent.lockscreen.ClearTASKReminder";

	public static final String TASK_EXTRA_ACTION = "task_action";
	public static final String TASK_OPEN = "open";
	public static final String TASK_SNOOZE = "snooze";
	public static final String TASK_EXTRA_DUEDATE = "task_duedate";
	public static final String TASK_EXTRA_DUEDATE_LONG = "task_duedate_long";
	public static final String TASK_DISMISS = "dismiss";
	public static final String INTENT_ACTION_ALERT_SNOOZE_DISMISS_INFORM = "com.htc.intent.action.snooze.dismiss.inform";
	public static final String ALERT_TYPE = "alert_type";
	public static final String TASK_EXTRA_TITLE = "task_title";
	public static final String TASK_EXTRA_DESCRIPTION = "task_description";

	public static final String PACKAGENAME_PHONE = "com.android.phone";
	public static final String INTENT_ACTION_MISSCALL_COUNT = "com.htc.phone.UPDATE_MISSCALL_COUNT";
	public static final String MISSED_CALL_COUNT = "misscall_count";
	public static final String INTENT_ACTION_VOICEMAIL_COUNT = "com.htc.intent.action.SET_VVM";
	public static final String PACKAGENAME_HTC_VOICEMAIL = "com.htc.vvm";
	public static final String UNREAD_VOICEMAIL_COUNT = "unread_count";
	public static final String INTENT_ACTION_UNREAD_MAIL_COUNT = "com.htc.android.mail.action.update_unread_mail_count";
	public static final String PACKAGENAME_HTC_MAIL = "com.htc.android.mail";
	public static final String UNREAD_MAIL_COUNT = "unread_mail_count";
	public static final String INTENT_ACTION_UNREAD_MESSAGE_COUNT = "com.htc.message.action.update_unread_message_count";
	public static final String PACKAGENAME_HTC_TEXT_MESSAGE = "com.htc.sense.mms";
	public static final String UNREAD_MESSAGE_COUNT = "unread_message_count";
	public static final String INTENT_ACTION_HIDI_RECORDING_STATE = "com.htc.cn.voice.RECORDING_STATE";
	public static final String EXTRA_RECORDING_STATE = "STATE";
	public static final String EXTRA_RECORDING_MODE = "MODE";
	public static final int RECORDING_UNKNOWN = 0;
	public static final int RECORDING_START = 1;
	public static final int RECORDING_STOP = 2;
	public static final int RECORDING_INITIAL = 3;
	public static final int RECORDING_POSTSTART = 4;
	/**
	 * Equal to RECORDING_INITIAL (3). The two are told apart only by the extra the value was read
	 * from: EXTRA_RECORDING_MODE for this one, EXTRA_RECORDING_STATE for the RECORDING_* states.
	 */
	public static final int RECORDING_START_MODE_IN_LOCKSCREEN = 3;

	public static final String INTENT_ACTION_HTCSPEAKER_RECORDING_STATE = "com.htc.HTCSpeaker.RECORDING_STATE";
	public static final String INTENT_ACTION_NOTIFY_CALLLOG_CHANGE = "com.htc.action.notifycalllogchange";
	public static final String INTENT_ACTION_HTCSPEAKER_QC_STATUS = "com.htc.HTCSpeaker.QC_STATUS";
	public static final String EXTRA_QCSTATUS_IS_LAUNCHED = "isLaunched";
	public static final String PERMISSION_HTCSPEAKER_RECORDING = "com.htc.HTCSpeaker.GET_RECORDING_STATE";
	public static final String PERMISSION_APP_HSP = "com.htc.sense.permission.APP_HSP";
	public static final String INTENT_ACTION_MEALTIME_STATE = "com.htc.blinklock.intent.ACTION_NOTIFY";
	public static final String EXTRA_MEALTIME_DISPLAY_STATE = "key-boolean-display";
	public static final String INTENT_ACTION_NOTIFY_TURN_OFF_CALLLOG = "com.htc.action.notifyturnoffcalllog";
	public static final String INTENT_ACTION_NOTIFY_TURN_ON_CALLLOG = "com.htc.action.notifyturnoncalllog";
	public static final String INTENT_ACTION_NOTIFY_TURN_ON_HOLIDAY = "com.htc.action.notifyturnonholiday";
	public static final String INTENT_ACTION_NOTIFY_TURN_OFF_HOLIDAY = "com.htc.action.notifyturnoffholiday";
	public static final String INTENT_ACTION_NOTIFY_ADD_WEATHERACCOUNT = "com.htc.sync.provider.weather.NOTIFY_ADD_WEATHERACCOUNT";
	public static final String INTENT_ACTION_NOTIFY_BIRTHDAY_UPDATE = "com.htc.action.notifybirthdaychange";
	public static final String INTENT_ACTION_LITEBRITE_UPDATE_WALLPAPER = "com.htc.litebrite.actions.THEME_CHANGE_UPDATE";
	public static final String INTENT_ACTION_EASY_ACCESS = "com.htc.intent.action.EASY_ACCESS";
	public static final String EXTRA_EASY_ACCESS_ACTION = "easy_access_action";
	public static final String INTENT_ACTUAL_SCREEN_ON = "com.htc.server.HtcPMSExtension.ACTUAL_SCREEN_ON";
	public static final String INTENT_ACTUAL_SCREEN_OFF = "com.htc.server.HtcPMSExtension.ACTUAL_SCREEN_OFF";
	public static final String INTENT_ACTION_GAME_MODE_STATE = "com.htc.action.dotmatrix.game_enter";
	public static final String EXTRA_GAME_MODE_STATE = "game_state";
	public static final String INTENT_ACTION_DISABLE_LISTEN_CALLLOG_CHANGE = "com.htc.intent.action.disable_listen_calllog_change";
	public static final String INTENT_ACTION_ENABLE_LISTEN_CALLLOG_CHANGE = "com.htc.intent.action.enable_listen_calllog_change";

	public static final String mCallLogSlotColumn = "phone_type";
	public static final String mCallLogODMSlotColumn = "com.android.phone.extra.slot";
	public static final String mRawContactsId = "raw_contact_id";
	public static final int mSipCall = 21;

	// HTCSpeaker
	public static final String INTENT_ACTION_DOTMATRIX_SPEAKER_STATE = "com.htc.dotmatrix.speaker_state";
	/**
	 * Same key, "state", as EXTRA_HDMI_AUDIO_PLUG_STATE. The intent action decides which meaning
	 * applies.
	 */
	public static final String EXTRA_DOTMATRIX_SPEAKER_STATE = "state";

	public static final String PERMISSION_3RD_PARTY_NOTIFICATION = "com.htc.dotmatrix.permission.3rd_party_notification";

	public static final String ACTION_SHOW_COVER = "com.htc.cover.show";
	public static final String ACTION_HIDE_COVER = "com.htc.cover.hide";
	public static final String EXTRA_HIDE_COVER_AP_NAME = "app_name";

	public static final String INTENT_ACTION_TRIGGER_WEATHER_UPDATE = "com.htc.dotmatrix.trigger_weather_update";
	public static final String PREFERENCE_FIRST_ADD_WEATHERACCOUNT = "firstAddWeatherAccount";
	public static final String BIRTHDAY = "birthday";
	public static final String BIRTHDAY_CHANGE = "birthday_change";
	public static final String BIRTHDAYINMILLS = "birthday_mills";
	public static final String BIRTHDAY_SHOW_DATE = "birthday_show_date";

	public static final String ACTION_CHECK_UI = "com.htc.cover.check_ui";
	public static final String ACTION_UPDATE_BIRTHDAY_UI = "com.htc.cover.update_birthday_ui";
	public static final String INTENT_ACTION_ADD_MUSIC_CONTROL = "com.htc.dotmatrix.add_music_control";
	public static final String INTENT_ACTION_REMOVE_MUSIC_CONTROL = "com.htc.dotmatrix.remove_music_control";
	public static final String INTENT_ACTION_FLASHLIGHT_ACTION = "com.htc.intent.action.STATUS_BAR_FLASHLIGH";
	public static final String INTENT_ACTION_FLASHLIGHT_RESULT_ACTION = "com.htc.intent.action.STATUS_BAR_FLASHLIGHT_RESULT";
	public static final String INTENT_ACTION_FLASHLIGHT_QUERY_ACTION = "com.htc.intent.action.STATUS_BAR_FLASHLIGHT_QUERY";
	public static final String INTENT_ACTION_MY_CONTACTS_CHANGE = "android.provider.Contacts.PROFILE_CHANGED";
	public static final String INTENT_ACTION_BLACK_LIST_UPDATE = "com.htc.contacts.actions.BLACK_LIST_UPDATE";
	public static final String EXTRA_FLASHLIGHT_STATE = "com.htc.flashlight.state";
	public static final String REMOTE_CONTROL_SERVICE_CLASS = "com.htc.dotmatrix.RemoteControlService";
	/**
	 * Must equal the fully qualified name of this class. After a move or rename without an update,
	 * the string names no class.
	 */
	public static final String COVERSERVICE_CLASS = "com.htc.dotmatrix.CoverService";
	public static final String EVENTSERVICE_CLASS = "com.htc.dotmatrix.EventService";
	public static final String KEYGUARD_CLASS = "com.android.keyguard.KeyguardService";
	public static final int TYPE_BOOT_PROGRESS = 2021;
	public static final float MAX_LINEX = 1.0f;
	public static final String LAUNCH_APP_FILE_NAME = "fileName";
	public static final String LAUNCH_APP_PENDING_INTENT = "pending_intent";
	public static final String LAUNCH_APP_ANIMATION_NAME = "LaunchApp";
	public static final String SUBSCRIPTION_KEY = "subscription";
	public static final int DELAY_TO_SEND_HOMESTATE_CHANGE_TIME = 200;
	/**
	 * A single bit: 1 << 6 = 64. Combine it with other flags by OR and test it with AND, not with
	 * equality.
	 */
	public static final int CUSTOM_FLAG_FORCE_DRAW_IN_SCREEN_OFF = 1 << 6;

	public static final String LOCKSERVICE_ACTION = "com.htc.intent.lockscreen.COMMAND_SERVICE";
	public static final String LOCKSERVICE_PACKAGENAME = "com.htc.lockscreen";
	public static final String KEYGUARD_PACKAGE = "com.android.keyguard";
	public static final String LITEBRITE_EXTRA_BITMAP_ARRAY = "bitmap_array";
	public static final String LITEBRITE_EXTRA_FILE_NAME = "filename";

	// Message delays in milliseconds
	private static final int MESSAGE_DELAY_HOME_STAGE_TO_LASTCALL = 2000;
	/**
	 * 3000 ms = 3 s, one second longer than the last-call delay of 2000 ms. The int delays here
	 * widen to long wherever a long is expected.
	 */
	private static final int MESSAGE_DELAY_HOME_STAGE_TO_WEATHERCLOCK = 3000;
	private static final long MESSAGE_DELAY_INCALL_ELAPSE_TIME = 1000L;
	private static final long MESSAGE_DELAY_REMOVE_VIEW = 300L;
	/**
	 * 10000 ms = 10 s. Public, unlike most of the other delays.
	 */
	public static final long MESSAGE_DELAY_STOP_SERVICE = 10000L;
	private static final long MESSAGE_DELAY_TIME_FINISH_VOLUME_CONTROL = 1000L;
	private static final int MESSAGE_DELAY_UPDATE_CONTENT = 300;
	private static final int MESSAGE_DELAY_UPDATE_CONTENT_1S = 1000;
	private static final int MESSAGE_DELAY_UPDATE_MUSIC_TITLE = 1000;
	/**
	 * 50 ms.
	 */
	private static final long MESSAGE_WAIT_FOR_SERVICE_BIND = 50L;

	/**
	 * Static, so every instance in the process shares these, and they keep their values while the
	 * process lives. Both read 0 until assigned, so any use as a divisor or size must handle 0.
	 */
	private static int sDotPixelWidth = 0;
	private static int sDotPixelHeight = 0;

	/**
	 * tap_* and swipe_* both span 0 to 3, so a bare int does not show which set it belongs to.
	 * tap_Unknow is 0, which is also the default of an unset int field.
	 */
	public static final int tap_Unknow = 0;
	public static final int tap_FirstText = 1;
	public static final int tap_SecondText = 2;
	public static final int tap_ThirdText = 3;

	public static final int swipe_up = 0;
	public static final int swipe_down = 1;
	public static final int swipe_left = 2;
	public static final int swipe_right = 3;

	private static final int EXTREME_POWER_SAVER_DISABLE = 0;
	private static final int EXTREME_POWER_SAVER_ENABLE = 1;

	private static final String INTENT_ACTION_EXTREME_POWER_SAVER_DISABLE =
			"com.htc.htcpowermanager.action.LEAVE_EPS";
	private static final String INTENT_ACTION_EXTREME_POWER_SAVER_ENABLE =
			"com.htc.htcpowermanager.action.ENTER_EPS";


	public static final int EVENT_VOLUME = 0;
	public static final int EVENT_FINISH_VOLUME_CONTROL = 101;
	public static final int EVENT_INCOMING_CALL_DUAL = 1;
	public static final int EVENT_INCOMING_CALL_SINGLE = 2;
	public static final int EVENT_INCALL = 3;
	public static final int EVENT_INCALL_ELAPSE_TIME = 102;
	public static final int EVENT_OUTGOING_CALL = 4;
	public static final int EVENT_ANIMATION = 5;
	public static final int EVENT_GAME_MODE = 6;
	public static final int EVENT_COVER_CLOSED = 103;
	/**
	 * EVENT_APP_MUSIC through EVENT_APP_MARQUEE_FULLSCREEN reuse 101 to 104, the same numbers as
	 * EVENT_FINISH_VOLUME_CONTROL, EVENT_INCALL_ELAPSE_TIME, EVENT_COVER_CLOSED and
	 * EVENT_HOME_STAGE_CHANGE. The value alone does not tell which of each pair is meant, and Java
	 * rejects both members of a pair in one switch as duplicate case labels.
	 */
	public static final int EVENT_APP_MUSIC = 101;
	public static final int EVENT_APP_VOICE_RECORDER = 102;
	public static final int EVENT_APP_FLASHLIGHT = 103;
	public static final int EVENT_APP_MARQUEE_FULLSCREEN = 104;
	public static final int EVENT_UPDATE_MUSIC_TITLE = 105;
	public static final int EVENT_NOTIFY_GET_CALL_HISTORY = 106;
	public static final int EVENT_UPDATE_CONTENT = 107;
	public static final int EVENT_VOICE_RECORDER_ELAPSE_TIME = 108;
	public static final int EVENT_NOTIFY_BIRTHDAY_UPDATE = 109;
	public static final int EVENT_DELAYTOSEND_HOMESTAGE_CHANGE = 110;
	public static final int EVENT_DELAYTODISABLE_DRAW_IN_SCREEN_OFF = 111;

	/**
	 * EVENT_STOP_SERVICE is 1001, one above this base, so an id formed as base plus 1 has the same
	 * value as the stop event.
	 */
	public static final int EVENT_NOTIFICATION_3RD_PARTY_BASE = 1000;

	private static final int SENSOR_ACTION_DOWN = 6;

	public static final int HOME_STAGE_WEATHERCLOCK = 1111;
	public static final int HOME_STAGE_LASTCALL = 2222;

	public static final int EVENT_HOME_STAGE_CHANGE = 104;
	public static final int EVENT_HTCSPEAKER = 15;

	public static final int EVENT_LASTCALL = 16;
	public static final int EVENT_LASTCALL_EMPTY = 17;

	public static final int EVENT_ALERT_ALARM = 11;
	public static final int EVENT_ALERT_TIMER = 12;
	public static final int EVENT_ALERT_CALENDAR = 13;
	public static final int EVENT_ALERT_TASK = 14;

	public static final int EVENT_NOTIFICATION_MISSED_CALL = 22;
	public static final int EVENT_NOTIFICATION_LOW_BATTERY = 21;
	public static final int EVENT_NOTIFICATION_VOICEMAIL = 23;
	public static final int EVENT_NOTIFICATION_SMS = 24;
	public static final int EVENT_NOTIFICATION_EMAIL = 25;
	public static final int EVENT_NOTIFICATION_WEATHER = 26;
	public static final int EVENT_NOTIFICATION_MEALTIME = 27;
	public static final int EVENT_NOTIFICATION_CHARGING = 30;
	private static final int EVENT_STOP_SERVICE = 1001; // stop dot matrix service

	/**
	 * 3rd party application package names
	 */
	public static final String NOTIFICATION_3RD_PARTY_GMAIL = "com.google.android.gm";
	public static final String NOTIFICATION_3RD_PARTY_MOMO = "com.immomo.momo";
	public static final String NOTIFICATION_3RD_PARTY_QQ = "com.tencent.mobileqq";
	public static final String NOTIFICATION_3RD_PARTY_LINE = "jp.naver.line.android";
	public static final String NOTIFICATION_3RD_PARTY_WECHAT = "com.tencent.mm";
	public static final String NOTIFICATION_3RD_PARTY_FACEBOOK_MESSENGER = "com.facebook.orca";
	public static final String NOTIFICATION_3RD_PARTY_FACEBOOK = "com.facebook.katana";
	public static final String NOTIFICATION_3RD_PARTY_TWITTER = "com.twitter.android";
	public static final String NOTIFICATION_3RD_PARTY_INSTAGRAM = "com.instagram.android";
	public static final String NOTIFICATION_3RD_PARTY_VIBER = "com.viber.voip";
	public static final String NOTIFICATION_3RD_PARTY_SNAPCHAT = "com.snapchat.android";
	public static final String NOTIFICATION_3RD_PARTY_YIXIN = "im.yixin";
	public static final String NOTIFICATION_3RD_PARTY_WHATS_APP = "com.whatsapp";
	public static final String NOTIFICATION_3RD_PARTY_BBM = "com.bbm";
	public static final String NOTIFICATION_3RD_PARTY_GOOGLE_MESSENGER =
			"com.google.android.apps.messaging";
	public static final String NOTIFICATION_3RD_PARTY_HANGOUTS = "com.google.android.talk";
	public static final String NOTIFICATION_3RD_PARTY_SKYPE = "com.skype.raider";
	public static final String NOTIFICATION_3RD_PARTY_INBOX = "com.google.android.apps.inbox";
	public static final String NOTIFICATION_3RD_PARTY_GOOGLE_PLUS = "com.google.android.apps.plus";
	public static final String NOTIFICATION_3RD_PARTY_BADOO = "com.badoo.mobile";
	/**
	 * Skype, Snapchat and Weibo each appear under two package names here. Each package name is a
	 * separate string, so each needs its own constant.
	 */
	public static final String NOTIFICATION_3RD_PARTY_SKYPE_HTC_STORE = "com.skype.rover";
	public static final String NOTIFICATION_3RD_PARTY_TUMBLR = "com.tumblr";
	public static final String NOTIFICATION_3RD_PARTY_SNAPCHAT_HTC_STORE = "com.snapchat.androidpa";
	public static final String NOTIFICATION_3RD_PARTY_WEIBO_HTC_STORE = "com.sina.weibog3";
	public static final String NOTIFICATION_3RD_PARTY_ZOE = "com.htc.zero";
	public static final String NOTIFICATION_3RD_PARTY_WEIBO = "com.sina.weibo";
	public static final String NOTIFICATION_3RD_PARTY_QZONE = "com.qzone";
	public static final String NOTIFICATION_3RD_PARTY_BLINKFEED = "com.htc.launcher";

}
