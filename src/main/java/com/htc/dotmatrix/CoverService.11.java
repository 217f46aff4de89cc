package com.htc.dotmatrix;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import com.htc.dotmatrix.ui.AppControlImageBase;
import com.htc.dotmatrix.ui.CustomizedImage;
import com.htc.dotmatrix.ui.DotImage;
import com.htc.dotmatrix.ui.InCallImage;
import com.htc.dotmatrix.ui.LastCallImage;
import com.htc.dotmatrix.ui.MarqueeText;
import com.htc.dotmatrix.ui.MusicImage;
import com.htc.dotmatrix.ui.TemperatureImage;
import com.htc.dotmatrix.ui.VoiceRecorderImage;
import com.htc.dotmatrix.utils.HolidayUtils;
import com.htc.dotmatrix.utils.PowerManagerReflection;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class CoverService extends Service {

    public static final boolean LOG_DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;

    // ----------------------- cover window variables ----------------------- //
    // home stage: 1111 = normal, 2222 = last call shown
    private int mCurrentHomeStage = 1111;

    /**
     * Static, so the value is shared by every instance of this class and not held per service
     * object.
     */
    private static Handler mHandler = null;
    private MarqueeText mTvMarquee;

    private boolean mCoverOn = false;
    private boolean mUIShow = false;
    private boolean mAutoResetHideUI = true;
    private boolean mHideBottomUI = false;
    private boolean mEPSState = false;
    private PowerManager mPowerManager = null;

    private TemperatureImage mTempImage = null;
    private DotImage mCurrentBtmImage = null;
    private LastCallImage mLastCallImage = null;

    private int mCurrentEventType = 26;
    private IEventService mEventService = null;
    private int mScreenTimeoutMillis = 0;
    private boolean mbIsMTKPlatform = false;

    /**
     * Counts the 103 retries made while EventService is unbound, and is checked against 300.
     */
    int mRobust_WaitLoop;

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
                        case 3:
                        case 4:
                            if (mTvMarquee != null) {
                                mTvMarquee.startScroll(2);
                            }
                            break;
                        case 26:
                            if (mHandler != null) {
                                // Pending 104 messages are cleared before a new one is posted, so
                                // only one clock/last-call cycle runs at a time.
                                mHandler.removeMessages(104);
                                if (isLastCallEnable()) {
                                    mHandler.sendMessageDelayed(
                                        mHandler.obtainMessage(104, 2222, 0),
                                        2000L);
                                }
                            }
                            break;
                        case 101:
                            registerAccSensor();
                            if (mHandler != null) {
                                mHandler.removeMessages(105);
                                mHandler.sendMessageDelayed(mHandler.obtainMessage(105), 1000);
                                if (mTvMarquee != null && !isMusicPlaying()) {
                                    Log.d("DotMatrix", "[CoverService] ACTION_SCREEN_ON, resetPosition");
                                    mTvMarquee.resetPosition();
                                }
                            }
                            break;
                        case 102:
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
                        mHandler.removeMessages(104);
                    }

                    switch (mCurrentEventType) {
                    case 3:
                    case 4:
                        if (mTvMarquee != null) {
                            mTvMarquee.resetPosition();
                        }
                        break;
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                    case 27:
                    case 30:
                        changeClockDateMode(true);
                        break;
                    case 26:
                        // On MTK above 5.1 with last call shown, drawing is forced on during
                        // screen off. Message 111 turns it off again 100 ms later, and any pending
                        // 111 is removed first so only one disable is queued.
                        if(mCurrentHomeStage == 2222 && mbIsMTKPlatform && EventService.isSDKVersionHigherThenL51()) {
                            enableDisableToForceDrawInScreenOff(true);
                            if(mHandler != null) {
                                if(mHandler.hasMessages(111)) {
                                    mHandler.removeMessages(111);
                                }
                                mHandler.sendEmptyMessageDelayed(111, 100);
                            }
                        }

                        setWeatherClockVisibility(View.VISIBLE);
                        if (mCurrentHomeStage == 1111) {
                            if (mTempImage != null) {
                                changeClockDateMode(true);
                            }
                        }
                        break;
                    default:
                        // Event types of 1000 and up switch the clock date mode on screen off, the
                        // same as the listed clock types.
                        if (mCurrentEventType >= 1000) {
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
                            if (mCurrentEventType == 101) {
                                Log.d("DotMatrix", "[CoverService] ACTION_SCREEN_OFF, setMusicTitleVisibility");
                                setMusicTitleVisibility(false);
                            }
                        } else {
                            if (mEventService != null) {
                                setCoverVisibility(true, false);
                            } else {
                                if (mHandler != null) {
                                    // EVENT_COVER_CLOSED will be done after the EventService started;
                                    if (mHandler.hasMessages(103)) {
                                        mHandler.removeMessages(103);
                                    }
                                    mHandler.sendMessageDelayed(mHandler.obtainMessage(103, 1, 0), 50);
                                }
                            }
                        }
                    }
                } else if (TextUtils.equals(strAction, "com.htc.server.HtcPMSExtension.ACTUAL_SCREEN_OFF")) {
                    Log.d("DotMatrix", "[CoverService] INTENT_ACTUAL_SCREEN_OFF");
                    switch (mCurrentEventType) {
                    case 3:
                    case 4:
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
                    case 3:
                    case 4:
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
                    if (currEvent != null && currEvent.mEventType == 26) {
                        updateContent(CoverService.this, currEvent);
                    }
                } else if ("com.htc.htcpowermanager.action.LEAVE_EPS".equals(strAction)) {
                    Log.d("DotMatrix", "[CoverService] onReceive : com.htc.htcpowermanager.action.LEAVE_EPS");
                    mEPSState = false;
                    EventInfo currEvent = reorderCurrEventType();
                    if (currEvent != null && currEvent.mEventType == 26) {
                        updateContent(CoverService.this, currEvent);
                    }
                }

            }
        }
    }

    private class EasyAccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String strAction = intent.getAction();
            Log.d("DotMatrix", "[CoverService] mEasyAccessReceiver.onReceive, action: " + strAction);
            if (TextUtils.equals("com.htc.intent.action.EASY_ACCESS", strAction)) {
                int nAction = intent.getIntExtra("easy_access_action", 0);
                Log.d("DotMatrix", "[CoverService] mEasyAccessReceiver.onReceive, extraAction: " + nAction);

                // Extra action 6 hides the bottom UI only where quick call is supported, and then
                // redraws the current event.
                if (nAction == 6) {
                    if (isSupportQuickCall()) {
                        mHideBottomUI = true;
                        EventInfo currEvent = reorderCurrEventType();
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
            case 101:
                EventInfo currEvent = reorderCurrEventType();
                updateContent(mContext, currEvent);
                break;

            case 102:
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
                    mHandler.obtainMessage(102, startTime),
                    1000);
                break;

            case 104:
                // A 104 still queued after the event has changed from 26 is dropped here, so the
                // clock/last-call cycle runs only on the home event.
                if (mHandler == null || mCurrentEventType != 26)
                    return;
                if (mCoverOn) { // set ACC sensor
                    registerAccSensor();
                }
                // While the last-call marquee is still scrolling or the swipe-up hint is showing,
                // the switch back to the clock is put off in 3 s steps so the animation is not
                // cut.
                switch (msg.arg1) {
                case 1111:
                    if (mLastCallImage != null
                                && (mLastCallImage.isMarqueeScrolling()
                                || mLastCallImage.getCurrentMode() == LastCallImage.Mode.SWIPEUPHINT)) {
                        mHandler.sendMessageDelayed(
                            mHandler.obtainMessage(104, 1111, 0),
                            3000L);
                        break;
                    }
                    setWeatherClockVisibility(View.VISIBLE);
                    if (isLastCallEnable()) {
                        mHandler.sendMessageDelayed(
                            mHandler.obtainMessage(104, 2222, 0),
                            2000L);
                    }
                    break;
                case 2222:
                    int nScreenOffTimeOutSec = msg.arg2;
                    // An arg2 of 1 is read as charging. Every 2222 message posted in this class
                    // carries 0 there.
                    boolean isCharging = (nScreenOffTimeOutSec == 1) ? true : false;
                    if (mTempImage.getCurrMode() == 0 || isCharging) {
                        setWeatherClockVisibility(View.INVISIBLE);
                    }
                    // Loops back to the normal stage after 3 s, so the home screen alternates
                    // between 2 s of clock and 3 s of last call. With a 5000 ms timeout the loop
                    // stops after one round, except in demo mode.
                    if (mScreenTimeoutMillis != 5000 || isDemo(mContext)) {
                        mHandler.sendMessageDelayed(
                            mHandler.obtainMessage(104, 1111, 0),
                            3000L);
                    }
                    break;
                }
                break;

            case 105:
                setMusicTitleVisibility(true);
                if (isMusicPlaying() && mTvMarquee != null) {
                    mTvMarquee.startScroll(2);
                }
                break;

            case 106:
                Intent intentLog = new Intent("com.htc.action.notifycalllogchange");
                sendBroadcast(intentLog, "com.htc.sense.permission.APP_HSP");
                break;

            case 107:
                currEvent = reorderCurrEventType();
                updateContent(CoverService.this, currEvent);
                break;

            case 108:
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
                        mHandler.sendEmptyMessageDelayed(108, 1000);
                    }
                }
                break;
            case 109:
                Log.d("DotMatrix", "[CoverService] EVENT_NOTIFY_BIRTHDAY_UPDATE");
                Intent birthdayUpdateIntent = new Intent("com.htc.action.notifybirthdaychange");
                sendBroadcast(birthdayUpdateIntent);
                break;
                
            case 103:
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
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(103, msg.arg1, msg.arg2), 50);
                    } else {
                        Log.e("DotMatrix", "[CoverService] EventService never start. It should be crash");
                        stopSelf();
                    }
                }
                break;
            case 111:
                enableDisableToForceDrawInScreenOff(false);
                break;

            case 110:
                // Restarts the clock/last-call cycle only while the screen is actually on.
                if(mHandler != null && isActualScreenOn(mContext)) {
                    mHandler.removeMessages(104);
                    if (isLastCallEnable()) {
                        mHandler.sendMessageDelayed(
                            mHandler.obtainMessage(104, 2222, 0),
                            2000L);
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
                                mHandler.removeMessages(108);
                                mHandler.sendEmptyMessageDelayed(108, 1000);
                            }

                        } else if (currState == 2) {
                            newProgress = voiceRecorderInfo.getProgress();
                            if (mHandler != null) {
                                mHandler.removeMessages(108);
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

    private class LaunchNotificationCallBack implements CustomizedImage.AnimationFinishCallBack {

        @Override
        public void onAnimationFinish() {
            Log.d("DotMatrix", "[CoverService] LaunchNotificationCallBack.onAnimationFinish");
            if (mPowerManager != null) {
                // Reports user activity to the power manager, which holds off the screen timeout
                // after the launch animation.
                PowerManagerReflection.userActivity(mPowerManager, SystemClock.uptimeMillis(), false);
            }
            // Type 5 events are dropped, and the next event is chosen 1 s later. The earlier 107
            // is removed first so repeated finishes only re-evaluate once.
            removeEventInfoByType(5);
            if (mHandler != null) {
                mHandler.removeMessages(107);
                mHandler.sendMessageDelayed(
                    mHandler.obtainMessage(107),
                    1000);
            }
        }
    }

    // ---------------------------------------------------------------------- //
    // -------------------------- Enum Class -------------------------------- //
    // ---------------------------------------------------------------------- //
    public static enum ViewConfig {
        TIME_N_ICON, ALERT, PHONE, DUAL_PHONE, VOLUME, CHARGING, FULL_ANIM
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

    public static enum ScreenTimeOut {

        /**
         * Timeouts are in milliseconds: 15 s for incoming, outgoing and active calls, and 5 s for
         * everything else.
         */
        WEATHER(5000), ALERT(5000), NOTIFICATION(5000),
        INCOMING_CALL(15000), OUTGOING_CALL(15000),
        INCALL(15000), CHARGE(5000), ENDCALL(5000);

        private final int timeout;

        ScreenTimeOut(int timeout) {
            this.timeout = timeout;
        }

        public int getValue() {
            return timeout;
        }
    }
}
