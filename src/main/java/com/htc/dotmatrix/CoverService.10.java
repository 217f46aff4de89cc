package com.htc.dotmatrix;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import com.htc.dotmatrix.ui.BackgroundImage;
import com.htc.dotmatrix.ui.DotImage;
import com.htc.dotmatrix.ui.LastCallImage;
import com.htc.dotmatrix.ui.MarqueeText;
import com.htc.dotmatrix.ui.TemperatureImage;
import com.htc.dotmatrix.ui.TextGradientBase;
import com.htc.dotmatrix.ui.ThreeLineTextGradientBase;
import com.htc.dotmatrix.utils.DotMatrixUtil;
import com.htc.dotmatrix.utils.HolidayUtils;
import com.htc.dotmatrix.utils.ThemeUtil;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import com.htc.lib3.windowapi.HtcWrapWindowManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Hosts the cover view. It binds to EventService for call history and weather, and switches the
 * home screen between the clock/date stage (1111) and the last-call stage (2222).
 */
public class CoverService extends Service {
  
    private BackgroundImage mBGTheme = null;
    private TextGradientBase mTvTime = null;
    private TemperatureImage mTempImage = null;
    private MarqueeText mTvMarquee;
    private ThreeLineTextGradientBase mTvThreeLine = null;
    
    private RelativeLayout mBtmLayout = null;
    private LastCallImage mLastCallImage = null;

    /**
     * Static, so it is shared by every instance of this service rather than owned by one.
     */
    private static Handler mHandler = null;
    private IEventService mEventService = null;
   
    CallContentObserver mCallContentObserver = null;
    List<CallInfo> mCallList = new ArrayList<CallInfo>();

    public static final boolean LOG_DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;

    // home stage: 1111 = clock and date, 2222 = last call
    private int mCurrentHomeStage = 1111;
    private String DOTMATRIX_PACKAGE = "";
    private boolean mUIShow = false;
    private WindowManager mWindowManager = null;
    private KeyguardManager mKeyguardManager = null;
    private WindowManager.LayoutParams mWindowLayoutParams = null;
    private View mCoverView = null;

    // sensor feature
    private int READING_PORTRAIT_X_ANGLE_FROM = -35;
    private int READING_PORTRAIT_X_ANGLE_TO = 35;
    private int READING_PORTRAIT_Y_ANGLE_FROM = -30;
    private int READING_PORTRAIT_Y_ANGLE_TO = 90;
    private int READING_PORTRAIT_Z_ANGLE_FROM = 0;
    private int READING_PORTRAIT_Z_ANGLE_TO = 90;
    
    private int mFirstSlideDistance = 0;
    private int mSecondSlideDistance = 0;
    private int mThirdSlideDistance = 0;
    private float swipe_Min_Distance = 0;

    int mRobust_WaitLoop;

    /**
     * Cache of dot-matrix frame lists. Static backgrounds are keyed by theme name and animations
     * by "<theme>_<category>". Nothing is cached while the map is null, and null results are never
     * stored, so a failed load is retried on the next call.
     */
    private Map<String, ArrayList<int[][]>> mArrayListMap;
    private String mCurrThemeName;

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
            mCurrentHomeStage = 1111;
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
            mCurrentHomeStage = 2222;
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
                if (eventType != 26) {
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
            case 26:
                animCategory = "home";
                break;
            case 5:
                animCategory = "";
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
            case 12:
            case 13:
            case 14:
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
                if (eventType != 26) {
                    mBGTheme.updateCurrentMode(4);
                } else {
                    if (mCurrentHomeStage == 1111) {
                        mBGTheme.updateCurrentMode(1);
                    } else if (mCurrentHomeStage == 2222) {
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
            if (mHandler.hasMessages(106)) {
                mHandler.removeMessages(106);
            }
            mHandler.sendEmptyMessage(106);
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
                    HtcWrapWindowManager.addCustomFlags(mWindowLayoutParams, 64);
                    if (mUIShow) {
                        mWindowManager.updateViewLayout(mCoverView, mWindowLayoutParams);
                    }
                }catch(Exception e){
                    Log.d("DotMatrix", "[CoverService] enableDisableToForceDrawInScreenOff exception:"+e);
                }
            } else {
                try{
                    // remove force draw in screen-off (custom flag 64)
                    HtcWrapWindowManager.removeCustomFlags(mWindowLayoutParams, 64);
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

    private class CloseSystemDialog extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String reason = intent.getStringExtra("reason");
                // Only the "globalactions" reason hides the cover. Other reasons and a missing
                // extra are ignored.
                boolean bGlobalAction = (reason != null) ? "globalactions".equals(reason) : false;
                if (bGlobalAction) {
                    Log.d("DotMatrix", "[CoverService] receive CloseSystemDialog show=" + mUIShow);
                    // Nothing happens when the cover is already hidden.
                    if (mUIShow) {
                        setCoverVisibility(false, false);
                    }
                }
            }
        }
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
                mEventService = IEventService.Stub.asInterface((IBinder) service);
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

    public interface KeyHandler {
        public boolean handleKeyEvent(KeyEvent event);
    }

    public interface TouchHandler {
        public boolean handleTouchEvent(MotionEvent event);
    }

    public interface HoverHandler {
        public boolean handleHoverEvent(MotionEvent event);
    }

    class CallContentObserver extends ContentObserver {
        public CallContentObserver(Handler handler) {
            super(handler);
            Log.d("DotMatrix", "[CoverService] CallContentObserver CONSTRACTOR");
        }
        @Override
        public boolean deliverSelfNotifications(){
            Log.d("DotMatrix", "[CoverService] CallContentObserver.deliverSelfNotifications");
            return true;
        }
        @Override
        public void onChange(boolean selfChange) {
            Log.d("DotMatrix", "[CoverService] CallContentObserver.onChange("+selfChange+")");
            super.onChange(selfChange);
            // A change is only relayed as a broadcast, and only receivers holding the permission
            // get it.
            Intent notifyintent = new Intent("com.htc.action.notifycalllogchange");
            sendBroadcast(notifyintent, "com.htc.sense.permission.APP_HSP");

        }
    }

    class BirthdayContentObserver extends ContentObserver {
        public BirthdayContentObserver(Handler handler) {
            super(handler);
            Log.d("DotMatrix", "[CoverService] BirthdayContentObserver CONSTRACTOR");
        }
        @Override
        public boolean deliverSelfNotifications(){
            // Returning true means changes made by this process also trigger onChange.
            Log.d("DotMatrix", "[CoverService] BirthdayContentObserver.deliverSelfNotifications");
            return true;
        }
        @Override
        public void onChange(boolean selfChange) {
            Log.d("DotMatrix", "[CoverService] BirthdayContentObserver.onChange("+selfChange+")");
            super.onChange(selfChange);
            Intent notifyintent = new Intent("com.htc.action.notifybirthdaychange");
            sendBroadcast(notifyintent, "com.htc.sense.permission.APP_HSP");

        }
    }
}
