package com.htc.dotmatrix;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.htc.dotmatrix.ui.BackgroundImage;
import com.htc.dotmatrix.ui.BatteryImage;
import com.htc.dotmatrix.ui.CalendarImage;
import com.htc.dotmatrix.ui.DotImage;
import com.htc.dotmatrix.ui.LastCallImage;
import com.htc.dotmatrix.ui.MarqueeText;
import com.htc.dotmatrix.ui.MergeCallImage;
import com.htc.dotmatrix.ui.TemperatureImage;
import com.htc.dotmatrix.ui.TextGradientBase;
import com.htc.dotmatrix.ui.ThreeLineTextGradientBase;
import com.htc.dotmatrix.ui.VolumeImage;
import com.htc.dotmatrix.ui.WeatherImage;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import com.htc.lib2.weather.WeatherUtility;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Service that fills the dot-matrix views for each incoming event and picks which of them are
 * visible through updateConfig.
 */
public class CoverService extends Service {
    /** Debug flag */
    public static final boolean LOG_DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;

    /** Use to record current home stage */
    private int mCurrentHomeStage = 1111;
    /** EPS (Extreme Power Saving) state */
    private boolean mEPSState = false;

    private AudioManager mAudioManager = null;
    private BackgroundImage mBGTheme = null;
    private TextGradientBase mTvTime = null;
    private TemperatureImage mTempImage = null;
    private ThreeLineTextGradientBase mTvThreeLine = null;
    private TextView mTvThreeLineLeft = null;
    private TextView mTvThreeLineRight = null;
    private MarqueeText mTvMarquee;
    private RelativeLayout mBtmLayout = null;
    private VolumeImage mVolImg = null;
    private DotImage mCurrentBtmImage = null;
    private MergeCallImage mMergeCallImage = null;
    private LastCallImage mLastCallImage = null;
    /** indicate this is multi-parties call or not */
    private boolean mIsMultiParty = false;

    /**
     * Compared with the first ring slot of a dual-phone ring on newer SDKs. mSub1 means the
     * numbers keep their order; mSub2 means they are swapped.
     */
    public static int mSub1 = 0;
    public static int mSub2 = 1;

    /** Current event type, must be initial as default page */
    private int mCurrentEventType = 26;
    /** Current event information */
    private EventInfo mCurrentEventInfo = null;

    private IEventService mEventService = null;

    /**
     * Static, so message 110 is queued on the one handler shared by all instances.
     */
    private static Handler mHandler = null;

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
                    mHandler.removeMessages(110);
                    if (mTempImage != null) {
                        if (mTempImage.getCurrMode() == 0) {
                            mHandler.sendEmptyMessageDelayed(110, 200L);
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
                if (newEvent.mEventType >= 1000) {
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
            mCurrentHomeStage = 1111;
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
            if (event.mEventType == 1) {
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
            if (event.mEventType == 101) {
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

}
