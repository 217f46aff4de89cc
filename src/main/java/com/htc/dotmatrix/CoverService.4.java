package com.htc.dotmatrix;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.WindowManager;
import com.htc.dotmatrix.utils.DotMatrixUtil;
import com.htc.dotmatrix.utils.HolidayUtils;
import com.htc.dotmatrix.utils.IccCardConstantsUtil;
import com.htc.dotmatrix.utils.QuickCallUtil;
import com.htc.dotmatrix.utils.ThemeUtil;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import java.lang.reflect.Field;
import java.util.Locale;

public class CoverService extends Service {
    public static final boolean LOG_DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;

    public static final String PERMISSION_APP_DEFAULT = null;

    private static int sDotPixelHeight = 0;
    private static int sDotPixelWidth = 0;
    private static SparseArray<Integer> mPriorityMap = null;
    private static Handler mHandler = null;
    private GestureDetector mDetector;
    private String DOTMATRIX_PACKAGE = "";
    private boolean mUIShow = false;
    private boolean mEPSState = false; // indicate the system is under EPS
                                       // state or not
    private WindowManager mWindowManager = null;
    private AudioManager mAudioManager = null;
    private TelephonyManager mTelephonyManager = null;
    private PowerManager mPowerManager = null;
    private KeyguardManager mKeyguardManager = null;
    private Resources mRes = null;
    private int mCurrentEventType = 26;
    private boolean mbIsMTKPlatform;

    private Handler mBGHandler = null;
    private HandlerThread mBGThread = null;
    private Looper mBGLooper = null;

    // /////// handle simple Call log ///////////////////////////////////////////////////////
    CallContentObserver mCallContentObserver = null;
    private boolean mbIsRegisterCallLog = false;

    // /////// handle simple birthday ///////////////////////////////////////////////////////
    BirthdayContentObserver mBirthdayContentObserver = null;
    private boolean mbIsRegisterBirthday = false;

    private EnableListenCallLogChangeReceiver mEnableListenCallLogChangeReceiver;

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

    private class EnableListenCallLogChangeReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                Log.d("DotMatrix", "[CoverService] EnableListenCallLogChangeReceiver.onReceive:" + action);
                if (!TextUtils.isEmpty(action)) {
                    if ("com.htc.intent.action.enable_listen_calllog_change".equals(action)) {
                        enableToListenCallLogChange(false);
                    } else if ("com.htc.intent.action.disable_listen_calllog_change".equals(action)) {
                        disableToListenCallLogChange();
                    }
                }
            }
        }
    }

    // /////////////////////// Others //////////////////////////
    private WeatherClockReceiver mWeatherClockReceiver;
    private EasyAccessReceiver mEasyAccessReceiver;
    private GestureDetector.SimpleOnGestureListener mGestureListener;

    private static int INPUT_FEATURE_DISABLE_USER_ACTIVITY = 0x00000004;
    private static int STREAM_BLUETOOTH_SCO = 6;
    public static int mSub1 = 0;
    public static int mSub2 = 1;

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
                        case 1001:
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

    private class EasyAccessReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (null != intent) {
                String action = intent.getAction();
                Log.d("DotMatrix", "[CoverService] mEasyAccessReceiver.onReceive, action: " + action);

                if (TextUtils.equals("com.htc.intent.action.EASY_ACCESS", action)) {
                    // A missing extra reads as 0 and is ignored. Only action 6 hides the bottom
                    // UI, and only when quick call is supported.
                    int extraAction = intent.getIntExtra("easy_access_action", 0);
                    Log.d("DotMatrix", "[CoverService] mEasyAccessReceiver.onReceive,"
                            + " extraAction: " + extraAction);
                    if (6 == extraAction) {
                        if (isSupportQuickCall()) {
                            mHideBottomUI = true;
                            EventInfo event = reorderCurrEventType();
                            updateContent(CoverService.this, event);
                        }
                    }
                }
            }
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
        if (eventType >= 1000) {
            return mPriorityMap.get(1000).intValue();
        } else {
            return mPriorityMap.get(eventType).intValue();
        }
    }

    public void initBirthday() {
        if (null != mHandler) {
            // Removing any pending 109 first leaves at most one in the queue. This step is skipped
            // when the handler does not exist yet.
            if (mHandler.hasMessages(109)) {
                mHandler.removeMessages(109);
            }
            mHandler.sendEmptyMessage(109);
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
            mCurrentEventType = 26;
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
            mHandler.removeMessages(101);
            mHandler.removeMessages(102);
            mHandler.removeMessages(103);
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

}
