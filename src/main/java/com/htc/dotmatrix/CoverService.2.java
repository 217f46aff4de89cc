package com.htc.dotmatrix;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.htc.dotmatrix.ui.BackgroundImage;
import com.htc.dotmatrix.ui.CustomizedImage;
import com.htc.dotmatrix.ui.DotImage;
import com.htc.dotmatrix.ui.LastCallImage;
import com.htc.dotmatrix.ui.MarqueeText;
import com.htc.dotmatrix.ui.MergeCallImage;
import com.htc.dotmatrix.ui.TemperatureImage;
import com.htc.dotmatrix.ui.TextGradientBase;
import com.htc.dotmatrix.ui.ThreeLineTextGradientBase;
import com.htc.dotmatrix.ui.VolumeImage;
import com.htc.dotmatrix.utils.PowerManagerReflection;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class CoverService extends Service {

    public static final int user_tap = 4;
    public final static boolean LOG_DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
    /**
     * A null permission passed to sendBroadcast means receivers need no permission.
     */
    public static final String PERMISSION_APP_DEFAULT = null;
    private static int STREAM_BLUETOOTH_SCO = 6;
    private static SparseArray<Integer> mPriorityMap = null;
    private static int INPUT_FEATURE_DISABLE_USER_ACTIVITY = 4;
    /** fonts */
    private static Typeface mTimeFont = null;
    private static Typeface mTextFont = null;
    private static Typeface mCJKFont = null;
    /**
     * This is static, so it is shared across service instances. Callers check it for null before
     * posting.
     */
    private static Handler mHandler = null;
    public static final Uri CALL_LOG_CONTENT_URI = Uri.parse("content://call_log/calls_photo");
    public static int mSub1 = 0;
    public static int mSub2 = 1;
    private GestureDetector mDetector;
    private MarqueeText mTvMarquee;
    /** cover state */
    private int mCurrentHomeStage = 1111;
    private String DOTMATRIX_PACKAGE = "";
    private boolean mCoverOn = false;
    private boolean mUIShow = false;
    private boolean mAutoResetHideUI = true;
    private boolean mHideBottomUI = false;
    private boolean mEPSState = false;
    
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
    private boolean mIsMultiParty = false;
    private int mCurrentEventType = 26;
    private EventInfo mCurrentEventInfo = null;
    /** event service */
    private IEventService mEventService = null;
    /**
     * Holds the connection used to reach mEventService.
     */
    private EventServiceConn mEventServiceConn = null;
    /** background thread */
    private Handler mBGHandler = null;
    private HandlerThread mBGThread = null;
    private Looper mBGLooper = null;
    /** call log observer */
    CallContentObserver mCallContentObserver = null;
    private boolean mbIsRegisterCallLog = false;
    /** birthday observer */
    BirthdayContentObserver mBirthdayContentObserver = null;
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
    /**
     * Converts radians to degrees. For example, π/2 rad × 180/π = 90°. It is blank final, so every
     * constructor must assign it exactly once.
     */
    private final float ONE_EIGHTY_OVER_PI;
    private boolean isRegisterAccSensor;
    private AtomicBoolean isValidtoAccSensor;
    /** touch timestamps */
    private boolean mbStartToRecTimeStamp;
    private long mOldValidTimeStamps;
    private long mNewValidTimeStamps;
    /** swipe gesture */
    private int mFirstSlideDistance;
    private int mSecondSlideDistance;
    private int mThirdSlideDistance;
    private float swipe_Min_Distance;
    private int swipe_Min_Velocity;
    private boolean mbIsMTKPlatform;
    private Map<String, ArrayList<int[][]>> mArrayListMap;
    private String mCurrThemeName;
    /** animation callback */
    VoiceRecorderAnimFinishCallBack mVoiceRecorderAnimFinishCallBack;
    MusicAnimFinishCallBack mMusicAnimFinishCallBack;
    LaunchNotificationCallBack mLaunchNotificationCallBack;
    int mRobust_WaitLoop;
    /** weather process */
    private WeatherClockReceiver mWeatherClockReceiver;
    /** Easy access receiver */
    private EasyAccessReceiver mEasyAccessReceiver;
    /** listen call log change receiver */
    private EnableListenCallLogChangeReceiver mEnableListenCallLogChangeReceiver;
    /** interface for key event & touch event */
    private KeyHandler mKeyHandler;
    private boolean mbEndCallFromDotMatrix;
    
    private GestureDetector.SimpleOnGestureListener mGestureListener;
    
    /** touch handler */
    public interface TouchHandler {
        public boolean handleTouchEvent(MotionEvent ev);
    }
    
    public interface KeyHandler {
        public boolean handleKeyEvent(KeyEvent event);
    }
    
    private TouchHandler mTouchHandler;
    private CloseSystemDialog mCloseSystemDialog;
    /**
     * Blank final, so it must be assigned in every constructor.
     */
    private final ICoverService.Stub mBinder;
    /** sensors */
    boolean mbPSensorNear;
    SensorManager mSensorManager;
    Sensor mProximitySensor;
    Sensor mAccSensor;
    SensorEventListener mProximitySensorEventListener;
    SensorEventListener mAccSensorEventListener;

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
     * A null or empty action is ignored, as is any action other than the two listed.
     */
    private class EnableListenCallLogChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                Log.d("DotMatrix", "[CoverService] EnableListenCallLogChangeReceiver.onReceive:" + action);
                if (!TextUtils.isEmpty(action)){
                    if ("com.htc.intent.action.enable_listen_calllog_change".equals(action)) {
                        enableToListenCallLogChange(false);
                    }
                    else if ("com.htc.intent.action.disable_listen_calllog_change".equals(action)) {
                        disableToListenCallLogChange();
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
            removeEventInfoByType(5);
            if(mHandler != null) {
                // Any pending 107 message is removed before a new one is queued. Several finishes
                // within one second therefore yield a single message, one second after the last
                // finish.
                mHandler.removeMessages(107);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(107), 1000L);
            }
        }
    }

    /**
     * Same as CallContentObserver, but for birthday data, rebroadcast as
     * "com.htc.action.notifybirthdaychange".
     */
    class BirthdayContentObserver extends ContentObserver {
        public BirthdayContentObserver(Handler handler) {
            super(handler);
            Log.d("DotMatrix", "[CoverService] BirthdayContentObserver CONSTRACTOR");
        }
        
        @Override
        public boolean deliverSelfNotifications() {
            Log.d("DotMatrix", "[CoverService] BirthdayContentObserver.deliverSelfNotifications");
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            Log.d("DotMatrix", "[CoverService] BirthdayContentObserver.onChange(" + selfChange + ")");
            super.onChange(selfChange);
            Intent notifyintent = new Intent("com.htc.action.notifybirthdaychange");
            sendBroadcast(notifyintent, "com.htc.sense.permission.APP_HSP");
        }
    };
    
}
