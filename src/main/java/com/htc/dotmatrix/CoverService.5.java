package com.htc.dotmatrix;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import com.htc.dotmatrix.utils.DotMatrixUtil;
import com.htc.dotmatrix.utils.HolidayUtils;
import com.htc.dotmatrix.utils.PowerManagerReflection;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import java.lang.reflect.Method;

public class CoverService extends Service {

    public static final boolean LOG_DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;

    private static Handler mHandler = null;

    private String DOTMATRIX_PACKAGE = "";

    private boolean mCoverOn = false; // whether the cover is closed
    private boolean mUIShow = false; // UI show or dismiss

    private boolean mAutoResetHideUI = true;
    private boolean mHideBottomUI = false;

    private PowerManager mPowerManager = null;

    private View mCoverView = null;

    private boolean mIsMultiParty = false;

    private int mCurrentEventType = 26;

    private IEventService mEventService = null;
    private EventServiceConn mEventServiceConn = null;

    private Handler mBGHandler = null;

    private int mScreenTimeoutMillis = 0;

    private boolean mbEndCallFromDotMatrix;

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
                if (getEventInfoByType(6) != null) {
                    // reorderCurrEventType() is called again in each branch below, so every
                    // comparison uses a fresh ranking.
                    if (reorderCurrEventType() == null) {
                        // do nothing
                    } else if (!mUIShow) {
                        // The UI is hidden while something outranks game mode: show the cover and
                        // send 2 to the game.
                        if (reorderCurrEventType().mPriority < getPriorityByType(6)) {
                            Log.d("DotMatrix", "[CoverService] EVENT_GAME_MODE exist, but there is a "
                                    + "higher priority event exist.");
                            showHideCover("CoverService", true);
                            sendMsgToGame(2);
                        }
                    } else if (reorderCurrEventType().mEventType == 6) {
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
                        if (mHandler.hasMessages(103)) {
                            mHandler.removeMessages(103);
                        }
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(
                                103, 1, 0), 50);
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
                    if (mBGHandler.hasMessages(1001)) {
                        mBGHandler.removeMessages(1001);
                    }
                    mBGHandler.sendEmptyMessageDelayed(1001, 10000);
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
                        if (mHandler.hasMessages(103)) {
                            mHandler.removeMessages(103);
                        }
                        // arg1 0 asks the retry to hide.
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(
                                103, 0, 0), 50);
                    }
                } else if (LOG_DEBUG) {
                    Log.d("DotMatrix", "[CoverService] Ignore intent CoverStateReceiver.ACTION_HIDE_COVER"
                            + ", sender is " + appName);
                }
            } else {
                Log.d("DotMatrix", "[CoverService] Hide Cover:Do nothing. Only stop service");
                if (mBGHandler != null) {
                    if (mBGHandler.hasMessages(1001)) {
                        mBGHandler.removeMessages(1001);
                    }
                    mBGHandler.sendEmptyMessageDelayed(1001, 10000);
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
                if (mBGHandler.hasMessages(1001)) {
                    mBGHandler.removeMessages(1001);
                }
                mBGHandler.sendEmptyMessageDelayed(1001, 10000);
                mHideBottomUI = false;
            }
        } else {
            Log.d("DotMatrix", "[CoverService] resetCoverViewState, else");
        }
    }

    private CloseSystemDialog mCloseSystemDialog;
    private class CloseSystemDialog extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String reason = intent.getStringExtra("reason");
                // Only the "globalactions" reason hides the UI, and only when it is shown. Other
                // close-system-dialog broadcasts are ignored.
                boolean bGlobalAction = reason != null ? "globalactions".equals(reason) : false;
                if (bGlobalAction) {
                    Log.d("DotMatrix", "[CoverService] receive CloseSystemDialog show=" + mUIShow);
                    if (mUIShow) {
                        setCoverVisibility(false, false);
                    }
                }
            }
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
        if ((null != mHandler) && mHandler.hasMessages(103)) {
            Log.d("DotMatrix", "[CoverService] updateCoverState, removeMessages EVENT_COVER_CLOSED");
            mHandler.removeMessages(103);
        }
        // Three cases: closed and not north sets mCoverOn and shows the UI; closed and north only
        // cancels 1001 and leaves mCoverOn alone; open hides the UI.
        if (state && !poleN) {
            mCoverOn = true;
            if (mBGHandler.hasMessages(1001)) {
                mBGHandler.removeMessages(1001);
            }
            // Without a bound EventService the show is retried through 103 after 50 ms, with arg1
            // carrying the state.
            if (mEventService != null) {
                setCoverVisibility(state, false);
            } else if (null != mHandler) {
                // EventService is not bound yet, retry later.
                mHandler.sendMessageDelayed(mHandler.obtainMessage(
                        103, state ? 1 : 0, 0), 50);
            }
        } else if (state && poleN) {
            if (mBGHandler.hasMessages(1001)) {
                mBGHandler.removeMessages(1001);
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
                    int i = state ? 1 : 0;
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(
                            103, i, 1), 300);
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
                            if ((null != mHandler) && mHandler.hasMessages(102)) {
                                mHandler.removeMessages(102);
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
                            if ((null != mHandler) && mHandler.hasMessages(102)) {
                                mHandler.removeMessages(102);
                            }
                            Long startTime = null;
                            // HtcTelephonyManager is reached by reflection
                            try {
                                Class<?> c = Class.forName("com.htc.telephony.HtcTelephonyManager");
                                if (c != null) {
                                    Method m = c.getMethod("getDefault");
                                    Object obj = m.invoke(null);
                                    if (obj != null) {
                                        m = c.getMethod("getPhoneState");
                                        Bundle phoneStateBundle = (Bundle) m.invoke(obj);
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
                                mHandler.sendMessage(mHandler.obtainMessage(102, startTime));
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
                        mHandler.removeMessages(105);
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
                && (event.mEventType == 15
                || event.mPriority <= getPriorityByType(15))) {
            mHideBottomUI = false;
        }
        // Event types 101, 102 and 103 always force the clock/date mode.
        if (event != null
                && (event.mEventType == 101
                || event.mEventType == 103
                || event.mEventType == 102)) {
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

    private final ICoverService.Stub mBinder;
}
