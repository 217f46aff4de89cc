package com.htc.dotmatrix;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import com.htc.dotmatrix.ui.AlertImageBase;
import com.htc.dotmatrix.utils.DotMatrixUtil;
import com.htc.dotmatrix.utils.ThemeUtil;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Front end for the cover display. Nearly every private method forwards one call to mEventService
 * and never lets an exception reach the caller. A failed call is logged at warn level. A null
 * service is logged at debug level, except in getEventInfoByType and reorderCurrEventType, which
 * log nothing when it is null. Either way the method returns the neutral default declared on its
 * first line.
 */
public class CoverService extends Service {
    // Behavior
    public static final boolean LOG_DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
    /**
     * Starts at 26 and keeps that value until reorderCurrEventType gets a result back from
     * mEventService. getCurrentStreamType reads it to pick an audio stream.
     */
    private int mCurrentEventType = 26;

    // Service coupling variable
    private IEventService mEventService = null;

    /**
     * Stream type returned by getCurrentStreamType whenever Bluetooth SCO is on. It is not final,
     * so any assignment changes the result for every instance.
     */
    private static int STREAM_BLUETOOTH_SCO = 6;

    /**
     * Set only by registerAccSensor and cleared only by unRegisterAccSensor. It keeps the listener
     * from being registered twice or unregistered when it is not registered.
     */
    private boolean isRegisterAccSensor;
    private AtomicBoolean isValidtoAccSensor;
    private boolean mbStartToRecTimeStamp;
    private Handler mBGHandler = null;
    /**
     * Both are reset to 0 on unregister, so the next registration starts with no earlier
     * timestamps.
     */
    private long mOldValidTimeStamps, mNewValidTimeStamps;
    
    SensorManager mSensorManager;
    Sensor mProximitySensor;
    Sensor mAccSensor;
    SensorEventListener mAccSensorEventListener;
    private AudioManager mAudioManager = null;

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
        case 11: // alarm
            EventInfo alarm = getEventInfoByType(11);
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
        case 12: // timer
            EventInfo timer = getEventInfoByType(12);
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
        case 13: // calendar
            EventInfo calendar = getEventInfoByType(13);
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
        case 14: // task
            Intent intent = new Intent("com.htc.intent.lockscreen.ClearTASKReminder");
            if (mode == AlertImageBase.Mode.SNOOZE) {
                intent.putExtra("task_action", "snooze");
            } else {
                intent.putExtra("task_action", "dismiss");
            }
            this.sendBroadcast(intent);
            removeEventInfoByType(14);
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
     * Registers only when the listener is not already registered, the cover-type flag from
     * DotMatrixUtil is not 1, and the screen is actually on. In every other case the call does
     * nothing. Events arrive on mBGHandler's thread. If mBGHandler is still null, SensorManager
     * delivers them on the main thread.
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
                isRegisterAccSensor = true;
            }
        }
    }

    /**
     * Does nothing unless the listener is registered, so calling it twice is harmless. Besides
     * unregistering, it restores the detection state to its starting values. isValidtoAccSensor
     * becomes true, timestamp recording is re-armed and both timestamps go to 0, so stale readings
     * do not carry over into the next registration.
     */
    private void unRegisterAccSensor() {
        if (mSensorManager != null && isRegisterAccSensor) {
            Log.d("DotMatrix", "[CoverService] unRegisterAccSensor");
            mSensorManager.unregisterListener(mAccSensorEventListener);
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
        } else if (mCurrentEventType == 3
                || mCurrentEventType == 4) {
            // call-related event types
            if (mAudioManager.isBluetoothScoOn()) {
                streamType = STREAM_BLUETOOTH_SCO;
            } else {
                streamType = AudioManager.STREAM_VOICE_CALL;
            }
        } else if (mAudioManager.isMusicActive()
                || mCurrentEventType == 15) {
            streamType = AudioManager.STREAM_MUSIC;
        }
        Log.d("DotMatrix", "[CoverService] getCurrentStreamType: " + streamType);
        return streamType;
    }

}
