package com.htc.dotmatrix;

import android.app.Service;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RelativeLayout;

import com.android.internal.telephony.ITelephony;
import com.htc.dotmatrix.ui.AlarmImage;
import com.htc.dotmatrix.ui.AppControlImageBase;
import com.htc.dotmatrix.ui.BatteryImage;
import com.htc.dotmatrix.ui.CalendarImage;
import com.htc.dotmatrix.ui.CustomNotificationImage;
import com.htc.dotmatrix.ui.CustomizedImage;
import com.htc.dotmatrix.ui.DotImage;
import com.htc.dotmatrix.ui.EmailImage;
import com.htc.dotmatrix.ui.FlashlightImage;
import com.htc.dotmatrix.ui.InCallImage;
import com.htc.dotmatrix.ui.IncomingCallImage;
import com.htc.dotmatrix.ui.MessageImage;
import com.htc.dotmatrix.ui.MisscallImage;
import com.htc.dotmatrix.ui.MusicImage;
import com.htc.dotmatrix.ui.SpeaknowImage;
import com.htc.dotmatrix.ui.TaskImage;
import com.htc.dotmatrix.ui.TimerImage;
import com.htc.dotmatrix.ui.VoiceRecorderImage;
import com.htc.dotmatrix.ui.VoicemailImage;
import com.htc.dotmatrix.ui.WeatherImage;
import com.htc.dotmatrix.utils.DotMatrixUtil;
import com.htc.dotmatrix.utils.PowerManagerReflection;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

/**
 * Service that draws the bottom area of the cover, choosing one DotImage per event type, and
 * answers or ends calls through reflection.
 */
public class CoverService extends Service {
    public static final boolean LOG_DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
    /**
     * Static, so every instance shares one handler, and it may still be null when events arrive.
     */
    private static Handler mHandler = null;
    boolean mbPSensorNear;
    private boolean mHideBottomUI = false;
    /**
     * Cache of decoded dot-matrix frames keyed by asset file name.
     */
    private Map<String, ArrayList<int[][]>> mArrayListMap;

    LaunchNotificationCallBack mLaunchNotificationCallBack;

    private TelephonyManager mTelephonyManager = null;

    private RelativeLayout mBtmLayout = null;
    private DotImage mCurrentBtmImage = null;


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
                boolean mNoAnimFlagByACC = DotMatrixUtil.getRemoveArrowAnimFlagByACC();
                // With the no-animation flag set, the speaker-off layout is always drawn. If
                // AudioManager is unavailable, neither mode is drawn.
                if (!mNoAnimFlagByACC) {
                    AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                    if (mAudioManager != null) {
                        if (mAudioManager.isSpeakerphoneOn()) {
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

                boolean mNoAnimFlagByACC = DotMatrixUtil.getRemoveArrowAnimFlagByACC();
                // The no-control mode takes precedence over the play and pause modes whenever the
                // flag is set.
                if (mNoAnimFlagByACC) {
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
                            mHandler.removeMessages(108);
                            mHandler.sendEmptyMessageDelayed(108, 1000);
                        }
                    } else {
                        // When not recording, the saved progress is shown as is and the periodic
                        // refresh is cancelled, so a paused or stopped recorder stops redrawing.
                        progress = voiceRecorderInfo.getProgress();
                        if (mHandler != null) {
                            mHandler.removeMessages(108);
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
                if (event.mEventType >= 1000) {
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
            boolean mNoAnimFlagByACC = DotMatrixUtil.getRemoveArrowAnimFlagByACC();
            if (!mNoAnimFlagByACC) {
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

    /**
     * Runs when the "LaunchApp" animation of a type 5 event finishes.
     */
    private class LaunchNotificationCallBack implements
            CustomizedImage.AnimationFinishCallBack {

        @Override
        public void onAnimationFinish() {
            Log.d("DotMatrix", "[CoverService] LaunchNotificationCallBack.onAnimationFinish");
            // This resets the power manager's user-activity timer so the screen stays on after the
            // animation. The type 5 event is then dropped, and message 107 is re-posted one second
            // later. Removing it first keeps only one pending.
            if (mPowerManager != null) {
                PowerManagerReflection.userActivity(mPowerManager, SystemClock.uptimeMillis(), false);
            }
            removeEventInfoByType(5);
            if (mHandler != null) {
                mHandler.removeMessages(107);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(107), 1000);
            }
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
                Object obj = null;
                obj = method.invoke(null);

                if (null != obj) {
                    Class<?>[] para = {int.class, int.class};
                    Object[] args = {1, phoneType};
                    method = clazz.getMethod("performHtcPhoneActionExt",
                            para);
                    if (method != null) {
                        method.invoke(obj, args);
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
                    Method m1 = c.getDeclaredMethod("answerRingingCallForSubscriber", long.class);
                    m1.setAccessible(true);
                    if (subidobject instanceof Long) {
                        long subid = (long) subidobject;
                        m1.invoke(telephonyService, subid);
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
                    Method m1 = c.getDeclaredMethod("endCallForSubscriber", long.class);
                    m1.setAccessible(true);
                    if (subidobject instanceof Long) {
                        long subid = (long) subidobject;
                        m1.invoke(telephonyService, subid);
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
                Object obj = method.invoke(null);

                if (null != obj) {
                    Class<?>[] para = {int.class, int.class};
                    Object[] args = {2, phoneType};
                    method = clazz.getMethod("performHtcPhoneActionExt", para);
                    if (method != null) {
                        method.invoke(obj, args);
                    }
                }
            }
        } catch (Exception e) {
            Log.w("DotMatrix", "endCallDual, Exception e: " + e);
        }
    }
}
