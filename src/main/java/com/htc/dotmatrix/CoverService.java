package com.htc.dotmatrix;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.Process;
import android.os.SystemClock;
import android.os.UserHandle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;
import com.htc.dotmatrix.ui.AlarmImage;
import com.htc.dotmatrix.ui.AlertImageBase;
import com.htc.dotmatrix.ui.AppControlImageBase;
import com.htc.dotmatrix.ui.BackgroundImage;
import com.htc.dotmatrix.ui.BatteryImage;
import com.htc.dotmatrix.ui.CalendarImage;
import com.htc.dotmatrix.ui.CustomNotificationImage;
import com.htc.dotmatrix.ui.CustomizedImage;
import com.htc.dotmatrix.ui.DotImage;
import com.htc.dotmatrix.ui.EmailImage;
import com.htc.dotmatrix.ui.FlashlightImage;
import com.htc.dotmatrix.ui.InCallImage;
import com.htc.dotmatrix.ui.IncomingCallImage;
import com.htc.dotmatrix.ui.LastCallImage;
import com.htc.dotmatrix.ui.MarqueeText;
import com.htc.dotmatrix.ui.MergeCallImage;
import com.htc.dotmatrix.ui.MessageImage;
import com.htc.dotmatrix.ui.MisscallImage;
import com.htc.dotmatrix.ui.MusicImage;
import com.htc.dotmatrix.ui.SpeaknowImage;
import com.htc.dotmatrix.ui.TaskImage;
import com.htc.dotmatrix.ui.TemperatureImage;
import com.htc.dotmatrix.ui.TextGradientBase;
import com.htc.dotmatrix.ui.ThreeLineTextGradientBase;
import com.htc.dotmatrix.ui.TimerImage;
import com.htc.dotmatrix.ui.VoiceRecorderImage;
import com.htc.dotmatrix.ui.VoicemailImage;
import com.htc.dotmatrix.ui.VolumeImage;
import com.htc.dotmatrix.ui.WeatherImage;
import com.htc.dotmatrix.utils.DotMatrixUtil;
import com.htc.dotmatrix.utils.HolidayUtils;
import com.htc.dotmatrix.utils.IccCardConstantsUtil;
import com.htc.dotmatrix.utils.PowerManagerReflection;
import com.htc.dotmatrix.utils.QuickCallUtil;
import com.htc.dotmatrix.utils.ThemeUtil;
import com.htc.dotmatrix.utils.VoiceRecorderUtil;
import com.htc.lib0.HDKLib0Util;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import com.htc.lib2.weather.WeatherUtility;
import com.htc.lib3.windowapi.HtcWrapWindowManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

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

    public static final int user_tap = 4;
    /**
     * A null permission passed to sendBroadcast means receivers need no permission.
     */
    public static final String PERMISSION_APP_DEFAULT = null;
    private static SparseArray<Integer> mPriorityMap = null;
    /** fonts */
    private static Typeface mTimeFont = null;
    private static Typeface mTextFont = null;
    private static Typeface mCJKFont = null;
    public static final Uri CALL_LOG_CONTENT_URI = Uri.parse("content://call_log/calls_photo");
    public static int mSub2 = 1;
    private GestureDetector mDetector;
    private MarqueeText mTvMarquee;
    private String DOTMATRIX_PACKAGE = "";
    private boolean mAutoResetHideUI = true;
    private boolean mHideBottomUI = false;
    
    /** system service */
    private WindowManager mWindowManager = null;
    private AudioManager mAudioManager = null;
    private TelephonyManager mTelephonyManager = null;
    private PowerManager mPowerManager = null;
    private KeyguardManager mKeyguardManager = null;

    /** for viewlist */
    private WindowManager.LayoutParams mWindowLayoutParams = null;
    private Resources mRes = null;
    /** for Cover UI */
    private View mCoverView = null;
    private GradientView mInnerFrameLayout = null;
    private BackgroundImage mBGTheme = null;
    private TextGradientBase mTvTime = null;
    private TemperatureImage mTempImage = null;
    private ThreeLineTextGradientBase mTvThreeLine = null;
    private TextView mTvThreeLineLeft = null;
    private TextView mTvThreeLineRight = null;
    /** for vol & btm */
    private RelativeLayout mBtmLayout = null;
    private VolumeImage mVolImg = null;
    private DotImage mCurrentBtmImage = null;
    private MergeCallImage mMergeCallImage = null;
    private LastCallImage mLastCallImage = null;
    /**
     * Holds the connection used to reach mEventService.
     */
    private EventServiceConn mEventServiceConn = null;
    /** background thread */
    private Handler mBGHandler = null;
    private HandlerThread mBGThread = null;
    private Looper mBGLooper = null;
    private boolean mbIsRegisterCallLog = false;
    private boolean mbIsRegisterBirthday = false;
    /** screen timeout */
    private int mScreenTimeoutMillis = 0;
    /** save the call info */
    List <CallInfo> mCallList = new ArrayList<CallInfo>();
    /** reading mode */
    private int READING_PORTRAIT_X_ANGLE_FROM = -35;
    private int READING_PORTRAIT_X_ANGLE_TO = 35;
    private int READING_PORTRAIT_Y_ANGLE_FROM = -30;
    private int READING_PORTRAIT_Y_ANGLE_TO = 90;
    private int READING_PORTRAIT_Z_ANGLE_FROM = 0;
    private int READING_PORTRAIT_Z_ANGLE_TO = 90;
    /** screen rotation */
    private int xAngle, yAngle, zAngle;
    private String mCurrThemeName;
    
    public interface KeyHandler {
        public boolean handleKeyEvent(KeyEvent event);
    }

    /**
     * Hides the cover only for the "globalactions" close reason; other reasons leave it as it is.
     * Nothing is done when the cover is already hidden.
     */
    private class CloseSystemDialog extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                boolean bGlobalAction = false;
                String reason = intent.getStringExtra("reason");
                if (null != reason) {
                    bGlobalAction = "globalactions".equals(reason);
                }
                // A missing reason extra counts as not global actions, so the cover is not hidden.
                if (bGlobalAction) {
                    Log.d("DotMatrix", "[CoverService] receive CloseSystemDialog" + " show=" + mUIShow);
                    if (mUIShow) {
                        setCoverVisibility(false, false);
                    }
                }
            }
        }
    }

    /**
     * Acts only on the EASY_ACCESS action with easy_access_action 6, and only when quick call is
     * supported. A missing extra reads as 0 and is ignored.
     */
    private class EasyAccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                Log.d("DotMatrix", "[CoverService] mEasyAccessReceiver.onReceive" + ", action: " + action);
                if (TextUtils.equals("com.htc.intent.action.EASY_ACCESS", action)) {
                    int extraAction = intent.getIntExtra("easy_access_action", 0);
                    Log.d("DotMatrix", "[CoverService] mEasyAccessReceiver.onReceive, extraAction: " + extraAction);
                    if (extraAction == 6) {
                        if(isSupportQuickCall()) {
                            // The bottom UI flag is set before the events are reordered and the
                            // content is redrawn.
                            mHideBottomUI = true;
                            EventInfo newEvent = reorderCurrEventType();
                            updateContent(CoverService.this, newEvent);
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebroadcasts every call-log change as "com.htc.action.notifycalllogchange". Only receivers
     * holding the APP_HSP permission get it.
     */
    class CallContentObserver extends ContentObserver {
        public CallContentObserver(Handler handler) {
            super(handler);
            Log.d("DotMatrix", "[CoverService] CallContentObserver CONSTRACTOR");
        }
        
        /**
         * Returning true means changes made by this process also reach onChange and are
         * rebroadcast.
         */
        @Override
        public boolean deliverSelfNotifications() {
            Log.d("DotMatrix", "[CoverService] CallContentObserver.deliverSelfNotifications");
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            Log.d("DotMatrix", "[CoverService] CallContentObserver.onChange(" + selfChange + ")");
            super.onChange(selfChange);
            Intent notifyintent = new Intent("com.htc.action.notifycalllogchange");
            sendBroadcast(notifyintent, "com.htc.sense.permission.APP_HSP");
        }
    };

    /**
     * Runs once the launch-notification animation ends. It counts that moment as user activity, so
     * the screen timeout restarts from there.
     */
    private class LaunchNotificationCallBack implements CustomizedImage.AnimationFinishCallBack {
        @Override
        public void onAnimationFinish() {
            Log.d("DotMatrix", "[CoverService] LaunchNotificationCallBack.onAnimationFinish");
            if (mPowerManager != null) {
                PowerManagerReflection.userActivity(mPowerManager, SystemClock.uptimeMillis(), false);
            }
            // Drops type-5 events so they are no longer listed once the animation has run.
            removeEventInfoByType(EVENT_ANIMATION);
            if(mHandler != null) {
                // Any pending 107 message is removed before a new one is queued. Several finishes
                // within one second therefore yield a single message, one second after the last
                // finish.
                mHandler.removeMessages(EVENT_UPDATE_CONTENT);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(EVENT_UPDATE_CONTENT), MESSAGE_DELAY_UPDATE_CONTENT_1S);
            }
        }
    }

    /**
     * The handler is shared by all instances and may be null, so every use here checks it first.
     * Message 101 redraws an EventInfo after a delay, and 104 carries a home stage in arg1.
     */
    private static Handler mHandler = null;
    private boolean mbIsMTKPlatform = false;
    VoiceRecorderAnimFinishCallBack mVoiceRecorderAnimFinishCallBack = null;
    MusicAnimFinishCallBack mMusicAnimFinishCallBack = null;
    LaunchNotificationCallBack mLaunchNotificationCallBack = null;
    int mRobust_WaitLoop = 0;
    private WeatherClockReceiver mWeatherClockReceiver = null;
    private EasyAccessReceiver mEasyAccessReceiver = null;
    private EnableListenCallLogChangeReceiver mEnableListenCallLogChangeReceiver = null;

    /**
     * Every swipe down that ends a call sets this to true.
     */
    private boolean mbEndCallFromDotMatrix = false;
    /**
     * This returns true only for volume keys in the default case and for the camera key while
     * mCoverOn. When mAudioManager is null, or for types 1, 2 and 11, the key is not consumed.
     */
    private KeyHandler mKeyHandler = new KeyHandler() {

        @Override
        public boolean handleKeyEvent(KeyEvent event) {
            if (event != null) {
                if (LOG_DEBUG) {
                    Log.d("DotMatrix", "[CoverService] onkey: " + event.getKeyCode());
                }
                if (mAudioManager != null) {
                    // This runs for every key while in demo, before the switch reads
                    // mCurrentEventType. The reordered EventInfo is not used here.
                    if (isDemo(CoverService.this)) {
                        pauseDemoMode();
                        reorderCurrEventType();
                    }

                    // Keys switch on mCurrentEventType, while taps and swipes switch on
                    // mCurrentEventInfo.mEventType.
                    switch (mCurrentEventType) {
                        // Silence the ringer of an incoming call
                        case EVENT_INCOMING_CALL_DUAL:
                        case EVENT_INCOMING_CALL_SINGLE:
                            if (mTelephonyManager != null) {
                                try {
                                    if (LOG_DEBUG) {
                                        Log.v("DotMatrix", "[CoverService] Get getTeleService...");
                                    }
                                    // From L on the ringer is silenced through TelecomManager, as
                                    // answerCall answers: the platform's ITelephony has no
                                    // silenceRinger there, and its NoSuchMethodError would escape
                                    // the catch below.
                                    if (EventService.isSDKVersionHigherThenL()) {
                                        ((TelecomManager) getSystemService(Context.TELECOM_SERVICE)).silenceRinger();
                                        break;
                                    }
                                    // getITelephony is reached by reflection with setAccessible.
                                    // Any failure, including a null result, ends in the catch and
                                    // is only logged.
                                    Class<?> c = Class.forName(mTelephonyManager.getClass().getName());
                                    Method m = c.getDeclaredMethod("getITelephony");
                                    m.setAccessible(true);
                                    ITelephony telephonyService = (ITelephony) m.invoke(mTelephonyManager);
                                    telephonyService.silenceRinger();
                                } catch (Exception e) {
                                    Log.w("DotMatrix",
                                                    "[CoverService] FATAL ERROR: could not connect to telephony subsystem");
                                    Log.w("DotMatrix", "[CoverService] Exception object: " + e);
                                }
                            }
                            // The break falls through to return false, so for these types, and for
                            // type 11, the key is not consumed.
                            break;
                        case EVENT_ALERT_ALARM: {
                            Intent intent = new Intent("com.htc.intent.action.volumekey.event");
                            sendBroadcast(intent);
                            break;
                        }
                        default:
                            int mKeyCode = event.getKeyCode();
                            int mAction = event.getAction();
                            // Mute is treated like volume down in every branch below, because only
                            // KEYCODE_VOLUME_UP selects ADJUST_RAISE.
                            if (mKeyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                                    || mKeyCode == KeyEvent.KEYCODE_VOLUME_UP
                                    || mKeyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
                                if (mPowerManager != null) {
                                    // User activity is registered for every volume key event, down
                                    // and up alike, before any adjustment.
                                    PowerManagerReflection.userActivity(mPowerManager,
                                                    SystemClock.uptimeMillis(), false);
                                }

                                // The key is consumed on both down and up, but only non-up actions
                                // change the volume. One press therefore adjusts once, and a held
                                // key adjusts on each repeat.
                                if (mAction != KeyEvent.ACTION_UP) {
                                    int currStream = getCurrentStreamType();
                                    if ((DotMatrixUtil.getRomType(CoverService.this) ==
                                                    DotMatrixUtil.RomType.HEP)
                                                    && !HDKLib0Util.isGPSenseDevice(CoverService.this)) {
                                        // HEP ROM on a non-GP Sense device
                                        mAudioManager.adjustStreamVolume(currStream,
                                                        (mKeyCode == KeyEvent.KEYCODE_VOLUME_UP) ?
                                                                        AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER,
                                                        AudioManager.FLAG_SHOW_UI
                                                                        | AudioManager.FLAG_VIBRATE);
                                    } else {
                                        // In vibrate mode, a volume down on the ring stream is
                                        // sent as ADJUST_SAME followed by ADJUST_LOWER, both with
                                        // the UI and vibrate flags. Every other case gets a single
                                        // raise or lower.
                                        if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE
                                                        && (mKeyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                                                        && (currStream == AudioManager.STREAM_RING))
                                        {
                                            mAudioManager.adjustStreamVolume(
                                                            currStream,
                                                            AudioManager.ADJUST_SAME,
                                                            AudioManager.FLAG_SHOW_UI
                                                                            | AudioManager.FLAG_VIBRATE);
                                            mAudioManager.adjustStreamVolume(currStream,
                                                            AudioManager.ADJUST_LOWER,
                                                            AudioManager.FLAG_SHOW_UI
                                                                            | AudioManager.FLAG_VIBRATE);
                                        } else {
                                            mAudioManager.adjustStreamVolume(currStream,
                                                            (mKeyCode == KeyEvent.KEYCODE_VOLUME_UP) ?
                                                                            AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER,
                                                            AudioManager.FLAG_SHOW_UI
                                                                            | AudioManager.FLAG_VIBRATE);
                                        }
                                    }

                                    // An event type of 0 blanks the cover while the volume UI is
                                    // shown. currentInfo is read before updateContent runs, so the
                                    // repost below restores the event that was showing when the
                                    // key arrived.
                                    EventInfo emptyInfo = new EventInfo();
                                    emptyInfo.mEventType = EVENT_VOLUME;
                                    EventInfo currentInfo = getEventInfoByType(mCurrentEventType);
                                    updateContent(CoverService.this, emptyInfo);

                                    if (mHandler != null) {
                                        // Pending 104 and 101 messages are dropped first, so
                                        // repeated presses keep pushing the restore back until
                                        // 1000 ms after the last press.
                                        mHandler.removeMessages(EVENT_HOME_STAGE_CHANGE);
                                        if (mHandler.hasMessages(EVENT_FINISH_VOLUME_CONTROL)) {
                                            mHandler.removeMessages(EVENT_FINISH_VOLUME_CONTROL);
                                        }
                                        // Show the current event again after one second
                                        mHandler.sendMessageDelayed(
                                                        mHandler.obtainMessage(EVENT_FINISH_VOLUME_CONTROL, currentInfo), MESSAGE_DELAY_TIME_FINISH_VOLUME_CONTROL);
                                    } else {
                                        if (LOG_DEBUG) {
                                            Log.d("DotMatrix", "[CoverService] mHandler is null!");
                                        }
                                    }
                                }

                                // Intercept volume key
                                return true;
                            } else if (mKeyCode == KeyEvent.KEYCODE_CAMERA && mCoverOn) {
                                // The camera key is swallowed only while mCoverOn; otherwise it
                                // falls through to return false.
                                return true;
                            }
                            break;
                    }
                }
            }
            return false;
        }
    };

    /**
     * Gestures are dispatched on mCurrentEventInfo.mEventType, and nothing happens while it is
     * null. Hit boxes are measured in dots of sDotPixelWidth by sDotPixelHeight from the view's
     * top-left corner.
     */
    private GestureDetector.SimpleOnGestureListener mGestureListener =
                    new GestureDetector.SimpleOnGestureListener()
                    {
                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            Log.d("DotMatrix", "[CoverService] onSingleTapUp, e.x = " + e.getX()
                                            + ", e.y = " + e.getY());

                            if(mCurrentEventInfo != null) {
                                switch(mCurrentEventInfo.mEventType) {
                                    case EVENT_INCALL:
                                        // Tap in call flips the speaker hint
                                        if(!DotMatrixUtil.getRemoveArrowAnimFlagByACC()) {
                                            // The speaker hint's hit box is x 10..18 and y 19..28
                                            // in dots, all bounds inclusive; with 10 px dots that
                                            // is x 100..180 and y 190..280.
                                            int maxHeight = sDotPixelHeight * 28;
                                            int minHeight = sDotPixelHeight * 19;
                                            int leftLine = sDotPixelWidth * 10;
                                            int rightLine = sDotPixelWidth * 18;
                                            Log.d("DotMatrix",
                                                            "[CoverService] onSingleTapUp, minHeight: " +
                                                                            minHeight + ", maxHeight: " + maxHeight +
                                                                            ", leftLine: " + leftLine + ", rightLine: " + rightLine);
                                            AudioManager audioManager = (AudioManager)
                                                            getSystemService(Service.AUDIO_SERVICE);

                                            // Nothing happens unless the bottom image is an
                                            // InCallImage. The hint shown is the opposite of the
                                            // present speaker state, matching swipe up turning the
                                            // speaker on and swipe down turning it off.
                                            if(e.getY() >= minHeight && e.getY() <= maxHeight &&
                                                            e.getX() >= leftLine && e.getX() <= rightLine &&
                                                            audioManager != null &&
                                                            mCurrentBtmImage instanceof InCallImage) {
                                                InCallImage inCallImage = (InCallImage) mCurrentBtmImage;
                                                if(audioManager.isSpeakerphoneOn()) {
                                                    Log.d("DotMatrix", "[CoverService] onSingleTapUp, EVENT_INCALL, speaker is on.");
                                                    inCallImage.drawSpeakerOffHintMode();
                                                } else {
                                                    Log.d("DotMatrix", "[CoverService] onSingleTapUp, EVENT_INCALL, speaker is off.");
                                                    inCallImage.drawSpeakerOnHintMode();
                                                }
                                            }
                                        }
                                        break;
                                    case EVENT_HTCSPEAKER:
                                        if(!DotMatrixUtil.getRemoveArrowAnimFlagByACC()) {
                                            if (mCurrentBtmImage != null &&
                                                            mCurrentBtmImage instanceof AppControlImageBase) {
                                                // The bottom band starts 19 dots above the view's
                                                // bottom edge, so a 480 px tall view with 10 px dots
                                                // gives y ≥ 290. The middle zone excludes 4 dots at
                                                // each side; for a 260 px wide view that is x from
                                                // 40 up to, but not including, 220.
                                                int maxHeight = mCoverView.getHeight();
                                                int minHeight = maxHeight - sDotPixelHeight * 19;
                                                int leftLine = sDotPixelWidth * 4;
                                                int rightLine = mCoverView.getWidth() - leftLine;
                                                Log.d("DotMatrix",
                                                                "[CoverService] onSingleTapUp, minHeight = "
                                                                                + minHeight + ", leftLine = "
                                                                                + leftLine + ", rightLine = "
                                                                                + rightLine);
                                                // Type 15 reacts only to the middle icon, and taps
                                                // on the sides do nothing.
                                                if (e.getY() >= minHeight) {
                                                    AppControlImageBase tempImg =
                                                                    (AppControlImageBase) mCurrentBtmImage;
                                                    if (tempImg.isAnimationFinish()) {
                                                        if (leftLine <= e.getX()
                                                                        && e.getX() < rightLine) {
                                                            Log.d("DotMatrix",
                                                                            "[CoverService] onSingleTapUp, Middle icon");
                                                            playDismissHint(tempImg);
                                                        }
                                                    } else {
                                                        Log.d("DotMatrix",
                                                                        "[CoverService] onSingleTapUp, Previous animation is still playing.");
                                                    }
                                                }
                                            }
                                        }
                                        break;
                                    case EVENT_NOTIFICATION_LOW_BATTERY:
                                    case EVENT_NOTIFICATION_CHARGING:
                                        if(!DotMatrixUtil.getRemoveArrowAnimFlagByACC()) {
                                            if (mCurrentBtmImage != null &&
                                                            mCurrentBtmImage instanceof AppControlImageBase) {
                                                int maxHeight = mCoverView.getHeight();
                                                int minHeight = maxHeight - sDotPixelHeight * 19;
                                                int leftLine = sDotPixelWidth * 4;
                                                int rightLine = mCoverView.getWidth() - leftLine;
                                                Log.d("DotMatrix",
                                                                "[CoverService] onSingleTapUp, minHeight = "
                                                                                + minHeight + ", leftLine = "
                                                                                + leftLine + ", rightLine = "
                                                                                + rightLine);
                                                if (e.getY() >= minHeight) {
                                                    AppControlImageBase tempImg =
                                                                    (AppControlImageBase) mCurrentBtmImage;
                                                    if (tempImg.isAnimationFinish()) {
                                                        // Tapping the left arrow plays the swipe-right hint
                                                        // and tapping the right arrow plays the swipe-left
                                                        // hint, because a swipe right shifts toward the head
                                                        // notification and a swipe left toward the tail. The
                                                        // arrows respond only when there is more than one
                                                        // notification and the image is showing that arrow.
                                                        if (e.getX() < leftLine && getCurrNotificationCount() > 1 &&
                                                                        tempImg.isLeftShiftArrowShow()) {
                                                            Log.d("DotMatrix",
                                                                            "[CoverService] onSingleTapUp, Left arrow");
                                                            playRightHint(tempImg);
                                                        } else if (leftLine <= e.getX()
                                                                        && e.getX() < rightLine) {
                                                            Log.d("DotMatrix",
                                                                            "[CoverService] onSingleTapUp, Middle icon");
                                                            // The battery image is reset and rebuilt without its
                                                            // capacity before the dismiss hint is drawn over it,
                                                            // because playDismissHint does not reset.
                                                            if (mCurrentBtmImage instanceof BatteryImage) {
                                                                tempImg.resetImgDotMatrixValue();
                                                                BatteryImage batteryimg = (BatteryImage) mCurrentBtmImage;
                                                                batteryimg.setShowCapacity(false);
                                                                batteryimg.initDotImage();
                                                            }
                                                            playDismissHint(tempImg);
                                                        } else if (e.getX() >= rightLine &&
                                                                        getCurrNotificationCount() > 1 &&
                                                                        tempImg.isRightShiftArrowShow()) {
                                                            Log.d("DotMatrix",
                                                                            "[CoverService] onSingleTapUp, Right arrow");
                                                            playLeftHint(tempImg);
                                                        }
                                                    } else {
                                                        Log.d("DotMatrix",
                                                                        "[CoverService] onSingleTapUp, Previous animation is still playing.");
                                                    }
                                                } else if (checkClockDateArea(e)) {
                                                    // Taps above the bottom band fall back to the clock
                                                    // date area check.
                                                    changeClockDateMode(false);
                                                }
                                            }
                                        }
                                        break;
                                    case EVENT_NOTIFICATION_MISSED_CALL:
                                    case EVENT_NOTIFICATION_VOICEMAIL:
                                    case EVENT_NOTIFICATION_SMS:
                                    case EVENT_NOTIFICATION_EMAIL:
                                    case EVENT_NOTIFICATION_MEALTIME:
                                        if(checkClockDateArea(e)) {
                                            changeClockDateMode(false);
                                        }
                                        else {
                                            showNotificationHint(e);
                                        }
                                        break;
                                    case EVENT_NOTIFICATION_WEATHER:
                                        // In the last call stage, taps are ignored while the
                                        // LastCallImage animation is still running.
                                        if(mCurrentHomeStage == HOME_STAGE_LASTCALL &&
                                                           mLastCallImage != null && mLastCallImage.isAniFinish()) {
                                          if(checkLastCallTextArea(e, 4) == 1) {
                                              if(mCallList != null && mCallList.size() >= 3) {
                                                  mLastCallImage.initSwipeUpHint(1);
                                                  mLastCallImage.showHintAnimation();
                                              }
                                          }
                                          else if(checkLastCallTextArea(e, 4) == 2) {
                                              if(mCallList != null && mCallList.size() >= 2) {
                                                  mLastCallImage.initSwipeUpHint(2);
                                                  mLastCallImage.showHintAnimation();
                                              }
                                          }
                                          else if(checkLastCallTextArea(e, 4) == 3) {
                                              if(mCallList != null && mCallList.size() >= 1) {
                                                  mLastCallImage.initSwipeUpHint(3);
                                                  mLastCallImage.showHintAnimation();
                                              }
                                          }
                                        }
                                        else if(mCurrentHomeStage == HOME_STAGE_WEATHERCLOCK) {
                                          if(checkClockDateArea(e)) {
                                              changeClockDateMode(false);
                                          }
                                        }
                                        break;
                                    case EVENT_APP_MUSIC:
                                        if(!DotMatrixUtil.getRemoveArrowAnimFlagByACC()) {
                                            if (mCurrentBtmImage != null &&
                                                            mCurrentBtmImage instanceof MusicImage) {
                                                int maxHeight = mCoverView.getHeight();
                                                int minHeight = maxHeight - sDotPixelHeight * 19;
                                                // Music uses a 9-dot side zone instead of 4, so its
                                                // arrow zones cover a wider strip at each edge. Its
                                                // left and right taps do not check the notification
                                                // count or whether an arrow is shown.
                                                int leftLine = sDotPixelWidth * 9;
                                                int rightLine = mCoverView.getWidth() - leftLine;
                                                if (e.getY() >= minHeight) {
                                                    MusicImage tempImg = (MusicImage) mCurrentBtmImage;
                                                    if (tempImg.isAnimationFinish()) {
                                                        // A new callback is attached on every accepted tap,
                                                        // before any hint plays.
                                                        mMusicAnimFinishCallBack = new MusicAnimFinishCallBack();
                                                        tempImg.setAnimationFinishCallBack(
                                                                        mMusicAnimFinishCallBack);
                                                        if (e.getX() < leftLine) {
                                                            Log.d("DotMatrix",
                                                                            "[CoverService] onSingleTapUp, Left arrow");
                                                            playRightHint(tempImg);
                                                        } else if (leftLine <= e.getX() &&
                                                                        e.getX() < rightLine) {
                                                            Log.d("DotMatrix",
                                                                            "[CoverService] onSingleTapUp, Middle icon");
                                                            // While music is playing, the pause button gets the
                                                            // dismiss hint, matching swipe down pausing.
                                                            // Otherwise, the play button gets swipe-up arrows,
                                                            // matching swipe up starting playback.
                                                            if (isMusicPlaying()) {
                                                                tempImg.resetImgDotMatrixValue();
                                                                tempImg.drawPauseBtn();
                                                                tempImg.setDissmissHintChangeColor(false);
                                                                playDismissHint(tempImg);
                                                            } else {
                                                                tempImg.resetImgDotMatrixValue();
                                                                tempImg.drawPlayBtn();
                                                                tempImg.setDissmissHintChangeColor(false);
                                                                tempImg.drawSwipeUpHintArrow(7, 13, 9000);
                                                                tempImg.drawSwipeUpHintArrow(9, 13, 9001);
                                                                tempImg.drawSwipeUpHintArrow(11, 13, 9002);
                                                                tempImg.setOnlyDismissflag();
                                                                tempImg.showHintAnimation();
                                                            }
                                                        } else if (e.getX() >= rightLine) {
                                                            Log.d("DotMatrix",
                                                                            "[CoverService] onSingleTapUp, Right arrow");
                                                            playLeftHint(tempImg);

                                                        }
                                                    } else {
                                                        Log.d("DotMatrix",
                                                                        "[CoverService] onSingleTapUp, Previous animation is still playing.");
                                                    }
                                                }
                                            }
                                        }
                                        break;
                                    case EVENT_APP_VOICE_RECORDER:
                                        if(!DotMatrixUtil.getRemoveArrowAnimFlagByACC()) {
                                            if (mCurrentBtmImage != null &&
                                                            mCurrentBtmImage instanceof VoiceRecorderImage) {
                                                int maxHeight = mCoverView.getHeight();
                                                int minHeight = maxHeight - sDotPixelHeight * 19;
                                                int leftLine = sDotPixelWidth * 4;
                                                int rightLine = mCoverView.getWidth() - leftLine;
                                                Log.d("DotMatrix",
                                                                "[CoverService] onSingleTapUp, minHeight = " +
                                                                                minHeight + ", leftLine = " + leftLine +
                                                                                ", rightLine = " + rightLine);
                                                if (e.getY() >= minHeight) {
                                                    VoiceRecorderImage tempImg =
                                                                    (VoiceRecorderImage) mCurrentBtmImage;
                                                    if (tempImg.isAnimationFinish()) {
                                                        mVoiceRecorderAnimFinishCallBack = new VoiceRecorderAnimFinishCallBack();
                                                        tempImg.setAnimationFinishCallBack(
                                                                        mVoiceRecorderAnimFinishCallBack);
                                                        if (leftLine <= e.getX() &&
                                                                        e.getX() < rightLine) {
                                                            Log.d("DotMatrix",
                                                                            "[CoverService] onSingleTapUp, Middle icon");
                                                            VoiceRecorderInfo info =
                                                                            getVoiceRecorderInfo();
                                                            if (info != null) {
                                                                // 1: recording, 2: pausing
                                                                if (info.getCurrState() == 1) {
                                                                    // While recording (state 1), pending 108 is dropped
                                                                    // and the pause button gets dismiss arrows, matching
                                                                    // swipe down pausing. While paused (state 2), the
                                                                    // record button gets swipe-up arrows, matching swipe
                                                                    // up resuming. Any other state draws nothing.
                                                                    if (mHandler != null) {
                                                                        mHandler.removeMessages(EVENT_VOICE_RECORDER_ELAPSE_TIME);
                                                                    }
                                                                    tempImg.resetImgDotMatrixValue();
                                                                    tempImg.drawPauseBtn();
                                                                    tempImg.setDissmissHintChangeColor(false);
                                                                    tempImg.drawDismissHintArrow(12, 13, 9002);
                                                                    tempImg.drawDismissHintArrow(14, 13, 9001);
                                                                    tempImg.drawDismissHintArrow(16, 13, 9000);
                                                                    tempImg.setOnlyDismissflag();
                                                                    tempImg.showHintAnimation();
                                                                } else if (info.getCurrState() == 2) {
                                                                    tempImg.resetImgDotMatrixValue();
                                                                    tempImg.drawRecordBtn();
                                                                    tempImg.setDissmissHintChangeColor(false);
                                                                    tempImg.drawSwipeUpHintArrow(10, 13, 9000);
                                                                    tempImg.drawSwipeUpHintArrow(12, 13, 9001);
                                                                    tempImg.drawSwipeUpHintArrow(14, 13, 9002);
                                                                    tempImg.setOnlyDismissflag();
                                                                    tempImg.showHintAnimation();
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        Log.d("DotMatrix",
                                                                        "[CoverService] onSingleTapUp, Previous animation is still playing.");
                                                    }
                                                }
                                            }
                                        }
                                        break;
                                    default:
                                        // Types 1000 and above get the same tap handling as types
                                        // 22 to 27, and other unlisted types ignore the tap.
                                        if (mCurrentEventInfo.mEventType >= EVENT_NOTIFICATION_3RD_PARTY_BASE) {
                                            if(checkClockDateArea(e)) {
                                                changeClockDateMode(false);
                                            } else {
                                                showNotificationHint(e);
                                            }
                                        }
                                        break;
                                }
                            }
                            // Every single tap is reported as handled, whether or not it hit
                            // anything.
                            return true;
                        }

                        private void playLeftHint(AppControlImageBase tempImg) {
                            tempImg.resetImgDotMatrixValue();
                            tempImg.drawSwipeLeftHintArrow(19, 8, 9004);
                            tempImg.drawSwipeLeftHintArrow(19, 10, 9003);
                            tempImg.drawSwipeLeftHintArrow(19, 12, 9002);
                            tempImg.drawSwipeLeftHintArrow(19, 14, 9001);
                            tempImg.drawSwipeLeftHintArrow(19, 16, 9000);
                            tempImg.showHintAnimation();
                        }

                        private void playRightHint(AppControlImageBase tempImg) {
                            tempImg.resetImgDotMatrixValue();
                            tempImg.drawSwipeRightHintArrow(19, 10, 9000);
                            tempImg.drawSwipeRightHintArrow(19, 12, 9001);
                            tempImg.drawSwipeRightHintArrow(19, 14, 9002);
                            tempImg.drawSwipeRightHintArrow(19, 16, 9003);
                            tempImg.drawSwipeRightHintArrow(19, 18, 9004);
                            tempImg.showHintAnimation();
                        }

                        private void playDismissHint(AppControlImageBase tempImg) {
                            // Unlike playLeftHint and playRightHint, this does not reset the image
                            // first, so callers that need a clean image reset it before the call.
                            tempImg.drawDismissHintArrow(7, 13, 9002);
                            tempImg.drawDismissHintArrow(9, 13, 9001);
                            tempImg.drawDismissHintArrow(11, 13, 9000);
                            tempImg.setOnlyDismissflag();
                            tempImg.showHintAnimation();
                        }

                        private void showNotificationHint(MotionEvent e) {
                            if(!DotMatrixUtil.getRemoveArrowAnimFlagByACC()) {
                                if (mCurrentBtmImage != null &&
                                                mCurrentBtmImage instanceof AppControlImageBase) {
                                    int maxHeight = mCoverView.getHeight();
                                    int minHeight = maxHeight - sDotPixelHeight * 19;
                                    int leftLine = sDotPixelWidth * 4;
                                    int rightLine = mCoverView.getWidth() - leftLine;
                                    Log.d("DotMatrix", "[CoverService] onSingleTapUp, minHeight = " +
                                                                        minHeight + ", leftLine = " + leftLine +
                                                                        ", rightLine = " + rightLine);
                                    if (e.getY() >= minHeight) {
                                        AppControlImageBase tempImg =
                                                        (AppControlImageBase) mCurrentBtmImage;
                                        if (tempImg.isAnimationFinish()) {
                                            if (e.getX() < leftLine && getCurrNotificationCount() > 1 &&
                                                            tempImg.isLeftShiftArrowShow()) {
                                                Log.d("DotMatrix",
                                                                "[CoverService] onSingleTapUp, Left arrow");
                                                playRightHint(tempImg);
                                            } else if (leftLine <= e.getX() &&
                                                            e.getX() < rightLine) {
                                                Log.d("DotMatrix",
                                                                "[CoverService] onSingleTapUp, Middle icon");
                                                // The swipe-up arrows are drawn over the current
                                                // image without a reset.
                                                tempImg.drawSwipeUpHintArrow(5, 13, 9000);
                                                tempImg.drawSwipeUpHintArrow(7, 13, 9001);
                                                tempImg.drawSwipeUpHintArrow(9, 13, 9002);

                                                tempImg.showHintAnimation();
                                            } else if (e.getX() >= rightLine &&
                                                            getCurrNotificationCount() > 1 &&
                                                            tempImg.isRightShiftArrowShow()) {
                                                Log.d("DotMatrix",
                                                                "[CoverService] onSingleTapUp, Right arrow");
                                                playLeftHint(tempImg);
                                            }
                                        } else {
                                            Log.d("DotMatrix",
                                                            "[CoverService] onSingleTapUp, Previous animation is still playing.");
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onShowPress(MotionEvent e) {
                            Log.d("DotMatrix", "[CoverService] onShowPress, e.x = " + e.getX()
                                            + ", e.y = " + e.getY());

                            if(mCurrentEventInfo != null) {
                                    switch (mCurrentEventInfo.mEventType) {
                                      case EVENT_NOTIFICATION_WEATHER:
                                          if(mCurrentHomeStage == HOME_STAGE_LASTCALL &&
                                                         mLastCallImage != null && mLastCallImage.isAniFinish()) {
                                            // A press in the last call stage shows the same
                                            // per-line swipe-up hint as a tap, with the same call
                                            // count limits.
                                            if(checkLastCallTextArea(e, 4) == 1) {
                                                if(mCallList != null && mCallList.size() >= 3) {
                                                    mLastCallImage.initSwipeUpHint(1);
                                                    mLastCallImage.showHintAnimation();
                                                }
                                            }
                                            else if(checkLastCallTextArea(e, 4) == 2) {
                                                if(mCallList != null && mCallList.size() >= 2) {
                                                    mLastCallImage.initSwipeUpHint(2);
                                                    mLastCallImage.showHintAnimation();
                                                }
                                            }
                                            else if(checkLastCallTextArea(e, 4) == 3) {
                                                if(mCallList != null && mCallList.size() >= 1) {
                                                    mLastCallImage.initSwipeUpHint(3);
                                                    mLastCallImage.showHintAnimation();
                                                }
                                            }
                                          }
                                          break;
                                        default:
                                            break;
                                    }
                            }
                        }

                        @Override
                        public boolean onDoubleTap(MotionEvent e) {
                            // Double taps are ignored for these call and alert types, and the
                            // handler then returns false. Every other type returns true, even when
                            // the double tap does nothing.
                            boolean condition = mCurrentEventType != EVENT_INCALL &&
                                                                mCurrentEventType != EVENT_INCOMING_CALL_SINGLE &&
                                                                mCurrentEventType != EVENT_INCOMING_CALL_DUAL &&
                                                                mCurrentEventType != EVENT_OUTGOING_CALL &&
                                                                mCurrentEventType != EVENT_ALERT_ALARM &&
                                                                mCurrentEventType != EVENT_ALERT_TIMER &&
                                                                mCurrentEventType != EVENT_ALERT_CALENDAR &&
                                                                mCurrentEventType != EVENT_ALERT_TASK;
                            if(condition) {
                                // parseFloat throws on a string that is not a number. A version of
                                // 7.0 or more makes the double tap follow the QuickCallUtil
                                // setting, and a lower one always allows it.
                                float senseVer = Float.parseFloat(DotMatrixUtil.getSenseVersionACC());
                                Log.d("DotMatrix", "[CoverService] onDoubleTap, senseVer: " + senseVer
                                                            + ", e.x: " + e.getX() + ", e.y: " + e.getY());

                                // From Sense 7.0 on, double tap follows its setting
                                boolean bDoubleTapOpen = true;
                                if(senseVer >= 7.0) {
                                   if(!QuickCallUtil.isDoubleTapEnable(CoverService.this)) {
                                      bDoubleTapOpen = false;
                                   }
                                }

                                if(bDoubleTapOpen) {
                                    if(checkDoubleTapArea(e)) {
                                        if(mHandler != null &&
                                                        mHandler.hasMessages(EVENT_HOME_STAGE_CHANGE)) {
                                            mHandler.removeMessages(EVENT_HOME_STAGE_CHANGE);
                                        }
                                        // getEventTime is on the uptimeMillis base, which is the
                                        // same base the other turnScreenOff calls pass.
                                        turnScreenOff(CoverService.this, e.getEventTime());
                                    }
                                }

                                return true;
                            }

                            return false;
                        }

                        @Override
                        public boolean onFling(MotionEvent e1, MotionEvent e2,
                                        float velocityX, float velocityY) {
                            boolean result = false;
                            // In demo mode, a swipe only pauses the demo and redraws; the gesture
                            // itself is not acted on.
                            boolean condition = isDemo(CoverService.this) && isPlayingDemoMode();
                            if(condition) {
                                pauseDemoMode();

                                EventInfo updatedInfo = reorderCurrEventType();
                                updateContent(CoverService.this, updatedInfo);
                                result = true;
                            } else if(mCurrentEventInfo != null) {
                                result = true;
                                // result becomes true for any swipe while an event is showing,
                                // even when no case below matches.
                                int direction = checkSwipeDirection(e1, e2, mCurrentEventInfo.mEventType);
                                switch(direction) {
                                    // Swipe Up
                                    case 0:
                                        Log.d("DotMatrix", "[CoverService] Swipe UP, mCurrentEventType: " +
                                                                    mCurrentEventInfo.mEventType);
                                        switch (mCurrentEventInfo.mEventType) {
                                            case EVENT_INCOMING_CALL_DUAL: {
                                                if (checkOperationArea(e1, e2, velocityX, velocityY,
                                                                swipe_Min_Distance) && !mbPSensorNear) {
                                                    boolean bLeft = true;
                                                    float x = e1.getX();
                                                    // The integer division happens before the conversion
                                                    // to float, so a 259 px wide view gives a center of
                                                    // 129. A start exactly on the center counts as the
                                                    // left side (sim1).
                                                    float center = mCoverView.getWidth()/2;
                                                    if (x > center) {
                                                        bLeft = false;
                                                    }
                                                    if (bLeft) {
                                                        Log.d("DotMatrix", "[CoverService] answer sim1");
                                                        // When isSDKVersionHigherThenL51 holds, the sub ID
                                                        // comes as an int, otherwise as a long. Only the
                                                        // first ID is used, and an empty or null array skips
                                                        // the action. On older builds the choice depends on
                                                        // which dual mode is enabled, and the value passed
                                                        // for each side differs between the two modes, so
                                                        // keep the pairs as they are.
                                                        if (EventService.isSDKVersionHigherThenL()) {
                                                            if (EventService.isSDKVersionHigherThenL51()) {
                                                                int[] ints = IccCardConstantsUtil.getIntSubId(IccCardConstantsUtil.getSub1());
                                                                if (ints != null && ints.length > 0) {
                                                                    answerCallDualForL(CoverService.this, ints[0]);
                                                                }
                                                            } else {
                                                                long[] subId = IccCardConstantsUtil.getSubId(IccCardConstantsUtil.getSub1());
                                                                if (subId != null && subId.length > 0) {
                                                                    answerCallDualForL(CoverService.this, subId[0]);
                                                                }
                                                            }
                                                        } else {
                                                            if (IccCardConstantsUtil.isDualPhoneEnable(CoverService.this)) {
                                                                answerCallDual(CoverService.this, 2);
                                                            } else if (IccCardConstantsUtil.isDualGSMPhoneEnable(CoverService.this)) {
                                                                answerCallDual(CoverService.this, 1);
                                                            }
                                                        }
                                                    } else {
                                                        Log.d("DotMatrix", "[CoverService] answer sim2");
                                                        if (EventService.isSDKVersionHigherThenL()) {
                                                            if (EventService.isSDKVersionHigherThenL51()) {
                                                                int[] ints = IccCardConstantsUtil.getIntSubId(IccCardConstantsUtil.getSub2());
                                                                if (ints != null && ints.length > 0) {
                                                                    answerCallDualForL(CoverService.this, ints[0]);
                                                                }
                                                            } else {
                                                                long[] subId = IccCardConstantsUtil.getSubId(IccCardConstantsUtil.getSub2());
                                                                if (subId != null && subId.length > 0) {
                                                                    answerCallDualForL(CoverService.this, subId[0]);
                                                                }
                                                            }
                                                        } else {
                                                            if (IccCardConstantsUtil.isDualPhoneEnable(CoverService.this)) {
                                                                answerCallDual(CoverService.this, 1);
                                                            } else if (IccCardConstantsUtil.isDualGSMPhoneEnable(CoverService.this)) {
                                                                answerCallDual(CoverService.this, 5);
                                                            }
                                                        }
                                                    }
                                                }
                                            } break;
                                            case EVENT_INCOMING_CALL_SINGLE: {
                                                // Answering needs the start point and speed checks
                                                // to pass and the proximity sensor to read far.
                                                if (checkOperationArea(e1, e2, velocityX, velocityY, swipe_Min_Distance) && !mbPSensorNear) {
                                                    answerCall(CoverService.this);
                                                }
                                            } break;
                                            case EVENT_INCALL: {
                                                // Swipe up in call turns the speaker on, with a shorter minimum distance
                                                float incallRecoverDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM,15,getResources().getDisplayMetrics());
                                                // Here 15 mm replaces swipe_Min_Distance; at an xdpi
                                                // of 320 that is about 189 px (15 × 320 / 25.4),
                                                // which is shorter than the 240 px default.
                                                if(checkOperationArea(e1, e2, velocityX, velocityY, incallRecoverDistance) && !mbPSensorNear) {
                                                    AudioManager audioManager = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
                                                    if (audioManager != null && !audioManager.isSpeakerphoneOn()) {
                                                        Log.d("DotMatrix", "[CoverService] Swipe Up, turn on speaker");
                                                        // The speaker is turned on only when it is off, and
                                                        // the redraw happens before the broadcast.
                                                        audioManager.setSpeakerphoneOn(true);
                                                        EventInfo updatedInfo = reorderCurrEventType();
                                                        updateContent(CoverService.this, updatedInfo);

                                                        Intent intent = new Intent("com.htc.dotmatrix.speaker_state");
                                                        intent.putExtra("state", true);
                                                        // Here the state broadcast goes to all users holding
                                                        // the APP_HSP permission. When no all-users handle
                                                        // is available, the broadcast is skipped and only
                                                        // logged.
                                                        if(EventService.isSDKVersionHigherThenL51()) {
                                                            UserHandle userhandle = DotMatrixUtil.getUserALLHandle();
                                                            if(userhandle != null)
                                                            {
                                                               sendBroadcastAsUser(intent, userhandle, "com.htc.sense.permission.APP_HSP");
                                                            }
                                                            else
                                                            {
                                                              Log.d("DotMatrix", "[CoverService] userhandle is null");
                                                            }
                                                        } else {
                                                           sendBroadcast(intent, "com.htc.sense.permission.APP_HSP");
                                                        }
                                                    }
                                                }
                                            } break;
                                            case EVENT_ALERT_ALARM:
                                            case EVENT_ALERT_TIMER: {
                                                if (checkOperationArea(e1, e2, velocityX, velocityY,
                                                                swipe_Min_Distance) && !mbPSensorNear) {
                                                    // Type 11 snoozes. Type 12 dismisses, launches, and
                                                    // adds a type 5 event with fileName "LaunchApp"
                                                    // before reorderCurrEventType runs.
                                                    if(mCurrentEventInfo.mEventType == EVENT_ALERT_ALARM) {
                                                        dismissSnoozeAlert(mCurrentEventInfo.mEventType, AlertImageBase.Mode.SNOOZE);
                                                    } else if(mCurrentEventInfo.mEventType == EVENT_ALERT_TIMER) {
                                                        dismissSnoozeAlert(mCurrentEventInfo.mEventType, AlertImageBase.Mode.DISMISS);
                                                        launchAlart(mCurrentEventInfo.mEventType);

                                                        Intent animationIntent = new Intent();
                                                        animationIntent.putExtra("fileName", "LaunchApp");
                                                        addEventInfoByType(EVENT_ANIMATION, animationIntent);

                                                        EventInfo updatedInfo = reorderCurrEventType();
                                                        updateContent(CoverService.this, updatedInfo);
                                                    }
                                                }
                                            } break;
                                            case EVENT_ALERT_CALENDAR:
                                            case EVENT_ALERT_TASK:
                                                // Types 13 and 14 skip the proximity check, unlike
                                                // types 11 and 12.
                                                if (checkOperationArea(e1, e2, velocityX, velocityY,
                                                              swipe_Min_Distance)) {
                                                    boolean bLaunchApp = mCurrentEventInfo.mEventType == EVENT_ALERT_CALENDAR
                                                                    || mCurrentEventInfo.mEventType == EVENT_ALERT_TASK;
                                                    // Kept before dismissSnoozeAlert, which redraws
                                                    // and so moves mCurrentEventInfo on.
                                                    int alertType = mCurrentEventInfo.mEventType;
                                                    dismissSnoozeAlert(
                                                                    mCurrentEventInfo.mEventType,
                                                                    AlertImageBase.Mode.SNOOZE);
                                                    if (bLaunchApp) {
                                                        launchAlart(alertType);

                                                        Intent animationIntent =
                                                                        new Intent();
                                                        animationIntent.putExtra(
                                                                       "fileName",
                                                                       "LaunchApp");
                                                        addEventInfoByType(
                                                                       5,
                                                                       animationIntent);

                                                        EventInfo updatedInfo = reorderCurrEventType();
                                                        updateContent(CoverService.this, updatedInfo);
                                                    }
                                                }
                                                break;
                                            case EVENT_NOTIFICATION_MISSED_CALL:
                                            case EVENT_NOTIFICATION_VOICEMAIL:
                                            case EVENT_NOTIFICATION_SMS:
                                            case EVENT_NOTIFICATION_EMAIL:
                                            case EVENT_NOTIFICATION_MEALTIME:
                                                if (checkOperationArea(e1, e2, velocityX, velocityY,
                                                               swipe_Min_Distance)) {
                                                    launchNotification(mCurrentEventInfo.mEventType);

                                                    Intent animationIntent =
                                                                    new Intent();
                                                    animationIntent.putExtra("fileName", "LaunchApp");
                                                    addEventInfoByType(EVENT_ANIMATION, animationIntent);
                                                    // The notification is removed after the launch and
                                                    // the type 5 event, and before reorderCurrEventType
                                                    // runs.
                                                    removeNotificationEvent(mCurrentEventInfo.mEventType);
                                                    EventInfo updatedInfo = reorderCurrEventType();
                                                    updateContent(CoverService.this, updatedInfo);
                                                }
                                                break;
                                            case EVENT_NOTIFICATION_WEATHER:
                                                if (mCurrentHomeStage == HOME_STAGE_LASTCALL && mLastCallImage != null) {
                                                    // The three fail reasons are cleared first so they
                                                    // describe only this swipe. A rejection below sets
                                                    // one or both of the sensor flags, and a short
                                                    // distance sets the distance flag.
                                                    DotMatrixUtil.sLastFailReason_PSenseor = false;
                                                    DotMatrixUtil.sLastFailReason_ReadingAngle = false;
                                                    DotMatrixUtil.sLastFailReason_SwipeDistance = false;
                                                    Log.d("DotMatrix", "[CoverService] isValidtoMakeCall:" + isValidtoAccSensor.get()
                                                                    + ",mbPSensorNear:" + mbPSensorNear + ",mode:" + mLastCallImage.getCurrentMode());
                                                    if (!mbPSensorNear && isValidtoAccSensor.get()) {
                                                        // In hint mode, the line comes from the hint being
                                                        // shown and the generic swipe check applies.
                                                        // Otherwise, the line comes from the start point and
                                                        // the per-line distance applies, with no start-area
                                                        // or speed check.
                                                        if(mLastCallImage.getCurrentMode() == LastCallImage.Mode.SWIPEUPHINT) {
                                                            LastCallImage.CallTypePosition hintPosition = mLastCallImage.getCurShowHintPosition();
                                                            if(checkOperationArea(e1, e2, velocityX, velocityY,
                                                                            swipe_Min_Distance)) {
                                                                if(hintPosition == LastCallImage.CallTypePosition.FIRST) {
                                                                    mLastCallImage.makeCall(1);
                                                                } else if(hintPosition == LastCallImage.CallTypePosition.SECONDE) {
                                                                    mLastCallImage.makeCall(2);
                                                                } else if(hintPosition == LastCallImage.CallTypePosition.THIRD) {
                                                                    mLastCallImage.makeCall(3);
                                                                }
                                                            }
                                                        } else {
                                                            float yDistance = Math.abs(e1.getY() - e2.getY());
                                                            int lastPos = checkLastCallTextArea(e1, 0);
                                                            if (lastPos == 1) {
                                                                Log.d("DotMatrix",
                                                                                "[CoverService] Slide FirstText distance:" +
                                                                                                yDistance);
                                                                // The comparison is strict. The three thresholds are
                                                                // 0 as declared, so while they stay 0 any vertical
                                                                // movement passes.
                                                                if (yDistance > mFirstSlideDistance) {
                                                                    mLastCallImage.makeCall(lastPos);
                                                                } else {
                                                                    Log.d("DotMatrix",
                                                                                    "[CoverService] tap_FirstText slide distance:" +
                                                                                                    yDistance + " is too short");
                                                                    DotMatrixUtil.sLastFailReason_SwipeDistance = true;
                                                                }
                                                            } else if (lastPos == 2) {
                                                                Log.d("DotMatrix",
                                                                                "[CoverService] Slide SecondText distance:" +
                                                                                                yDistance);
                                                                if (yDistance > mSecondSlideDistance) {
                                                                    mLastCallImage.makeCall(lastPos);
                                                                } else {
                                                                    Log.d("DotMatrix",
                                                                                    "[CoverService] Slide distance:" +
                                                                                                    yDistance + " is too short");
                                                                    DotMatrixUtil.sLastFailReason_SwipeDistance = true;
                                                                }
                                                            } else if (lastPos == 3) {
                                                                Log.d("DotMatrix",
                                                                                "[CoverService] Slide ThirdText distance:" +
                                                                                                yDistance);
                                                                if (yDistance > mThirdSlideDistance) {
                                                                    mLastCallImage.makeCall(lastPos);
                                                                } else {
                                                                    Log.d("DotMatrix",
                                                                                    "[CoverService] Slide distance:" +
                                                                                                    yDistance + " is too short");
                                                                    DotMatrixUtil.sLastFailReason_SwipeDistance = true;
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        if (mbPSensorNear) {
                                                            DotMatrixUtil.sLastFailReason_PSenseor = true;
                                                        }
                                                        if (!isValidtoAccSensor.get()) {
                                                            DotMatrixUtil.sLastFailReason_ReadingAngle = true;
                                                        }
                                                    }
                                                }
                                                break;
                                            case EVENT_APP_MUSIC:
                                                Log.d("DotMatrix", "[CoverService] EVENT_APP_MUSIC, isValidtoMakeCall: " +
                                                        isValidtoAccSensor.get() + ", mbPSensorNear: " + mbPSensorNear);
                                                // Swipe up only starts playback and does nothing
                                                // while music is playing.
                                                if (!mbPSensorNear && isValidtoAccSensor.get() &&
                                                        !isMusicPlaying()) {
                                                    playPause();
                                                }
                                                break;
                                            case EVENT_APP_VOICE_RECORDER:
                                                if (!mbPSensorNear && isValidtoAccSensor.get()) {
                                                    VoiceRecorderInfo info = getVoiceRecorderInfo();
                                                    if (info != null
                                                            && info.getCurrState() == 2) {
                                                        VoiceRecorderUtil.sendResumeIntent(CoverService.this);
                                                    }
                                                }
                                                break;
                                            case EVENT_APP_FLASHLIGHT: {
                                                // The flashlight is turned on only when the stored
                                                // state is off, and that state is set right after
                                                // the broadcast.
                                                if(checkOperationArea(e1, e2, velocityX, velocityY, swipe_Min_Distance) && !getFlashlightState())
                                                {
                                                    Intent intent = new Intent("com.htc.intent.action.STATUS_BAR_FLASHLIGH");
                                                    intent.putExtra("com.htc.flashlight.state", 1);
                                                    sendBroadcast(intent, "com.htc.sense.permission.APP_HSP");
                                                    setFlashlightState(true);
                                                    EventInfo updatedInfo = reorderCurrEventType();
                                                    updateContent(CoverService.this, updatedInfo);
                                                }
                                            } break;

                                            default:
                                                // Types 1000 and above are handled the same way as
                                                // types 22 to 27.
                                                if (mCurrentEventInfo.mEventType >= EVENT_NOTIFICATION_3RD_PARTY_BASE) {
                                                    if (checkOperationArea(e1, e2, velocityX, velocityY,
                                                                   swipe_Min_Distance)) {
                                                        launchNotification(mCurrentEventInfo.mEventType);

                                                        Intent animationIntent =
                                                                        new Intent();
                                                        animationIntent.putExtra("fileName", "LaunchApp");
                                                        addEventInfoByType(EVENT_ANIMATION, animationIntent);
                                                        removeNotificationEvent(mCurrentEventInfo.mEventType);
                                                        EventInfo updatedInfo = reorderCurrEventType();
                                                        updateContent(CoverService.this, updatedInfo);
                                                    }
                                                }
                                                break;
                                        }
                                        break;

                                    // Swipe Down
                                    case 1:
                                        Log.d("DotMatrix", "[CoverService] Swipe Down, mCurrentEventType: " +
                                                                    mCurrentEventInfo.mEventType);
                                        switch(mCurrentEventInfo.mEventType) {
                                            case EVENT_INCOMING_CALL_DUAL:{
                                                if (checkOperationArea(e1, e2, velocityX, velocityY,
                                                                swipe_Min_Distance) && !mbPSensorNear) {
                                                    boolean bLeft = true;
                                                    float x = e1.getX();
                                                    float center = mCoverView.getWidth()/2;
                                                    if (x > center) {
                                                        bLeft = false;
                                                    }
                                                    if (bLeft) {
                                                        Log.d("DotMatrix", "[CoverService] endCall sim1");
                                                        if (EventService.isSDKVersionHigherThenL()) {
                                                            if (EventService.isSDKVersionHigherThenL51()) {
                                                                int[] ints = IccCardConstantsUtil.getIntSubId(IccCardConstantsUtil.getSub1());
                                                                if (ints != null && ints.length > 0) {
                                                                    endCallDualForL(CoverService.this, ints[0]);
                                                                }
                                                            } else {
                                                                long[] subId = IccCardConstantsUtil.getSubId(IccCardConstantsUtil.getSub1());
                                                                if (subId != null && subId.length > 0) {
                                                                    endCallDualForL(CoverService.this, subId[0]);
                                                                }
                                                            }
                                                        } else {
                                                            if (IccCardConstantsUtil.isDualPhoneEnable(CoverService.this)) {
                                                                endCallDual(CoverService.this, 2);
                                                            } else if (IccCardConstantsUtil.isDualGSMPhoneEnable(CoverService.this)) {
                                                                endCallDual(CoverService.this, 1);
                                                            }
                                                        }
                                                    } else {
                                                        Log.d("DotMatrix", "[CoverService] endCall sim2");
                                                        if (EventService.isSDKVersionHigherThenL()) {
                                                            if (EventService.isSDKVersionHigherThenL51()) {
                                                                int[] ints = IccCardConstantsUtil.getIntSubId(IccCardConstantsUtil.getSub2());
                                                                if (ints != null && ints.length > 0) {
                                                                    endCallDualForL(CoverService.this, ints[0]);
                                                                }
                                                            } else {
                                                                long[] subId = IccCardConstantsUtil.getSubId(IccCardConstantsUtil.getSub2());
                                                                if (subId != null && subId.length > 0) {
                                                                    endCallDualForL(CoverService.this, subId[0]);
                                                                }
                                                            }
                                                        } else {
                                                            if (IccCardConstantsUtil.isDualPhoneEnable(CoverService.this)) {
                                                                endCallDual(CoverService.this, 1);
                                                            } else if (IccCardConstantsUtil.isDualGSMPhoneEnable(CoverService.this)) {
                                                                endCallDual(CoverService.this, 5);
                                                            }
                                                        }
                                                    }
                                                    // This is set after either side's branch, even when
                                                    // no sub ID was found and nothing was ended.
                                                    mbEndCallFromDotMatrix = true;
                                                }
                                            }break;
                                            case EVENT_INCOMING_CALL_SINGLE:
                                            case EVENT_INCALL:
                                            case EVENT_OUTGOING_CALL:
                                                if(checkOperationArea(e1, e2, velocityX, velocityY, swipe_Min_Distance) && !mbPSensorNear) {
                                                    // For type 3, a swipe down with the speaker on only
                                                    // turns the speaker off. Only a swipe with the
                                                    // speaker already off ends the call.
                                                    if(mCurrentEventInfo.mEventType == EVENT_INCALL) {
                                                        AudioManager audioManager = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
                                                        if (audioManager != null) {
                                                            if(audioManager.isSpeakerphoneOn()) {
                                                                Log.d("DotMatrix", "[CoverService] Swipe Down, turn off speaker");
                                                                audioManager.setSpeakerphoneOn(false);
                                                                EventInfo updatedInfo = reorderCurrEventType();
                                                                updateContent(CoverService.this, updatedInfo);

                                                                Intent intent = new Intent("com.htc.dotmatrix.speaker_state");
                                                                intent.putExtra("state", false);
                                                                sendBroadcast(intent, "com.htc.sense.permission.APP_HSP");

                                                            } else {
                                                                Log.d("DotMatrix", "[CoverService] Swipe Down, end call");
                                                                endCall(CoverService.this);
                                                                mbEndCallFromDotMatrix = true;
                                                            }
                                                        }
                                                    } else {
                                                        endCall(CoverService.this);
                                                        mbEndCallFromDotMatrix = true;
                                                    }
                                                }
                                                break;
                                            case EVENT_ALERT_ALARM:
                                            case EVENT_ALERT_TIMER:
                                                if(checkOperationArea(e1, e2, velocityX, velocityY, swipe_Min_Distance) && !mbPSensorNear) {
                                                    dismissSnoozeAlert(mCurrentEventInfo.mEventType, AlertImageBase.Mode.DISMISS);
                                                }
                                                break;
                                            case EVENT_ALERT_CALENDAR:
                                            case EVENT_ALERT_TASK:
                                                if(checkOperationArea(e1, e2, velocityX, velocityY, swipe_Min_Distance)) {
                                                    dismissSnoozeAlert(mCurrentEventInfo.mEventType, AlertImageBase.Mode.DISMISS);
                                                }
                                                break;
                                            case EVENT_HTCSPEAKER:
                                                // Type 15 turns the screen off on any downward
                                                // swipe, with no area, speed or distance check.
                                                turnScreenOff(CoverService.this,
                                                                SystemClock.uptimeMillis());
                                                break;
                                            case EVENT_NOTIFICATION_LOW_BATTERY:
                                            case EVENT_NOTIFICATION_MISSED_CALL:
                                            case EVENT_NOTIFICATION_VOICEMAIL:
                                            case EVENT_NOTIFICATION_SMS:
                                            case EVENT_NOTIFICATION_EMAIL:
                                            case EVENT_NOTIFICATION_MEALTIME:
                                            case EVENT_NOTIFICATION_CHARGING:
                                                if (checkOperationArea(e1, e2, velocityX, velocityY,
                                                                swipe_Min_Distance)) {
                                                    removeNotificationEvent(mCurrentEventInfo.mEventType);
                                                    EventInfo updatedInfo = reorderCurrEventType();
                                                    updateContent(CoverService.this, updatedInfo);
                                                }
                                                break;
                                            case EVENT_NOTIFICATION_WEATHER:
                                                // In the clock stage, a long enough downward swipe
                                                // moves to the last call stage when that stage is
                                                // enabled. In the last call stage, any downward
                                                // swipe turns the screen off.
                                                if(mCurrentHomeStage == HOME_STAGE_WEATHERCLOCK) {
                                                    float swipeDownDistance =
                                                                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM,15,getResources().getDisplayMetrics());
                                                    float yDistance = Math.abs(e1.getY() - e2.getY());
                                                    // The comparison is inclusive here, unlike in
                                                    // checkOperationArea. No start-area or speed check
                                                    // applies to this swipe.
                                                    if(yDistance >= swipeDownDistance) {
                                                        if(mHandler != null) {
                                                            // Any pending 104 is cancelled even when the last
                                                            // call stage is disabled, so a long enough swipe
                                                            // down in the clock stage always drops it.
                                                            mHandler.removeMessages(EVENT_HOME_STAGE_CHANGE);
                                                            // Message 104 carries the target stage 2222 as arg1
                                                            // and 1 as arg2. The clock date mode is changed with
                                                            // true right after the message is posted.
                                                            if(isLastCallEnable()) {
                                                                //switch to the last call stage
                                                                mHandler.sendMessage(mHandler.obtainMessage(EVENT_HOME_STAGE_CHANGE, HOME_STAGE_LASTCALL, 1));
                                                                changeClockDateMode(true);
                                                            }
                                                        }
                                                    } else {
                                                        Log.d("DotMatrix", "[CoverService] Swipe Down, yDistance: " +
                                                                                    yDistance + ", minDistance: " + swipeDownDistance);
                                                        Log.d("DotMatrix", "[CoverService] Swipe Down, distance is not emough.");
                                                    }
                                                } else if(mCurrentHomeStage == HOME_STAGE_LASTCALL) {
                                                    turnScreenOff(CoverService.this,
                                                                  SystemClock.uptimeMillis());
                                                }
                                                break;
                                            case EVENT_APP_MUSIC:
                                                Log.d("DotMatrix", "[CoverService] EVENT_APP_MUSIC, isValidtoMakeCall: " +
                                                        isValidtoAccSensor.get() + ", mbPSensorNear: " + mbPSensorNear);
                                                if(!mbPSensorNear && isValidtoAccSensor.get()) {
                                                    // Swipe down pauses while music is playing. When
                                                    // music is already stopped, it removes the type 101
                                                    // event, redraws, and then unregisters the
                                                    // accelerometer.
                                                    if(isMusicPlaying()) {
                                                        playPause();
                                                    } else {
                                                        removeEventInfoByType(EVENT_APP_MUSIC);
                                                        EventInfo updatedInfo = reorderCurrEventType();
                                                        updateContent(CoverService.this, updatedInfo);
                                                        unRegisterAccSensor();
                                                    }
                                                }
                                                break;
                                            case EVENT_APP_VOICE_RECORDER:
                                                if (!mbPSensorNear && isValidtoAccSensor.get()) {
                                                    VoiceRecorderInfo info = getVoiceRecorderInfo();
                                                    if (info != null) {
                                                        // Recording (state 1) is paused and any pending 108
                                                        // is dropped; a paused recording (state 2) is
                                                        // stopped and the accelerometer unregistered.
                                                        if (info.getCurrState() == 1) {
                                                            VoiceRecorderUtil.sendPausetIntent(CoverService.this);
                                                            if (mHandler != null) {
                                                                mHandler.removeMessages(EVENT_VOICE_RECORDER_ELAPSE_TIME);
                                                            }
                                                        } else if (info.getCurrState() == 2) {
                                                            VoiceRecorderUtil.sendStopIntent(CoverService.this);
                                                            unRegisterAccSensor();
                                                        }
                                                    }
                                                }
                                                break;
                                            case EVENT_APP_FLASHLIGHT:
                                                if(checkOperationArea(e1, e2, velocityX, velocityY, swipe_Min_Distance))
                                                {
                                                    // An active flashlight is turned off but its event
                                                    // stays, and a second swipe down removes the event.
                                                    // Both paths redraw.
                                                    if(getFlashlightState()) // turn off flashlight here
                                                    {
                                                        Log.d("DotMatrix", "[CoverService] EVENT_APP_FLASHLIGHT, turn off.");

                                                        Intent intent = new Intent("com.htc.intent.action.STATUS_BAR_FLASHLIGH");
                                                        intent.putExtra("com.htc.flashlight.state", 0);
                                                        sendBroadcast(intent, "com.htc.sense.permission.APP_HSP");
                                                        setFlashlightState(false);
                                                    }
                                                    else
                                                    {
                                                        Log.d("DotMatrix", "[CoverService] EVENT_APP_FLASHLIGHT, dismiss.");

                                                        removeEventInfoByType(EVENT_APP_FLASHLIGHT);
                                                    }
                                                    EventInfo updatedInfo = reorderCurrEventType();
                                                    updateContent(CoverService.this, updatedInfo);
                                                }
                                                break;
                                            default:
                                                if(mCurrentEventInfo.mEventType >= EVENT_NOTIFICATION_3RD_PARTY_BASE) {
                                                    if(checkOperationArea(e1, e2, velocityX, velocityY, swipe_Min_Distance)) {
                                                        removeNotificationEvent(mCurrentEventInfo.mEventType);
                                                        EventInfo updatedInfo = reorderCurrEventType();
                                                        updateContent(CoverService.this, updatedInfo);
                                                    }
                                                }
                                                break;
                                        }
                                        break;

                                    // Fling to left
                                    case 2:
                                        Log.d("DotMatrix", "[CoverService] Swipe Left, mCurrentEventType: " +
                                                                    mCurrentEventInfo.mEventType);
                                        switch(mCurrentEventInfo.mEventType) {
                                            case EVENT_NOTIFICATION_LOW_BATTERY:
                                            case EVENT_NOTIFICATION_MISSED_CALL:
                                            case EVENT_NOTIFICATION_VOICEMAIL:
                                            case EVENT_NOTIFICATION_SMS:
                                            case EVENT_NOTIFICATION_EMAIL:
                                            case EVENT_NOTIFICATION_MEALTIME:
                                            case EVENT_NOTIFICATION_CHARGING:
                                                // The timestamp identifies the shown notification. A
                                                // swipe left at the tail, or while the arrow hints
                                                // are turned off, does nothing. The 2 and 3 passed
                                                // to shiftNotification match the direction codes
                                                // from checkSwipeDirection.
                                                if (mCurrentEventInfo.mTimestamp !=
                                                                getTailNotificationTimestamp() &&
                                                                !DotMatrixUtil.getRemoveArrowAnimFlagByACC()) {
                                                    shiftNotification(2);
                                                    EventInfo updatedInfo = reorderCurrEventType();
                                                    updateContent(CoverService.this, updatedInfo);
                                                    // This reads mCurrentEventType after updateContent
                                                    // has run.
                                                    setScreenTimeoutByType(mCurrentEventType);
                                                }

                                                break;

                                            case EVENT_NOTIFICATION_WEATHER:
                                                if (mCurrentHomeStage == HOME_STAGE_LASTCALL &&
                                                                   mLastCallImage != null) {
                                                    // checkLastCallTextArea returns 0 for starts left of
                                                    // 6 dots or outside the text bands, and that 0 is
                                                    // passed on as is.
                                                    mLastCallImage.startScroll(
                                                                    checkLastCallTextArea(e1, 2),
                                                                    direction);
                                                }
                                                break;

                                            case EVENT_APP_MUSIC:
                                                Log.d("DotMatrix", "[CoverService] EVENT_APP_MUSIC, isValidtoMakeCall: " +
                                                        isValidtoAccSensor.get() + ", mbPSensorNear: " + mbPSensorNear);
                                                // Next and previous need a far proximity reading and
                                                // a valid reading angle, but not the generic swipe
                                                // checks.
                                                if(!mbPSensorNear && isValidtoAccSensor.get()) {
                                                    next();
                                                }
                                                break;

                                            default:
                                                if (mCurrentEventInfo.mEventType >= EVENT_NOTIFICATION_3RD_PARTY_BASE &&
                                                                mCurrentEventInfo.mTimestamp !=
                                                                getTailNotificationTimestamp() &&
                                                                !DotMatrixUtil.getRemoveArrowAnimFlagByACC()) {
                                                    shiftNotification(2);
                                                    EventInfo updatedInfo = reorderCurrEventType();
                                                    updateContent(CoverService.this, updatedInfo);
                                                    setScreenTimeoutByType(mCurrentEventType);
                                                }
                                                break;
                                        }
                                        break;

                                    // Fling to right
                                    case 3:
                                        Log.d("DotMatrix", "[CoverService] Swipe Right, mCurrentEventType: " + mCurrentEventInfo.mEventType);
                                        switch(mCurrentEventInfo.mEventType) {
                                            case EVENT_NOTIFICATION_LOW_BATTERY:
                                            case EVENT_NOTIFICATION_MISSED_CALL:
                                            case EVENT_NOTIFICATION_VOICEMAIL:
                                            case EVENT_NOTIFICATION_SMS:
                                            case EVENT_NOTIFICATION_EMAIL:
                                            case EVENT_NOTIFICATION_MEALTIME:
                                            case EVENT_NOTIFICATION_CHARGING:
                                                // A swipe right at the head notification, or while
                                                // the arrow hints are turned off, does nothing.
                                                if(mCurrentEventInfo.mTimestamp != getHeadNotificationTimestamp() &&
                                                                !DotMatrixUtil.getRemoveArrowAnimFlagByACC()) {
                                                    shiftNotification(3);
                                                    EventInfo updatedInfo = reorderCurrEventType();
                                                    updateContent(CoverService.this, updatedInfo);
                                                    setScreenTimeoutByType(mCurrentEventType);
                                                }
                                                break;

                                            case EVENT_NOTIFICATION_WEATHER:
                                                if(mCurrentHomeStage == HOME_STAGE_LASTCALL &&
                                                                   mLastCallImage != null) {
                                                    mLastCallImage.startScroll(checkLastCallTextArea(e1, 3), direction);
                                                }
                                                break;

                                            case EVENT_APP_MUSIC:
                                                Log.d("DotMatrix", "[CoverService] EVENT_APP_MUSIC, isValidtoMakeCall: " +
                                                        isValidtoAccSensor.get() + ", mbPSensorNear: " + mbPSensorNear);
                                                if(!mbPSensorNear && isValidtoAccSensor.get()) {
                                                    previous();
                                                }
                                                break;

                                            default:
                                                if(mCurrentEventInfo.mEventType >= EVENT_NOTIFICATION_3RD_PARTY_BASE &&
                                                                mCurrentEventInfo.mTimestamp != getHeadNotificationTimestamp() &&
                                                                !DotMatrixUtil.getRemoveArrowAnimFlagByACC()) {
                                                    shiftNotification(3);
                                                    EventInfo updatedInfo = reorderCurrEventType();
                                                    updateContent(CoverService.this, updatedInfo);
                                                    setScreenTimeoutByType(mCurrentEventType);
                                                }
                                                break;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            return result;
                        }

                        // Returns 1, 2 or 3 for the touched last call line, 0 for none
                        private int checkLastCallTextArea(MotionEvent e1, int gesture) {
                            Log.d("DotMatrix", "[CoverService] checkLastCallTextArea");
                            int tapArea = 0;
                            switch (gesture) {
                                // Code 0 comes from a swipe up and 4 from a tap or press, and both
                                // check only the row. Codes 2 and 3 (left and right) also need the
                                // start x to be at least 6 dots; any other code gives 0.
                                case 0:
                                case 4:
                                    tapArea = getLastCallTapArea(e1);
                                    break;
                                case 2:
                                case 3:
                                    int minX = sDotPixelWidth * 6;
                                    if (e1.getX() >= minX) {
                                        tapArea = getLastCallTapArea(e1);
                                    } else {
                                        Log.d("DotMatrix",
                                                "[CoverService] tap area is less than minX");
                                    }
                                    break;
                                default:
                                    break;
                            }
                            return tapArea;
                        }

                        private int getLastCallTapArea(MotionEvent e1) {
                          if(mLastCallImage != null) {
                              int firstTextMinY = 0;
                              int firstTextMaxY = sDotPixelHeight * 14;
                              int secondTextMinY = sDotPixelHeight * 16;
                              int secondTextMaxY = sDotPixelHeight * 29;
                              int thirdTextMinY = sDotPixelHeight * 31;
                              int thirdTextMaxY = sDotPixelHeight * 45;
                              if(LOG_DEBUG) {
                                  Log.d("DotMatrix", "[CoverService]  e1.getY():" + e1.getY() +
                                                              " firstTextMinY:" + firstTextMinY +
                                                              " firstTextMaxY:" + firstTextMaxY +
                                                              " secondTextMinY:" + secondTextMinY +
                                                              " secondTextMaxY:" + secondTextMaxY +
                                                              " thirdTextMinY:" + thirdTextMinY +
                                                              " thirdTextMaxY:" + thirdTextMaxY);
                              }

                              if(e1.getY() >= firstTextMinY && e1.getY() <= firstTextMaxY) {
                                  return 1;
                              } else if(e1.getY() >= secondTextMinY && e1.getY() <= secondTextMaxY) {
                                  return 2;
                              } else if(e1.getY() >= thirdTextMinY && e1.getY() <= thirdTextMaxY) {
                                  return 3;
                              }
                              Log.d("DotMatrix", "[CoverService] checkLastCallTapArea, illegal tap area");
                          }

                          return 0;
                        }

                        private boolean checkDoubleTapArea(MotionEvent e) {
                           // The 11 mm margin is converted with the display metrics; at an xdpi of
                           // 320 it is about 139 px (11 × 320 / 25.4). Taps inside that margin
                           // along the left, right or top edge are refused, and the bottom edge
                           // has no margin.
                           float restriction = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 11, mRes.getDisplayMetrics());
                           float minX = restriction;
                           float maxX = mCoverView.getWidth() - restriction;
                           float minY = restriction;
                           boolean condition = e.getX() < minX || e.getX() > maxX || e.getY() < minY;
                            if (condition) {
                                Log.d("DotMatrix",
                                                "[CoverService] checkDoubleTapArea, illegal area, ignore it");
                                return false;
                            }
                            return true;
                        }

                        private boolean checkOperationArea(MotionEvent e1, MotionEvent e2,
                                        float velocityX, float velocityY, float minDistance) {
                            // calculate y distance between two points
                            float yDistance = Math.abs(e1.getY() - e2.getY());
                            // This is cleared on every call so the flag reports only the current
                            // check. Every rejection below sets it again, including a bad start
                            // point or a low speed, not only a short distance.
                            DotMatrixUtil.sLastFailReason_SwipeDistance = false;

                            // Only the vertical speed counts, taken as a magnitude, so the
                            // direction does not matter. Both bounds below are exclusive: a speed
                            // of exactly 50 or a distance equal to minDistance is rejected.
                            velocityY = Math.abs(velocityY);

                            int minX = sDotPixelWidth * 4;
                            int maxX = sDotPixelWidth * 22;
                            int minY = sDotPixelHeight * 3;
                            int maxY = mCoverView.getHeight();
                            if (LOG_DEBUG) {
                                Log.d("DotMatrix",
                                                "[CoverService] checkOperationArea, e1.x = " +
                                                                e1.getX() + ", e1.y = " + e1.getY());
                                Log.d("DotMatrix",
                                                "[CoverService] checkOperationArea, e2.x = " +
                                                                e2.getX() + ", e2.y = " + e2.getY());
                                Log.d("DotMatrix",
                                                "[CoverService] checkOperationArea, velocityY = " +
                                                                velocityY + ", yDistance = " + yDistance);
                            }
                            // Only the start point e1 is bounded; the end point may be anywhere.
                            // With 10 px dots the start has to lie within x 40..220 and y from 30
                            // to the view height, all bounds inclusive.
                            if (e1.getX() < minX || e1.getX() > maxX ||
                                            e1.getY() < minY || e1.getY() > maxY) {
                                Log.d("DotMatrix",
                                                "[CoverService] checkOperationArea, illegal start point, ignore it");
                                DotMatrixUtil.sLastFailReason_SwipeDistance = true;
                                return false;
                            }

                            // Ignore swipe if velocity is too small or fling
                            // distance is too short
                            if ((velocityY <= swipe_Min_Velocity)) {
                                Log.d("DotMatrix",
                                                "[CoverService] checkOperationArea, illegal velocityY or yDistance value, minDistance: " +
                                                                minDistance);
                                DotMatrixUtil.sLastFailReason_SwipeDistance = true;
                                return false;
                            } else if (yDistance <= minDistance) {
                                Log.d("DotMatrix",
                                                "[CoverService] checkOperationArea, illegal velocityY or yDistance value, minDistance: " +
                                                                minDistance);
                                DotMatrixUtil.sLastFailReason_SwipeDistance = true;
                                return false;
                            }

                            return true;
                        }

                        // Returns 0: up, 1: down, 2: left, 3: right
                        private int checkSwipeDirection(MotionEvent e1, MotionEvent e2, int eventType) {
                            // Every path below overwrites this initial value.
                            int result = 1;
                            float xdis = Math.abs(e1.getX() - e2.getX());
                            float ydis = Math.abs(e1.getY() - e2.getY());

                            if (LOG_DEBUG) {
                                Log.d("DotMatrix",
                                                "[CoverService] checkSwipeDirection, e1.x = " +
                                                                e1.getX() + ", e1.y = " + e1.getY());
                                Log.d("DotMatrix",
                                                "[CoverService] checkSwipeDirection, e2.x = " +
                                                                e2.getX() + ", e2.y = " + e2.getY());
                            }

                            // For these types the direction comes from the vertical delta alone,
                            // so a mostly sideways swipe still counts as up or down, and an equal
                            // y counts as down. Type 1 is not in this list, so a mostly horizontal
                            // swipe on it yields 2 or 3, and onFling has no case for type 1 under
                            // those directions.
                            switch (eventType) {
                                case EVENT_INCOMING_CALL_SINGLE:
                                case EVENT_INCALL:
                                case EVENT_OUTGOING_CALL:
                                case EVENT_ALERT_ALARM:
                                case EVENT_ALERT_TIMER:
                                case EVENT_ALERT_CALENDAR:
                                case EVENT_ALERT_TASK:
                                    // Only up and down are detected
                                    if (e2.getY() >= e1.getY()) {
                                        result = 1;
                                    } else {
                                        result = 0;
                                    }
                                    break;
                                default:
                                    // Horizontal wins only when it is strictly larger, so dx 50
                                    // and dy 50 give a vertical result. Ties within an axis go to
                                    // right (3) or down (1).
                                    if (xdis > ydis) {
                                        if (e2.getX() >= e1.getX()) {
                                           result = 3;
                                        } else {
                                           result = 2;
                                        }
                                    } else {
                                        if (e2.getY() >= e1.getY()) {
                                           result = 1;
                                        } else {
                                           result = 0;
                                        }
                                    }
                                    break;
                            }

                            return result;
                        }

                        private boolean checkClockDateArea(MotionEvent e) {
                            // The clock date area is the top band 0..19 dots high, excluding 2
                            // dots at each side, with all bounds inclusive.
                            int maxHeight = sDotPixelHeight * 19;
                            int leftLine = sDotPixelWidth * 2;
                            int rightLine = mCoverView.getWidth() - leftLine;
                            //Check the tap position is within the boundary of left line and right line
                            //Also the tap position is in the block of max-height
                            return (e.getX() >= leftLine && e.getX() <= rightLine) &&
                                   (e.getY() >= 0 && e.getY() <= maxHeight);
                        }
                    };

    private TouchHandler mTouchHandler = new TouchHandler() {

        @Override
        public boolean handleTouchEvent(MotionEvent event) {
            if (mDetector != null) {
                // Every event goes through the detector, but false is always returned, so the
                // caller never sees the event as consumed.
                mDetector.onTouchEvent(event);
            }

            return false;
        }

    };

    private CloseSystemDialog mCloseSystemDialog = null;
    /**
     * The binder adds no methods of its own.
     */
    private final ICoverService.Stub mBinder = new ICoverService.Stub() {};

    /**
     * mTouchHandler implements this and feeds every event to mDetector.
     */
    public interface TouchHandler {
        public boolean handleTouchEvent(MotionEvent event);
    }

    /**
     * About 57.2958 degrees per radian.
     */
    private final float ONE_EIGHTY_OVER_PI = (float) (180.0f / Math.PI);

    private boolean isRegisterAccSensor = false;
    /**
     * This starts true, so swipes that need a valid reading angle pass until the first
     * non-portrait accelerometer reading arrives.
     */
    private AtomicBoolean isValidtoAccSensor = new AtomicBoolean(true);
    /**
     * This is true while no portrait window is open, and the next portrait reading opens one.
     */
    private boolean mbStartToRecTimeStamp = true;
    private long mOldValidTimeStamps = 0;
    private long mNewValidTimeStamps = 0;

    /**
     * These are the per-line minimum vertical distances for a last call swipe when no hint is
     * shown, compared with ">".
     */
    private int mFirstSlideDistance = 0;
    private int mSecondSlideDistance = 0;
    private int mThirdSlideDistance = 0;
    /**
     * This value is in raw pixels and is not scaled by density, unlike the 15 mm thresholds used
     * for the in-call swipe up and the home swipe down.
     */
    private float swipe_Min_Distance = 240;
    /**
     * This is compared against GestureDetector's fling velocity, which is in pixels per second.
     */
    private int swipe_Min_Velocity = 50;

    SensorEventListener mProximitySensorEventListener = new SensorEventListener() {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                float distance = event.values[0];
                // Only a reading of exactly 0.0 counts as near; any other distance, however small,
                // counts as far.
                if (distance == 0.0f) {
                    mbPSensorNear = true;
                } else {
                    mbPSensorNear = false;
                }

                Log.d("DotMatrix", "[CoverService] distance = " + distance +
                                                                ", set mbPSensorNear = " + mbPSensorNear);

                // Only these types are reordered and redrawn when the proximity state changes.
                // Other types read the new state at their next gesture.
                if (mCurrentEventType == EVENT_ALERT_ALARM
                                                || mCurrentEventType == EVENT_ALERT_TIMER
                                                || mCurrentEventType == EVENT_OUTGOING_CALL
                                                || mCurrentEventType == EVENT_INCOMING_CALL_SINGLE
                                                || mCurrentEventType == EVENT_INCOMING_CALL_DUAL
                                                || mCurrentEventType == EVENT_INCALL) {
                                EventInfo updatedInfo = reorderCurrEventType();
                                updateContent(CoverService.this, updatedInfo);
                            }
                        }
                    }
    };

    SensorEventListener mAccSensorEventListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // These are the accelerometer's three axis components.
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];

                float sqr = (float) Math.sqrt(x * x + y * y + z * z);
                // A vector of near-zero length would turn every ratio into 0/0, so readings this
                // close to zero set all three angles to 0 instead.
                if (sqr < 1e-13 && sqr > -1e-13) {
                    Log.w("DotView_SENSOR", "[CoverService] gravity:" + sqr);
                    xAngle = 0;
                    yAngle = 0;
                    zAngle = 0;
                } else {
                    // Each angle is asin(component / magnitude) in degrees, and the int cast
                    // truncates it toward zero. Dividing by the magnitude keeps the asin argument
                    // within [-1, 1]. For example, (0, 6.94, 6.94) has a magnitude of about 9.81
                    // and gives x 0, y 45 and z 45.
                    xAngle = (int) (ONE_EIGHTY_OVER_PI * (Math.asin(x / sqr)));
                    yAngle = (int) (ONE_EIGHTY_OVER_PI * (Math.asin(y / sqr)));
                    zAngle = (int) (ONE_EIGHTY_OVER_PI * (Math.asin(z / sqr)));
                }

                // The reading angle has to hold for more than 800 ms to be valid
                if (mbStartToRecTimeStamp) {
                    // The validity flag is only cleared on this path, never set. Once a window
                    // completes and the start flag is raised again, the next portrait reading only
                    // restamps the start, so isValidtoAccSensor stays true for as long as the
                    // readings stay portrait.
                    if (isReadingViaPortrait(xAngle, yAngle, zAngle)) {
                        mOldValidTimeStamps = System.currentTimeMillis();
                        mbStartToRecTimeStamp = false;
                    } else {
                        isValidtoAccSensor.set(false);
                    }
                } else {
                    if (isReadingViaPortrait(xAngle, yAngle, zAngle)) {
                        mNewValidTimeStamps = System.currentTimeMillis();
                        // The ">" is strict, so a portrait hold of exactly 800 ms is not yet
                        // enough. For example, a first portrait reading at t=1000 and a later one
                        // at t=1801 set the flag, while a later one at t=1800 does not.
                        if (mNewValidTimeStamps - mOldValidTimeStamps > 800) {

                            if (LOG_DEBUG)
                                Log.v("DotView_SENSOR",
                                                "[CoverService] valid more than 800ms");
                            isValidtoAccSensor.set(true);
                            mbStartToRecTimeStamp = true;
                            mOldValidTimeStamps = 0;
                            mNewValidTimeStamps = 0;
                        }
                    } else {
                        // A single non-portrait reading clears validity and restarts the window,
                        // so the 800 ms have to be continuous.
                        isValidtoAccSensor.set(false);
                        mbStartToRecTimeStamp = true;
                        mOldValidTimeStamps = 0;
                        mNewValidTimeStamps = 0;
                    }
                }
                if (LOG_DEBUG)
                    Log.v("DotView_SENSOR", "[CoverService] xAngle:" + xAngle + ",yAngle:" +
                                                                    yAngle + ",zAngle:" + zAngle +
                                                                    " success:" +
                                                                    isReadingViaPortrait(xAngle, yAngle, zAngle) +
                                                                    " isValidtoMakeCall:" +
                                                                    String.valueOf(isValidtoAccSensor));
            }
        }
    };

    boolean mbPSensorNear = false;
    SensorManager mSensorManager = null;
    Sensor mProximitySensor = null;
    Sensor mAccSensor = null;

    /**
     * The theme map and name are set here, not at their declarations.
     */
    public CoverService() {
        mArrayListMap = new HashMap<String, ArrayList<int[][]>>();
        mCurrThemeName = "";
    }

    private boolean mEPSState = false; // indicate the system is under EPS
                                       // state or not

    // /////// handle simple Call log ///////////////////////////////////////////////////////
    CallContentObserver mCallContentObserver = null;

    // /////// handle simple birthday ///////////////////////////////////////////////////////
    BirthdayContentObserver mBirthdayContentObserver = null;

    class BirthdayContentObserver extends ContentObserver {

        public BirthdayContentObserver(Handler handler) {
            super(handler);
            Log.d("DotMatrix", "[CoverService] BirthdayContentObserver CONSTRACTOR");
        }

        @Override
        public boolean deliverSelfNotifications() {
            Log.d("DotMatrix",
                    "[CoverService] BirthdayContentObserver.deliverSelfNotifications");
            // Returning true means that changes made by this observer's own process are reported
            // too.
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            Log.d("DotMatrix", "[CoverService] BirthdayContentObserver.onChange(" + selfChange + ")");
            super.onChange(selfChange);
            Intent notifyintent = new Intent("com.htc.action.notifybirthdaychange");
            // Only receivers that hold the APP_HSP permission get this broadcast.
            sendBroadcast(notifyintent, "com.htc.sense.permission.APP_HSP");
        }
    }

    private void registerCallContentObserver() {
        Log.d("DotMatrix", "[CoverService] registerCallContentObserver()");
        // The flag makes register and unregister idempotent, so repeated calls neither register
        // the observer twice nor unregister one that was never added.
        if (!mbIsRegisterCallLog) {
            // With notifyForDescendants false, only changes notified on the calls URI itself reach
            // the observer.
            getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI,
                    false, mCallContentObserver);
            mbIsRegisterCallLog = true;
        }
    }

    private void unregisterCallContentObserver() {
        Log.d("DotMatrix", "[CoverService] unregisterCallContentObserver()");
        if (mbIsRegisterCallLog) {
            getContentResolver().unregisterContentObserver(mCallContentObserver);
            mbIsRegisterCallLog = false;
        }
    }

    private void registerBirthdayContentObserver() {
        Log.d("DotMatrix", "[CoverService] registerBirthdayContentObserver()");
        if (!mbIsRegisterBirthday) {
            // With notifyForDescendants false, only changes notified on the authority URI itself
            // reach the observer, not changes on its sub-paths.
            getContentResolver().registerContentObserver(ContactsContract.AUTHORITY_URI,
                    false, mBirthdayContentObserver);
            mbIsRegisterBirthday = true;
        }
    }

    private void unregisterBirthdayContentObserver() {
        Log.d("DotMatrix", "[CoverService] unregisterBirthdayContentObserver()");
        if (mbIsRegisterBirthday) {
            getContentResolver().unregisterContentObserver(mBirthdayContentObserver);
            mbIsRegisterBirthday = false;
        }
    }

    private void registerForEnableListenCallLogChange() {
        if (mEnableListenCallLogChangeReceiver == null) {
            mEnableListenCallLogChangeReceiver = new EnableListenCallLogChangeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.htc.intent.action.enable_listen_calllog_change");
            filter.addAction("com.htc.intent.action.disable_listen_calllog_change");
            // The receiver is registered with LocalBroadcastManager, so only broadcasts sent
            // inside this process reach it.
            LocalBroadcastManager.getInstance(this).registerReceiver(mEnableListenCallLogChangeReceiver, filter);
        }
    }

    private void unregisterForEnableListenCallLogChange() {
        if (mEnableListenCallLogChangeReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mEnableListenCallLogChangeReceiver);
            mEnableListenCallLogChangeReceiver = null;
        }
    }

    private static int INPUT_FEATURE_DISABLE_USER_ACTIVITY = 0x00000004;

    private static void initWindowFlag() {
        try {
            // The value is looked up by reflection. If the class or field is missing or is not an
            // int, the default of 0x00000004 is kept.
            Class<?> clazz = Class.forName("android.view.WindowManager$LayoutParams");
            if (null != clazz) {
                Field f = clazz.getField("INPUT_FEATURE_DISABLE_USER_ACTIVITY");
                Class<?> t = f.getType();
                if (t == Integer.TYPE) {
                    INPUT_FEATURE_DISABLE_USER_ACTIVITY = (f.getInt(null));
                    Log.d("DotMatrix", "[CoverService] initWindowFlag, INPUT_FEATURE_DISABLE_USER_ACTIVITY: "
                            + INPUT_FEATURE_DISABLE_USER_ACTIVITY);
                }
            }
        } catch (Exception e) {
            Log.d("DotMatrix", "[CoverService] initWindowFlag, exception: " + e);
        }
    }

    public static void initStreamTypeValueOfBluetoothSCO() {
        try {
            // The value is looked up by reflection. If the class or field is missing or is not an
            // int, the default of 6 is kept.
            Class<?> classObj = Class.forName("android.media.AudioSystem");
            if (null != classObj) {
                Field f = classObj.getField("STREAM_BLUETOOTH_SCO");
                Class<?> t = f.getType();
                if (t == Integer.TYPE) {
                    STREAM_BLUETOOTH_SCO = (f.getInt(null));
                    Log.d("DotMatrix", "[CoverService] initStreamTypeValueOfBluetoothSCO, STREAM_BLUETOOTH_SCO: "
                            + STREAM_BLUETOOTH_SCO);
                }
            }
        } catch (Exception e) {
            Log.d("DotMatrix", "[CoverService] initStreamTypeValueOfBluetoothSCO, exception: " + e);
        }
    }

    /**
     * mSub1 and mSub2 stay at their defaults of 0 and 1 until this is called.
     */
    public static void initSlotValue() {
        mSub1 = IccCardConstantsUtil.getSub1();
        mSub2 = IccCardConstantsUtil.getSub2();
    }

    public static int getStreamTypeValueOfBluetoothSCO() {
        return STREAM_BLUETOOTH_SCO;
    }

    private void initBGHandler() {
        mBGThread = new HandlerThread("[CoverService] ", Process.THREAD_PRIORITY_BACKGROUND);
        mBGThread.start();
        mBGLooper = mBGThread.getLooper();
        mBGHandler = new Handler(mBGLooper) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg == null) {
                    if (LOG_DEBUG) {
                        Log.d("DotMatrix",
                                "[CoverService] initBGHandler, handleMessage() message should not be null!");
                    }
                } else {
                    if (LOG_DEBUG) {
                        Log.d("DotMatrix",
                                "[CoverService] initBGHandler, handleMessage() message: " + msg.what);
                    }
                    switch (msg.what) {
                        // 1001 stops the service from the background thread. This is the only
                        // message this handler acts on.
                        case EVENT_STOP_SERVICE:
                            stopSelf();
                            break;
                        default:
                            break;
                    }
                }
            }
        };
    }

    private void registerForWeatherClockEvent(Context context) {
        if (null == mWeatherClockReceiver) {
            mWeatherClockReceiver = new WeatherClockReceiver();

            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction("com.htc.server.HtcPMSExtension.ACTUAL_SCREEN_ON");
            filter.addAction("com.htc.server.HtcPMSExtension.ACTUAL_SCREEN_OFF");
            filter.addAction("com.htc.htcpowermanager.action.ENTER_EPS");
            filter.addAction("com.htc.htcpowermanager.action.LEAVE_EPS");

            // Only senders that hold the APP_HSP permission can deliver these broadcasts to the
            // receiver.
            registerReceiver(mWeatherClockReceiver, filter, "com.htc.sense.permission.APP_HSP", null);
        }
    }

    private void unregisterForWeatherClockEvent() {
        if (null != mWeatherClockReceiver) {
            unregisterReceiver(mWeatherClockReceiver);
            mWeatherClockReceiver = null;
        }
    }

    private void registerForEasyAccess(Context context) {
        if (null == mEasyAccessReceiver) {
            mEasyAccessReceiver = new EasyAccessReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.htc.intent.action.EASY_ACCESS");

            registerReceiver(mEasyAccessReceiver, filter, "com.htc.sense.permission.APP_HSP", null);
        }
    }

    private void unregisterForEasyAccess() {
        if (null != mEasyAccessReceiver) {
            unregisterReceiver(mEasyAccessReceiver);
            mEasyAccessReceiver = null;
        }
    }

    private void updateEPSState() {
        int value = Settings.Global.getInt(getContentResolver(),
                "htc_extreme_power_saver_state", 0);
        // Any value other than 0 or 1 leaves mEPSState unchanged. A missing setting reads as 0,
        // which clears the flag.
        if (value == 1) {
            mEPSState = true;
        } else if (value == 0) {
            mEPSState = false;
        }
        Log.d("DotMatrix", "[CoverService] updateEPSState, value: " + value);
    }

    private boolean isSupportQuickCall() {
        boolean isEasyAccessEnable = QuickCallUtil.isEasyAccessEnable(this);
        boolean isHtcQuickCallEnable = QuickCallUtil.isHtcQuickCallEnable(this);
        boolean isSupportedLocaleEx =
                QuickCallUtil.isSupportedLocaleEx(this, Locale.getDefault()) == 0 ? true : false;
        boolean isSimReady = IccCardConstantsUtil.isSimReady(this);
        boolean isHidi = QuickCallUtil.isHidiSku();
        // On a Hidi SKU quick call counts as supported no matter what the other checks return,
        // although all of them are still evaluated above.
        if (!isHidi) {
            if (LOG_DEBUG) {
                Log.d("DotMatrix", "[CoverService] isSupportQuickCall:"
                        + (isEasyAccessEnable && isHtcQuickCallEnable && isSupportedLocaleEx && isSimReady));
            }
            return isEasyAccessEnable && isHtcQuickCallEnable && isSupportedLocaleEx
                    && isSimReady;
        }
        return true;
    }

    /**
     * put() overwrites existing keys, so calling this again rebuilds the same values without
     * growing the map.
     */
    public static void initPriorityMap() {
        if (mPriorityMap == null) {
            mPriorityMap = new SparseArray<Integer>();
        }
        if (mPriorityMap != null) {
            // event types put without an increment share the next type's priority
            int priority = 0;
            mPriorityMap.put(0, priority++);
            mPriorityMap.put(1, priority++);
            mPriorityMap.put(4, priority);
            mPriorityMap.put(2, priority++);
            mPriorityMap.put(3, priority++);
            mPriorityMap.put(5, priority++);
            mPriorityMap.put(11, priority++);
            mPriorityMap.put(12, priority++);
            mPriorityMap.put(6, priority++);
            mPriorityMap.put(15, priority++);
            mPriorityMap.put(13, priority++);
            mPriorityMap.put(14, priority++);
            mPriorityMap.put(103, priority++);
            mPriorityMap.put(101, priority);
            mPriorityMap.put(102, priority++);

            // From here every type up to and including 30 shares priority 13, and 26 alone gets
            // 14, the largest value in the map. 0 gets 0, 1 gets 1, 4 and 2 share 2, and 101 and
            // 102 share 12.
            mPriorityMap.put(21, priority);
            mPriorityMap.put(22, priority);
            mPriorityMap.put(23, priority);
            mPriorityMap.put(24, priority);
            mPriorityMap.put(25, priority);
            mPriorityMap.put(27, priority);
            mPriorityMap.put(1000, priority);
            mPriorityMap.put(30, priority++);
            mPriorityMap.put(26, priority);
        }
    }

    /**
     * Every type of 1000 or above takes the priority stored for 1000. A type below 1000 that has
     * no entry in the map makes get() return null, and intValue() then throws a
     * NullPointerException, so callers must pass only mapped types.
     */
    public static int getPriorityByType(int eventType) {
        if (mPriorityMap == null) {
            initPriorityMap();
        }
        if (eventType >= EVENT_NOTIFICATION_3RD_PARTY_BASE) {
            return mPriorityMap.get(EVENT_NOTIFICATION_3RD_PARTY_BASE).intValue();
        } else {
            return mPriorityMap.get(eventType).intValue();
        }
    }

    public void initBirthday() {
        if (null != mHandler) {
            // Removing any pending 109 first leaves at most one in the queue. This step is skipped
            // when the handler does not exist yet.
            if (mHandler.hasMessages(EVENT_NOTIFY_BIRTHDAY_UPDATE)) {
                mHandler.removeMessages(EVENT_NOTIFY_BIRTHDAY_UPDATE);
            }
            mHandler.sendEmptyMessage(EVENT_NOTIFY_BIRTHDAY_UPDATE);
        }
        boolean isNeedUpdate = DotMatrixUtil.getMultiProcessPreference("birthday_change", false, CoverService.this);
        // The stored birthday is applied only when the change flag is set. A stored value of 0
        // means no birthday and is only logged.
        if (isNeedUpdate) {
            long birthday = DotMatrixUtil.getMultiProcessPreference("birthday", 0L, CoverService.this);
            if (birthday != 0) {
                HolidayUtils.getInstance(CoverService.this, true).initBirthday(birthday);
            } else {
                Log.d("DotMatrix", "[CoverService] birthday is null");
            }
        }
    }

    @Override
    public void onCreate() {
        Log.d("DotMatrix", "[CoverService] onCreate, version: 2.1");
        mRes = getResources();
        // Without resources the whole initialization is skipped and the service runs with no
        // handlers or receivers.
        if (null == mRes) {
            Log.e("DotMatrix", "[CoverService] onCreate, res is null!!");
        } else {
            DOTMATRIX_PACKAGE = this.getPackageName();

            // initialize a size of dot based on the display size
            Point windowSize = DotMatrixUtil.getWindowSize(this);
            if (windowSize != null) {
                // Integer division truncates the dot size. For example, a 1080x1920 window gives
                // 1080 / 27 = 40 and 1920 / 48 = 40 pixels per dot. If the window size is null,
                // the static sizes keep their earlier values, which are 0 on first start.
                sDotPixelWidth = windowSize.x / 27;
                sDotPixelHeight = windowSize.y / 48;
            }

            // get system services
            mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            mbIsMTKPlatform = DotMatrixUtil.isMTKPlatform();

            // mHandler is static and shared by every instance. onDestroy sets it to null, so the
            // next onCreate builds a fresh handler on the main looper.
            if (null == mHandler) {
                mHandler = new ProcessHandler(this, Looper.getMainLooper());
            }
            // check version update
            PackageManager pm = this.getPackageManager();
            try {
                PackageInfo pi = pm.getPackageInfo(DOTMATRIX_PACKAGE, 0);
                int newVersionCode = pi.versionCode;
                int oldVersionCode = DotMatrixUtil.getPreference("versionCode", 0, this);
                Log.d("DotMatrix", "[CoverService] Version update, new: " + newVersionCode +
                        ", old:" + oldVersionCode);
                // The stored code defaults to 0, so a first run also stops both services unless
                // the new version code is 0. Storing the new code afterwards limits this to once
                // per version change. If getPackageInfo throws, the stored code is not updated and
                // the check runs again on the next create.
                if (DotMatrixUtil.getPreference("versionCode", 0, this) != newVersionCode) {
                    stopService(new Intent(this, EventService.class));
                    stopService(new Intent(this, SystemUIService.class));
                    DotMatrixUtil.setPreference("versionCode", newVersionCode, this);
                }
            } catch (Exception e) {
                Log.w("DotMatrix", "[CoverService] getPackageInfo catch the exception : ", e);
            }

            initAllFont();
            initWindowFlag();
            initBGHandler();
            initLastCall();
            mCurrentEventType = EVENT_NOTIFICATION_WEATHER;
            bindEventService();
            // The same cover-type test guards the matching unregister calls in onDestroy. The two
            // conditions must stay identical so that every receiver and observer registered here
            // is also removed.
            if (DotMatrixUtil.getCoverTypeFlagByACC() != 1) {
                initSlotValue();
                initStreamTypeValueOfBluetoothSCO();

                initSensor();
                registerForWeatherClockEvent(this);
                registerForEasyAccess(this);

                // get the Instance of GestureDetector
                mDetector = new GestureDetector(getApplicationContext(), mGestureListener);
                updateEPSState();

                if (DotMatrixUtil.isSupportLastCallUI() && ThemeUtil.isShowCallLogChecked(this)) {
                    enableToListenCallLogChange(true);
                }
                if (null == mBirthdayContentObserver) {
                    // A null handler means onChange runs on an arbitrary thread rather than on the
                    // main looper.
                    mBirthdayContentObserver = new BirthdayContentObserver(null);
                }
                registerBirthdayContentObserver();
                initBirthday();
                registerForEnableListenCallLogChange();
            }
            registerForCloseSystemDialog(this);
            // The default theme is applied only on the first launch, and the launch is marked as
            // done so this block does not run again.
            if (ThemeUtil.is1stTimeLaunchDotView(this)) {
                Log.d("DotMatrix", "[CoverService] is1stTimeLaunchDotView=true");
                ThemeUtil.setDefaultTheme(this, "livewallpaper_006");
                ThemeUtil.setPreSelectedThemeData(this, "livewallpaper_006");
                ThemeUtil.setDotViewHasLaunched(this);
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.d("DotMatrix", "[CoverService] onDestroy, version: 2.1");
        if (null != mHandler) {
            mHandler.removeMessages(EVENT_FINISH_VOLUME_CONTROL);
            mHandler.removeMessages(EVENT_INCALL_ELAPSE_TIME);
            mHandler.removeMessages(EVENT_COVER_CLOSED);
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (null != mBGThread) {
            // quitSafely delivers the messages that are already due and drops the ones scheduled
            // for later, so a delayed 1001 posted before destroy never runs.
            mBGThread.getLooper().quitSafely();
        }
        // The cover is hidden only when it is showing, and this happens before the view is
        // released.
        if (mUIShow) {
            setCoverVisibility(false, false);
        }
        releaseCoverView();
        unbindEventService();
        unregisterForCloseSystemDialog();
        if (DotMatrixUtil.getCoverTypeFlagByACC() != 1) {
            unregisterForWeatherClockEvent();
            unregisterForEasyAccess();
            unRegisterAccSensor();
            // The call-log listener is turned off whenever last-call UI is supported, even if the
            // show-call-log setting never turned it on in onCreate.
            if (DotMatrixUtil.isSupportLastCallUI()) {
                disableToListenCallLogChange();
            }
            unregisterBirthdayContentObserver();
            unregisterForEnableListenCallLogChange();
        }
    }

    private boolean mCoverOn = false; // whether the cover is closed
    private boolean mUIShow = false; // UI show or dismiss

    /**
     * Timeouts are in milliseconds: 15 s for the three call states and 5 s for everything else.
     */
    public enum ScreenTimeOut {
        WEATHER(5 * 1000),
        ALERT(5 * 1000),
        NOTIFICATION(5 * 1000),
        INCOMING_CALL(15 * 1000),
        OUTGOING_CALL(15 * 1000),
        INCALL(15 * 1000),
        CHARGE(5 * 1000),
        ENDCALL(5 * 1000);

        private final int timeout;

        ScreenTimeOut(int time) {
            timeout = time;
        }

        public int getValue() {
            return timeout;
        }
    }

    private void bindEventService() {
        // mEventServiceConn doubles as the "bound" flag. It is set before bindService is called,
        // even if binding fails.
        if (mEventServiceConn == null) {
            mEventServiceConn = new EventServiceConn();
            Intent intent = new Intent();
            intent.setClassName(DOTMATRIX_PACKAGE, "com.htc.dotmatrix.EventService");

            if (LOG_DEBUG) {
                Log.v("DotMatrix", "[CoverService] BINDING SERVICE: com.htc.dotmatrix.EventService");
            }

            if (!bindService(intent, mEventServiceConn, Context.BIND_AUTO_CREATE)) {
                Log.v("DotMatrix", "[CoverService] FAILED TO BIND TO EventService!");
            }
        } else {
            if (LOG_DEBUG) {
                Log.v("DotMatrix", "[CoverService] Service already bound");
            }
        }
    }

    private void unbindEventService() {
        if (mEventServiceConn != null) {
            unbindService(mEventServiceConn);
            // Cleared so a second unbind does not reach unbindService again.
            mEventServiceConn = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY, a restart after the process is killed delivers a null intent, so that
        // path forces a full reset.
        if (intent != null) {
            String action = intent.getAction();
            Log.d("DotMatrix", "[CoverService] onStartCommand, action: " + action +
                        ", version: 2.1");
            if (TextUtils.isEmpty(action)) {
                return START_STICKY;
            }

            if ("com.htc.cover.closed".equals(action)) {
                updateCoverState(intent);
            } else if ("com.htc.cover.eventUpdate".equals(action)) {

                resetCoverViewState(false);
                // Type 6 is what the logs call EVENT_GAME_MODE. A smaller mPriority value ranks
                // higher, so "<" here means some event outranks game mode.
                if (getEventInfoByType(EVENT_GAME_MODE) != null) {
                    // reorderCurrEventType() is called again in each branch below, so every
                    // comparison uses a fresh ranking.
                    if (reorderCurrEventType() == null) {
                        // do nothing
                    } else if (!mUIShow) {
                        // The UI is hidden while something outranks game mode: show the cover and
                        // send 2 to the game.
                        if (reorderCurrEventType().mPriority < getPriorityByType(EVENT_GAME_MODE)) {
                            Log.d("DotMatrix", "[CoverService] EVENT_GAME_MODE exist, but there is a "
                                    + "higher priority event exist.");
                            showHideCover("CoverService", true);
                            sendMsgToGame(2);
                        }
                    } else if (reorderCurrEventType().mEventType == EVENT_GAME_MODE) {
                        Parcelable tempParcelable = intent.getParcelableExtra("parcel_intent");
                        String tempAction = "";
                        if (tempParcelable instanceof Intent) {
                            tempAction = ((Intent) tempParcelable).getAction();
                        }
                        // Game mode is on top and the UI is shown: hide it and send 3. The game's
                        // own enter broadcast and wrapped intents without an action do not trigger
                        // this.
                        if (!TextUtils.isEmpty(tempAction)
                                && !"com.htc.action.dotmatrix.game_enter".equals(tempAction)) {
                            Log.d("DotMatrix", "[CoverService] EVENT_GAME_MODE exist, "
                                    + "and no higher priority event exist.");
                            showHideCover("CoverService", false);
                            sendMsgToGame(3);
                        }
                    } else {
                        // do nothing
                    }
                }
                // The event itself travels as an Intent in "parcel_intent". Anything else is
                // logged and dropped.
                Parcelable parcelable = intent.getParcelableExtra("parcel_intent");
                if (parcelable instanceof Intent) {
                    eventUpdate((Intent) parcelable);
                } else {
                    Log.d("DotMatrix", "[CoverService] parcelable is not instance of Intent.");
                }
            } else if ("com.htc.cover.hide".equals(action)) {
                String appName = intent.getStringExtra("app_name");
                showHideCover(appName, false);
            } else if ("com.htc.cover.show".equals(action)) {
                String appName = intent.getStringExtra("app_name");
                showHideCover(appName, true);
            } else if ("com.htc.cover.update_birthday_ui".equals(action)) {
                long birthDayinMills = intent.getLongExtra("birthday_mills",
                        0);
                // 0 is the missing-extra default and means no birthday was sent.
                if (birthDayinMills != 0) {
                    HolidayUtils.getInstance(this, true).initBirthday(birthDayinMills);
                    // Re-rank before setTheme so the background matches the event that is now on
                    // top.
                    EventInfo newEvent = reorderCurrEventType();
                    setTheme();
                    if (newEvent != null) {
                        updateBackgroundImage(newEvent.mEventType);
                    }
                }
            } else if ("com.htc.cover.check_ui".equals(action)) {
                resetCoverViewState(false);
            }
        } else {
            Log.d("DotMatrix", "[CoverService] onStartCommand, intent is null");
            resetCoverViewState(true);
        }
        return START_STICKY;
    }

    private void showHideCover(String appName, boolean bShow) {
        if (bShow) {
            resetCoverViewState(false);
            if (mCoverOn) {
                Log.d("DotMatrix", "[CoverService] Show Cover, appName: " + appName);
                // Show requests are accepted only from these three senders. A show clears
                // mAutoResetHideUI's hold.
                if ("EventService".equals(appName) || "GameService".equals(appName)
                        || "CoverService".equals(appName)) {
                    mAutoResetHideUI = true;
                    if (mEventService != null) {
                        setCoverVisibility(true, false);
                    } else if (null != mHandler) {
                        if (mHandler.hasMessages(EVENT_COVER_CLOSED)) {
                            mHandler.removeMessages(EVENT_COVER_CLOSED);
                        }
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(
                                EVENT_COVER_CLOSED, 1, 0), MESSAGE_WAIT_FOR_SERVICE_BIND);
                    }
                } else {
                    Log.d("DotMatrix", "[CoverService] Ignore intent CoverStateReceiver.ACTION_SHOW_COVER, "
                            + "sender is " + appName);
                }
            } else {
                Log.d("DotMatrix", "[CoverService] Show Cover:Do nothing. Only stop service");
                // With the cover open nothing is shown. 1001 is re-armed to fire 10 s after the
                // last request.
                if (mBGHandler != null) {
                    if (mBGHandler.hasMessages(EVENT_STOP_SERVICE)) {
                        mBGHandler.removeMessages(EVENT_STOP_SERVICE);
                    }
                    mBGHandler.sendEmptyMessageDelayed(EVENT_STOP_SERVICE, MESSAGE_DELAY_STOP_SERVICE);
                }
            }
        } else {
            resetCoverViewState(false);
            if (mCoverOn) {
                Log.d("DotMatrix", "[CoverService] hide Cover, appName: " + appName);
                // Hide also accepts HtcSpeak, which show does not.
                if ("HtcSpeak".equals(appName) ||
                        "EventService".equals(appName) ||
                        "GameService".equals(appName) ||
                        "CoverService".equals(appName)) {
                    // A hide from EventService or GameService sets mAutoResetHideUI to false,
                    // which the next accepted show sets back to true.
                    if ("EventService".equals(appName) || "GameService".equals(appName)) {
                        mAutoResetHideUI = false;
                    }
                    if (mEventService != null) {
                        setCoverVisibility(false, false);
                    } else if (null != mHandler) {
                        if (mHandler.hasMessages(EVENT_COVER_CLOSED)) {
                            mHandler.removeMessages(EVENT_COVER_CLOSED);
                        }
                        // arg1 0 asks the retry to hide.
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(
                                EVENT_COVER_CLOSED, 0, 0), MESSAGE_WAIT_FOR_SERVICE_BIND);
                    }
                } else if (LOG_DEBUG) {
                    Log.d("DotMatrix", "[CoverService] Ignore intent CoverStateReceiver.ACTION_HIDE_COVER"
                            + ", sender is " + appName);
                }
            } else {
                Log.d("DotMatrix", "[CoverService] Hide Cover:Do nothing. Only stop service");
                if (mBGHandler != null) {
                    if (mBGHandler.hasMessages(EVENT_STOP_SERVICE)) {
                        mBGHandler.removeMessages(EVENT_STOP_SERVICE);
                    }
                    mBGHandler.sendEmptyMessageDelayed(EVENT_STOP_SERVICE, MESSAGE_DELAY_STOP_SERVICE);
                }
            }
        }
    }

    private void resetCoverViewState(boolean bForceReset) {
        Log.d("DotMatrix", "[CoverService] resetCoverViewState, mCoverView: "
                + mCoverView + ", bForceReset: " + bForceReset);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.htc.cover.closed");
        // Passing a null receiver only returns the last sticky "com.htc.cover.closed" broadcast
        // and registers nothing. The result is null if none was ever sent.
        Intent sticky = registerReceiver(null, filter, null, null);

        boolean state = false;
        boolean poleN = false;
        if (sticky != null) {
            state = sticky.getBooleanExtra("state", false);
            poleN = sticky.getBooleanExtra("north", false);
            // A north-pole report never changes mCoverOn.
            if (!poleN) {
                mCoverOn = state;
            }
        } else {
            Log.d("DotMatrix", "[CoverService] resetCoverViewState, sticky intent is null!!");
        }
        Log.d("DotMatrix", "[CoverService] resetCoverViewState, poleN: " + poleN + ", state: " + state);
        // reset mCoverOn value by cover behavior
        if (mCoverView == null || bForceReset) {
            // Only runs when there is no cover view yet or a reset is forced. A closed state goes
            // through updateCoverState, which reads the sticky broadcast again.
            if (state) {
                updateCoverState(null);
            } else if (!state) {
                if (!poleN) {
                    mCoverOn = false;
                }
                // Remove first so that only one 1001 is pending. It then fires 10 s after the
                // latest reset.
                if (mBGHandler.hasMessages(EVENT_STOP_SERVICE)) {
                    mBGHandler.removeMessages(EVENT_STOP_SERVICE);
                }
                mBGHandler.sendEmptyMessageDelayed(EVENT_STOP_SERVICE, MESSAGE_DELAY_STOP_SERVICE);
                mHideBottomUI = false;
            }
        } else {
            Log.d("DotMatrix", "[CoverService] resetCoverViewState, else");
        }
    }

    private void registerForCloseSystemDialog(Context context) {
        // Guard so the receiver is registered at most once.
        if (mCloseSystemDialog == null) {
            mCloseSystemDialog = new CloseSystemDialog();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(mCloseSystemDialog, filter, null, null);
        }
    }

    private void unregisterForCloseSystemDialog() {
        if (mCloseSystemDialog != null) {
            // Cleared after unregistering so a second call does not unregister twice.
            unregisterReceiver(mCloseSystemDialog);
            mCloseSystemDialog = null;
        }
    }

    /**
     * The extras of the passed intent are only logged and used as defaults; the sticky
     * "com.htc.cover.closed" broadcast overrides them whenever it exists. A null intent is
     * therefore fine as long as a sticky broadcast has been sent.
     */
    private void updateCoverState(Intent intent) {
        boolean state = false;
        boolean poleN = false;
        if (intent != null) {
            poleN = intent.getBooleanExtra("north", false);
            state = intent.getBooleanExtra("state", false);
        } else {
            if (LOG_DEBUG) {
                Log.d("DotMatrix", "[CoverService] updateCoverState, intent is null.");
            }
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.htc.cover.closed");
        Intent sticky = registerReceiver(null, filter, null, null);
        boolean stickystate = state;
        boolean stickypoleN = poleN;
        if (sticky != null) {
            stickystate = sticky.getBooleanExtra("state", false);
            stickypoleN = sticky.getBooleanExtra("north", false);
        } else {
            Log.d("DotMatrix", "[CoverService] updateCoverState, sticky intent is null!!");
        }
        Log.d("DotMatrix", "[CoverService] updateCoverState, (sticky)poleN: " + stickypoleN + ", state: " + stickystate);
        Log.d("DotMatrix", "[CoverService] updateCoverState, (intent)poleN: " + poleN + ", state: " + state);
        // From here on only the sticky values count. For example, an intent saying state=true is
        // ignored if the sticky one says state=false.
        state = stickystate;
        poleN = stickypoleN;
        // This returns before any pending 103 is removed, so an earlier retry still runs when this
        // event is ignored.
        if (DotMatrixUtil.getCoverTypeFlagByACC() == 1 && !poleN) {
            Log.d("DotMatrix", "[CoverService] Flipsecase only and poleN is false, ignored it!!");
            return;
        }
        // Drop any pending 103 retry so an older cover state cannot be applied after this newer
        // one.
        if ((null != mHandler) && mHandler.hasMessages(EVENT_COVER_CLOSED)) {
            Log.d("DotMatrix", "[CoverService] updateCoverState, removeMessages EVENT_COVER_CLOSED");
            mHandler.removeMessages(EVENT_COVER_CLOSED);
        }
        // Three cases: closed and not north sets mCoverOn and shows the UI; closed and north only
        // cancels 1001 and leaves mCoverOn alone; open hides the UI.
        if (state && !poleN) {
            mCoverOn = true;
            if (mBGHandler.hasMessages(EVENT_STOP_SERVICE)) {
                mBGHandler.removeMessages(EVENT_STOP_SERVICE);
            }
            // Without a bound EventService the show is retried through 103 after 50 ms, with arg1
            // carrying the state.
            if (mEventService != null) {
                setCoverVisibility(state, false);
            } else if (null != mHandler) {
                // EventService is not bound yet, retry later.
                mHandler.sendMessageDelayed(mHandler.obtainMessage(
                        EVENT_COVER_CLOSED, state ? 1 : 0, 0), MESSAGE_WAIT_FOR_SERVICE_BIND);
            }
        } else if (state && poleN) {
            if (mBGHandler.hasMessages(EVENT_STOP_SERVICE)) {
                mBGHandler.removeMessages(EVENT_STOP_SERVICE);
            }
        } else if (!state) {
            // Here state is always false.
            unRegisterAccSensor();
            if (!poleN) {
                mCoverOn = false;
            }
            if (mPowerManager != null && mPowerManager.isScreenOn()) {
                if (null != mHandler) {
                    // Since state is false, arg1 is always 0. arg2 is 1 only on this delayed-hide
                    // path.
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(
                            EVENT_COVER_CLOSED, state ? 1 : 0, 1), MESSAGE_DELAY_REMOVE_VIEW);
                } else {
                    if (LOG_DEBUG) {
                        Log.d("DotMatrix", "[CoverService] mHandler is null!");
                    }
                    setCoverVisibility(state, true);
                }
            } else {
                // With the screen off, or no handler, the UI is hidden at once instead of after
                // 300 ms.
                setCoverVisibility(state, true);
            }
            mHideBottomUI = false;
        }
    }

    private void eventUpdate(Intent intent) {
        // Ranked once before the wrapped intent is handled. The bottom-UI, clock-mode and content
        // steps below all use this one snapshot.
        EventInfo event = reorderCurrEventType();
        if (intent != null) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                Log.d("DotMatrix", "[CoverService] eventUpdate: " + action);
                if ("com.htc.telephony.intent.action.PHONE_STATE_CHANGED".equals(action)
                        || "com.htc.intent.action.fakeincallui".equals(action)) {
                    int state = intent.getIntExtra("state", 0);
                    mIsMultiParty = intent.getBooleanExtra("is_multi_party", false);
                    Log.d("DotMatrix", "[CoverService] ACTION_CALL_STATE_CHANGED state: " + state
                            + ", mIsMultiParty: " + mIsMultiParty);

                    switch (state) {
                        case 0:
                            if ((null != mHandler) && mHandler.hasMessages(EVENT_INCALL_ELAPSE_TIME)) {
                                mHandler.removeMessages(EVENT_INCALL_ELAPSE_TIME);
                            }
                            Log.d("DotMatrix", "[CoverService] eventUpdate, mbEndCallFromDotMatrix: " + mbEndCallFromDotMatrix);
                            // A call ended from the dot matrix always gets the ENDCALL 5 s
                            // timeout. Otherwise the timeout is reset only if the previous phone
                            // state was not 0.
                            if (mbEndCallFromDotMatrix) {
                                setScreenTimeout(ScreenTimeOut.ENDCALL.getValue());
                            } else {
                                if (getPrePhoneState() != 0) {
                                    setScreenTimeoutByType(mCurrentEventType);
                                }
                            }
                            // Cleared on every idle state so the flag applies to one call end
                            // only.
                            mbEndCallFromDotMatrix = false;
                            break;
                        case 1:
                            if ((null != mHandler) && mHandler.hasMessages(EVENT_INCALL_ELAPSE_TIME)) {
                                mHandler.removeMessages(EVENT_INCALL_ELAPSE_TIME);
                            }
                            Long startTime = null;
                            // HtcTelephonyManager is reached by reflection
                            try {
                                Class<?> c = Class.forName("com.htc.telephony.HtcTelephonyManager");
                                if (c != null) {
                                    Method m = c.getMethod("getDefault");
                                    Object htcTelephonyManager = m.invoke(null);
                                    if (htcTelephonyManager != null) {
                                        m = c.getMethod("getPhoneState");
                                        Bundle phoneStateBundle = (Bundle) m.invoke(htcTelephonyManager);
                                        if (phoneStateBundle != null) {
                                            // Bundle.getLong returns 0 when the key is missing, so
                                            // a bundle without "start_time" yields 0 rather than
                                            // null.
                                            startTime = phoneStateBundle.getLong("start_time");
                                            Log.d("DotMatrix", "[CoverService] HtcTelephonyManager, get startTime");
                                        }
                                    }
                                }
                            } catch (ClassNotFoundException e) {
                                Log.i("DotMatrix", "[CoverService] HtcTelephonyManager is not support");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // fall back to the start time of the broadcast, 0L if it has none.
                            if (startTime == null) {
                                startTime = intent.getLongExtra("start_time", 0L);
                                Log.d("DotMatrix", "[CoverService] Get from broadcast, startTime: " + startTime);
                            }
                            if (mHandler != null) {
                                // The start time is passed boxed as the message object. A pending
                                // 102 was removed above so only this one is handled.
                                mHandler.sendMessage(mHandler.obtainMessage(EVENT_INCALL_ELAPSE_TIME, startTime));
                            }
                            setScreenTimeoutByType(mCurrentEventType);
                            break;
                        case 3:
                            turnScreenOn(this);
                            setScreenTimeoutByType(mCurrentEventType);
                            break;
                        case 4:
                            setScreenTimeoutByType(mCurrentEventType);
                            break;
                        default:
                            break;
                    }
                } else if ("com.htc.dotmatrix.add_music_control".equals(action)) {
                    registerAccSensor();
                } else if ("com.htc.dotmatrix.remove_music_control".equals(action)) {
                    if (mHandler != null) {
                        mHandler.removeMessages(EVENT_UPDATE_MUSIC_TITLE);
                    }
                    unRegisterAccSensor();
                } else if ("com.htc.action.dotmatrix.game_enter".equals(action)) {
                    boolean bGameMode = intent.getBooleanExtra("game_state",
                            false);
                    // Entering game mode hides the cover and leaving shows it, both as sender
                    // "GameService".
                    showHideCover("GameService", !bGameMode);
                    if (bGameMode) {
                        changeClockDateMode(true);
                    }
                }

                if (intent.getBooleanExtra("customize_timeout", false)) {
                    // Without "screen_timeout" the current timeout is set again, which leaves it
                    // unchanged.
                    int timeout = intent.getIntExtra("screen_timeout", mScreenTimeoutMillis);
                    Log.d("DotMatrix", "[CoverService] eventUpdate, customize_timeout: " + timeout);
                    setScreenTimeout(timeout);
                }
            }
        }
        // Bottom UI stops being hidden once the top event is type 15 or ranks at or above it.
        if (mHideBottomUI && event != null
                && (event.mEventType == EVENT_HTCSPEAKER
                || event.mPriority <= getPriorityByType(EVENT_HTCSPEAKER))) {
            mHideBottomUI = false;
        }
        // Event types 101, 102 and 103 always force the clock/date mode.
        if (event != null
                && (event.mEventType == EVENT_APP_MUSIC
                || event.mEventType == EVENT_APP_FLASHLIGHT
                || event.mEventType == EVENT_APP_VOICE_RECORDER)) {
            changeClockDateMode(true);
        }
        updateContent(this, event);
    }

    public static void turnScreenOff(Context context, long time) {
        if (context != null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (null != powerManager) {
                // Sleep is requested only when the screen is actually on.
                if (isActualScreenOn(context)) {
                    Log.d("DotMatrix", "[CoverService] Turn off screen");
                    PowerManagerReflection.goToSleep(powerManager, time);
                }
            }
        } else {
            Log.w("DotMatrix", "[CoverService] turnScreenOff, context is null!");
        }
    }

    public static void turnScreenOn(Context context) {
        if (context != null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // When isSDKVersionHigherThenL() is true, wake is called even if the screen is already
            // on. Otherwise only when it is off.
            if (EventService.isSDKVersionHigherThenL()) {
                if (null != powerManager) {
                    Log.d("DotMatrix", "[CoverService] Turn on screen");
                    PowerManagerReflection.wakeUp(powerManager, SystemClock.uptimeMillis());
                }
            } else if (null != powerManager) {
                if (!isActualScreenOn(context)) {
                    Log.d("DotMatrix", "[CoverService] Turn on screen");
                    PowerManagerReflection.wakeUp(powerManager, SystemClock.uptimeMillis());
                }
            }
        } else {
            Log.w("DotMatrix", "[CoverService] turnScreenOn, context is null!");
        }
    }

    public static boolean isActualScreenOn(Context context) {
        boolean result = false;
        if (context != null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (null != powerManager) {
                try {
                    // getDeclaredMethod looks only at the runtime class itself, not its
                    // superclasses. Any failure falls back to isScreenOn().
                    Class<?> clazz = Class.forName(powerManager.getClass().getName());
                    Method method = clazz.getDeclaredMethod("isActualScreenOn");
                    method.setAccessible(true);
                    result = (Boolean) method.invoke(powerManager);
                    if (LOG_DEBUG) {
                        Log.d("DotMatrix", "[CoverService] isActualScreenOn, result: " + result);
                    }
                } catch (Exception e) {
                    Log.w("DotMatrix", "[CoverService] isActualScreenOn, Exception e: " + e);
                    result = powerManager.isScreenOn();
                    Log.w("DotMatrix", "[CoverService] mPowerManager.isScreenOn: " + result);
                }
            } else {
                Log.w("DotMatrix", "[CoverService] isActualScreenOn, powerManager is null!");
            }
        } else {
            Log.w("DotMatrix", "[CoverService] isActualScreenOn, context is null!");
        }
        // Null context or PowerManager gives false.
        return result;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("DotMatrix", "[CoverService] onBind, action:" + intent.getAction());
        // Only the bind_cover_service action gets the binder. Any other bind is refused with null.
        return "com.htc.dotmatrix.bind_cover_service".equals(intent.getAction()) ? mBinder : null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("DotMatrix", "[CoverService] onUnbind, action:" + intent.getAction());
        // Returning false means onRebind is never called. Later binds go through onBind again.
        return false;
    }

    private void setScreenTimeout(int timeoutMillis) {
        // This does nothing until the cover window is attached and mWindowLayoutParams exists.
        // Callers must add the view and set mUIShow first.
        if (mWindowManager != null && mCoverView != null && mUIShow == true && mWindowLayoutParams != null) {
            try {
                Class<?> objClass = WindowManager.LayoutParams.class;
                // userActivityTimeout is reached by reflection. If the field is missing or cannot
                // be set, the exception is only logged and updateViewLayout still runs, so the
                // window keeps whatever timeout it had before.
                Field userActivityTimeout = objClass.getDeclaredField("userActivityTimeout");
                userActivityTimeout.set(mWindowLayoutParams, timeoutMillis);

                Log.d("DotMatrix", "[CoverService] set screen timeout to " + timeoutMillis);
            }
            catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            mWindowManager.updateViewLayout(mCoverView, mWindowLayoutParams);
            if (mPowerManager != null) {
                // Reports user activity as of now, so the countdown restarts under the new timeout
                // instead of the old one.
                PowerManagerReflection.userActivity(mPowerManager, SystemClock.uptimeMillis(), false);
            }
        }
    }
    private void setScreenTimeoutByType(int type) {
        switch (type) {
            // Types 1 and 2 share the incoming-call timeout.
            case EVENT_INCOMING_CALL_DUAL:
            case EVENT_INCOMING_CALL_SINGLE:
                setScreenTimeout(ScreenTimeOut.INCOMING_CALL.getValue());
                break;
            case EVENT_INCALL:
                setScreenTimeout(ScreenTimeOut.INCALL.getValue());
                break;
            case EVENT_OUTGOING_CALL:
                setScreenTimeout(ScreenTimeOut.OUTGOING_CALL.getValue());
                break;
            case EVENT_NOTIFICATION_CHARGING:
                setScreenTimeout(ScreenTimeOut.CHARGE.getValue());
                break;
            // Default timeout is WEATHER times the user option: 0 gives 5000 ms, 1 gives 10000 ms
            // and 2 gives 15000 ms. Any other stored value keeps 5000 ms. Non-HEP ROMs always use
            // option 1, which is 10000 ms.
            default: {
                int timeout = ScreenTimeOut.WEATHER.getValue();
                SharedPreferences pref = getSharedPreferences("DotViewSettings", MODE_MULTI_PROCESS);
                if (pref != null) {
                    int timeoutOption = 1;
                    if (DotMatrixUtil.getRomType(this) == DotMatrixUtil.RomType.HEP) {
                        timeoutOption = pref.getInt("timeout_value", 0);
                    }

                    Log.d("DotMatrix", "[CoverService] timeout option: " + timeoutOption);
                    switch (timeoutOption) {
                        case 0:
                            timeout = ScreenTimeOut.WEATHER.getValue();
                            break;
                        case 1:
                            timeout = ScreenTimeOut.WEATHER.getValue() * 2;
                            break;
                        case 2:
                            timeout = ScreenTimeOut.WEATHER.getValue() * 3;
                            break;
                    }
                }

                // Only this branch records mScreenTimeoutMillis. Call and charge types leave the
                // previous value, which the touch listener compares against 5000 ms.
                mScreenTimeoutMillis = timeout;
                setScreenTimeout(timeout);
                break;
            }
        }
    }
    /**
     * Shows or hides the cover overlay window. Showing returns early when DotView is off or output
     * goes to a TV. Hiding with bStopService schedules message 1001 on mBGHandler ten seconds
     * later.
     */
    private void setCoverVisibility(boolean isShow,boolean bStopService) {
        if (isShow) {
            if(!ThemeUtil.isTurnOnDotView(getApplicationContext())) {
                Log.w("DotMatrix","[CoverService] setCoverVisibility, isTurnOnDotView is false!");
                return;
            }

            boolean isTV = isOutputToTV();
            if (isTV) {
                Log.d("DotMatrix", "[CoverService] setCoverVisibility, isOutputToTV() is true.");
                return;
            }

            Log.d("DotMatrix", "[CoverService] show cover");
            // The view is inflated once and reused for every show until releaseCoverView drops it.
            if (mCoverView == null) {
                mCoverView = getCoverView(this);
            }

            // Event content is refreshed on every show, even when the window is already attached.
            EventInfo currEvent = reorderCurrEventType();
            if (currEvent != null) {
                eventUpdate(currEvent.mIntent);
                updateWeatherContent();
            }
            else {
                Log.w("DotMatrix", "[CoverService] setCoverVisibility, event is null");
            }

            if (mHandler != null) {
                mHandler.removeMessages(EVENT_COVER_CLOSED);
            }

            // The window is added only while it is not shown, because adding the same view twice
            // makes WindowManager throw. An event of type 6 never adds the window, although its
            // content is still updated above.
            if (!mUIShow
                    && mWindowManager != null
                    && currEvent != null && currEvent.mEventType != EVENT_GAME_MODE) {
                mWindowLayoutParams = new WindowManager.LayoutParams();

                mWindowLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                mWindowLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                mWindowLayoutParams.type = TYPE_BOOT_PROGRESS;
                mWindowLayoutParams.flags = 134743040;
                
                mWindowLayoutParams.format = PixelFormat.TRANSLUCENT;
					// Demo mode adds FLAG_KEEP_SCREEN_ON on top of the fixed flags.
					if (isDemo(this)) {
						mWindowLayoutParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
						enterDemoMode();
					}
                // Full brightness and the portrait lock apply only to this window while it is
                // attached.
                mWindowLayoutParams.screenBrightness = 1.0f;
                mWindowLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                
                Class<?> objClass = mWindowLayoutParams.getClass();
                if (objClass != null) {
                    try {
                        Field inputFeatures = objClass.getDeclaredField("inputFeatures");
                        int inputFeaturesValue = inputFeatures.getInt(mWindowLayoutParams);
                        // The bit is ORed into the existing value, so feature bits that are
                        // already set are kept. If this fails, the exception is logged and the
                        // window is still added without the bit.
                        inputFeaturesValue |= INPUT_FEATURE_DISABLE_USER_ACTIVITY;
                        inputFeatures.setInt(mWindowLayoutParams, inputFeaturesValue);
                    }
                    catch (Exception e) {
                        Log.w("DotMatrix", "[CoverService] mWindowLayoutParams.inputFeatures, Exception: " + e);
                    }
                }
                
                Log.d("DotMatrix", "[CoverService] addView");
                mWindowManager.addView(mCoverView, mWindowLayoutParams);
                mUIShow = true;
                
                // This has to follow addView and mUIShow = true, or setScreenTimeout returns
                // without doing anything. The timeout comes from mCurrentEventType, not
                // currEvent.mEventType.
                setScreenTimeoutByType(mCurrentEventType);

                try {
                    boolean isThemeApplied = ThemeUtil.isThemeApplied(this);
                    // The theme-applied flag is consumed on the first show after it is set, so
                    // later shows skip this block unless in demo mode.
                    if (isThemeApplied || isDemo(this)) {
                        if (mHandler != null) {
                            // Any pending 104 is dropped first, so at most one delayed 104 is
                            // queued.
                            mHandler.removeMessages(EVENT_HOME_STAGE_CHANGE);
                        }

                        // Type 26 is also the initial event type, so a fresh service shows the
                        // weather clock here.
                        if (mCurrentEventType == EVENT_NOTIFICATION_WEATHER) {
                            setWeatherClockVisibility(View.VISIBLE);
                            if (mHandler != null && isLastCallEnable()) {
                                mHandler.sendMessageDelayed(
                                        mHandler.obtainMessage(EVENT_HOME_STAGE_CHANGE, HOME_STAGE_LASTCALL, 0), MESSAGE_DELAY_HOME_STAGE_TO_LASTCALL);
                            }
                        }

                        if (isThemeApplied) {
                            ThemeUtil.setThemeApplied(this, false);
                        }
                    }
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } 
        else {
            Log.d("DotMatrix", "[CoverService] hide cover, bStopService = " + bStopService 
                    + " show=" + mUIShow + " stop=" + bStopService);
            // mUIShow is cleared only when removeView succeeds. If it throws, the flag stays true
            // and a later show will not add the view again.
            if (mUIShow && mCoverView != null && mWindowManager != null) {
                Log.d("DotMatrix", "[CoverService] removeView");
                try {
                    mWindowManager.removeView(mCoverView);
                    mUIShow = false;
                }
                catch (Exception e) {
                    Log.d("DotMatrix", "[CoverService] problem to hide cover", e);
                }
            }
            if (bStopService && mBGHandler != null) {
                // Removing the pending 1001 first means repeated hides restart the ten-second
                // delay rather than queueing duplicates.
                if (mBGHandler.hasMessages(EVENT_STOP_SERVICE)) {
                    mBGHandler.removeMessages(EVENT_STOP_SERVICE);
                }
                mBGHandler.sendEmptyMessageDelayed(EVENT_STOP_SERVICE, MESSAGE_DELAY_STOP_SERVICE);
            }
        }
    }
    /**
     * The fonts are static, so they load once per process. The getters return null until this has
     * run.
     */
    private void initAllFont() {
        if (mTimeFont == null) {
           mTimeFont = Typeface.createFromAsset(getAssets(), "Lynnpixel03.ttf");
        }
        if (mTextFont == null) {
           mTextFont = Typeface.createFromAsset(getAssets(), "ARPixelFont_contact.ttf");
        }
        if (mCJKFont == null) {
           mCJKFont = Typeface.createFromAsset(getAssets(), "DFPixelFontGB-A.ttf");
        }
    }    
    static public Typeface getTimeFont() {
        return mTimeFont;
    }
    static public Typeface getTextFont() {
        return  mTextFont;
    }
    static public Typeface getCJKFont() {
        return  mCJKFont;
    }
    /**
     * Inflates the cover layout and resizes each child in code from dimension resources. It also
     * applies the static fonts and wires key and touch handlers.
     */
    private View getCoverView(Context context) {
        LayoutInflater infl = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = infl.inflate(R.layout.main_cover_view, null); 

        ViewGroup innerFrameLayout = (ViewGroup)v.findViewById(R.id.inner_frame_view);
        DotMatrixUtil.resetViewWidthHeight(context, innerFrameLayout, R.dimen.inner_frame_width, R.dimen.inner_frame_height);   
        
        mBGTheme = (BackgroundImage)v.findViewById(R.id.bg_theme);
        DotMatrixUtil.resetViewWidthHeight(context, mBGTheme, R.dimen.inner_frame_width, R.dimen.inner_frame_height);

        mTvTime = (TextGradientBase)v.findViewById(R.id.text_time);
        mTvTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, DotMatrixUtil.getDimensionPixelSize(this, R.dimen.text_size_time));
        DotMatrixUtil.resetViewWidthHeight(context, mTvTime, R.dimen.inner_frame_width, R.dimen.text_time_height);
        DotMatrixUtil.resetViewPadding(context, mTvTime, R.dimen.width_3_dot, R.dimen.width_2_dot, 0, 0);

        mTempImage = (TemperatureImage) v.findViewById(R.id.text_temp);
        DotMatrixUtil.resetViewWidthHeight(context, mTempImage, R.dimen.inner_frame_width, R.dimen.text_temp_height);

        if (mTvTime != null) {
            mTvTime.setTypeface(getTimeFont()); 
        }   
       
        mTvThreeLine = (ThreeLineTextGradientBase)v.findViewById(R.id.text_three_line);
        DotMatrixUtil.resetViewWidthHeight(context, mTvThreeLine, R.dimen.inner_frame_width, 
                R.dimen.inner_frame_top_layout_height);
        mTvThreeLine.setLineSpacing(DotMatrixUtil.getDimensionPixelSize(this, R.dimen.text_threeline_linespacing_extra), 1.0f);
        DotMatrixUtil.resetViewPadding(context, mTvThreeLine, R.dimen.text_threeline_padding_left, 0, 0, 0);
        mTvThreeLine.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
                DotMatrixUtil.getDimensionPixelSize(this, R.dimen.text_size_threeline_english));
        if (mTvThreeLine != null) {
            mTvThreeLine.setTypeface(getTextFont());
        }
        
        mTvThreeLineLeft = (TextView)v.findViewById(R.id.text_three_line_left);
        DotMatrixUtil.resetViewWidthHeight(context, mTvThreeLineLeft, R.dimen.half_fullscreen_width, 
                R.dimen.inner_frame_top_layout_height);
        mTvThreeLineLeft.setLineSpacing(DotMatrixUtil.getDimensionPixelSize(this, R.dimen.text_threeline_linespacing_extra), 1.0f);
        DotMatrixUtil.resetViewPadding(context, mTvThreeLineLeft, R.dimen.text_threeline_padding_left, 0, 0, 0);
        mTvThreeLineLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
                DotMatrixUtil.getDimensionPixelSize(this, R.dimen.text_size_threeline_english));
        if (mTvThreeLineLeft != null) {
            mTvThreeLineLeft.setTypeface(getTextFont());
        }
        
        mTvThreeLineRight = (TextView)v.findViewById(R.id.text_three_line_right);
        DotMatrixUtil.resetViewWidthHeight(context, mTvThreeLineRight, R.dimen.half_fullscreen_width, 
                R.dimen.inner_frame_top_layout_height);
        mTvThreeLineRight.setLineSpacing(DotMatrixUtil.getDimensionPixelSize(this, R.dimen.text_threeline_linespacing_extra), 1.0f);
        mTvThreeLineRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
                DotMatrixUtil.getDimensionPixelSize(this, R.dimen.text_size_threeline_english));
        DotMatrixUtil.resetViewPadding(context, mTvThreeLineRight, R.dimen.text_right_padding_left, 0, 0, 0);
        if (mTvThreeLineRight != null) {
            mTvThreeLineRight.setTypeface(getTextFont());
        }

        mTvMarquee = (MarqueeText)v.findViewById(R.id.text_marquee);
        DotMatrixUtil.resetViewWidthHeight(context, mTvMarquee, R.dimen.inner_frame_width, R.dimen.inner_frame_top_layout_height);
        DotMatrixUtil.resetViewPadding(context, mTvMarquee, 
                R.dimen.text_threeline_padding_left, R.dimen.marquee_text_padding_top, 0, 0);
        mTvMarquee.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
                DotMatrixUtil.getDimensionPixelSize(this, R.dimen.text_size_threeline_english));
        if (mTvMarquee != null) {
            mTvMarquee.setSelected(true);
        }

        mBtmLayout = (RelativeLayout)v.findViewById(R.id.image_btm);
        // The bottom image is built from the event type current at inflate time.
        updateBtmImage(getEventInfoByType(mCurrentEventType));
       
        mVolImg = (VolumeImage)v.findViewById(R.id.image_volume);
        DotMatrixUtil.resetViewWidthHeight(context, mVolImg, R.dimen.inner_frame_width, R.dimen.inner_frame_height);

        mMergeCallImage = (MergeCallImage)v.findViewById(R.id.image_merge_call);
        DotMatrixUtil.resetViewWidthHeight(context, mMergeCallImage, R.dimen.inner_frame_width, 
                R.dimen.inner_frame_top_layout_height);
        
        mInnerFrameLayout = (GradientView)v.findViewById(R.id.full_screen_layout);
        if (mInnerFrameLayout != null) {
            mInnerFrameLayout.setClickable(true);
            mInnerFrameLayout.setFocusableInTouchMode(true);

            mInnerFrameLayout.setKeyHandler(mKeyHandler);
            // The touch listener and touch handler are installed only when
            // getRemoveArrowAnimFlagByACC is false. Otherwise only the key handler is set.
            if (!DotMatrixUtil.getRemoveArrowAnimFlagByACC()) {
                mInnerFrameLayout.setTouchHandler(mTouchHandler);
                mInnerFrameLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent motionEvent) {
                        // While the home stage is 2222, touch down cancels the pending 104. Touch
                        // up reschedules 104 with 1111 after three seconds, unless the timeout is
                        // exactly 5000 ms.
                        if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                            if (mCurrentHomeStage == HOME_STAGE_LASTCALL && mHandler != null) {
                                mHandler.removeMessages(EVENT_HOME_STAGE_CHANGE);
                            }
                        }
                        else if(motionEvent.getAction() == MotionEvent.ACTION_UP){
                            if (mCurrentHomeStage == HOME_STAGE_LASTCALL
                                    && mScreenTimeoutMillis != ScreenTimeOut.WEATHER.getValue()
                                    && mHandler != null) {
                                mHandler.removeMessages(EVENT_HOME_STAGE_CHANGE);
                                mHandler.sendMessageDelayed(mHandler.obtainMessage(EVENT_HOME_STAGE_CHANGE, HOME_STAGE_WEATHERCLOCK, 0), MESSAGE_DELAY_HOME_STAGE_TO_WEATHERCLOCK);
                            }
                            // Every touch up reports user activity, so touching the cover extends
                            // its timeout.
                            if (mPowerManager != null) {
                                PowerManagerReflection.userActivity(mPowerManager, SystemClock.uptimeMillis(), false);
                            }
                        }
                        // Returning true consumes every touch event on this view.
                        return true;
                    }
                });
            }
        }
        mLastCallImage = (LastCallImage) v.findViewById(R.id.lastcall);
        DotMatrixUtil.resetViewWidthHeight(context, mLastCallImage, R.dimen.inner_frame_width, R.dimen.inner_frame_height);
        return v;
    }
    /**
     * The bottom image is removed while mBtmLayout is still set. After that, every view reference
     * is cleared so the next show inflates afresh. This does not detach the window.
     */
    private void releaseCoverView() {
        removeCurrentBtmImage();

        mCoverView = null;
        mInnerFrameLayout = null;
        mBGTheme = null;
        mTvTime = null;
        mTempImage = null;
        mTvThreeLine = null;
        mTvThreeLineLeft = null;
        mTvThreeLineRight = null;
        mBtmLayout = null;
        mTvMarquee = null;
        mVolImg = null;
        mCurrentBtmImage = null;
        mMergeCallImage = null;
        mLastCallImage = null;
    }
    /**
     * A holiday theme overrides the stored theme. Otherwise the stored name's prefix picks the
     * index: No_theme gives 0, livewallpaper_ gives 3, anything else gives 1, and no name gives 0.
     */
    private void setTheme(){
        if (HolidayUtils.getInstance(this, false).isShowHolidayTheme()) {
            DotImage.sCurrentTheme = 2;
        }
        else {
            try {
                mCurrThemeName = ThemeUtil.readThumbMeta2Prf("theme_meta", "current_bg_theme", this);
            }
            catch (IOException e1) {
                e1.printStackTrace();
            }
            // If reading throws, mCurrThemeName keeps the value from an earlier call.
            if (mCurrThemeName != null) {//theme
                if (mCurrThemeName.startsWith("No_theme")){
                    DotImage.sCurrentTheme = 0;
                } else if (mCurrThemeName.startsWith("livewallpaper_")){
                    DotImage.sCurrentTheme = 3;
                } else {
                    DotImage.sCurrentTheme = 1;
                }
            }
            else {//no theme
                DotImage.sCurrentTheme = 0;
            }
        }

      Log.d("DotMatrix", "[CoverService] setTheme, sCurrentTheme = " + DotImage.sCurrentTheme);
      // Only index 0 uses a black background. Every other index draws over a transparent
      // background, and text is white in both cases.
      if (DotImage.sCurrentTheme == 0) {
          DotImage.sBackgroundColor = Color.BLACK;
          DotImage.sTextColor = Color.WHITE;
      }
      else {
          DotImage.sBackgroundColor = Color.TRANSPARENT;
          DotImage.sTextColor = Color.WHITE;
      }
    }

    /** Debug flag */
    public static final boolean LOG_DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
    /** indicate this is multi-parties call or not */
    private boolean mIsMultiParty = false;

    /**
     * Compared with the first ring slot of a dual-phone ring on newer SDKs. mSub1 means the
     * numbers keep their order; mSub2 means they are swapped.
     */
    public static int mSub1 = 0;
    /** Current event information */
    private EventInfo mCurrentEventInfo = null;

    public enum ViewConfig {
        /** Config of view type for Time + Icon(Volume/charging/Temperature) form */
        TIME_N_ICON,
        /** Config of view type for all Alert, like Calendar/Alarm/Miss call/... */
        ALERT,
        /** Config of view type for phone, like incoming/out going/last call */
        PHONE,
        /** Config of view type for dual phone */
        DUAL_PHONE,
        /** Config of view type for volume only form */
        VOLUME,
        /** Config of view type for charging only form */
        CHARGING,
        /** Config of view type for full animation */
        FULL_ANIM,

    }

    /**
     * Update some content if needed.
     *
     * @param context The context implementation
     * @param newEvent New event to be updated
     */
    private void updateContent(Context context, EventInfo newEvent) {
        // Update time
        updateTime(context);
        // A null event only refreshes the time; mCurrentEventInfo keeps the previous event.
        if (null != newEvent) {
            mCurrentEventInfo = newEvent;
            Log.d("DotMatrix", "[CoverService] updateContent newEvent type: "
                    + mCurrentEventInfo.mEventType);
            setTheme();
            updateBackgroundImage(newEvent.mEventType);
            switch (newEvent.mEventType) {
            case 2:
            case 4: {
                // update updateThreeLineText
                updateThreeLineText(newEvent);
                // update Image
                updateBtmImage(newEvent);

                updateConfig(context, ViewConfig.PHONE);
                break;
            }
            case 3: {
                String displayName = newEvent.mDisplayName;
                if (TextUtils.isEmpty(displayName)) {
                    displayName = newEvent.mPhoneNumber;
                }
                // update updateThreeLineText
                updateThreeLineText(newEvent);
                // update Image
                updateBtmImage(newEvent);

                updateConfig(context, ViewConfig.PHONE);
                break;
            }
            // dual phone ring
            case 1: {
                // update updateThreeLineText
                updateThreeLineText(newEvent);
                // update Image
                updateBtmImage(newEvent);

                updateConfig(context, ViewConfig.DUAL_PHONE);
                break;

            }
            case 5: {
                updateBtmImage(newEvent);

                updateConfig(context, ViewConfig.FULL_ANIM);

                break;
            }
            // calendar alert
            case 13: {
                // Without an intent, or without the extras, id, begin and end stay 0.
                long id = 0, begin = 0, end = 0;
                if (null != newEvent.mIntent) {
                    id = newEvent.mIntent.getLongExtra("event_id", 0);
                    begin = newEvent.mIntent.getLongExtra("present_begin",
                            0);
                    end = newEvent.mIntent.getLongExtra("present_end", 0);
                }

                if (LOG_DEBUG) {
                    Log.d("DotMatrix",
                            "[CoverService] EVENT_ALERT_CALENDAR, id: " + id + " begin: " + begin
                                    + " end: " + end);
                }

                // Locale.US keeps digits and the AM/PM marker fixed across locales. 15:05 shows as
                // "15:05" in 24-hour mode or "3:05PM" in 12-hour mode.
                SimpleDateFormat sdf = new SimpleDateFormat(
                        DateFormat.is24HourFormat(context) ? "H:mm" : "h:mma", Locale.US);
                String szBegin = sdf.format(new Date(begin));
                String szEnd = sdf.format(new Date(end));
                // The three lines are the begin time, "    1" and the end time, e.g. "9:00AM\n
                // 1\n10:30AM".
                updateThreeLineText(szBegin + "\n    1\n" + szEnd);

                // update Image
                updateBtmImage(newEvent);
                if (mCurrentBtmImage != null && mCurrentBtmImage instanceof CalendarImage) {
                    int date = 0;
                    Time currentTime = new Time();
                    // The day of month is taken from the event's begin time, e.g. a begin on the
                    // 7th gives 7.
                    currentTime.set(begin);
                    date = currentTime.monthDay;
                    ((CalendarImage) mCurrentBtmImage).updateDate(date);
                }

                updateConfig(context, ViewConfig.ALERT);
                break;
            }
            // task alert
            case 14: {
                long duedateLong = 0;
                if (null != newEvent.mIntent) {
                    duedateLong = newEvent.mIntent.getLongExtra("task_duedate_long",
                            0);
                }
                Log.d("DotMatrix", "[CoverService] EVENT_ALERT_TASK, duedateLong = " + duedateLong);
                // A due date of 0 or less falls back to the preformatted "task_duedate" string.
                // Without an intent the three-line text is left unchanged.
                if (duedateLong <= 0) {
                    if (null != newEvent.mIntent) {
                        updateThreeLineText(newEvent.mIntent
                                .getStringExtra("task_duedate"));
                    }
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat(
                            DateFormat.is24HourFormat(context) ? "H:mm" : "h:mma", Locale.US);
                    updateThreeLineText(sdf.format(new Date(duedateLong)));
                }
                // update Image
                updateBtmImage(newEvent);

                updateConfig(context, ViewConfig.ALERT);
                break;
            }
            // low battery
            case 21: {
                // update Image
                updateBtmImage(newEvent);

                // Passing a null receiver returns the sticky ACTION_BATTERY_CHANGED intent without
                // registering anything. It is null if no battery broadcast has been sent yet.
                IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                Intent batteryStatus = context.registerReceiver(null, ifilter, null, null);

                if (mCurrentBtmImage != null && mCurrentBtmImage instanceof BatteryImage) {
                    if (batteryStatus != null) {
                        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                        if (level != -1 && scale != -1) {
                            // Worked example: level 120 with scale 200 gives 120 * 100 / 200 = 60.
                            // Multiplying before dividing keeps integer precision.
                            int batPct = level * 100 / scale;
                            ((BatteryImage) mCurrentBtmImage).updateBatteryImg(
                                    BatteryImage.BatteryMode.LOW_BATTERY, batPct);
                        }
                    }
                }

                updateConfig(context, ViewConfig.TIME_N_ICON);
                break;
            }
            // charging
            case 30: {
                // update Image
                updateBtmImage(newEvent);
                if (mCurrentBtmImage != null && mCurrentBtmImage instanceof BatteryImage) {
                    // Unlike the low-battery case, level and scale come from the event's own
                    // intent, not from the sticky broadcast.
                    int level = newEvent.mIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    int scale = newEvent.mIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                    if (level != -1 && scale != -1) {
                        int batPct = level * 100 / scale;
                        ((BatteryImage) mCurrentBtmImage).updateBatteryImg(
                                BatteryImage.BatteryMode.CHARGING, batPct);
                    }
                }
                updateConfig(context, ViewConfig.TIME_N_ICON);
                break;
            }
            // timer alarm
            case 12: {
                String incomingMessage = getString(R.string.timer_message);
                // update updateThreeLineText
                updateThreeLineText(incomingMessage);
                // update Image
                updateBtmImage(newEvent);

                updateConfig(context, ViewConfig.ALERT);
                break;
            }
            // alarm
            case 11: {
                SimpleDateFormat sdf = new SimpleDateFormat(DateFormat.is24HourFormat(context) ? "H:mm"
                        : "h:mma", Locale.US);
                // The alarm shows the current time when the event arrives.
                String time = sdf.format(new Date());
                updateThreeLineText(time);

                // update Image
                updateBtmImage(newEvent);

                updateConfig(context, ViewConfig.ALERT);
                break;
            }
            // Time, theme and background were already refreshed above; view visibility is left as
            // it was.
            case 6: {
                break;
            }
            // weather
            case 26: {
                // update Image
                updateBtmImage(newEvent);

                updateWeatherContent();

                updateConfig(context, ViewConfig.TIME_N_ICON);

                // Pending message 110 is removed before reposting, so repeated weather events
                // leave at most one queued. It is reposted 200 ms later only when the temperature
                // image is in mode 0.
                if (mHandler != null) {
                    mHandler.removeMessages(EVENT_DELAYTOSEND_HOMESTAGE_CHANGE);
                    if (mTempImage != null) {
                        if (mTempImage.getCurrMode() == 0) {
                            mHandler.sendEmptyMessageDelayed(EVENT_DELAYTOSEND_HOMESTAGE_CHANGE, DELAY_TO_SEND_HOMESTATE_CHANGE_TIME);
                        }
                    }
                }
                break;
            }
            case 22:
            case 23:
            case 24:
            case 25:
            case 27: {
                // update Image
                updateBtmImage(newEvent);

                updateConfig(context, ViewConfig.TIME_N_ICON);
                break;
            }
            // volume
            case 0: {
                // Without an AudioManager the VOLUME config is still applied, with the volume
                // image unchanged.
                if (null != mAudioManager) {
                    VolumeImage.ModeType mode = VolumeImage.ModeType.NORMAL;
                    int streamType = getCurrentStreamType();
                    int curVolume = mAudioManager.getStreamVolume(streamType);
                    int maxVolume = mAudioManager.getStreamMaxVolume(streamType);

                    // Ring volume takes its icon mode from the ringer mode. Music at volume 0
                    // shows SILENT. Every other stream shows NORMAL.
                    if (streamType == AudioManager.STREAM_RING) {
                        int ringerMode = mAudioManager.getRingerMode();
                        switch (ringerMode) {
                        case AudioManager.RINGER_MODE_SILENT:
                            mode = VolumeImage.ModeType.SILENT;
                            break;
                        case AudioManager.RINGER_MODE_VIBRATE:
                            mode = VolumeImage.ModeType.VIBRATE;
                            break;
                        case AudioManager.RINGER_MODE_NORMAL:
                        default:
                            mode = VolumeImage.ModeType.NORMAL;
                            break;
                        }
                    } else if (streamType == AudioManager.STREAM_MUSIC && 0 == curVolume) {
                        mode = VolumeImage.ModeType.SILENT;
                    }

                    if (LOG_DEBUG) {
                        Log.d("DotMatrix", "[CoverService] EVENT_VOLUME, streamType = "
                                + streamType + ", mode = " + mode + ", volume = " + curVolume);
                    }
                    if (null != mVolImg) {
                        mVolImg.updateVolImage(streamType, mode, curVolume, maxVolume);
                    }
                }
                updateConfig(context, ViewConfig.VOLUME);
                break;
            }
            // music
            case 101: {
                if (mEventService != null) {
                    // The music service calls are only for logging, so their exceptions are logged
                    // and ignored.
                    try {
                        Log.d("DotMatrix", "[CoverService] Title: " + mEventService.getMusicTitle()
                                + ", Album: " + mEventService.getMusicAlbum());
                    } catch (Exception e) {
                        Log.w("DotMatrix", "[CoverService] Exception object: " + e);
                    }
                }
                updateBtmImage(newEvent);
                updateThreeLineText(newEvent);

                // With the screen off, music falls back to TIME_N_ICON. With FM radio and a name
                // that is not customized, ALERT shows the three-line view. Otherwise PHONE shows
                // the marquee. This must match the view chosen in updateThreeLineText(EventInfo)
                // for event type 101, or the title lands in a hidden view.
                if (isActualScreenOn(context)) {
                    if (isFMRadioPlaying()) {
                        if (isFMNameCustomized()) {
                            updateConfig(context, ViewConfig.PHONE);
                        } else {
                            updateConfig(context, ViewConfig.ALERT);
                        }
                    } else {
                        updateConfig(context, ViewConfig.PHONE);
                    }
                } else {
                    updateConfig(context, ViewConfig.TIME_N_ICON);
                }

                // The marquee scrolls only while the screen is on and music plays; otherwise it is
                // reset to its start.
                if (mTvMarquee != null) {
                    if (isActualScreenOn(context) && isMusicPlaying())
                        mTvMarquee.startScroll(2);
                    else
                        mTvMarquee.resetPosition();
                }
                break;
            }
            // voice assistant listening, voice recorder, flashlight
            case 15:
            case 102:
            case 103: {
                // update Image
                updateBtmImage(newEvent);
                updateConfig(context, ViewConfig.TIME_N_ICON);
                break;
            }
            // Types of 1000 and above get TIME_N_ICON. Other unknown types change nothing after
            // the time, theme and background updates.
            default: {
                // For additional third party please check
                if (newEvent.mEventType >= EVENT_NOTIFICATION_3RD_PARTY_BASE) {
                    // update Image
                    updateBtmImage(newEvent);

                    updateConfig(context, ViewConfig.TIME_N_ICON);
                }
                break;
            }
            }
        }
    }

    /**
     * Chooses Celsius or Fahrenheit from the user setting and pushes the current condition and
     * temperature to both weather views.
     */
    private void updateWeatherContent() {
        Log.d("DotMatrix", "[CoverService] updateWeatherContent");
        try {
            WeatherInfo weatherInfo = getWeatherInfo();
            WeatherImage.WeatherCond weatherId = WeatherImage.WeatherCond.NONE;
            int temperature = 0;
            boolean isCelsius = WeatherUtility.isTemperatureCelsius(CoverService.this);

            // In Extreme Power Saving, valid weather data is ignored and the views get the no-data
            // state with condition NONE.
            if (null != weatherInfo && weatherInfo.IsDataValid() && !mEPSState) {
                weatherId = WeatherImage.getWeatherCondMapping(weatherInfo.getCurrCondID());

                if (isCelsius) {
                    temperature = weatherInfo.getCurrTempC();
                } else {
                    temperature = weatherInfo.getCurrTempF();
                }

                if (mTempImage != null) {
                    mTempImage.updateCurrentTemp(temperature, isCelsius, true);
                }

                if (mCurrentBtmImage != null && mCurrentBtmImage instanceof WeatherImage) {
                    Log.d("DotMatrix", "[CoverService] updateWeatherContent" + " id: " + weatherId
                            + ", temp: " + temperature + ", isCelsius: " + isCelsius);
                    ((WeatherImage) mCurrentBtmImage).updateWeatherImg(weatherId, temperature,
                            isCelsius);
                }

            } else {
                if (mTempImage != null) {
                    mTempImage.updateCurrentTemp(temperature, isCelsius, false);
                }

                if (mCurrentBtmImage != null && mCurrentBtmImage instanceof WeatherImage) {
                    ((WeatherImage) mCurrentBtmImage).updateWeatherImg(WeatherImage.WeatherCond.NONE,
                            temperature, isCelsius);
                }
            }
        } catch (Exception e) {
            // Any exception resets both views to NONE, 0 and Fahrenheit (false), whatever the
            // user's unit setting.
            Log.w("DotMatrix", "updateWeatherContent, Exception object: " + e);
            if (mTempImage != null) {
                mTempImage.updateCurrentTemp(0, false, false);
            }

            if (mCurrentBtmImage != null && mCurrentBtmImage instanceof WeatherImage) {
                ((WeatherImage) mCurrentBtmImage).updateWeatherImg(WeatherImage.WeatherCond.NONE, 0, false);
            }
        }
    }

    /**
     * Update the view visibility
     *
     * @param config The view configuration to apply
     */
    private void updateConfig(Context context, ViewConfig config) {
        // Every call hides mLastCallImage and resets mCurrentHomeStage to 1111. Each view is shown
        // only for its configs and set INVISIBLE otherwise, so it keeps its layout space.
        Log.d("DotMatrix", "[CoverService] update config " + config);

        if (mLastCallImage != null) {
            mCurrentHomeStage = HOME_STAGE_WEATHERCLOCK;
            mLastCallImage.setVisibility(View.INVISIBLE);
        }

        if (null != mTvTime) {
            if (config == ViewConfig.TIME_N_ICON) {
                if (mTvTime.getVisibility() != View.VISIBLE) {
                    mTvTime.setVisibility(View.VISIBLE);
                }
            } else {
                mTvTime.setVisibility(View.INVISIBLE);
            }
        }

        if (null != mTempImage) {
            if (config == ViewConfig.TIME_N_ICON) {
                // In TIME_N_ICON the temperature image is shown for any non-zero theme. With theme
                // 0 it is shown only in modes 1 and 2.
                if (DotImage.sCurrentTheme != 0) {
                    mTempImage.setVisibility(View.VISIBLE);
                } else if (mTempImage.getCurrMode() == 2
                        || mTempImage.getCurrMode() == 1) {
                    mTempImage.setVisibility(View.VISIBLE);
                } else {
                    mTempImage.setVisibility(View.INVISIBLE);
                }
            } else {
                mTempImage.setVisibility(View.INVISIBLE);
            }
        }

        if (null != mTvThreeLine) {
            if (config == ViewConfig.ALERT) {
                if (mTvThreeLine.getVisibility() != View.VISIBLE) {
                    mTvThreeLine.setVisibility(View.VISIBLE);
                }
            } else {
                mTvThreeLine.setVisibility(View.INVISIBLE);
            }
        }

        if (null != mTvThreeLineLeft) {
            if (config == ViewConfig.DUAL_PHONE) {
                if (mTvThreeLineLeft.getVisibility() != View.VISIBLE) {
                    mTvThreeLineLeft.setVisibility(View.VISIBLE);
                }
            } else {
                mTvThreeLineLeft.setVisibility(View.INVISIBLE);
            }
        }

        if (null != mTvThreeLineRight) {
            if (config == ViewConfig.DUAL_PHONE) {
                if (mTvThreeLineRight.getVisibility() != View.VISIBLE) {
                    mTvThreeLineRight.setVisibility(View.VISIBLE);
                }
            } else {
                mTvThreeLineRight.setVisibility(View.INVISIBLE);
            }
        }

        if (null != mTvMarquee) {
            if (config == ViewConfig.PHONE) {
                // A multi-party call swaps the marquee for mMergeCallImage. The merge image is
                // shown only for PHONE.
                if (mIsMultiParty) {
                    mTvMarquee.setVisibility(View.INVISIBLE);
                } else {
                    mTvMarquee.setVisibility(View.VISIBLE);
                }
            } else {
                mTvMarquee.setVisibility(View.INVISIBLE);
            }
        }

        if (null != mMergeCallImage) {
            if (mIsMultiParty && config == ViewConfig.PHONE) {
                if (mMergeCallImage.getVisibility() != View.VISIBLE) {
                    mMergeCallImage.setVisibility(View.VISIBLE);
                }
            } else if (mMergeCallImage.getVisibility() == View.VISIBLE) {
                mMergeCallImage.setVisibility(View.INVISIBLE);
            }
        }

        if (null != mVolImg) {
            if (config == ViewConfig.VOLUME) {
                if (mVolImg.getVisibility() != View.VISIBLE) {
                    mVolImg.setVisibility(View.VISIBLE);
                }
            } else {
                mVolImg.setVisibility(View.INVISIBLE);
            }
        }

        if (null != mBGTheme) {
            if (config == ViewConfig.FULL_ANIM) {
                mBGTheme.setVisibility(View.INVISIBLE);
            } else {
                mBGTheme.setVisibility(View.VISIBLE);
            }
        }

        // The bottom layout is visible for every config except VOLUME.
        if (null != mBtmLayout) {
            if (config == ViewConfig.TIME_N_ICON || config == ViewConfig.ALERT
                    || config == ViewConfig.CHARGING || config == ViewConfig.PHONE
                    || config == ViewConfig.DUAL_PHONE || config == ViewConfig.FULL_ANIM) {
                if (mBtmLayout.getVisibility() != View.VISIBLE) {
                    Log.d("DotMatrix", "[CoverService] mBtmLayout visible");
                    mBtmLayout.setVisibility(View.VISIBLE);
                }
            } else {
                Log.d("DotMatrix", "[CoverService] mBtmLayout invisible");
                mBtmLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Update the time
     *
     * @param context The context value to get something
     */
    private void updateTime(Context context) {
        // Both the temperature image and the time view are required, since the mode read from the
        // temperature image decides between clock and date.
        if (null == mTempImage) {
            Log.d("DotMatrix", "[CoverService] updateTime, mTempImage is null.");
            return;
        }

        if (null == mTvTime) {
            Log.d("DotMatrix", "[CoverService] updateTime, mTvTime is null.");
            return;
        }

        int currentMode = mTempImage.getCurrMode();

        // Mode 0 shows the clock, modes 1 and 2 show the date, and any other mode leaves the text
        // unchanged.
        if (currentMode == 0) {
            if (DateFormat.is24HourFormat(context)) {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
                mTvTime.setText(sdf.format(new Date()));
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);
                String timeContents = sdf.format(new Date());
                // In 12-hour mode "hh:mm a" yields e.g. "03:05 PM". Splitting on whitespace gives
                // ["03:05", "PM"], so only "03:05" is shown and the AM/PM marker is dropped. If
                // the split does not give exactly two tokens, the previous text stays.
                String timeTokens[] = timeContents.split("\\s");
                if (timeTokens.length == 2) {
                    mTvTime.setText(timeTokens[0]);
                }
            }
        } else if (currentMode == 2
                || currentMode == 1) {
            Format dateFormat = DateFormat.getDateFormat(CoverService.this);
            String timeFormat = "MM/dd";

            if (null != dateFormat) {
                if (dateFormat instanceof SimpleDateFormat) {
                    String localPattern = ((SimpleDateFormat) dateFormat).toLocalizedPattern();
                    Log.d("DotMatrix", "[CoverService] updateTime, LocalizedPattern: "
                            + localPattern);

                    // Day-first locales get "dd/MM", e.g. pattern "dd/MM/yyyy" shows "07/03",
                    // while "M/d/yy" shows "03/07". If "d" is absent, -1 is less than any index of
                    // "M", so "dd/MM" is chosen. If neither letter is found, both are -1 and
                    // "MM/dd" is kept.
                    if (localPattern.indexOf("d") < localPattern.indexOf("M")) {
                        timeFormat = "dd/MM";
                    } else {
                        timeFormat = "MM/dd";
                    }
                }
            }
            SimpleDateFormat sdf = new SimpleDateFormat(timeFormat, Locale.US);
            mTvTime.setText(sdf.format(new Date()));
        }
    }

    /**
     * Fill in the string as rules of three lines string
     *
     * @param inputString String need to be arranged
     */
    private void updateThreeLineText(String inputString) {
        if (null != mTvThreeLine) {
            // Uses the stored mCurrentEventType, not the type of the event being handled.
            mTvThreeLine.setText(inputString, mCurrentEventType);
        }
    }

    /**
     * fill in the string as rules of three lines string
     *
     * @param event The source event
     */
    private void updateThreeLineText(EventInfo event) {
        if (null != event) {
            // dual phone ring
            if (event.mEventType == EVENT_INCOMING_CALL_DUAL) {
                // Both lists must hold exactly two entries. Otherwise both numbers stay empty, and
                // the left and right texts keep whatever they showed before.
                ArrayList<CharSequence> numList = null;
                ArrayList<Integer> simList = null;
                if (null != event.mIntent) {
                    numList = event.mIntent
                            .getCharSequenceArrayListExtra("dual_phone_ring_number");
                    simList = event.mIntent
                            .getIntegerArrayListExtra("dual_phone_ring_slot");
                }

                String phoneNo1 = "";
                String phoneNo2 = "";

                if ((simList != null) && (simList.size() == 2) && (numList != null)
                        && (numList.size() == 2)) {
                    // The first slot is matched against mSub1/mSub2 on newer SDKs and against
                    // 10/11 otherwise. A match on the second value swaps the numbers so the left
                    // view always gets the first subscription's number. If neither value matches,
                    // nothing is written.
                    if (EventService.isSDKVersionHigherThenL()) {
                        if (simList.get(0) == mSub1) {
                            phoneNo1 = numList.get(0).toString();
                            phoneNo2 = numList.get(1).toString();
                        } else if (simList.get(0) == mSub2) {
                            phoneNo1 = numList.get(1).toString();
                            phoneNo2 = numList.get(0).toString();
                        }
                    } else {
                        if (simList.get(0) == 10) {
                            phoneNo1 = numList.get(0).toString();
                            phoneNo2 = numList.get(1).toString();
                        } else if (simList.get(0) == 11) {
                            phoneNo1 = numList.get(1).toString();
                            phoneNo2 = numList.get(0).toString();
                        }
                    }
                }

                if (null != mTvThreeLineLeft && !phoneNo1.isEmpty()) {
                    mTvThreeLineLeft.setText(phoneNo1);
                }

                if (null != mTvThreeLineRight && !phoneNo2.isEmpty()) {
                    mTvThreeLineRight.setText(phoneNo2);
                }
                return;
            }

            // music
            if (event.mEventType == EVENT_APP_MUSIC) {
                if (isFMRadioPlaying()) {
                    if (isFMNameCustomized() && (mTvMarquee != null)) {
                        mTvMarquee.setText(getMusicTitle(), event.mEventType);
                    } else if (mTvThreeLine != null) {
                        mTvThreeLine.setText(getMusicTitle());
                    }
                } else if (mTvMarquee != null) {
                    mTvMarquee.setText(getMusicTitle(), event.mEventType);
                }
                return;
            }
            // All other event types hand the whole event to the marquee.
            if (null != mTvMarquee) {
                mTvMarquee.setText(event);
            }
        } else {
            Log.e("DotMatrix", "[CoverService] updateThreeLineText, event is null!!");
        }
    }

    private void updateBtmImage(EventInfo event) {
        if (mBtmLayout == null || event == null) {
            return;
        }

        Log.d("DotMatrix", "[CoverService] updateBtmImage eventType: "
                + event.mEventType);

        // The old image is removed before any early return, so a blanked or unmatched event leaves
        // the layout with no child image and at most one image is ever attached.
        removeCurrentBtmImage();

        // While the proximity sensor reports near, event types 1, 2, 3, 4, 11 and 12 get only the
        // plain background and no image, and mHideBottomUI is not checked. Other types fall
        // through and still draw.
        if (mbPSensorNear) {
            switch (event.mEventType) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 11:
                case 12:
                    mBtmLayout.setBackgroundColor(DotImage.sBackgroundColor);
                    return;
                default:
                    break;
            }
        } else {
            // mHideBottomUI blanks every event type, but only while the sensor is not near.
            if (mHideBottomUI) {
                if (LOG_DEBUG) Log.d("DotMatrix", "[CoverService] updateBtmImage mHideBottomUI: " + mHideBottomUI);
                mBtmLayout.setBackgroundColor(DotImage.sBackgroundColor);
                return;
            }
        }
        // The background is cleared only once the event is known to draw, so an image is never
        // drawn over the blank fill.
        mBtmLayout.setBackgroundColor(Color.TRANSPARENT);

        DotImage dotImage = null;
        switch (event.mEventType) {
            case 1:
            case 2:
            case 4: {
                dotImage = new IncomingCallImage(this, event.mEventType);
                break;
            }
            case 3: {
                InCallImage inCallImage = new InCallImage(this);
                // With the no-animation flag set, the speaker-off layout is always drawn. If
                // AudioManager is unavailable, neither mode is drawn.
                if (!DotMatrixUtil.getRemoveArrowAnimFlagByACC()) {
                    AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                    if (audioManager != null) {
                        if (audioManager.isSpeakerphoneOn()) {
                            Log.d("DotMatrix", "[CoverService] updateBtmImage, speaker is on.");
                            inCallImage.drawSpeakerOnMode();
                        } else {
                            Log.d("DotMatrix", "[CoverService] updateBtmImage, speaker is off.");
                            inCallImage.drawSpeakerOffMode();
                        }
                    }
                } else {
                    inCallImage.drawSpeakerOffMode();
                }
                dotImage = inCallImage;
                break;
            }
            case 5: {
                String fileName = "";
                // getStringExtra can return null. The constant-first equals below handles that,
                // and a null or other file name still yields an empty image sized to the inner
                // frame.
                if (event.mIntent != null) {
                    fileName = event.mIntent.getStringExtra("fileName");
                }

                CustomizedImage tmpImage = new CustomizedImage(this);
                float width = DotMatrixUtil.getDimensionPixelSize(this, R.dimen.inner_frame_width);
                float height = DotMatrixUtil.getDimensionPixelSize(this, R.dimen.inner_frame_height);
                tmpImage.setLayoutParams(new RelativeLayout.LayoutParams((int) width, (int) height));

                if ("LaunchApp".equals(fileName)) {
                    // The callback is kept in a field and fires when the launch animation ends.
                    mLaunchNotificationCallBack = new LaunchNotificationCallBack();
                    tmpImage.setAnimationFinishCallBack(mLaunchNotificationCallBack);
                    ArrayList<int[][]> tmpList = null;
                    try {
                        // Decoded animations are cached per file name, so the PNG sequence is read
                        // only once. If the map is null, nothing is cached, and a null list is
                        // passed to setDotMatrixList.
                        if (mArrayListMap != null) {
                            if (mArrayListMap.containsKey(fileName)) {
                                tmpList = mArrayListMap.get(fileName);
                            } else {
                                tmpList = DotMatrixUtil.readPNGtoAnimation(this, fileName, "", 35, 48, 27);
                                // A failed read is not cached, so the next event retries it.
                                if (tmpList != null) {
                                    mArrayListMap.put(fileName, tmpList);
                                }
                            }
                        }
                        tmpImage.setDotMatrixList(tmpList, false, 0);
                    } catch (Exception e) {
                        Log.d("DotMatrix", "[CoverService] readXMLScript, exception: ");
                        e.printStackTrace();
                    }
                }

                dotImage = tmpImage;
                break;
            }
            case 11: {
                AlarmImage tempImg = new AlarmImage(this);
                dotImage = tempImg;
                break;
            }
            case 12: {
                TimerImage tempImg = new TimerImage(this);
                dotImage = tempImg;
                break;
            }
            case 13: {
                CalendarImage calendarImage = new CalendarImage(this);
                dotImage = calendarImage;
                break;
            }
            case 14: {
                TaskImage taskImage = new TaskImage(this);
                dotImage = taskImage;
                break;
            }
            case 15: {
                SpeaknowImage speaknowImage = new SpeaknowImage(this);
                dotImage = speaknowImage;
                break;
            }
            case 21: {
                BatteryImage tempImg = new BatteryImage(this);
                updateNotificationArrow(event, tempImg);
                dotImage = tempImg;
                break;
            }
            case 22: {
                MisscallImage tempImg = new MisscallImage(this);
                updateNotificationArrow(event, tempImg);
                dotImage = tempImg;
                break;
            }
            case 23: {
                VoicemailImage tempImg = new VoicemailImage(this);
                updateNotificationArrow(event, tempImg);
                dotImage = tempImg;
                break;
            }
            case 24: {
                MessageImage tempImg = new MessageImage(this);
                updateNotificationArrow(event, tempImg);
                dotImage = tempImg;
                break;
            }
            case 25: {
                EmailImage tempImg = new EmailImage(this);
                updateNotificationArrow(event, tempImg);
                dotImage = tempImg;
                break;
            }
            case 26: {
                WeatherImage weatherImage = new WeatherImage(this);
                dotImage = weatherImage;
                break;
            }
            case 27: {
                final String pngFileName = "dot_view_icon_notification_meal_time.png";
                CustomNotificationImage tempImg = new CustomNotificationImage(this,
                        DotMatrixUtil.getBitmapFromAsset(getAssets(), pngFileName));
                updateNotificationArrow(event, tempImg);
                dotImage = tempImg;
                break;
            }
            case 30: {
                BatteryImage tempImg = new BatteryImage(this);
                updateNotificationArrow(event, tempImg);
                dotImage = tempImg;
                break;
            }
            case 101: {
                boolean isLowBattery = isLowBattery();
                MusicImage tmpImage = new MusicImage(this);

                // The no-control mode takes precedence over the play and pause modes whenever the
                // flag is set.
                if (DotMatrixUtil.getRemoveArrowAnimFlagByACC()) {
                    tmpImage.showNoControlMode(isLowBattery, isMusicPlaying());
                } else if (isMusicPlaying()) {
                    tmpImage.showPlayMode(isLowBattery);
                } else {
                    tmpImage.showPauseMode(isLowBattery);
                }
                dotImage = tmpImage;
                break;
            }
            case 102: {
                VoiceRecorderInfo voiceRecorderInfo = getVoiceRecorderInfo();
                if (voiceRecorderInfo != null) {
                    VoiceRecorderImage voiceRecorderImage = new VoiceRecorderImage(this);
                    int currState = voiceRecorderInfo.getCurrState();
                    long progress = 0;
                    if (currState == 1) {
                        // While recording, progress is the saved progress plus the wall-clock time
                        // since recording started; for example, a saved 5000 ms with a start 2000
                        // ms ago shows 7000 ms. Message 108 re-runs this every 1000 ms, and
                        // removing it first keeps at most one pending.
                        progress = voiceRecorderInfo.getProgress() + System.currentTimeMillis() - voiceRecorderInfo.getStartTime();
                        // refresh the recording progress every second
                        if (mHandler != null) {
                            mHandler.removeMessages(EVENT_VOICE_RECORDER_ELAPSE_TIME);
                            mHandler.sendEmptyMessageDelayed(EVENT_VOICE_RECORDER_ELAPSE_TIME, 1000);
                        }
                    } else {
                        // When not recording, the saved progress is shown as is and the periodic
                        // refresh is cancelled, so a paused or stopped recorder stops redrawing.
                        progress = voiceRecorderInfo.getProgress();
                        if (mHandler != null) {
                            mHandler.removeMessages(EVENT_VOICE_RECORDER_ELAPSE_TIME);
                        }
                    }
                    if (voiceRecorderImage != null) {
                        voiceRecorderImage.setLowBattery(isLowBattery());
                        voiceRecorderImage.updateCurrState(currState);
                        voiceRecorderImage.updateProgress(progress);
                        dotImage = voiceRecorderImage;
                    }
                }
                break;
            }
            case 103: {
                FlashlightImage tmpImage = new FlashlightImage(this);
                tmpImage.setFlashlightState(getFlashlightState());
                tmpImage.drawFlahslight();
                dotImage = tmpImage;
                break;
            }
            default: {
                // Event types from 1000 up are third-party notifications. Lower types with no case
                // above produce no image.
                if (event.mEventType >= EVENT_NOTIFICATION_3RD_PARTY_BASE) {
                    ThirdPartyNotifyInfo thirdPartyNotifyInfo = get3rdNotificationByEventType(event.mEventType);
                    if (thirdPartyNotifyInfo != null) {
                        String pngFileName = "";
                        // Known package names map to bundled asset icons. Any package not listed
                        // falls through with an empty file name and uses its own app icon instead.
                        if (thirdPartyNotifyInfo.mPackageName.equals("jp.naver.line.android")) {
                            pngFileName = "dot_view_icon_notification_line.png";
                        } else if (thirdPartyNotifyInfo.mPackageName.equals("com.facebook.katana")) {
                            pngFileName = "dot_view_icon_notification_facebook.png";
                        } else if (thirdPartyNotifyInfo.mPackageName.equals("com.facebook.orca")) {
                            pngFileName = "dot_view_icon_notification_messenger.png";
                        } else if (thirdPartyNotifyInfo.mPackageName.equals("com.google.android.apps.plus")) {
                            pngFileName = "dot_view_icon_notification_googleplus.png";
                        } else if (thirdPartyNotifyInfo.mPackageName.equals("com.google.android.talk")) {
                            pngFileName = "dot_view_icon_notification_hangouts.png";
                        } else if (thirdPartyNotifyInfo.mPackageName.equals("com.google.android.gm")) {
                            pngFileName = "dot_view_icon_notification_gmail.png";
                        } else if (thirdPartyNotifyInfo.mPackageName.equals("com.tencent.mm")) {
                            pngFileName = "dot_view_icon_notification_wechat.png";
                        } else if (thirdPartyNotifyInfo.mPackageName.equals("com.twitter.android")) {
                            pngFileName = "dot_view_icon_notification_twitter.png";
                        } else if (thirdPartyNotifyInfo.mPackageName.equals("com.sina.weibo") || thirdPartyNotifyInfo.mPackageName.equals("com.sina.weibog3")) {
                            pngFileName = "dot_view_icon_notification_weibo.png";
                        } else if (thirdPartyNotifyInfo.mPackageName.equals("com.skype.raider") || thirdPartyNotifyInfo.mPackageName.equals("com.skype.rover")) {
                            pngFileName = "dot_view_icon_notification_skype.png";
                        } else if (thirdPartyNotifyInfo.mPackageName.equals("com.tencent.mobileqq")) {
                            pngFileName = "dot_view_icon_notification_qq.png";
                        } else if (thirdPartyNotifyInfo.mPackageName.equals("im.yixin")) {
                            pngFileName = "dot_view_icon_notification_yixin.png";
                        } else if (thirdPartyNotifyInfo.mPackageName.equals("com.htc.zero")) {
                            pngFileName = "dot_view_icon_notification_zoe.png";
                        } else if (thirdPartyNotifyInfo.mPackageName.equals("com.htc.launcher")) {
                            // For this package the icon depends on the "dotview_icon" extra. A
                            // missing bundle or an unrecognized value falls back to the blinkfeed
                            // icon.
                            Bundle bundle = thirdPartyNotifyInfo.mExtra;
                            if (bundle != null) {
                                String type = bundle.getString("dotview_icon", "");
                                Log.d("DotMatrix", "home notification type: " + type);
                                if (type.equals("com.htc.themepicker")) {
                                    pngFileName = "dot_view_icon_notification_theme.png";
                                } else if (type.equals("stat_notify_prism")) {
                                    pngFileName = "dot_view_icon_notification_blinkfeed.png";
                                } else if (type.equals("stat_notify_blinkhome")) {
                                    pngFileName = "dot_view_icon_notification_sensehome.png";
                                } else {
                                    pngFileName = "dot_view_icon_notification_blinkfeed.png";
                                }
                            } else {
                                pngFileName = "dot_view_icon_notification_blinkfeed.png";
                            }
                        } else if (thirdPartyNotifyInfo.mPackageName.equals("com.qzone")) {
                            pngFileName = "dot_view_icon_notification_qzone.png";
                        } else if (thirdPartyNotifyInfo.mPackageName.equals("com.google.android.apps.messaging")) {
                            pngFileName = "dot_view_icon_notification_google_messenger.png";
                        }
                        if (!pngFileName.equals("")) {
                            CustomNotificationImage tempImg = new CustomNotificationImage(this,
                                    DotMatrixUtil.getBitmapFromAsset(getAssets(), pngFileName));
                            updateNotificationArrow(event, tempImg);
                            dotImage = tempImg;
                        } else { // get icon from apk
                            // The icon is decoded from the notifying app's own resources. If the
                            // package or resource cannot be loaded, the error is only logged and
                            // no image is shown.
                            try {
                                Resources res = getPackageManager().getResourcesForApplication(thirdPartyNotifyInfo.mPackageName);
                                Bitmap launchAppIcon = BitmapFactory.decodeResource(res, thirdPartyNotifyInfo.mIcon);
                                CustomNotificationImage tempImg = new CustomNotificationImage(this, launchAppIcon);
                                updateNotificationArrow(event, tempImg);
                                dotImage = tempImg;
                            } catch (Exception e) {
                                Log.d("DotMatrix", "Get launch application resource fail, exception: " + e);
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;
            }
        }
        // An image is attached only when a case produced one. Otherwise the layout stays empty on
        // a transparent background.
        if (dotImage != null) {
            mCurrentBtmImage = dotImage;
            mBtmLayout.addView(mCurrentBtmImage);
        }
    }

    private void updateNotificationArrow(EventInfo event,
                                         AppControlImageBase dotImage) {
        // Arrows appear only when more than one notification is queued, and never when the
        // no-animation flag is set.
        if (getCurrNotificationCount() > 1) {
            if (!DotMatrixUtil.getRemoveArrowAnimFlagByACC()) {
                // The timestamp identifies the shown notification. The head gets the right arrow,
                // the tail gets the left arrow, and any middle one gets both. If head and tail
                // share a timestamp, the head branch wins.
                if (event.mTimestamp == getHeadNotificationTimestamp()) {
                    dotImage.showRightShiftArrow(true);
                } else if (event.mTimestamp == getTailNotificationTimestamp()) {
                    dotImage.showLeftShiftArrow(true);
                } else {
                    dotImage.showShiftArrow(true);
                }
            }
        }
    }

    /**
     * The reference is cleared only when a layout exists to detach from.
     */
    private void removeCurrentBtmImage() {
        if (mCurrentBtmImage != null && mBtmLayout != null) {
            mBtmLayout.removeView(mCurrentBtmImage);
            mCurrentBtmImage = null;
        }
    }

    /*
     * handle InCall handler
    */
    private void answerCall(Context context) {
        // On newer SDKs, TelecomManager is reached by class name and the "telecom" service string.
        // Any failure, including a missing class or method, is printed and swallowed.
        if (EventService.isSDKVersionHigherThenL()) {
            Log.d("DotMatrix", "answerCall, TelecomManager.acceptRingingCall()");
            try {
                Class<?> c = Class.forName("android.telecom.TelecomManager");
                Method acceptRingingCall = c.getMethod("acceptRingingCall");
                Object tm = getSystemService("telecom");
                acceptRingingCall.invoke(tm);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (mTelephonyManager != null) {
            try {
                if (LOG_DEBUG) Log.v("DotMatrix", "Get getTeleService...");
                // Older SDKs reach the hidden getITelephony through reflection. setAccessible is
                // needed because the method is not public.
                Class<?> c = Class.forName(mTelephonyManager.getClass().getName());
                Method m = c.getDeclaredMethod("getITelephony");
                m.setAccessible(true);
                ITelephony telephonyService = (ITelephony) m.invoke(mTelephonyManager);
                // The ringer is silenced before answering, so it stops even if the answer call
                // throws.
                telephonyService.silenceRinger();
                Log.v("DotMatrix", "Answering Call now...");
                telephonyService.answerRingingCall();
                Log.v("DotMatrix", "Call answered...");
            } catch (Exception e) {
                Log.w("DotMatrix", "FATAL ERROR: could not connect to telephony subsystem");
                Log.w("DotMatrix", "Exception object: " + e);
            }
        }
    }

    private void endCall(Context context) {
        // This mirrors answerCall: telecom on newer SDKs, reflected ITelephony otherwise. Errors
        // are only logged.
        if (EventService.isSDKVersionHigherThenL()) {
            Log.d("DotMatrix", "TelecomManager.endCall()");
            try {
                Class<?> c = Class.forName("android.telecom.TelecomManager");
                Method endCall = c.getMethod("endCall");
                Object tm = getSystemService("telecom");
                endCall.invoke(tm);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (mTelephonyManager != null) {
            try {
                if (LOG_DEBUG) Log.v("DotMatrix", "Get getTeleService...");
                Class<?> c = Class.forName(mTelephonyManager.getClass().getName());
                Method m = c.getDeclaredMethod("getITelephony");
                m.setAccessible(true);
                ITelephony telephonyService = (ITelephony) m.invoke(mTelephonyManager);
                Log.v("DotMatrix", "End Call now...");
                telephonyService.endCall();
            } catch (Exception e) {
                Log.w("DotMatrix", "FATAL ERROR: could not connect to telephony subsystem");
                Log.w("DotMatrix", "Exception object: " + e);
            }
        }
    }

    /**
     * getDefault is static, hence invoke(null). This differs from endCallDual only in the first
     * argument to performHtcPhoneActionExt. If the class or method is absent, the exception is
     * logged and nothing happens.
     */
    private void answerCallDual(Context context, int phoneType) {
        try {
            Class<?> clazz = Class
                    .forName("com.htc.telephony.HtcTelephonyManager");

            if (null != clazz) {
                Method method = null;
                method = clazz.getMethod("getDefault");
                Object htcTelephonyManager = null;
                htcTelephonyManager = method.invoke(null);

                if (null != htcTelephonyManager) {
                    Class<?>[] para = {int.class, int.class};
                    Object[] args = {1, phoneType};
                    method = clazz.getMethod("performHtcPhoneActionExt",
                            para);
                    if (method != null) {
                        method.invoke(htcTelephonyManager, args);
                    }
                }
            }
        } catch (Exception e) {
            Log.w("DotMatrix", "answerCallDual, Exception e: " + e);
        }
    }

    private void answerCallDualForL(Context context, Object subidobject) {
        if (mTelephonyManager != null && subidobject != null) {
            try {
                if (LOG_DEBUG) Log.v("DotMatrix", "Get getTeleService...");
                // getDeclaredMethod only finds methods declared on the exact runtime class, not
                // inherited ones, so the lookup runs on the concrete class of the manager.
                Class<?> c = Class.forName(mTelephonyManager.getClass().getName());
                Method m = c.getDeclaredMethod("getITelephony");
                m.setAccessible(true);
                Object telephonyService = m.invoke(mTelephonyManager);
                // The service's concrete class is looked up the same way, because the subscriber
                // methods are resolved by reflection on it.
                c = Class.forName(telephonyService.getClass().getName());
                // Above the L51 check, the subscriber method takes an int id; below it, a long.
                // The boxed type of subidobject must match that branch, or nothing is invoked and
                // no error is logged.
                if (EventService.isSDKVersionHigherThenL51()) {
                    m = c.getDeclaredMethod("answerRingingCallForSubscriber", int.class);
                    m.setAccessible(true);
                    if (subidobject instanceof Integer) {
                        int subid = (int) subidobject;
                        m.invoke(telephonyService, subid);
                    }
                } else {
                    m = c.getDeclaredMethod("answerRingingCallForSubscriber", long.class);
                    m.setAccessible(true);
                    if (subidobject instanceof Long) {
                        long subid = (long) subidobject;
                        m.invoke(telephonyService, subid);
                    }
                }
            } catch (Exception e) {
                Log.w("DotMatrix", "FATAL ERROR: could not connect to telephony subsystem");
                Log.w("DotMatrix", "Exception object: " + e);
            }
        }
    }

    /**
     * This mirrors answerCallDualForL, with the same int or long id rule chosen by the L51 check.
     */
    private void endCallDualForL(Context context, Object subidobject) {
        if (mTelephonyManager != null && subidobject != null) {
            try {
                if (LOG_DEBUG) Log.v("DotMatrix", "Get getTeleService...");
                Class<?> c = Class.forName(mTelephonyManager.getClass().getName());
                Method m = c.getDeclaredMethod("getITelephony");
                m.setAccessible(true);
                Object telephonyService = m.invoke(mTelephonyManager);
                c = Class.forName(telephonyService.getClass().getName());
                if (EventService.isSDKVersionHigherThenL51()) {
                    m = c.getDeclaredMethod("endCallForSubscriber", int.class);
                    m.setAccessible(true);
                    if (subidobject instanceof Integer) {
                        int subid = (int) subidobject;
                        m.invoke(telephonyService, subid);
                    }
                } else {
                    m = c.getDeclaredMethod("endCallForSubscriber", long.class);
                    m.setAccessible(true);
                    if (subidobject instanceof Long) {
                        long subid = (long) subidobject;
                        m.invoke(telephonyService, subid);
                    }
                }
            } catch (Exception e) {
                Log.w("DotMatrix", "FATAL ERROR: could not connect to telephony subsystem");
                Log.w("DotMatrix", "Exception object: " + e);
            }
        }
    }

    /**
     * This mirrors answerCallDual but passes 2 as the first argument.
     */
    private void endCallDual(Context context, int phoneType) {
        Log.w("DotMatrix", "endCallDual, phoneType: " + phoneType);
        try {
            Class<?> clazz = Class.forName("com.htc.telephony.HtcTelephonyManager");

            if (null != clazz) {
                Method method = clazz.getMethod("getDefault");
                Object htcTelephonyManager = method.invoke(null);

                if (null != htcTelephonyManager) {
                    Class<?>[] para = {int.class, int.class};
                    Object[] args = {2, phoneType};
                    method = clazz.getMethod("performHtcPhoneActionExt", para);
                    if (method != null) {
                        method.invoke(htcTelephonyManager, args);
                    }
                }
            }
        } catch (Exception e) {
            Log.w("DotMatrix", "endCallDual, Exception e: " + e);
        }
    }

    /**
     * Starts at 26 and keeps that value until reorderCurrEventType gets a result back from
     * mEventService. getCurrentStreamType reads it to pick an audio stream.
     */
    private int mCurrentEventType = EVENT_NOTIFICATION_WEATHER;

    // Service coupling variable
    private IEventService mEventService = null;

    /**
     * Stream type returned by getCurrentStreamType whenever Bluetooth SCO is on. It is not final,
     * so any assignment changes the result for every instance.
     */
    private static int STREAM_BLUETOOTH_SCO = 6;

    /**
     * Returns null both when the service is missing and when the call fails, so callers cannot
     * tell these apart from "no event of this type".
     */
    private EventInfo getEventInfoByType(int type) {
        EventInfo event = null;
        if (null != mEventService) {
            try {
                event = mEventService.getEventInfoByType(type);
            } catch (Exception e) {
                Log.w("DotMatrix", "[CoverService] getEventInfoByType, Exception object: " + e);
            }
        }
        return event;
    }

    /**
     * The service both picks the new current type and fills in the matching event. If it throws,
     * mCurrentEventType keeps its old value and null is returned. If the service returns a type
     * but leaves the slot empty, the type is still stored and null is returned.
     */
    private EventInfo reorderCurrEventType() {
        EventInfo event = null;
        if (null != mEventService) {
            try {
                // A one-element array carries the second result back out of the call.
                EventInfo[] eventArray = new EventInfo[1];
                mCurrentEventType = mEventService.reorderCurrEventType(eventArray);
                event = eventArray[0];
                if (null == event) {
                    Log.w("DotMatrix", "[CoverService] reorderCurrEventType, event[0] is null.");
                }
            } catch (Exception e) {
                Log.w("DotMatrix", "[CoverService] reorderCurrEventType, Exception object: ", e);
            }
        }
        return event;
    }

    private void shiftNotification(int moveDirectionType) {
        if (null != mEventService) {
            try {
                mEventService.shiftNotification(moveDirectionType);
            } catch (Exception e) {
                Log.w("DotMatrix", "[CoverService] shiftNotification, Exception object: " + e);
            }
        } else {
            Log.d("DotMatrix",
                    "[CoverService] shiftNotification, mEventService is null");
        }
    }

    private void launchNotification(int eventType) {
        if (null != mEventService) {
            try {
                mEventService.launchNotification(eventType);
            } catch (Exception e) {
                Log.w("DotMatrix", "[CoverService] launchNotification, Exception object: "
                        + e);
            }
        } else {
            Log.d("DotMatrix",
                    "[CoverService] launchNotification, mEventService is null");
        }
    }

    private void launchAlart(int eventType) {
        if (null != mEventService) {
            try {
                mEventService.launchAlart(eventType);
            } catch (Exception e) {
                Log.w("DotMatrix", "[CoverService] launchAlart, Exception object: " + e);
                e.printStackTrace();
            }
        } else {
            Log.d("DotMatrix",
                    "[CoverService] launchAlart, mEventService is null");
        }
    }

    /**
     * 0 here can mean either no notifications or an unreachable service.
     */
    private int getCurrNotificationCount() {
        int count = 0;
        if (null != mEventService) {
            try {
                count = mEventService.getCurrNotificationCount();
            } catch (Exception e) {
                Log.w("DotMatrix", "[CoverService] getCurrNotificationCount, Exception object: "
                        + e);
            }
        } else {
            Log.d("DotMatrix",
                    "[CoverService] getCurrNotificationCount, mEventService is null");
        }
        return count;
    }

    /**
     * 0 is returned when no timestamp is available, so callers comparing timestamps must treat 0
     * as "unknown".
     */
    private long getHeadNotificationTimestamp() {
        long timeStamps = 0;
        if (null != mEventService) {
            try {
                timeStamps = mEventService.getHeadNotificationTimestamp();
            } catch (Exception e) {
                Log.w("DotMatrix",
                        "[CoverService] getHeadNotificationTimestamp, Exception object: " + e);
            }
        } else {
            Log.d("DotMatrix",
                    "[CoverService] getHeadNotificationTimestamp, mEventService is null");
        }
        return timeStamps;
    }

    private long getTailNotificationTimestamp() {
        long timeStamps = 0;
        if (null != mEventService) {
            try {
                timeStamps = mEventService.getTailNotificationTimestamp();
            } catch (Exception e) {
                Log.w("DotMatrix",
                        "[CoverService] getTailNotificationTimestamp, Exception object: " + e);
            }
        } else {
            Log.d("DotMatrix",
                    "[CoverService] getTailNotificationTimestamp, mEventService is null");
        }
        return timeStamps;
    }

    private EventInfo removeCalendarEvent(long id) {
        EventInfo event = null;
        if (null != mEventService) {
            try {
                event = mEventService.removeCalendarEvent(id);
            } catch (Exception e) {
                Log.w("DotMatrix", "[CoverService] removeCalendarEvent, Exception object: "
                        + e);
            }
        } else {
            Log.d("DotMatrix",
                    "[CoverService] removeCalendarEvent, mEventService is null");
        }
        return event;
    }

    /**
     * Null means the event was not added, whatever the cause.
     */
    private EventInfo addEventInfoByType(int eventType, Intent intent) {
        EventInfo event = null;
        if (null != mEventService) {
            try {
                event = mEventService.addEventInfoByType(eventType, intent);
            } catch (Exception e) {
                Log.w("DotMatrix", "[CoverService] addEventInfoByType, Exception object: "
                        + e);
            }
        } else {
            Log.d("DotMatrix",
                    "[CoverService] addEventInfoByType, mEventService is null");
        }
        return event;
    }

    private EventInfo removeEventInfoByType(int eventType) {
        EventInfo event = null;
        if (null != mEventService) {
            try {
                event = mEventService.removeEventInfoByType(eventType);
            } catch (Exception e) {
                Log.w("DotMatrix", "[CoverService] removeEventInfoByType, Exception object: "
                        + e);
            }
        } else {
            Log.d("DotMatrix",
                    "[CoverService] removeEventInfoByType, mEventService is null");
        }
        return event;
    }

    private EventInfo removeNotificationEvent(int deleteType) {
        EventInfo event = null;
        if (null != mEventService) {
            try {
                event = mEventService.removeNotificationEvent(deleteType);
            } catch (Exception e) {
                Log.w("DotMatrix",
                            "[CoverService] removeNotificationEvent, Exception object: " + e);
            }
        } else {
            Log.d("DotMatrix",
                    "[CoverService] removeNotificationEvent, mEventService is null");
        }
        return event;
    }

    private boolean isMusicPlaying() {
        boolean isPlaying = false;
        if (null != mEventService) {
            try {
                isPlaying = mEventService.isMusicPlaying();
            } catch (Exception e) {
                Log.w("DotMatrix", "[CoverService] isMusicPlaying, Exception object: " + e);
            }
        } else {
            Log.d("DotMatrix",
                    "[CoverService] isMusicPlaying, mEventService is null");
        }
        return isPlaying;
    }

    private boolean isFMRadioPlaying() {
        boolean isFMRadioPlaying = false;
        if (null != mEventService) {
            try {
                isFMRadioPlaying = mEventService.isFMRadioPlaying();
            } catch (Exception e) {
                Log.w("DotMatrix", "[CoverService] isFMRadioPlaying, Exception object: "
                        + e);
                e.printStackTrace();
            }
        } else {
            Log.d("DotMatrix",
                    "[CoverService] isFMRadioPlaying, mEventService is null");
        }
        return isFMRadioPlaying;
    }

    private boolean isFMNameCustomized() {
        boolean isFMNameCustomized = false;
        if (null != mEventService) {
            try {
                isFMNameCustomized = mEventService.isFMNameCustomized();
            } catch (Exception e) {
                Log.w("DotMatrix", "[CoverService] isFMNameCustomized, Exception object: "
                                + e);
                e.printStackTrace();
            }
        } else {
            Log.d("DotMatrix",
                    "[CoverService] isFMNameCustomized, mEventService is null");
        }
        return isFMNameCustomized;
    }

    private void playPause() {
        if (null != mEventService) {
            try {
                mEventService.playPause();
            } catch (Exception e) {
                Log.w("DotMatrix", "[CoverService] playPause, Exception object: " + e);
            }
        } else {
            Log.d("DotMatrix",
                    "[CoverService] playPause, mEventService is null");
        }
    }

    private void next() {
        if (null != mEventService) {
            try {
                mEventService.next();
            } catch (Exception e) {
                Log.w("DotMatrix", "[CoverService] next, Exception object: " + e);
            }
        } else {
            Log.d("DotMatrix",
                    "[CoverService] next, mEventService is null");
        }
    }

    private void previous() {
        if (null != mEventService) {
            try {
                mEventService.previous();
            } catch (Exception e) {
                Log.w("DotMatrix", "[CoverService] previous, Exception object: " + e);
            }
        } else {
            Log.d("DotMatrix",
                    "[CoverService] previous, mEventService is null");
        }
    }

    /**
     * Starts from an empty title rather than null. Only a successful call can replace it.
     */
    private String getMusicTitle() {
        String title = "";
        if (null != mEventService) {
            try {
                title = mEventService.getMusicTitle();
            } catch (Exception e) {
                Log.w("DotMatrix", "[CoverService] getMusicTitle, Exception object: " + e);
            }
        } else {
            Log.d("DotMatrix",
                    "[CoverService] getMusicTitle, mEventService is null");
        }
        return title;
    }

    private String getMusicAlbum() {
        String album = "";
        if (null != mEventService) {
            try {
                album = mEventService.getMusicAlbum();
            } catch (Exception e) {
                Log.w("DotMatrix", "[CoverService] getMusicAlbum, Exception object: " + e);
            }
        } else {
            Log.d("DotMatrix",
                    "[CoverService] getMusicAlbum, mEventService is null");
        }
        return album;
    }

    private boolean isLowBattery() {
        boolean isLow = false;
        if (null != mEventService) {
            try {
                isLow = mEventService.isLowBattery();
            } catch (Exception e) {
                Log.w("DotMatrix", "[CoverService] isLowBattery, Exception object: " + e);
            }
        } else {
            Log.d("DotMatrix",
                    "[CoverService] isLowBattery, mEventService is null");
        }
        return isLow;
    }

    private boolean getFlashlightState() {
        boolean isFlashlightOn = false;
        if (null != mEventService) {
            try {
                isFlashlightOn = mEventService.getFlashlightState();
            } catch (Exception e) {
                Log.w("DotMatrix", "[CoverService] getFlashlightState, Exception object: "
                        + e);
                e.printStackTrace();
            }
        } else {
            Log.d("DotMatrix",
                    "[CoverService] getFlashlightState, mEventService is null");
        }
        return isFlashlightOn;
    }

    /**
     * If the service is missing or the call fails, the flashlight state is left unchanged and the
     * caller gets no signal.
     */
    private void setFlashlightState(boolean bState) {
        if (null != mEventService) {
            try {
                mEventService.setFlashlightState(bState);
            } catch (Exception e) {
                Log.w("DotMatrix", "[CoverService] setFlashlightState, Exception object: "
                        + e);
                e.printStackTrace();
            }
        } else {
            Log.d("DotMatrix",
                    "[CoverService] setFlashlightState, mEventService is null");
        }
    }
    
    /**
     * When the service is unavailable the previous phone state reads as idle.
     */
    private int getPrePhoneState(){
        int state = TelephonyManager.CALL_STATE_IDLE;
        if (null != mEventService) {
            try {
                state = mEventService.getPrePhoneState();
            } catch (Exception e) {
                Log.w("DotMatrix", "[CoverService] getPrePhoneState, Exception object: "
                        + e);
                e.printStackTrace();
            }
        } else {
            Log.d("DotMatrix",
                    "[CoverService] getPrePhoneState, mEventService is null");
        }
        return state;
    }

    private void sendMsgToGame(int msg) {
        if (null != mEventService) {
            try {
                mEventService.sendMsgToGame(msg);
            } catch (Exception e) {
                Log.w("DotMatrix", "[CoverService] sendMsgToGame, Exception object: "
                        + e);
                e.printStackTrace();
            }
        } else {
            Log.d("DotMatrix",
                    "[CoverService] sendMsgToGame, mEventService is null");
        }
    }

    /**
     * Null means no third-party notification is known for this type or the service could not be
     * reached.
     */
    private ThirdPartyNotifyInfo get3rdNotificationByEventType(int eventType) {
        ThirdPartyNotifyInfo notifyInfo = null;
        if (null != mEventService) {
            try {
                notifyInfo = mEventService.get3rdNotificationByEventType(eventType);
            } catch (Exception e) {
                Log.w("DotMatrix",
                        "[CoverService] get3rdNotificationByEventType, Exception object: "
                                + e);
                e.printStackTrace();
            }
        } else {
            Log.d("DotMatrix",
                    "[CoverService] get3rdNotificationByEventType, mEventService is null");
        }
        return notifyInfo;
    }

    private boolean isPlayingDemoMode() {
        boolean isPlayingDemoMode = false;
        if (null != mEventService) {
            try {
                isPlayingDemoMode = mEventService.isPlayingDemoMode();
            } catch (Exception e) {
                Log.w("DotMatrix", "[CoverService] isPlayingDemoMode, Exception object: "
                        + e);
            }
        } else {
            Log.d("DotMatrix",
                    "[CoverService] isPlayingDemoMode, mEventService is null");
        }
        return isPlayingDemoMode;
    }

    private boolean isOutputToTV() {
        boolean isOutputToTV = false;
        if (null != mEventService) {
            try {
                isOutputToTV = mEventService.isOutputToTV();
            } catch (Exception e) {
                Log.w("DotMatrix", "[CoverService] isOutputToTV, Exception object: " + e);
            }
        } else {
            Log.d("DotMatrix",
                    "[CoverService] isOutputToTV, mEventService is null");
        }
        return isOutputToTV;
    }

    private void enterDemoMode() {
        if (null != mEventService) {
            try {
                mEventService.enterDemoMode();
            } catch (Exception e) {
                Log.w("DotMatrix", "[CoverService] enterDemoMode, Exception object: " + e);
            }
        } else {
            Log.d("DotMatrix",
                    "[CoverService] previous, mEventService is null");
        }
    }

    private void pauseDemoMode() {
        if (null != mEventService) {
            try {
                mEventService.pauseDemoMode();
            } catch (Exception e) {
                Log.w("DotMatrix", "[CoverService] pauseDemoMode, Exception object: " + e);
            }
        } else {
            Log.d("DotMatrix",
                    "[CoverService] previous, mEventService is null");
        }
    }

    /**
     * Returns null when the recorder info cannot be fetched.
     */
    private VoiceRecorderInfo getVoiceRecorderInfo() {
        VoiceRecorderInfo info = null;
        if (null != mEventService) {
            try {
                info = mEventService.getVoiceRecorderInfo();
            } catch (Exception e) {
                Log.w("DotMatrix", "[CoverService] getVoiceRecorderInfo, Exception object: "
                        + e);
            }
        } else {
            Log.d("DotMatrix",
                    "[CoverService] getVoiceRecorderInfo, mEventService is null");
        }
        return info;
    }

    /**
     * Sends the snooze or dismiss action for alarm (11), timer (12), calendar (13) or task (14).
     * Alarm, timer and calendar do nothing when the service has no event of that type.
     * setScreenTimeoutByType runs afterwards for every eventType, including unknown types and
     * types whose event was not found.
     */
    private void dismissSnoozeAlert(int eventType, AlertImageBase.Mode mode) {
        Log.d("DotMatrix", "[CoverService] dismissSnoozeAlert, eventType: " + eventType
                + ", mode: " + mode);
        switch (eventType) {
        case EVENT_ALERT_ALARM: // alarm
            EventInfo alarm = getEventInfoByType(EVENT_ALERT_ALARM);
            if (null != alarm) {
                // Falls back to 0 when the alarm intent has no alarm_id.
                int id = alarm.mIntent.getIntExtra("alarm_id", 0);
                Intent intent = new Intent("com.htc.intent.action.snooze.dismiss.receive");
                intent.putExtra("alert_type", "alarm_action");
                // Only SNOOZE sends the snooze action and forwards the alarm description. Every
                // other mode sends dismiss.
                if (mode == AlertImageBase.Mode.SNOOZE) {
                    intent.putExtra("alarm_action", "snooze");
                    intent.putExtra("alarm_description",
                            alarm.mIntent.getStringExtra("alarm_description"));
                } else {
                    intent.putExtra("alarm_action", "dismiss");
                }
                intent.putExtra("alarm_id", id);
                if (LOG_DEBUG) {
                    Log.d("DotMatrix",
                            "[" + "CoverService" + "] Dismiss alarm, id = " + id);
                }
                // The alarm and timer broadcasts reach only receivers holding this permission. The
                // calendar and task broadcasts are sent without one.
                this.sendBroadcast(intent, "com.htc.sense.permission.APP_HSP");
                // Alarm and timer only clear the bottom image here. The event is not removed from
                // mEventService and no reorder is done, unlike the calendar and task cases.
                removeCurrentBtmImage();
            }
            break;
        case EVENT_ALERT_TIMER: // timer
            EventInfo timer = getEventInfoByType(EVENT_ALERT_TIMER);
            if (null != timer) {
                Intent intent = new Intent("com.htc.intent.action.snooze.dismiss.receive");
                intent.putExtra("alert_type", "timer_action");
                intent.putExtra("timer_action", "dismiss");
                if (LOG_DEBUG) {
                    Log.d("DotMatrix", "[" + "CoverService"
                            + "] Dismiss timer");
                }
                this.sendBroadcast(intent, "com.htc.sense.permission.APP_HSP");
                removeCurrentBtmImage();
            }
            break;
        case EVENT_ALERT_CALENDAR: // calendar
            EventInfo calendar = getEventInfoByType(EVENT_ALERT_CALENDAR);
            if (null != calendar) {
                // All five extras default to 0 when absent and are copied unchanged into the
                // reminder broadcast, together with the intent_src marker.
                long id = calendar.mIntent.getLongExtra("event_id", 0);
                long present_begin = calendar.mIntent.getLongExtra("present_begin", 0);
                long present_end = calendar.mIntent.getLongExtra("present_end", 0);
                long begin = calendar.mIntent.getLongExtra("beginTime", 0);
                long end = calendar.mIntent.getLongExtra("endTime", 0);
                if (LOG_DEBUG) {
                    Log.d("DotMatrix",
                            "[" + "CoverService" + "] dismiss calendar"
                                    + ", id = " + id + ", present_begin = " + present_begin
                                    + ", present_end = " + present_end + ", begin = " + begin
                                    + ", end = " + end);
                }
                Intent intent = new Intent("com.htc.intent.action.calendar.REMINDER_RECEIVER");
                intent.putExtra("event_id", id);
                if (mode == AlertImageBase.Mode.SNOOZE) {
                    intent.putExtra("calendar_action", "snooze_view_event");
                } else {
                    intent.putExtra("calendar_action", "dismiss_event");
                }
                intent.putExtra("present_begin", present_begin);
                intent.putExtra("present_end", present_end);
                intent.putExtra("beginTime", begin);
                intent.putExtra("endTime", end);
                intent.putExtra("intent_src", "DOT_MATRIX");
                this.sendBroadcast(intent);
                // The removal comes before the reorder so that the dismissed calendar event cannot
                // be chosen as the new current event.
                removeCalendarEvent(id);
                EventInfo newEvent = reorderCurrEventType();
                // newEvent is null when the service is unavailable or has nothing left to show.
                // updateContent receives it as is.
                updateContent(this, newEvent);
            }
            break;
        // Unlike the other cases, task does not look up its event first. The broadcast, the
        // removal and the reorder always run, even when no task event exists.
        case EVENT_ALERT_TASK: // task
            Intent intent = new Intent("com.htc.intent.lockscreen.ClearTASKReminder");
            if (mode == AlertImageBase.Mode.SNOOZE) {
                intent.putExtra("task_action", "snooze");
            } else {
                intent.putExtra("task_action", "dismiss");
            }
            this.sendBroadcast(intent);
            removeEventInfoByType(EVENT_ALERT_TASK);
            EventInfo newEvent = reorderCurrEventType();
            updateContent(this, newEvent);
            break;
        default:
            break;
        }
        setScreenTimeoutByType(eventType);
    }

    /**
     * Must run before registerAccSensor. Otherwise mAccSensor is null and registration only logs a
     * missing sensor. A missing proximity sensor is only logged here, and a missing accelerometer
     * is reported later, at registration time.
     */
    private void initSensor() {
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mProximitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        mAccSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (mProximitySensor == null) {
            Log.w("DotMatrix", "[CoverService] No Proximity Sensor!");
        }
    }

    /**
     * Registers both sensor listeners only when they are not already registered, the cover-type
     * flag from DotMatrixUtil is not 1, and the screen is actually on. In every other case the call
     * does nothing. Accelerometer events arrive on mBGHandler's thread (the main thread while it is
     * null). Proximity events arrive on the main thread, because that listener redraws the cover.
     */
    private void registerAccSensor() {
        if (mAccSensor == null) {
            Log.w("DotMatrix", "[CoverService] No ACCELEROMETER Sensor!");
        } else {
            if (mSensorManager != null && !isRegisterAccSensor && mAccSensor != null
                    && DotMatrixUtil.getCoverTypeFlagByACC() != 1
                    && isActualScreenOn(this)) {
                Log.d("DotMatrix", "[CoverService] registerAccSensor");
                mSensorManager.registerListener(mAccSensorEventListener, mAccSensor,
                        SensorManager.SENSOR_DELAY_UI, mBGHandler);
                mSensorManager.registerListener(mProximitySensorEventListener, mProximitySensor,
                        SensorManager.SENSOR_DELAY_UI);
                isRegisterAccSensor = true;
            }
        }
    }

    /**
     * Does nothing unless the listeners are registered, so calling it twice is harmless. Besides
     * unregistering, it restores the detection state to its starting values. isValidtoAccSensor
     * becomes true, timestamp recording is re-armed and both timestamps go to 0, so stale readings
     * do not carry over into the next registration.
     */
    private void unRegisterAccSensor() {
        if (mSensorManager != null && isRegisterAccSensor) {
            Log.d("DotMatrix", "[CoverService] unRegisterAccSensor");
            mSensorManager.unregisterListener(mAccSensorEventListener);
            mSensorManager.unregisterListener(mProximitySensorEventListener);
            isRegisterAccSensor = false;
            isValidtoAccSensor.set(true);
            mbStartToRecTimeStamp = true;
            mOldValidTimeStamps = mNewValidTimeStamps = 0;
        }
    }

    /**
     * Reads the htc_is_demo setting through reflection on
     * HtcWrapSettings$Secure.getBoolean(ContentResolver, String). If the class or method is
     * missing or the call fails, it falls back to DotMatrixUtil.getDemoStatus with a default of
     * false. A null context makes the reflective path throw, and because the fallback is skipped
     * for null, the result is false.
     */
    public static boolean isDemo(Context context) {
        boolean bIsDemo = false;
        try {
            Class<?> clz = Class
                    .forName("com.htc.wrap.android.provider.HtcWrapSettings$Secure");
            if (null != clz) {
                Class<?>[] para1 = new Class[] {
                        ContentResolver.class, String.class
                };
                Method getBoolean = clz.getMethod("getBoolean", para1);
                Object[] args = new Object[] {
                        context.getContentResolver(), "htc_is_demo"
                };
                // The method is static, so the receiver is null. A null Boolean result fails on
                // unboxing and goes to the fallback path.
                bIsDemo = (Boolean) getBoolean.invoke(null, args);
                if (LOG_DEBUG) {
                    Log.d("DotMatrix", "[CoverService] isDemo = " + bIsDemo);
                }
            }
        } catch (Exception e) {
            Log.i("DotMatrix", "[CoverService] isDemo, exception : " + e);
            if (null != context) {
                bIsDemo = DotMatrixUtil.getDemoStatus(context.getContentResolver(),
                        "htc_is_demo", false);
                if (LOG_DEBUG) {
                    Log.d("DotMatrix", "[CoverService] isDemo = " + bIsDemo);
                }
            }
        }
        // Has a side effect on every check. The first time demo mode is seen, the demo birthday is
        // initialised and marked as launched, so this block runs only once. It is reached only
        // when bIsDemo is true, which in turn needs a non-null context.
        if (bIsDemo && ThemeUtil.is1stTimeinitDemoBirthday(context)) {
            ThemeUtil.initBirthdayInDemoMode(context);
            ThemeUtil.setBirthdayDemoHasLaunched(context);
        }
        return bIsDemo;
    }

    /**
     * Chooses a stream in this order: Bluetooth SCO when SCO is on, the voice-call stream for
     * event types 3 and 4, the music stream when music is active or the type is 15, and the ring
     * stream otherwise. mAudioManager must be assigned before this is called, because it starts
     * out null.
     */
    private int getCurrentStreamType() {
        int streamType = AudioManager.STREAM_RING;
        if (mAudioManager.isBluetoothScoOn()) {
            streamType = STREAM_BLUETOOTH_SCO;
        } else if (mCurrentEventType == EVENT_INCALL
                || mCurrentEventType == EVENT_OUTGOING_CALL) {
            // call-related event types
            if (mAudioManager.isBluetoothScoOn()) {
                streamType = STREAM_BLUETOOTH_SCO;
            } else {
                streamType = AudioManager.STREAM_VOICE_CALL;
            }
        } else if (mAudioManager.isMusicActive()
                || mCurrentEventType == EVENT_HTCSPEAKER) {
            streamType = AudioManager.STREAM_MUSIC;
        }
        Log.d("DotMatrix", "[CoverService] getCurrentStreamType: " + streamType);
        return streamType;
    }

    /**
     * Cache of dot-matrix frame lists. Static backgrounds are keyed by theme name and animations
     * by "<theme>_<category>". Nothing is cached while the map is null, and null results are never
     * stored, so a failed load is retried on the next call.
     */
    private Map<String, ArrayList<int[][]>> mArrayListMap;

    /**
     * When the title is shown, FM radio with a customized name uses the marquee, other FM radio
     * uses the three-line view, and everything else uses the marquee. Time and temperature are
     * hidden while the title shows. On hide, temperature returns only for a non-zero theme.
     */
    private void setMusicTitleVisibility(boolean bShowTitle) {
        if (bShowTitle) {
            if (isFMRadioPlaying()) {
                if (isFMNameCustomized() && mTvMarquee != null) {
                    mTvMarquee.setVisibility(View.VISIBLE);
                } else if (mTvThreeLine != null) {
                    mTvThreeLine.setVisibility(View.VISIBLE);
                }
            } else {
                if (mTvMarquee != null) {
                    mTvMarquee.setVisibility(View.VISIBLE);
                }
            }
            if (mTvTime != null) {
                mTvTime.setVisibility(View.INVISIBLE);
            }
            if (mTempImage != null) {
                mTempImage.setVisibility(View.INVISIBLE);
            }
        } else {
            if (isFMRadioPlaying()) {
                if (isFMNameCustomized() && mTvMarquee != null) {
                    mTvMarquee.setVisibility(View.INVISIBLE);
                } else if (mTvThreeLine != null) {
                    mTvThreeLine.setVisibility(View.INVISIBLE);
                }
            } else {
                if (mTvMarquee != null) {
                    mTvMarquee.setVisibility(View.INVISIBLE);
                }
            }

            if (mTvTime != null) {
                mTvTime.setVisibility(View.VISIBLE);
            }
            if (mTempImage != null) {
                if (DotImage.sCurrentTheme != 0) {
                    mTempImage.setVisibility(View.VISIBLE);
                } else {
                    mTempImage.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

     private void setWeatherClockVisibility(int visibility) {
        Log.i("DotMatrix", "[CoverService] setWeatherClockVisibility, " + visibility);

        // Only VISIBLE and INVISIBLE change the home stage and background mode. Any other value is
        // passed only to the child views below.
        if (visibility == View.VISIBLE) {
            mCurrentHomeStage = HOME_STAGE_WEATHERCLOCK;
            if (mBGTheme != null) {
                mBGTheme.updateCurrentMode(1);
            }
            if (mLastCallImage != null) {
                mLastCallImage.setVisibility(View.INVISIBLE);
            }
            // A pending weather update is applied only when the clock stage becomes visible. The
            // flag is then cleared so the same update is not redrawn.
            if (EventService.sWeatherInfoUpdate) {
                updateWeatherContent();
                EventService.sWeatherInfoUpdate = false;
            }
        } else if (visibility == View.INVISIBLE) {
            mCurrentHomeStage = HOME_STAGE_LASTCALL;
            if (mBGTheme != null) {
                // Themes 2 and 3 use mode 3 for the last-call stage. This matches updateAnimation,
                // which maps stage 2222 to mode 3.
                if (DotImage.sCurrentTheme == 2 || DotImage.sCurrentTheme == 3) {
                    mBGTheme.updateCurrentMode(3);
                } else {
                    mBGTheme.updateCurrentMode(2);
                }
            }

            if (mLastCallImage != null) {
                // update call history info
                mCallList = getCallHistory();
                mLastCallImage.updateLastContent(mCallList);
                mLastCallImage.setVisibility(View.VISIBLE);
            }
        }

        if (mTvTime != null) {
            mTvTime.setVisibility(visibility);
        }
        if (mTempImage != null) {
            if (DotImage.sCurrentTheme != 0) {
                mTempImage.setVisibility(visibility);
            } else {
                // For theme 0, temperature stays hidden in mode 0 and is shown only in modes 1 and
                // 2.
                if (visibility == View.INVISIBLE) {
                    mTempImage.setVisibility(View.INVISIBLE);
                } else {
                    if ((mTempImage.getCurrMode() == 1) 
                            || (mTempImage.getCurrMode() == 2)) {
                        mTempImage.setVisibility(View.VISIBLE);
                    } else {
                        mTempImage.setVisibility(View.INVISIBLE);
                    }
                }                    
            }            
        }

        if (mBtmLayout != null) {
            mBtmLayout.setVisibility(visibility);
        }
    }

    /**
     * Needs device support and the user setting. The bypass setting overrides a secure keyguard.
     * Without a KeyguardManager the keyguard counts as not secure.
     */
    private boolean isLastCallEnable() {
        boolean bDeviceSupportLastCall = DotMatrixUtil.isSupportLastCallUI();
        boolean bIsEnabledLastCall = false;
        if (bDeviceSupportLastCall) {
            boolean bShowLastCall = ThemeUtil.isShowCallLogChecked(this);
            boolean bIsBypass = ThemeUtil.isBypassSecurityChecked(this);
            boolean bIsKeyguardSecure = false;

            if (mKeyguardManager != null) {
                bIsKeyguardSecure = mKeyguardManager.isKeyguardSecure();
            }
            if (LOG_DEBUG) {
                Log.d("DotMatrix", "[CoverService] isEnabledLastCall"
                        + ", bShowLastCall = " + bShowLastCall
                        + ", bIsBypass = " + bIsBypass
                        + ", bIsKeyguardSecure = " + bIsKeyguardSecure);
            }

            if (bShowLastCall) {
                if (bIsBypass) {
                    bIsEnabledLastCall = true;
                } else if (bIsKeyguardSecure) {
                    bIsEnabledLastCall = false;
                } else {
                    bIsEnabledLastCall = true;
                }
            }
            if (LOG_DEBUG) {
                Log.d("DotMatrix", "[CoverService] isEnabledLastCall = " + bIsEnabledLastCall);
            }
        }
        return bIsEnabledLastCall;
    }

    /**
     * Returns null when the service is unbound or the remote call throws, so callers must accept
     * null.
     */
    private List<CallInfo> getCallHistory() {
        if (mEventService != null) {
            try {
                return mEventService.getCallHistory();
            } catch (Exception e) {
                Log.w("DotMatrix", "[CoverService] getCallHistory, Exception object: " + e);
            }
        }
        Log.d("DotMatrix", "[CoverService] getCallHistory, mEventService is null");
        return null;
    }

    private WeatherInfo getWeatherInfo() {
        if (mEventService != null) {
            try {
                return mEventService.getWeatherInfo();
            } catch (Exception e) {
                Log.w("DotMatrix", "[CoverService] getWeatherInfo, Exception object: " + e);
            }
        }
        Log.d("DotMatrix", "[CoverService] getWeatherInfo, mEventService is null");
        return null;
    }
    
    /**
     * Theme 0 is plain black. Theme 1 is the static bgTheme.xml, cached under mCurrThemeName.
     * Theme 2 is the holiday animation, and theme 3 is the current theme's animation. Other theme
     * values only invalidate the view.
     */
    private void updateBackgroundImage(int eventType) {
        Log.d("DotMatrix", "[CoverService] updateBackgroundImage");
        switch (DotImage.sCurrentTheme) {
        case 0:
            if (mBGTheme != null) {
                mBGTheme.setBackgroundColor(Color.BLACK);
            }
            break;
        case 1:
            ArrayList<int[][]> tmpList = null;
            if (mArrayListMap != null) {
                if (mArrayListMap.containsKey(mCurrThemeName)) {
                    tmpList = mArrayListMap.get(mCurrThemeName);
                } else {
                    try {
                        tmpList = DotMatrixUtil.readXMLScript(this, "bgTheme.xml", false);
                        // A null or failed read leaves tmpList null, and setDotMatrixList still
                        // receives it below.
                        if (tmpList != null) {
                            mArrayListMap.put(mCurrThemeName, tmpList);
                        }
                    } catch (IOException e) {
                        Log.w("DotMatrix", "[CoverService] updateBackgroundImage, exception object: " + e);
                        e.printStackTrace();
                    }
                }
            }

            if (mBGTheme != null) {
                mBGTheme.setDotMatrixList(tmpList, true);
                // event type 26 is the home (default) event
                if (eventType != EVENT_NOTIFICATION_WEATHER) {
                    mBGTheme.updateCurrentMode(2);
                } else {
                    mBGTheme.updateCurrentMode(1);
                }
            }
            DotImage.sBackgroundColor = Color.TRANSPARENT;
            break;
        case 2:
            String holidayName = HolidayUtils.getInstance(this, false).getHolidayThemeName();
            updateAnimation(eventType, holidayName);
            break;
        case 3:
            updateAnimation(eventType, mCurrThemeName);
            break;
        default:
            break;
        }

        if (mCoverView != null) {
            mCoverView.invalidate();
        }
    }

    /**
     * An empty or null theme name leaves the background untouched. The cache key joins theme and
     * category, so theme "snow" with event 1 gives "snow_incomingcall", and event 5 gives "snow_".
     */
    private void updateAnimation(int eventType, String themeName) {
        if(TextUtils.isEmpty(themeName)) {
            Log.w("DotMatrix", "[CoverService] updateAnimation, themeName is empty or null!!");
        } else {
            String animCategory;
            switch (eventType) {
            case EVENT_NOTIFICATION_WEATHER:
                animCategory = "home";
                break;
            case EVENT_ANIMATION:
                animCategory = "";
                break;
            case EVENT_INCOMING_CALL_DUAL:
            case EVENT_INCOMING_CALL_SINGLE:
            case EVENT_INCALL:
            case EVENT_OUTGOING_CALL:
            case EVENT_ALERT_ALARM:
            case EVENT_ALERT_TIMER:
            case EVENT_ALERT_CALENDAR:
            case EVENT_ALERT_TASK:
                animCategory = "incomingcall";
                break;
            default:
                animCategory = "notification";
                break;
            }

            String animationName = themeName + "_" + animCategory;
            ArrayList<int[][]> tmpList = null;
            if (mArrayListMap != null) {
                if (mArrayListMap.containsKey(animationName)) {
                    tmpList = mArrayListMap.get(animationName);
                } else {
                    try {
                        tmpList = DotMatrixUtil.readPNGtoAnimation(this, themeName,
                                animCategory,
                                30,
                                48,
                                27);
                        if (tmpList != null) {
                            mArrayListMap.put(animationName, tmpList);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (mBGTheme != null) {
                mBGTheme.setDotMatrixList(tmpList, true, 5000);
                // Non-home events use mode 4. The home event follows the current stage: 1111 gives
                // mode 1, 2222 gives mode 3, and any other stage leaves the mode unchanged.
                if (eventType != EVENT_NOTIFICATION_WEATHER) {
                    mBGTheme.updateCurrentMode(4);
                } else {
                    if (mCurrentHomeStage == HOME_STAGE_WEATHERCLOCK) {
                        mBGTheme.updateCurrentMode(1);
                    } else if (mCurrentHomeStage == HOME_STAGE_LASTCALL) {
                        mBGTheme.updateCurrentMode(3);
                    }
                }
            }
        }
    }

    /**
     * Cycles the temperature mode 0 -> 1 -> 2 -> 0. Modes 1 and 2 use a 2-dot start padding and
     * mode 0 a 3-dot one. bForce2Temp jumps straight to mode 0. mTvTime is used without a null
     * check, so it must exist whenever mTempImage does.
     */
    private void changeClockDateMode(boolean bForce2Temp) {
        // set another clock format as later case
        if (mTempImage != null) {
            Log.d("DotMatrix", "[CoverService] changeClockDateMode, bForce2Temp: " + bForce2Temp);

            // The current paddings are read first so that only the start padding changes.
            int _PaddingStart = mTvTime.getPaddingStart();
            int _PaddindEnd = mTvTime.getPaddingEnd();
            int _PaddindTop = mTvTime.getPaddingTop();
            int _PaddindBottom = mTvTime.getPaddingBottom();
            
            if (bForce2Temp) {
                _PaddingStart = DotMatrixUtil.getDimensionPixelSize(this, R.dimen.width_3_dot);
                mTvTime.setPadding(_PaddingStart, _PaddindTop, _PaddindEnd, _PaddindBottom);
                mTempImage.setCurrMode(0);
            } else {
                // get the current mode and switch to the next one
                switch (mTempImage.getCurrMode()) {
                    case 0:
                        _PaddingStart = DotMatrixUtil.getDimensionPixelSize(this, R.dimen.width_2_dot);
                        mTvTime.setPadding(_PaddingStart, _PaddindTop, _PaddindEnd, _PaddindBottom);
                        mTempImage.setCurrMode(1);
                        break;
                    case 1:
                        _PaddingStart = DotMatrixUtil.getDimensionPixelSize(this, R.dimen.width_2_dot);
                        mTvTime.setPadding(_PaddingStart, _PaddindTop, _PaddindEnd, _PaddindBottom);
                        // The low-battery flag is refreshed only on entering mode 2.
                        if (isLowBattery()) {
                            mTempImage.setIsLowBattery(true);
                        } else {
                            mTempImage.setIsLowBattery(false);
                        }
                        mTempImage.setCurrMode(2);
                        break;
                    case 2:
                        _PaddingStart = DotMatrixUtil.getDimensionPixelSize(this, R.dimen.width_3_dot);
                        mTvTime.setPadding(_PaddingStart, _PaddindTop, _PaddindEnd, _PaddindBottom);
                        mTempImage.setCurrMode(0);
                        break;
                    default:
                        break;
                }
            }

            // Content is rebuilt after the mode change so the new layout is drawn.
            updateContent(this, reorderCurrEventType());
        }
    }

    /**
     * All bounds are exclusive. For example x = 35 or z = 0 is rejected, so z must lie strictly
     * between 0 and 90.
     */
    private boolean isReadingViaPortrait(int x, int y, int z) {
        boolean detected = false;
        if (x > READING_PORTRAIT_X_ANGLE_FROM && x < READING_PORTRAIT_X_ANGLE_TO
                && y > READING_PORTRAIT_Y_ANGLE_FROM && y < READING_PORTRAIT_Y_ANGLE_TO
                && z > READING_PORTRAIT_Z_ANGLE_FROM && z < READING_PORTRAIT_Z_ANGLE_TO ) {
            detected = true;
            if (LOG_DEBUG) {
                Log.d("DotView_SENSOR", "Reading via portrait detected."
                        + " x=" + x + ", y=" + y + ", z=" + z);
            }
        }
        return detected;
    }

    private void initLastCall() {
        mFirstSlideDistance = DotMatrixUtil.getDimensionPixelSize(this, R.dimen.slide_first_text);
        mSecondSlideDistance = DotMatrixUtil.getDimensionPixelSize(this, R.dimen.slide_second_text);
        mThirdSlideDistance=DotMatrixUtil.getDimensionPixelSize(this, R.dimen.slide_third_text);

        // 15 mm is converted to pixels through the display metrics, so the swipe threshold has the
        // same physical length at any screen density.
        swipe_Min_Distance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 15.0f,
                getResources().getDisplayMetrics());
    }

    private void updateHolidayTheme() {
        EventInfo newEvent = reorderCurrEventType();
        updateContent(this, newEvent);
    }

    private void enableToListenCallLogChange(boolean firstlaunch) {
        Log.d("DotMatrix", "[CoverService] enableToListenCallLogChange,firstlaunch:" + firstlaunch);
        // The observer is created once and reused across enable and disable cycles.
        if (mCallContentObserver == null) {
            // With a null handler, onChange is not posted to the main thread.
            mCallContentObserver = new CallContentObserver(null);
        }
        registerCallContentObserver();

        // message 106: sync up the call log
        if (mHandler != null&&firstlaunch) {
            if (mHandler.hasMessages(EVENT_NOTIFY_GET_CALL_HISTORY)) {
                mHandler.removeMessages(EVENT_NOTIFY_GET_CALL_HISTORY);
            }
            mHandler.sendEmptyMessage(EVENT_NOTIFY_GET_CALL_HISTORY);
        }
    }

    private void enableDisableToForceDrawInScreenOff(boolean enable) {
        if (LOG_DEBUG) {
            Log.d("DotMatrix", "[CoverService] enableDisableToForceDrawInScreenOff"
                    +",mUIShow:" + mUIShow);
        }        
        // If any of the three is null, the flag is left unchanged. Otherwise the flag is stored in
        // the params even while hidden, and updateViewLayout runs only while mUIShow is set.
        if (mWindowLayoutParams != null && mCoverView != null && mWindowManager != null) {
            if (enable) {
                try{
                    // add force draw in screen-off (custom flag 64)
                    HtcWrapWindowManager.addCustomFlags(mWindowLayoutParams, CUSTOM_FLAG_FORCE_DRAW_IN_SCREEN_OFF);
                    if (mUIShow) {
                        mWindowManager.updateViewLayout(mCoverView, mWindowLayoutParams);
                    }
                }catch(Exception e){
                    Log.d("DotMatrix", "[CoverService] enableDisableToForceDrawInScreenOff exception:"+e);
                }
            } else {
                try{
                    // remove force draw in screen-off (custom flag 64)
                    HtcWrapWindowManager.removeCustomFlags(mWindowLayoutParams, CUSTOM_FLAG_FORCE_DRAW_IN_SCREEN_OFF);
                    if (mUIShow) {
                        mWindowManager.updateViewLayout(mCoverView, mWindowLayoutParams);
                    }
                }catch(Exception e){
                    Log.d("DotMatrix", "[CoverService] enableDisableToForceDrawInScreenOff exception:"+e);
                }
            }
        } else {
            Log.d("DotMatrix", "[CoverService] mWindowLayoutParams:" + mWindowLayoutParams
                    + ",mCoverView:" + mCoverView + ",mWindowManager:" + mWindowManager);
        }
    }

    private void disableToListenCallLogChange() {
        Log.d("DotMatrix", "[CoverService] disableToListenCallLogChange");
        unregisterCallContentObserver();
    }

    private class EnableListenCallLogChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                Log.d("DotMatrix", "[CoverService] EnableListenCallLogChangeReceiver.onReceive:"+action);
                if (!TextUtils.isEmpty(action)) {
                    // The enable path passes false, so it registers the observer without an
                    // immediate sync. Other actions are ignored.
                    if ("com.htc.intent.action.enable_listen_calllog_change".equals(action)) {
                        enableToListenCallLogChange(false);
                    } else if ("com.htc.intent.action.disable_listen_calllog_change".equals(action)) {
                        disableToListenCallLogChange();
                    }
                }
            }
        }
    }

    private class EventServiceConn implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            if (LOG_DEBUG) {
                Log.v("DotMatrix", "[CoverService] onServiceConnected(), packageName = " + className.getPackageName()
                        + ", className = " + className.getClassName());
            }

            // Only EventService from DOTMATRIX_PACKAGE is accepted. Connections to other
            // components leave mEventService as it was.
            if (className.getPackageName().equals(DOTMATRIX_PACKAGE)
                    && className.getClassName().equals("com.htc.dotmatrix.EventService")) {
                mEventService = IEventService.Stub.asInterface(service);
                // reset robust counter
                mRobust_WaitLoop = 0;

                if (LOG_DEBUG && mEventService != null) {
                    Log.d("DotMatrix", "[CoverService] onServiceConnected(), mEventService: " + String.valueOf(mEventService));
                }
            }

            // This also runs for a non-matching component, using any service bound earlier.
            if (mEventService != null) {
                try {
                    String version = mEventService.getEventServiceVersion();
                    Log.d("DotMatrix", "[CoverService] EventService api version:" + version);

                    // A version mismatch is only logged, and the binding is kept.
                    if (!"2.1".equals(version)) {
                        Log.d("DotMatrix", "[CoverService] EventService api version has error");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            if (LOG_DEBUG) {
                Log.v("DotMatrix", "[CoverService] onServiceDisconnected(), packageName = " + className.getPackageName()
                        + ", className = " + className.getClassName());
            }

            if (className.getPackageName().equals(DOTMATRIX_PACKAGE)
                    && className.getClassName().equals("com.htc.dotmatrix.EventService")) {
                if (LOG_DEBUG && mEventService != null) {
                    Log.d("DotMatrix", "[CoverService] onServiceDisconnected(), mEventService: " + String.valueOf(mEventService));
                }
                mEventService = null;

                // Losing EventService also stops this service, since nothing here works without
                // it. Disconnects of other components are ignored.
                stopSelf();
            }
        }
    }

    public interface HoverHandler {
        public boolean handleHoverEvent(MotionEvent event);
    }

    // ----------------------- cover window variables ----------------------- //
    // home stage: 1111 = normal, 2222 = last call shown
    private int mCurrentHomeStage = HOME_STAGE_WEATHERCLOCK;

    // ---------------------------------------------------------------------- //
    // ------------------------------ Receiver ------------------------------ //
    // ---------------------------------------------------------------------- //
    private class WeatherClockReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String strAction = intent.getAction();
                if (TextUtils.equals(Intent.ACTION_TIME_TICK, strAction) ||
                    TextUtils.equals(Intent.ACTION_TIME_CHANGED, strAction) || 
                    TextUtils.equals(Intent.ACTION_TIMEZONE_CHANGED, strAction)
                   ) {
                    updateContent(context, null);
                    // Locale.US keeps the formatted digits as ASCII, so the compare with the
                    // literal times holds in any default locale.
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
                    // TIME_TICK arrives once a minute, so the theme refresh runs at midnight. On
                    // the day before New Year it also runs at 19:00.
                    if (TextUtils.equals(sdf.format(new Date()), "00:00")) {
                        updateHolidayTheme();
                    } else if (TextUtils.equals(sdf.format(new Date()), "19:00")  
                               && HolidayUtils.getInstance(CoverService.this, false).isTodayPreNewYear()) {
                        updateHolidayTheme();
                    }

                } else if (Intent.ACTION_SCREEN_ON.equals(strAction)) {
                    Log.d("DotMatrix", "[CoverService] ACTION_SCREEN_ON, mCurrentEventType: " + mCurrentEventType);
                    if (mUIShow) {
                        switch (mCurrentEventType) {
                        case EVENT_INCALL:
                        case EVENT_OUTGOING_CALL:
                            if (mTvMarquee != null) {
                                mTvMarquee.startScroll(2);
                            }
                            break;
                        case EVENT_NOTIFICATION_WEATHER:
                            if (mHandler != null) {
                                // Pending 104 messages are cleared before a new one is posted, so
                                // only one clock/last-call cycle runs at a time.
                                mHandler.removeMessages(EVENT_HOME_STAGE_CHANGE);
                                if (isLastCallEnable()) {
                                    mHandler.sendMessageDelayed(
                                        mHandler.obtainMessage(EVENT_HOME_STAGE_CHANGE, HOME_STAGE_LASTCALL, 0),
                                        MESSAGE_DELAY_HOME_STAGE_TO_LASTCALL);
                                }
                            }
                            break;
                        case EVENT_APP_MUSIC:
                            registerAccSensor();
                            if (mHandler != null) {
                                mHandler.removeMessages(EVENT_UPDATE_MUSIC_TITLE);
                                mHandler.sendMessageDelayed(mHandler.obtainMessage(EVENT_UPDATE_MUSIC_TITLE), MESSAGE_DELAY_UPDATE_MUSIC_TITLE);
                                if (mTvMarquee != null && !isMusicPlaying()) {
                                    Log.d("DotMatrix", "[CoverService] ACTION_SCREEN_ON, resetPosition");
                                    mTvMarquee.resetPosition();
                                }
                            }
                            break;
                        case EVENT_APP_VOICE_RECORDER:
                            registerAccSensor();
                            break;
                        }
                        // Reapplies the screen timeout for the current event each time the screen
                        // turns on.
                        setScreenTimeoutByType(mCurrentEventType);
                    }
                } else if (Intent.ACTION_SCREEN_OFF.equals(strAction)) {
                    Log.d("DotMatrix", "[CoverService] ACTION_SCREEN_OFF, mCurrentEventType: " + mCurrentEventType);
                    // remove handler
                    if (mHandler != null) {
                        // Screen off ends the clock/last-call cycle. Screen on or message 110
                        // starts it again.
                        mHandler.removeMessages(EVENT_HOME_STAGE_CHANGE);
                    }

                    switch (mCurrentEventType) {
                    case EVENT_INCALL:
                    case EVENT_OUTGOING_CALL:
                        if (mTvMarquee != null) {
                            mTvMarquee.resetPosition();
                        }
                        break;
                    case EVENT_NOTIFICATION_LOW_BATTERY:
                    case EVENT_NOTIFICATION_MISSED_CALL:
                    case EVENT_NOTIFICATION_VOICEMAIL:
                    case EVENT_NOTIFICATION_SMS:
                    case EVENT_NOTIFICATION_EMAIL:
                    case EVENT_NOTIFICATION_MEALTIME:
                    case EVENT_NOTIFICATION_CHARGING:
                        changeClockDateMode(true);
                        break;
                    case EVENT_NOTIFICATION_WEATHER:
                        // On MTK above 5.1 with last call shown, drawing is forced on during
                        // screen off. Message 111 turns it off again 100 ms later, and any pending
                        // 111 is removed first so only one disable is queued.
                        if(mCurrentHomeStage == HOME_STAGE_LASTCALL && mbIsMTKPlatform && EventService.isSDKVersionHigherThenL51()) {
                            enableDisableToForceDrawInScreenOff(true);
                            if(mHandler != null) {
                                if(mHandler.hasMessages(EVENT_DELAYTODISABLE_DRAW_IN_SCREEN_OFF)) {
                                    mHandler.removeMessages(EVENT_DELAYTODISABLE_DRAW_IN_SCREEN_OFF);
                                }
                                mHandler.sendEmptyMessageDelayed(EVENT_DELAYTODISABLE_DRAW_IN_SCREEN_OFF, 100);
                            }
                        }

                        setWeatherClockVisibility(View.VISIBLE);
                        if (mCurrentHomeStage == HOME_STAGE_WEATHERCLOCK) {
                            if (mTempImage != null) {
                                changeClockDateMode(true);
                            }
                        }
                        break;
                    default:
                        // Event types of 1000 and up switch the clock date mode on screen off, the
                        // same as the listed clock types.
                        if (mCurrentEventType >= EVENT_NOTIFICATION_3RD_PARTY_BASE) {
                            changeClockDateMode(true);
                        }
                        break;
                    }

                    if (mCoverOn) {
                        unRegisterAccSensor();
                        // With the UI hidden and auto reset on, screen off sends the cover back to
                        // its closed view. If EventService is not bound yet, the same request goes
                        // through message 103 with state 1 and stopService 0.
                        if (mUIShow || !mAutoResetHideUI) {
                            if (mCurrentEventType == EVENT_APP_MUSIC) {
                                Log.d("DotMatrix", "[CoverService] ACTION_SCREEN_OFF, setMusicTitleVisibility");
                                setMusicTitleVisibility(false);
                            }
                        } else {
                            if (mEventService != null) {
                                setCoverVisibility(true, false);
                            } else {
                                if (mHandler != null) {
                                    // EVENT_COVER_CLOSED will be done after the EventService started;
                                    if (mHandler.hasMessages(EVENT_COVER_CLOSED)) {
                                        mHandler.removeMessages(EVENT_COVER_CLOSED);
                                    }
                                    mHandler.sendMessageDelayed(mHandler.obtainMessage(EVENT_COVER_CLOSED, 1, 0), MESSAGE_WAIT_FOR_SERVICE_BIND);
                                }
                            }
                        }
                    }
                } else if (TextUtils.equals(strAction, "com.htc.server.HtcPMSExtension.ACTUAL_SCREEN_OFF")) {
                    Log.d("DotMatrix", "[CoverService] INTENT_ACTUAL_SCREEN_OFF");
                    switch (mCurrentEventType) {
                    case EVENT_INCALL:
                    case EVENT_OUTGOING_CALL:
                        if (mTvMarquee != null) {
                            mTvMarquee.resetPosition();
                        }
                        break;
                    default:
                        break;
                    }
                } else if (TextUtils.equals(strAction, "com.htc.server.HtcPMSExtension.ACTUAL_SCREEN_ON")) {
                    Log.d("DotMatrix", "[CoverService] INTENT_ACTUAL_SCREEN_ON");
                    switch (mCurrentEventType) {
                    case EVENT_INCALL:
                    case EVENT_OUTGOING_CALL:
                        if (mTvMarquee != null) {
                            mTvMarquee.startScroll(2);
                        }
                        break;
                    default:
                        break;
                    }
                } else if ("com.htc.htcpowermanager.action.ENTER_EPS".equals(strAction)) {
                    Log.d("DotMatrix", "[CoverService] onReceive : com.htc.htcpowermanager.action.ENTER_EPS");
                    mEPSState = true;
                    // Entering or leaving power saving re-picks the current event, but only the
                    // home event 26 is redrawn.
                    EventInfo currEvent = reorderCurrEventType();
                    if (currEvent != null && currEvent.mEventType == EVENT_NOTIFICATION_WEATHER) {
                        updateContent(CoverService.this, currEvent);
                    }
                } else if ("com.htc.htcpowermanager.action.LEAVE_EPS".equals(strAction)) {
                    Log.d("DotMatrix", "[CoverService] onReceive : com.htc.htcpowermanager.action.LEAVE_EPS");
                    mEPSState = false;
                    EventInfo currEvent = reorderCurrEventType();
                    if (currEvent != null && currEvent.mEventType == EVENT_NOTIFICATION_WEATHER) {
                        updateContent(CoverService.this, currEvent);
                    }
                }

            }
        }
    }

    // ---------------------------------------------------------------------- //
    // ----------------------------- Handler -------------------------------- //
    // ---------------------------------------------------------------------- //
    private class ProcessHandler extends Handler {

        private Context mContext = null;
        public ProcessHandler(Context context, Looper looper) {
            super(looper);
            this.mContext = context;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                if (LOG_DEBUG)
                    Log.d("DotMatrix", "[CoverService] handleMessage() message should not be null!");
                return;
            }

            if (LOG_DEBUG)
                Log.d("DotMatrix", "[CoverService] handleMessage() message: " + msg.what);

            switch (msg.what) {
            case EVENT_FINISH_VOLUME_CONTROL:
                EventInfo currEvent = reorderCurrEventType();
                updateContent(mContext, currEvent);
                break;

            case EVENT_INCALL_ELAPSE_TIME:
                // msg.obj must be the Long start time taken from SystemClock.elapsedRealtime().
                // Each repost carries that same start, so the shown time counts from the call
                // start and not from the last tick.
                Long startTime = (Long) msg.obj;
                Long currTime = SystemClock.elapsedRealtime();
                long elapseTime = currTime - startTime;
                long hrs = TimeUnit.MILLISECONDS.toHours(elapseTime);
                // Splits the elapsed time into clock fields by subtracting the whole hours already
                // counted. For example, 3,725,000 ms gives hrs 1, min 62 - 60 = 2 and sec 3725 -
                // 3720 = 5.
                long min = TimeUnit.MILLISECONDS.toMinutes(elapseTime) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(elapseTime));
                long sec = TimeUnit.MILLISECONDS.toSeconds(elapseTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(elapseTime));
                if (mCurrentBtmImage != null && mCurrentBtmImage instanceof InCallImage) {
                    ((InCallImage) mCurrentBtmImage).updateInCallTime(hrs, min, sec);
                }
                // to update the time every second
                mHandler.sendMessageDelayed(
                    mHandler.obtainMessage(EVENT_INCALL_ELAPSE_TIME, startTime),
                    MESSAGE_DELAY_INCALL_ELAPSE_TIME);
                break;

            case EVENT_HOME_STAGE_CHANGE:
                // A 104 still queued after the event has changed from 26 is dropped here, so the
                // clock/last-call cycle runs only on the home event.
                if (mHandler == null || mCurrentEventType != EVENT_NOTIFICATION_WEATHER)
                    return;
                if (mCoverOn) { // set ACC sensor
                    registerAccSensor();
                }
                // While the last-call marquee is still scrolling or the swipe-up hint is showing,
                // the switch back to the clock is put off in 3 s steps so the animation is not
                // cut.
                switch (msg.arg1) {
                case HOME_STAGE_WEATHERCLOCK:
                    if (mLastCallImage != null
                                && (mLastCallImage.isMarqueeScrolling()
                                || mLastCallImage.getCurrentMode() == LastCallImage.Mode.SWIPEUPHINT)) {
                        mHandler.sendMessageDelayed(
                            mHandler.obtainMessage(EVENT_HOME_STAGE_CHANGE, HOME_STAGE_WEATHERCLOCK, 0),
                            MESSAGE_DELAY_HOME_STAGE_TO_WEATHERCLOCK);
                        break;
                    }
                    setWeatherClockVisibility(View.VISIBLE);
                    if (isLastCallEnable()) {
                        mHandler.sendMessageDelayed(
                            mHandler.obtainMessage(EVENT_HOME_STAGE_CHANGE, HOME_STAGE_LASTCALL, 0),
                            MESSAGE_DELAY_HOME_STAGE_TO_LASTCALL);
                    }
                    break;
                case HOME_STAGE_LASTCALL:
                    // An arg2 of 1 is read as charging. Only the swipe down on the clock posts 1
                    // there; the other 2222 messages carry 0.
                    boolean isCharging = (msg.arg2 == 1) ? true : false;
                    if ((mTempImage != null && mTempImage.getCurrMode() == 0) || isCharging) {
                        setWeatherClockVisibility(View.INVISIBLE);
                    }
                    // Loops back to the normal stage after 3 s, so the home screen alternates
                    // between 2 s of clock and 3 s of last call. With a 5000 ms timeout the loop
                    // stops after one round, except in demo mode.
                    if (mScreenTimeoutMillis != 5000 || isDemo(mContext)) {
                        mHandler.sendMessageDelayed(
                            mHandler.obtainMessage(EVENT_HOME_STAGE_CHANGE, HOME_STAGE_WEATHERCLOCK, 0),
                            MESSAGE_DELAY_HOME_STAGE_TO_WEATHERCLOCK);
                    }
                    break;
                }
                break;

            case EVENT_UPDATE_MUSIC_TITLE:
                setMusicTitleVisibility(true);
                if (isMusicPlaying() && mTvMarquee != null) {
                    mTvMarquee.startScroll(2);
                }
                break;

            case EVENT_NOTIFY_GET_CALL_HISTORY:
                Intent intentLog = new Intent("com.htc.action.notifycalllogchange");
                sendBroadcast(intentLog, "com.htc.sense.permission.APP_HSP");
                break;

            case EVENT_UPDATE_CONTENT:
                currEvent = reorderCurrEventType();
                updateContent(CoverService.this, currEvent);
                break;

            case EVENT_VOICE_RECORDER_ELAPSE_TIME:
                VoiceRecorderInfo voiceRecorderInfo = getVoiceRecorderInfo();
                if (voiceRecorderInfo != null) {
                    // Progress is the stored progress plus the wall-clock time since recording
                    // started. For example, 10,000 ms stored and a start 4,000 ms ago gives 14,000
                    // ms.
                    long newProgress = voiceRecorderInfo.getProgress() + System.currentTimeMillis() - voiceRecorderInfo.getStartTime();
                    if (mCurrentBtmImage != null && mCurrentBtmImage instanceof VoiceRecorderImage) {
                        ((VoiceRecorderImage) mCurrentBtmImage).updateProgress(newProgress);
                    }

                    if (mHandler != null) {
                        // Reposts once a second. The tick stops once getVoiceRecorderInfo returns
                        // null.
                        mHandler.sendEmptyMessageDelayed(EVENT_VOICE_RECORDER_ELAPSE_TIME, 1000);
                    }
                }
                break;
            case EVENT_NOTIFY_BIRTHDAY_UPDATE:
                Log.d("DotMatrix", "[CoverService] EVENT_NOTIFY_BIRTHDAY_UPDATE");
                Intent birthdayUpdateIntent = new Intent("com.htc.action.notifybirthdaychange");
                sendBroadcast(birthdayUpdateIntent);
                break;
                
            case EVENT_COVER_CLOSED:
                boolean state = (msg.arg1 == 1);
                boolean stopService = (msg.arg2 == 1);
                if (mEventService != null) {
                    setCoverVisibility(state, stopService);
                } else {
                    Log.d("DotMatrix", "[CoverService] EVENT_COVER_CLOSED, EventService does not bind, yet. " + mRobust_WaitLoop);
                    // retry a limited number of times until the EventService is bound
                    mRobust_WaitLoop++;
                    // Retries every 50 ms, so the service waits about 300 x 50 ms = 15 s for
                    // EventService before it stops itself. The retry copies arg1 and arg2 so the
                    // cover state and the stop flag survive each round.
                    if (mRobust_WaitLoop < 300) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(EVENT_COVER_CLOSED, msg.arg1, msg.arg2), MESSAGE_WAIT_FOR_SERVICE_BIND);
                    } else {
                        Log.e("DotMatrix", "[CoverService] EventService never start. It should be crash");
                        stopSelf();
                    }
                }
                break;
            case EVENT_DELAYTODISABLE_DRAW_IN_SCREEN_OFF:
                enableDisableToForceDrawInScreenOff(false);
                break;

            case EVENT_DELAYTOSEND_HOMESTAGE_CHANGE:
                // Restarts the clock/last-call cycle only while the screen is actually on.
                if(mHandler != null && isActualScreenOn(mContext)) {
                    mHandler.removeMessages(EVENT_HOME_STAGE_CHANGE);
                    if (isLastCallEnable()) {
                        mHandler.sendMessageDelayed(
                            mHandler.obtainMessage(EVENT_HOME_STAGE_CHANGE, HOME_STAGE_LASTCALL, 0),
                            MESSAGE_DELAY_HOME_STAGE_TO_LASTCALL);
                    }
                } 
                break;

            }

        }

    } // ProcessHandler

    // ---------------------------------------------------------------------- //
    // ------------------------- Inner Class ------------------------------- //
    // ---------------------------------------------------------------------- //
    private class MusicAnimFinishCallBack implements AppControlImageBase.AnimationFinishCallBack {
        @Override
        public void onAnimationFinish(AppControlImageBase.Mode finishMode) {
            Log.d("DotMatrix", "[CoverService] onAnimationFinish, finishMode:" + finishMode);
            if (mCurrentBtmImage != null && mCurrentBtmImage instanceof MusicImage) {
                MusicImage tempImg = (MusicImage) mCurrentBtmImage;
                // The swipe-up hint chains into the dismiss hint and keeps this callback, so the
                // dismiss hint's finish comes back here.
                if (finishMode == AppControlImageBase.Mode.SWIPEUPHINT) {
                    tempImg.resetImgDotMatrixValue();
                    tempImg.drawStopBtn();
                    tempImg.drawDismissHintArrow(7, 13, 9002);
                    tempImg.drawDismissHintArrow(9, 13, 9001);
                    tempImg.drawDismissHintArrow(11, 13, 9000);
                    tempImg.setDissmissHintChangeColor(true);
                    tempImg.showHintAnimation();
                } else if ((finishMode == AppControlImageBase.Mode.DISMISSHINT)
                        || (finishMode == AppControlImageBase.Mode.LEFTRIGHTHINT)) {
                    boolean bLowBattery = isLowBattery();
                    if (isMusicPlaying()) {
                        tempImg.showPlayMode(bLowBattery);
                    } else {
                        tempImg.showPauseMode(bLowBattery);
                    }
                    // The callback is removed once the final play or pause mode is shown, so later
                    // animations on this image do not call back in.
                    tempImg.setAnimationFinishCallBack(null);
                }
            }
        }

    }

    private class VoiceRecorderAnimFinishCallBack implements AppControlImageBase.AnimationFinishCallBack {

        @Override
        public void onAnimationFinish(AppControlImageBase.Mode finishMode) {
            if (mCurrentBtmImage != null && mCurrentBtmImage instanceof VoiceRecorderImage) {
                VoiceRecorderImage tempImg = (VoiceRecorderImage) mCurrentBtmImage;
                if (finishMode == AppControlImageBase.Mode.SWIPEUPHINT) {
                    tempImg.resetImgDotMatrixValue();
                    tempImg.drawStopBtn();
                    tempImg.drawDismissHintArrow(12, 13, 9002);
                    tempImg.drawDismissHintArrow(14, 13, 9001);
                    tempImg.drawDismissHintArrow(16, 13, 9000);
                    tempImg.setDissmissHintChangeColor(true);
                    tempImg.showHintAnimation();
                } else if ((finishMode == AppControlImageBase.Mode.DISMISSHINT)) {
                    VoiceRecorderInfo voiceRecorderInfo = getVoiceRecorderInfo();
                    if (voiceRecorderInfo != null) {
                        int currState = voiceRecorderInfo.getCurrState();
                        long newProgress = 0;
                        // State 1 extends the progress and restarts the one-second tick. State 2
                        // keeps the stored progress and stops the tick. Any other state shows 0
                        // and leaves the tick as it is.
                        if (currState == 1) {
                            newProgress = voiceRecorderInfo.getProgress() + System.currentTimeMillis()
                                        - voiceRecorderInfo.getStartTime();
                            if (mHandler != null) {
                                mHandler.removeMessages(EVENT_VOICE_RECORDER_ELAPSE_TIME);
                                mHandler.sendEmptyMessageDelayed(EVENT_VOICE_RECORDER_ELAPSE_TIME, 1000);
                            }

                        } else if (currState == 2) {
                            newProgress = voiceRecorderInfo.getProgress();
                            if (mHandler != null) {
                                mHandler.removeMessages(EVENT_VOICE_RECORDER_ELAPSE_TIME);
                            }
                        }
                        tempImg.setLowBattery(isLowBattery());
                        tempImg.updateCurrState(currState);
                        tempImg.updateProgress(newProgress);
                    }
                    // Removed only after the dismiss hint. After the swipe-up hint the callback
                    // stays for the next animation.
                    tempImg.setAnimationFinishCallBack(null);
                }
            }
        }

    }

    public static enum EventPriority {
        /**
         * Each constant's value equals the number in its name, from 0 to 12.
         */
        _0(0), _1(1), _2(2), _3(3), _4(4), _5(5), _6(6), _7(7), _8(8), _9(9), _10(10), _11(11), _12(12);

        private final int priority;

        EventPriority(int priority) {
            this.priority = priority;
        }

        public int getValue() {
            return priority;
        }
    }

}
