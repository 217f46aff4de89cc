package com.htc.dotmatrix;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.UserHandle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.android.internal.telephony.ITelephony;
import com.htc.dotmatrix.ui.AlertImageBase;
import com.htc.dotmatrix.ui.AppControlImageBase;
import com.htc.dotmatrix.ui.BatteryImage;
import com.htc.dotmatrix.ui.DotImage;
import com.htc.dotmatrix.ui.InCallImage;
import com.htc.dotmatrix.ui.LastCallImage;
import com.htc.dotmatrix.ui.MusicImage;
import com.htc.dotmatrix.ui.VoiceRecorderImage;
import com.htc.dotmatrix.utils.DotMatrixUtil;
import com.htc.dotmatrix.utils.IccCardConstantsUtil;
import com.htc.dotmatrix.utils.PowerManagerReflection;
import com.htc.dotmatrix.utils.QuickCallUtil;
import com.htc.dotmatrix.utils.VoiceRecorderUtil;
import com.htc.lib0.HDKLib0Util;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class CoverService extends Service {
    public static final boolean LOG_DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;

    /**
     * These hold the size of one dot in pixels. Every hit box here is a multiple of them, so while
     * they are 0 those bounds collapse to 0.
     */
    private static int sDotPixelWidth = 0;
    private static int sDotPixelHeight = 0;
    /**
     * The handler is shared by all instances and may be null, so every use here checks it first.
     * Message 101 redraws an EventInfo after a delay, and 104 carries a home stage in arg1.
     */
    private static Handler mHandler = null;

    private int xAngle;
    private int yAngle;
    private int zAngle;
    // 1111: clock stage, 2222: last call stage
    private int mCurrentHomeStage = 1111;
    private boolean mCoverOn = false;
    private AudioManager mAudioManager = null;
    private TelephonyManager mTelephonyManager = null;
    private PowerManager mPowerManager = null;
    private Resources mRes = null;
    private View mCoverView = null;
    private DotImage mCurrentBtmImage = null;
    private LastCallImage mLastCallImage = null;
    /**
     * This starts at 26, the type whose gestures follow mCurrentHomeStage.
     */
    private int mCurrentEventType = 26;
    private EventInfo mCurrentEventInfo = null;
    List<CallInfo> mCallList = new ArrayList<>();
    private boolean mbIsMTKPlatform = false;
    private Map<String, ArrayList<int[][]>> mArrayListMap;
    private String mCurrThemeName;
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
                        case 1:
                        case 2:
                            if (mTelephonyManager != null) {
                                try {
                                    if (LOG_DEBUG) {
                                        Log.v("DotMatrix", "[CoverService] Get getTeleService...");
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
                        case 11: {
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
                                    emptyInfo.mEventType = 0;
                                    EventInfo currentInfo = getEventInfoByType(mCurrentEventType);
                                    updateContent(CoverService.this, emptyInfo);

                                    if (mHandler != null) {
                                        // Pending 104 and 101 messages are dropped first, so
                                        // repeated presses keep pushing the restore back until
                                        // 1000 ms after the last press.
                                        mHandler.removeMessages(104);
                                        if (mHandler.hasMessages(101)) {
                                            mHandler.removeMessages(101);
                                        }
                                        // Show the current event again after one second
                                        mHandler.sendMessageDelayed(
                                                        mHandler.obtainMessage(101, currentInfo), 1000L);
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

    private GestureDetector mDetector;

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
                                    case 3:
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
                                    case 15:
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
                                    case 21:
                                    case 30:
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
                                    case 22:
                                    case 23:
                                    case 24:
                                    case 25:
                                    case 27:
                                        if(checkClockDateArea(e)) {
                                            changeClockDateMode(false);
                                        }
                                        else {
                                            showNotificationHint(e);
                                        }
                                        break;
                                    case 26:
                                        // In the last call stage, taps are ignored while the
                                        // LastCallImage animation is still running.
                                        if(mCurrentHomeStage == 2222 &&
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
                                        else if(mCurrentHomeStage == 1111) {
                                          if(checkClockDateArea(e)) {
                                              changeClockDateMode(false);
                                          }
                                        }
                                        break;
                                    case 101:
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
                                    case 102:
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
                                                                        mHandler.removeMessages(108);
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
                                        if (mCurrentEventInfo.mEventType >= 1000) {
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
                                      case 26:
                                          if(mCurrentHomeStage == 2222 &&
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
                            boolean condition = mCurrentEventType != 3 &&
                                                                mCurrentEventType != 2 &&
                                                                mCurrentEventType != 1 &&
                                                                mCurrentEventType != 4 &&
                                                                mCurrentEventType != 11 &&
                                                                mCurrentEventType != 12 &&
                                                                mCurrentEventType != 13 &&
                                                                mCurrentEventType != 14;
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
                                                        mHandler.hasMessages(104)) {
                                            mHandler.removeMessages(104);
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
                                            case 1: {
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
                                            case 2: {
                                                // Answering needs the start point and speed checks
                                                // to pass and the proximity sensor to read far.
                                                if (checkOperationArea(e1, e2, velocityX, velocityY, swipe_Min_Distance) && !mbPSensorNear) {
                                                    answerCall(CoverService.this);
                                                }
                                            } break;
                                            case 3: {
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
                                            case 11:
                                            case 12: {
                                                if (checkOperationArea(e1, e2, velocityX, velocityY,
                                                                swipe_Min_Distance) && !mbPSensorNear) {
                                                    // Type 11 snoozes. Type 12 dismisses, launches, and
                                                    // adds a type 5 event with fileName "LaunchApp"
                                                    // before reorderCurrEventType runs.
                                                    if(mCurrentEventInfo.mEventType == 11) {
                                                        dismissSnoozeAlert(mCurrentEventInfo.mEventType, AlertImageBase.Mode.SNOOZE);
                                                    } else if(mCurrentEventInfo.mEventType == 12) {
                                                        dismissSnoozeAlert(mCurrentEventInfo.mEventType, AlertImageBase.Mode.DISMISS);
                                                        launchAlart(mCurrentEventInfo.mEventType);

                                                        Intent animationIntent = new Intent();
                                                        animationIntent.putExtra("fileName", "LaunchApp");
                                                        addEventInfoByType(5, animationIntent);

                                                        EventInfo updatedInfo = reorderCurrEventType();
                                                        updateContent(CoverService.this, updatedInfo);
                                                    }
                                                }
                                            } break;
                                            case 13:
                                            case 14:
                                                // Types 13 and 14 skip the proximity check, unlike
                                                // types 11 and 12.
                                                if (checkOperationArea(e1, e2, velocityX, velocityY,
                                                              swipe_Min_Distance)) {
                                                    boolean bLaunchApp = mCurrentEventInfo.mEventType == 13
                                                                    || mCurrentEventInfo.mEventType == 14;
                                                    dismissSnoozeAlert(
                                                                    mCurrentEventInfo.mEventType,
                                                                    AlertImageBase.Mode.SNOOZE);
                                                    if (bLaunchApp) {
                                                        launchAlart(mCurrentEventInfo.mEventType);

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
                                            case 22:
                                            case 23:
                                            case 24:
                                            case 25:
                                            case 27:
                                                if (checkOperationArea(e1, e2, velocityX, velocityY,
                                                               swipe_Min_Distance)) {
                                                    launchNotification(mCurrentEventInfo.mEventType);

                                                    Intent animationIntent =
                                                                    new Intent();
                                                    animationIntent.putExtra("fileName", "LaunchApp");
                                                    addEventInfoByType(5, animationIntent);
                                                    // The notification is removed after the launch and
                                                    // the type 5 event, and before reorderCurrEventType
                                                    // runs.
                                                    removeNotificationEvent(mCurrentEventInfo.mEventType);
                                                    EventInfo updatedInfo = reorderCurrEventType();
                                                    updateContent(CoverService.this, updatedInfo);
                                                }
                                                break;
                                            case 26:
                                                if (mCurrentHomeStage == 2222 && mLastCallImage != null) {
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
                                                            LastCallImage.CallTypePosition mCallTypePosition = mLastCallImage.getCurShowHintPosition();
                                                            if(checkOperationArea(e1, e2, velocityX, velocityY,
                                                                            swipe_Min_Distance)) {
                                                                if(mCallTypePosition == LastCallImage.CallTypePosition.FIRST) {
                                                                    mLastCallImage.makeCall(1);
                                                                } else if(mCallTypePosition == LastCallImage.CallTypePosition.SECONDE) {
                                                                    mLastCallImage.makeCall(2);
                                                                } else if(mCallTypePosition == LastCallImage.CallTypePosition.THIRD) {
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
                                            case 101:
                                                Log.d("DotMatrix", "[CoverService] EVENT_APP_MUSIC, isValidtoMakeCall: " +
                                                        isValidtoAccSensor.get() + ", mbPSensorNear: " + mbPSensorNear);
                                                // Swipe up only starts playback and does nothing
                                                // while music is playing.
                                                if (!mbPSensorNear && isValidtoAccSensor.get() &&
                                                        !isMusicPlaying()) {
                                                    playPause();
                                                }
                                                break;
                                            case 102:
                                                if (!mbPSensorNear && isValidtoAccSensor.get()) {
                                                    VoiceRecorderInfo info = getVoiceRecorderInfo();
                                                    if (info != null
                                                            && info.getCurrState() == 2) {
                                                        VoiceRecorderUtil.sendResumeIntent(CoverService.this);
                                                    }
                                                }
                                                break;
                                            case 103: {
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
                                                if (mCurrentEventInfo.mEventType >= 1000) {
                                                    if (checkOperationArea(e1, e2, velocityX, velocityY,
                                                                   swipe_Min_Distance)) {
                                                        launchNotification(mCurrentEventInfo.mEventType);

                                                        Intent animationIntent =
                                                                        new Intent();
                                                        animationIntent.putExtra("fileName", "LaunchApp");
                                                        addEventInfoByType(5, animationIntent);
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
                                            case 1:{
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
                                            case 2:
                                            case 3:
                                            case 4:
                                                if(checkOperationArea(e1, e2, velocityX, velocityY, swipe_Min_Distance) && !mbPSensorNear) {
                                                    // For type 3, a swipe down with the speaker on only
                                                    // turns the speaker off. Only a swipe with the
                                                    // speaker already off ends the call.
                                                    if(mCurrentEventInfo.mEventType == 3) {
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
                                            case 11:
                                            case 12:
                                                if(checkOperationArea(e1, e2, velocityX, velocityY, swipe_Min_Distance) && !mbPSensorNear) {
                                                    dismissSnoozeAlert(mCurrentEventInfo.mEventType, AlertImageBase.Mode.DISMISS);
                                                }
                                                break;
                                            case 13:
                                            case 14:
                                                if(checkOperationArea(e1, e2, velocityX, velocityY, swipe_Min_Distance)) {
                                                    dismissSnoozeAlert(mCurrentEventInfo.mEventType, AlertImageBase.Mode.DISMISS);
                                                }
                                                break;
                                            case 15:
                                                // Type 15 turns the screen off on any downward
                                                // swipe, with no area, speed or distance check.
                                                turnScreenOff(CoverService.this,
                                                                SystemClock.uptimeMillis());
                                                break;
                                            case 21:
                                            case 22:
                                            case 23:
                                            case 24:
                                            case 25:
                                            case 27:
                                            case 30:
                                                if (checkOperationArea(e1, e2, velocityX, velocityY,
                                                                swipe_Min_Distance)) {
                                                    removeNotificationEvent(mCurrentEventInfo.mEventType);
                                                    EventInfo updatedInfo = reorderCurrEventType();
                                                    updateContent(CoverService.this, updatedInfo);
                                                }
                                                break;
                                            case 26:
                                                // In the clock stage, a long enough downward swipe
                                                // moves to the last call stage when that stage is
                                                // enabled. In the last call stage, any downward
                                                // swipe turns the screen off.
                                                if(mCurrentHomeStage == 1111) {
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
                                                            mHandler.removeMessages(104);
                                                            // Message 104 carries the target stage 2222 as arg1
                                                            // and 1 as arg2. The clock date mode is changed with
                                                            // true right after the message is posted.
                                                            if(isLastCallEnable()) {
                                                                //switch to the last call stage
                                                                mHandler.sendMessage(mHandler.obtainMessage(104, 2222, 1));
                                                                changeClockDateMode(true);
                                                            }
                                                        }
                                                    } else {
                                                        Log.d("DotMatrix", "[CoverService] Swipe Down, yDistance: " +
                                                                                    yDistance + ", minDistance: " + swipeDownDistance);
                                                        Log.d("DotMatrix", "[CoverService] Swipe Down, distance is not emough.");
                                                    }
                                                } else if(mCurrentHomeStage == 2222) {
                                                    turnScreenOff(CoverService.this,
                                                                  SystemClock.uptimeMillis());
                                                }
                                                break;
                                            case 101:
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
                                                        removeEventInfoByType(101);
                                                        EventInfo updatedInfo = reorderCurrEventType();
                                                        updateContent(CoverService.this, updatedInfo);
                                                        unRegisterAccSensor();
                                                    }
                                                }
                                                break;
                                            case 102:
                                                if (!mbPSensorNear && isValidtoAccSensor.get()) {
                                                    VoiceRecorderInfo info = getVoiceRecorderInfo();
                                                    if (info != null) {
                                                        // Recording (state 1) is paused and any pending 108
                                                        // is dropped; a paused recording (state 2) is
                                                        // stopped and the accelerometer unregistered.
                                                        if (info.getCurrState() == 1) {
                                                            VoiceRecorderUtil.sendPausetIntent(CoverService.this);
                                                            if (mHandler != null) {
                                                                mHandler.removeMessages(108);
                                                            }
                                                        } else if (info.getCurrState() == 2) {
                                                            VoiceRecorderUtil.sendStopIntent(CoverService.this);
                                                            unRegisterAccSensor();
                                                        }
                                                    }
                                                }
                                                break;
                                            case 103:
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

                                                        removeEventInfoByType(103);
                                                    }
                                                    EventInfo updatedInfo = reorderCurrEventType();
                                                    updateContent(CoverService.this, updatedInfo);
                                                }
                                                break;
                                            default:
                                                if(mCurrentEventInfo.mEventType >= 1000) {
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
                                            case 21:
                                            case 22:
                                            case 23:
                                            case 24:
                                            case 25:
                                            case 27:
                                            case 30:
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

                                            case 26:
                                                if (mCurrentHomeStage == 2222 &&
                                                                   mLastCallImage != null) {
                                                    // checkLastCallTextArea returns 0 for starts left of
                                                    // 6 dots or outside the text bands, and that 0 is
                                                    // passed on as is.
                                                    mLastCallImage.startScroll(
                                                                    checkLastCallTextArea(e1, 2),
                                                                    direction);
                                                }
                                                break;

                                            case 101:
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
                                                if (mCurrentEventInfo.mEventType >= 1000 &&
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
                                            case 21:
                                            case 22:
                                            case 23:
                                            case 24:
                                            case 25:
                                            case 27:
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

                                            case 26:
                                                if(mCurrentHomeStage == 2222 &&
                                                                   mLastCallImage != null) {
                                                    mLastCallImage.startScroll(checkLastCallTextArea(e1, 3), direction);
                                                }
                                                break;

                                            case 101:
                                                Log.d("DotMatrix", "[CoverService] EVENT_APP_MUSIC, isValidtoMakeCall: " +
                                                        isValidtoAccSensor.get() + ", mbPSensorNear: " + mbPSensorNear);
                                                if(!mbPSensorNear && isValidtoAccSensor.get()) {
                                                    previous();
                                                }
                                                break;

                                            default:
                                                if(mCurrentEventInfo.mEventType >= 1000 &&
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
                                case 2:
                                case 3:
                                case 4:
                                case 11:
                                case 12:
                                case 13:
                                case 14:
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

    public interface KeyHandler {
        public boolean handleKeyEvent(KeyEvent event);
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
                if (mCurrentEventType == 11
                                                || mCurrentEventType == 12
                                                || mCurrentEventType == 4
                                                || mCurrentEventType == 2
                                                || mCurrentEventType == 1
                                                || mCurrentEventType == 3) {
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

}
