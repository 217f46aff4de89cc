/*
 * Runs a bound service that lets game activities switch the dot view into and out of a game mode
 * held by a companion EventService. Games bind, receive a messenger backed by mHandlerToGame, and
 * register their activity class name with their own reply messenger. Resume and pause requests are
 * delayed 200 ms onto mInnerHandler, which checks the top running activity, asks EventService
 * (code 108) to change the mode and answers the game. At most one game is current, held in
 * mCurrGameName and mMessengerFromGame, and a successful resume by another game replaces it. After
 * a pause request, a short timed watch keeps checking the current game and pauses it once it
 * leaves the top; death listeners unregister games whose process dies.
 */
package com.htc.dotmatrix;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * All handlers are built with the no-argument Handler constructor while the service object is
 * created, so they run on that thread's looper. The registry and the current-game fields are read
 * and written there and in the lifecycle callbacks, while the death-listener list is also reached
 * from binder threads and so has its own lock.
 */
public class GameService extends Service {

    /**
     * Bundle key under which every game request carries its name. The name is compared with the
     * top activity's class name, so a game must send its activity's fully qualified class name.
     */
    public static final String GAME_ID = "activityName";
    private static final String LOG_PREFIX = "[GameService] ";

    // Message from EventService
    public static final int MSG_FROM_EVENTSERVICE_CURR_GAME_IS_NOT_TOPACTIVITY = 1;

    // Messages from Game
    private static final int MSG_FROM_GAME_DOTVIEW_CLIENT_REGISTER = 1;
    /**
     * Request codes are read only by mHandlerToGame, so they can share values such as 1 with the
     * EventService channel.
     */
    private static final int MSG_FROM_GAME_DOTVIEW_CLIENT_UNREGISTER = 2;
    private static final int MSG_FROM_GAME_DOTVIEW_CLIENT_RESUME = 3;
    private static final int MSG_FROM_GAME_DOTVIEW_CLIENT_PAUSE = 4;

    // Messages from GameService
    private static final int MSG_TO_GAME_REGISTER_SUCCESS = 101;
    private static final int MSG_TO_GAME_REGISTER_FAIL = 102;
    private static final int MSG_TO_GAME_REMOVECURRENTGAME = 105;
    private static final int MSG_TO_GAME_RESUME_SUCCESSS = 106;
    private static final int MSG_TO_GAME_RESUME_FAIL = 107;
    private static final int MSG_TO_GAME_PAUSE_SUCCESSS = 108;
    private static final int MSG_TO_GAME_PAUSE_FAIL = 109;
    private static final int MSG_TO_GAME_DOTVIEW_LEAVE_GAME_MODE = 110;

    // Error code between GameService and Game
    private static final int REASON_TO_GAME_GAMECHANGE = 1;
    /**
     * Reason codes travel in arg1 of the replies, and getErrorText maps each one to the text sent
     * with it.
     */
    private static final int REASON_TO_GAME_NOT_TOP_ACTIVITY = 2;
    private static final int REASON_TO_GAME_NOT_PROVIDE_GAME_NAME = 3;
    private static final int REASON_TO_GAME_GAME_NAME_IS_EMPTY = 4;
    private static final int REASON_TO_GAME_NO_MESSENGER = 5;
    private static final int REASON_TO_GAME_EVENTSERVICE_NOT_READY_OR_CRASH = 6;
    private static final int REASON_TO_GAME_TOP_ACTIVITY_CHANGED = 7;

    // Internal
    private static final int MSG_INNER_RESUME = 200;
    private static final int MSG_INNER_PAUSE = 201;
    /**
     * Carries the number of checks left in arg1 and the watched game name, possibly null, in obj.
     * cancelGameProtect drops every pending one.
     */
    private static final int MSG_INNER_CHECKTOP = 202;

    /**
     * Set in onCreate to this app's own package name. It is used to address EventService and to
     * recognise it in the connection callbacks.
     */
    private String DOTMATRIX_PACKAGE = "";

    private ActivityManager mActivityManager = null;

    /**
     * The current game's reply messenger and name are set together by a successful gameResume and
     * cleared together by a successful gamePause or by onUnbind; both null means no game holds
     * game mode.
     */
    private Messenger mMessengerFromGame = null;
    private String mCurrGameName = null;

    /**
     * Maps each registered name to the last messenger that registered it. Entries are removed by
     * unregistClient (also reached through removeGame after a death) and by onUnbind.
     */
    private HashMap<String, Messenger> mRegisterGame = new HashMap<String, Messenger>();

    Handler mInnerHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Log.d("DotMatrix", "[GameService] mInnerHandler, msg.what: " + msg.what);
            switch (msg.what) {
                case MSG_INNER_RESUME:
                    Bundle bundle_resume = msg.getData();
                    String szGameName_resume = null;
                    if (bundle_resume != null) {
                        szGameName_resume = bundle_resume.getString(GAME_ID, "");
                    }

                    // A missing name reaches gameResume as an empty string, and gameResume rejects
                    // it without any reply.
                    gameResume(szGameName_resume);
                    break;

                case MSG_INNER_PAUSE:
                    Bundle bundle_pause = msg.getData();
                    String szGameName_pause = "";
                    if (bundle_pause != null) {
                        szGameName_pause = bundle_pause.getString(GAME_ID, "");
                    }
                    // With the top check on, a pause from a game that is still on top leaves game
                    // mode unchanged. The watch started next then pauses it once it has left the
                    // top.
                    gamePause(szGameName_pause);
                    int loop = 10;
                    // Starts a watch of 10 checks of the current game: one now, then one every
                    // 200 ms, so it lasts about 2 s. It only does anything while a game is still
                    // current. That happens when gamePause refused because the game was still on
                    // top, or when the name was not the current game.
                    doGameProtect(mCurrGameName, loop);
                    break;

                case MSG_INNER_CHECKTOP:
                    // Runs one step of a watch: arg1 is how many checks remain and obj is the
                    // watched name.
                    doGameProtect((String) msg.obj, msg.arg1);
                    break;

                default:
                    super.handleMessage(msg);
                    break;

            }
        }

    };

    // Messages processing from the game
    Handler mHandlerToGame = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d("DotMatrix", "[GameService] mHandlerToGame, msg.what: " + msg.what);

            Bundle bundle;
            String szAPKName;
            Messenger gameMessenger;

            switch (msg.what) {
                // Registration needs the game's reply messenger in replyTo. Without it
                // registClient only logs, because there is nowhere to send a failure.
                case MSG_FROM_GAME_DOTVIEW_CLIENT_REGISTER:
                    bundle = msg.getData();
                    gameMessenger = msg.replyTo;
                    szAPKName = null;
                    if (bundle != null) {
                        szAPKName = bundle.getString(GAME_ID, "");
                    }

                    registClient(szAPKName, gameMessenger);
                    break;

                case MSG_FROM_GAME_DOTVIEW_CLIENT_UNREGISTER:
                    bundle = msg.getData();
                    szAPKName = null;
                    if (bundle != null) {
                        szAPKName = bundle.getString(GAME_ID, "");
                    }
                    // Unregistering the current game first forces it out of game mode, without a
                    // top check.
                    unregistClient(szAPKName);
                    break;

                case MSG_FROM_GAME_DOTVIEW_CLIENT_RESUME:
                    // Drops any pending watch left from an earlier pause, whatever game it was
                    // for, so it cannot pause the game that is resuming now.
                    cancelGameProtect();
                    // Handle the resume after a 200 ms delay.
                    Message resumeMsg = Message.obtain(null, MSG_INNER_RESUME);
                    bundle = msg.getData();
                    if (bundle != null) {
                        String szGameName = bundle.getString(GAME_ID, "");

                        Bundle data = new Bundle();
                        data.putString(GAME_ID, new String(szGameName));
                        resumeMsg.setData(data);
                        // gameResume checks the top activity only when this delayed message runs,
                        // 200 ms after the request.
                        mInnerHandler.sendMessageDelayed(resumeMsg, 200);

                    } else {
                        Log.w("DotMatrix", "[GameService] resume fail due to no bundle data.");
                    }

                    break;

                case MSG_FROM_GAME_DOTVIEW_CLIENT_PAUSE:
                    // Handle the pause after a 200 ms delay.
                    Message pauseMsg = Message.obtain(null, MSG_INNER_PAUSE);
                    bundle = msg.getData();
                    if (bundle != null) {
                        String szGameName = bundle.getString(GAME_ID, "");

                        Bundle data = new Bundle();
                        data.putString(GAME_ID, new String(szGameName));
                        pauseMsg.setData(data);
                        // The pause, and its top check, runs 200 ms after the request; the watch
                        // then starts from that moment.
                        mInnerHandler.sendMessageDelayed(pauseMsg, 200);

                    } else {
                        Log.w("DotMatrix", "[GameService] pause fail due to no bundle data.");
                    }
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }

        }
    };

    /**
     * onBind hands this messenger's binder to every game, so all game requests arrive in
     * mHandlerToGame.
     */
    final Messenger mMessengerToGame = new Messenger(mHandlerToGame);

    // Messages processing from EventService
    Handler mHandlerToEventSrv = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d("DotMatrix", "[GameService] mHandlerToEventSrv, msg.what: " + msg.what);
            switch (msg.what) {
                // The current game is told to leave game mode with reason 7. mCurrGameName and
                // mMessengerFromGame stay set until a pause or an unregister clears them.
                case MSG_FROM_EVENTSERVICE_CURR_GAME_IS_NOT_TOPACTIVITY:
                    if (mMessengerFromGame != null) {
                        try {
                            String szErrorText = getErrorText(REASON_TO_GAME_TOP_ACTIVITY_CHANGED);
                            sendClient(mMessengerFromGame, MSG_TO_GAME_DOTVIEW_LEAVE_GAME_MODE,
                                    REASON_TO_GAME_TOP_ACTIVITY_CHANGED, szErrorText);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Sent as replyTo in the code 107 message from onServiceConnected, which gives EventService a
     * way to reach mHandlerToEventSrv.
     */
    final Messenger mMessengerToEventSrv = new Messenger(mHandlerToEventSrv);

    /**
     * Non-null once a bind to EventService has been requested; bindEventService uses it to avoid
     * binding twice.
     */
    private EventServiceConn mEventServiceConn = null;
    /**
     * Set only when the connected component is this package's EventService, and cleared on
     * disconnect. While it is null, resume and pause cannot change the mode and answer with reason
     * 6.
     */
    Messenger mMessengerFromEventSrv = null;

    /** Listener that has client's binder and get notified when client dies. */
    private final ArrayList<GameClientBinderListener> mGameLinkListeners = new ArrayList<GameClientBinderListener>();

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("DotMatrix", "[GameService] onBind, action: " + intent.getAction());
        // Every game that binds gets the same messenger, so games are told apart only by the name
        // they register.
        return mMessengerToGame.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("DotMatrix", "[GameService] onUnbind, action: " + intent.getAction());

        // onUnbind runs after all bound games have unbound, so a game that is still current is
        // forced out of game mode before the registry is cleared.
        if (mCurrGameName != null) {
            unregistClient(mCurrGameName);
        }
        mRegisterGame.clear();

        synchronized (mGameLinkListeners) {
            boolean bError = false;
            // Listeners should already be gone through unregister or death at this point. Any that
            // remain are unlinked so their death callbacks no longer fire.
            for (GameClientBinderListener bl : mGameLinkListeners) {
                bError = true;
                Log.e("DotMatrix", "[GameService] should not happen!! remove linkdeath:" + bl.mGameName);
                bl.mGameMessenger.getBinder().unlinkToDeath(bl, 0);
            }
            if (bError)
                mGameLinkListeners.clear();
        }

        mCurrGameName = null;
        mMessengerFromGame = null;
        return false; // Not need to support rebind() method
    }

    @Override
    public void onCreate() {
        Log.d("DotMatrix", "[GameService] onCreate(), version: 2.0");

        DOTMATRIX_PACKAGE = this.getPackageName();
        mActivityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

        // Binds EventService as soon as the service exists. A resume that arrives before the
        // connection callback runs fails with reason 6.
        bindEventService();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("DotMatrix", "[GameService] onStartCommand: " + intent);
        // START_STICKY asks the system to recreate the service after it is killed; the intent
        // itself is only logged.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d("DotMatrix", "[GameService] onDestroy(), version: 2.0");
        // Releases the connection made in onCreate; the game registry and the current game are
        // left as they are.
        unbindEventService();
    }

    /**
     * Binds at most once per connection object. The explicit class name targets this package's
     * EventService, and BIND_AUTO_CREATE starts it if needed.
     */
    private void bindEventService() {
        if (mEventServiceConn == null) {
            mEventServiceConn = new EventServiceConn();
            Intent intent = new Intent("com.htc.intent.action.dotviewgameservice");
            intent.setClassName(DOTMATRIX_PACKAGE, "com.htc.dotmatrix.EventService");
            Log.v("DotMatrix", "[GameService] BINDING SERVICE: com.htc.dotmatrix.EventService");
            if (!bindService(intent, mEventServiceConn, BIND_AUTO_CREATE)) {
                Log.v("DotMatrix", "[GameService] FAILED TO BIND TO EventService!");
            }
        } else {
            Log.v("DotMatrix", "[GameService] Service already bound");
        }
    }

    private void unbindEventService() {
        if (mEventServiceConn != null) {
            unbindService(mEventServiceConn);
            mEventServiceConn = null;
        }
    }

    /**
     * One per successful registration. It is removed when the client process dies or the game
     * unregisters or registers again.
     */
    private final class GameClientBinderListener implements IBinder.DeathRecipient {
        final Messenger mGameMessenger;
        final String mGameName;

        public GameClientBinderListener(String szGameName, Messenger gameMessenger) {
            mGameMessenger = gameMessenger;
            mGameName = szGameName;
        }

        /**
         * Runs on a binder thread, not the handler thread, so the listener list is locked and the
         * game is removed on the handler thread, which alone touches the games and the current game.
         */
        public void binderDied() {
            synchronized (mGameLinkListeners) {
                Log.d("DotMatrix", "[GameService] binderdied remove linkdeath:" + mGameName);
                // This listener is removed before removeGame. Otherwise unregistClient would find
                // it again for the same messenger and unlink it a second time.
                mGameLinkListeners.remove(this);
                mGameMessenger.getBinder().unlinkToDeath(this, 0);
            }
            mInnerHandler.post(new Runnable() {
                public void run() {
                    removeGame(mGameName);
                }
            });
        }
    }

    /**
     * Compares the class name of the top activity of the most recent running task with the given
     * name. Returns false when the name is null, when no task is reported or when the task has no
     * top activity. Example: with com.example.Play on top, passing "com.example.Play" gives true,
     * while passing only "com.example" gives false.
     */
    public static boolean isTopActivity(ActivityManager actManager, String szGameName) {

        String szTopActivity = null;
        boolean bRes = false;

        List<ActivityManager.RunningTaskInfo> runningTasks = actManager.getRunningTasks(1);
        if (runningTasks != null && runningTasks.size() > 0) {
            ComponentName topActivity = runningTasks.get(0).topActivity;
            if (topActivity != null) {
                szTopActivity = topActivity.getClassName();
            } else {
                Log.e("DotMatrix", "[GameService]  TopActivity is null");
            }
        } else {
            Log.e("DotMatrix", "[GameService]  TopActivity is 0 task");
        }

        if (szGameName != null && szTopActivity != null) {
            bRes = szGameName.equals(szTopActivity);
        }

        return bRes;
    }

    /**
     * Maps a reason code to the text sent to the game. Reason 1 and any unknown code give the
     * empty string.
     */
    String getErrorText(int nReason) {
        String szReason = "";
        switch (nReason) {
            case REASON_TO_GAME_GAMECHANGE:
                szReason = "";
                break;

            case REASON_TO_GAME_NOT_TOP_ACTIVITY:
                szReason = "Fail due to client is not the top activity.";
                break;

            case REASON_TO_GAME_NOT_PROVIDE_GAME_NAME:
                szReason = "Fail due to client doesn't provide activity name.";
                break;

            case REASON_TO_GAME_GAME_NAME_IS_EMPTY:
                szReason = "Fail due to client's activity name is empty.";
                break;

            case REASON_TO_GAME_NO_MESSENGER:
                szReason = "Fail due to client doesn't provide messenger.";
                break;

            case REASON_TO_GAME_EVENTSERVICE_NOT_READY_OR_CRASH:
                szReason = "Fail due to dot view inner error. Please trying it again.";
                break;

            case REASON_TO_GAME_TOP_ACTIVITY_CHANGED:
                szReason = "Fail due to top activity changed.";
                break;
        }
        return szReason;
    }

    /**
     * Sends what with the reason code in arg1 and, when szReason is not null, the text under
     * "reason". Returns false if client is null or its process is gone (RemoteException), though
     * every caller here ignores the result.
     */
    boolean sendClient(Messenger client, int what, int arg1, String szReason) {
        boolean bRes = false;
        if (client == null) {
            Log.w("DotMatrix", "[GameService] sendClient, client messenger is null!");
        } else {
            Message msg = Message.obtain(null, what, arg1, 0);
            if (szReason != null) {
                Bundle data = new Bundle();
                data.putString("reason", szReason);
                msg.setData(data);
            }

            try {
                client.send(msg);
                bRes = true;
            } catch (RemoteException e) {
                Log.w("DotMatrix", "[GameService] sendClient, messenger is dead: " + client.toString());
                e.printStackTrace();
            }
        }

        return bRes;
    }

    /**
     * Validates and stores a game, replies to it, then links a death listener. Returns true only
     * when the name is accepted; a null messenger gets no reply because there is no one to send it
     * to.
     */
    boolean registClient(String szGameName, Messenger gameMessenger) {
        boolean bRet = false;

        if (gameMessenger == null) {
            String szErrorText = getErrorText(REASON_TO_GAME_NO_MESSENGER);
            Log.w("DotMatrix", "[GameService] " + szErrorText);
        } else {
            // From mHandlerToGame a missing name arrives as an empty string, because getString
            // with a default returns that default for an absent key. A game that omits the name
            // therefore gets reason 4, not 3.
            if (szGameName == null) {
                String szErrorText = getErrorText(REASON_TO_GAME_NOT_PROVIDE_GAME_NAME);
                Log.w("DotMatrix", "[GameService] registClient, error: " + szErrorText);
                sendClient(gameMessenger, MSG_TO_GAME_REGISTER_FAIL, REASON_TO_GAME_NOT_PROVIDE_GAME_NAME, szErrorText);
            } else if (szGameName.equals("")) {
                String szErrorText = getErrorText(REASON_TO_GAME_GAME_NAME_IS_EMPTY);
                Log.w("DotMatrix", "[GameService] registClient, error: " + szErrorText);
                sendClient(gameMessenger, MSG_TO_GAME_REGISTER_FAIL, REASON_TO_GAME_GAME_NAME_IS_EMPTY, szErrorText);
            } else {
                Log.d("DotMatrix", "[GameService] registClient, szAPKName: " + szGameName + ", gameMessenger: " + gameMessenger.toString());
                // Registering the same name again replaces the stored messenger and its death
                // listener.
                mRegisterGame.put(szGameName, gameMessenger);
                // Success is sent before the death link. If linkToDeath throws because the process
                // is already gone, the game stays in mRegisterGame and the method still returns
                // true.
                sendClient(gameMessenger, MSG_TO_GAME_REGISTER_SUCCESS, 0, null);

                try {
                    synchronized (mGameLinkListeners) {
                        // Only the first listener with this name is replaced. The break right
                        // after remove keeps the for-each from reading the list after it has
                        // changed.
                        for (GameClientBinderListener old : mGameLinkListeners) {
                            if (old.mGameName.equals(szGameName)) {
                                mGameLinkListeners.remove(old);
                                old.mGameMessenger.getBinder().unlinkToDeath(old, 0);
                                break;
                            }
                        }
                        Log.d("DotMatrix", "[GameService] " + "add linkdeath: " + szGameName);
                        GameClientBinderListener bl = new GameClientBinderListener(szGameName, gameMessenger);
                        // linkToDeath throws RemoteException when the binder is already dead, and
                        // that skips adding bl.
                        gameMessenger.getBinder().linkToDeath(bl, 0);
                        mGameLinkListeners.add(bl);
                    }
                } catch (RemoteException e) {
                    Log.e("DotMatrix", "[GameService] Failed to link to listener death");
                }

                bRet = true;
            }
        }
        return bRet;
    }

    /**
     * Called on mInnerHandler from a death listener. Unregistering also forces game mode off when
     * the dead game was current.
     */
    void removeGame(String szGameName) {
        Log.d("DotMatrix", "[GameService] removeGame:" + szGameName);
        if (szGameName != null) {
            unregistClient(szGameName);
        }
    }

    /**
     * Returns true for any non-empty name, even one that was never registered.
     */
    boolean unregistClient(String szGameName) {
        boolean bRet = false;
        if (szGameName == null || szGameName.equals("")) {
            Log.w("DotMatrix", "[GameService] unregistClient, szGameName is null!");
        } else {
            // This game exists, then the client didn't unpause game, just quit game.
            if (mCurrGameName != null && mCurrGameName.equals(szGameName)) {
                Log.w("DotMatrix", "[GameService] unregistClient, current game did not pause first: "
                        + mCurrGameName);
                // Pauses without the top check because the game is leaving anyway. On success
                // EventService gets code 108 with arg1 0, and the game gets pause success.
                gamePause(szGameName, false);
            }

            Messenger messenger = mRegisterGame.get(szGameName);
            mRegisterGame.remove(szGameName);

            if (messenger != null) {
                synchronized (mGameLinkListeners) {
                    for (GameClientBinderListener bl : mGameLinkListeners) {
                        // Matches on the stored messenger object rather than on the name.
                        if (bl.mGameMessenger == messenger) {
                            Log.d("DotMatrix", "[GameService] " + "remove linkdeath:" + bl.mGameName);
                            // The break right after removal keeps the iterator from being used on
                            // the changed list.
                            mGameLinkListeners.remove(mGameLinkListeners.indexOf(bl));
                            messenger.getBinder().unlinkToDeath(bl, 0);
                            break;
                        }
                    }
                }
            }
            bRet = true;
        }
        return bRet;
    }

    /**
     * Makes szGameName the current game if it is registered and on top. Returns true only when
     * EventService accepted the change. A repeat resume by the current game with the same
     * messenger returns false and sends no reply.
     */
    boolean gameResume(String szGameName) {
        boolean bRet = false;

        if (szGameName == null || szGameName.equals("")) {
            Log.w("DotMatrix", "[GameService] gameResume, szGameName is null!");
        } else {
            Messenger messenger = mRegisterGame.get(szGameName);

            Log.i("DotMatrix", "[GameService] gameResume, szGameName: " + szGameName + ":"
                    + mCurrGameName + " msg=" + messenger + ":" + mMessengerFromGame);

            if (messenger != null) {
                if (isTopActivity(mActivityManager, szGameName)) {
                    boolean bResult = false;
                    // Example: game A is current with messenger m1, then registers again with m2,
                    // so mRegisterGame maps A to m2. A resume from A now fails this equality and
                    // takes the change path: m1 receives MSG_TO_GAME_REMOVECURRENTGAME and m2
                    // becomes current.
                    if (mCurrGameName != null && mMessengerFromGame != null && mCurrGameName.equals(szGameName)
                            && mMessengerFromGame.equals(messenger)) {
                        Log.i("DotMatrix", "[GameService] gameResume, resume game is same with current game. Do nothing");
                        bResult = false;
                    } else {
                        Log.i("DotMatrix", "[GameService] change game");
                        if (mMessengerFromEventSrv != null) {
                            try {
                                // Code 108 with arg1 1 and the name asks EventService for the mode
                                // change; gamePause sends the same code with arg1 0.
                                Message msg = Message.obtain(null, 108, 1, 0);

                                if (szGameName != null) {
                                    Bundle data = new Bundle();
                                    data.putString(GAME_ID, szGameName);
                                    msg.setData(data);
                                }
                                mMessengerFromEventSrv.send(msg);
                                bResult = true;
                            } catch (Exception e) {
                                Log.e("DotMatrix", "[GameService] gameResume, setGameMode Fail");
                                e.printStackTrace();
                            }
                        } else {
                            Log.e("DotMatrix", "[GameService] gameResume, EventService is not ready.");
                        }

                        // On failure the current game is unchanged, and only the requesting game
                        // hears about it.
                        if (!bResult) {
                            String szErrorText = getErrorText(REASON_TO_GAME_EVENTSERVICE_NOT_READY_OR_CRASH);
                            sendClient(messenger, MSG_TO_GAME_RESUME_FAIL,
                                    REASON_TO_GAME_EVENTSERVICE_NOT_READY_OR_CRASH, szErrorText);
                        } else {
                            // Notify the previous game, which did not request pause, that it was replaced.
                            if (mMessengerFromGame != null) {
                                Log.w("DotMatrix", "[GameService] gameResume, previous game doesn't request pause: " + mCurrGameName);
                                sendClient(mMessengerFromGame, MSG_TO_GAME_REMOVECURRENTGAME,
                                        REASON_TO_GAME_GAMECHANGE,
                                        "Current Game change due to top activity change. oldGame: "
                                                + mCurrGameName + ", newGame: " + szGameName);
                            }

                            // These fields are overwritten only after the old game has been
                            // notified, because mMessengerFromGame is the only reference to its
                            // messenger.
                            mMessengerFromGame = messenger;
                            mCurrGameName = szGameName;

                            sendClient(mMessengerFromGame, MSG_TO_GAME_RESUME_SUCCESSS, 0, null);
                        }
                    }
                    bRet = bResult;
                } else {
                    // A game that is not on top gets reason 2, and the current game is left as it
                    // was.
                    Log.w("DotMatrix", "[GameService] gameResume, this game is not top activity: " + szGameName);
                    String szErrorText = getErrorText(REASON_TO_GAME_NOT_TOP_ACTIVITY);
                    sendClient(messenger, MSG_TO_GAME_RESUME_FAIL, REASON_TO_GAME_NOT_TOP_ACTIVITY,
                            szErrorText);
                }

            } else {
                // An unregistered name gets no reply because there is no messenger to send it to.
                Log.w("DotMatrix", "[GameService] gameResume, this game did not regist firet, szAPKName: "
                        + szGameName);
            }
        }

        return bRet;
    }

    /**
     * Pause as a game requests it: refused while that game is still the top activity.
     */
    boolean gamePause(String szGameName) {
        return gamePause(szGameName, true);
    }

    /**
     * Stops the pause watch by dropping every pending check, whatever game it was for.
     */
    void cancelGameProtect() {
        mInnerHandler.removeMessages(MSG_INNER_CHECKTOP);
    }

    /**
     * Runs one check of the pause watch. Returns true when the watch ends: no checks left, no
     * current game, cover open, or the game has left the top and gamePause has been called without
     * the top check. Returns false while the game is still on top and then, unless a check is
     * already pending, schedules the next check 200 ms later with nLoop lowered by one.
     */
    boolean doGameProtect(String szGame, int nLoop) {
        Log.i("DotMatrix", "[GameService] doGameProtect, nLoop: " + nLoop);
        boolean bRet = false;
        // Example: a watch started at 10 checks with nLoop 10 down to 1, and the message scheduled
        // with 0 ends the watch here without checking.
        if (nLoop <= 0) {
            Log.i("DotMatrix", "[GameService] doGameProtect over.");
            bRet = true;
        } else if (mCurrGameName == null) {
            // With no game mode to protect, any queued checks are dropped as well.
            mInnerHandler.removeMessages(MSG_INNER_CHECKTOP);
            Log.i("DotMatrix", "[GameService] doGameProtect, Gamemode off, no need protect");
            bRet = true;
        } else {
            // With a null receiver, registerReceiver only returns the last sticky cover broadcast
            // without registering anything. The permission argument limits it to broadcasters that
            // hold that permission.
            Intent stickyIntent = registerReceiver(null, new IntentFilter(
                    "com.htc.cover.closed"), CoverService.PERMISSION_APP_DEFAULT, null);

            // When no sticky broadcast exists, the cover counts as closed and the checks go on.
            if (stickyIntent != null) {
                boolean state = stickyIntent.getBooleanExtra("state", false);
                // state false: the cover is open
                if (state == false) {
                    mInnerHandler.removeMessages(MSG_INNER_CHECKTOP);
                    Log.i("DotMatrix", "[GameService] doGameProtect, cover is open, no need protect");
                    return true;
                }
            }

            String szTopGame = null;
            boolean bFindTop = false;
            // With no watched name, the first registered game found on top is used, and HashMap
            // iteration order decides which one that is.
            if (szGame == null) {
                Iterator<String> itr = mRegisterGame.keySet().iterator();
                while (itr.hasNext()) {
                    String szKey = itr.next();
                    bFindTop = isTopActivity(mActivityManager, szKey);
                    if (bFindTop) {
                        szTopGame = szKey;
                        break;
                    }
                }
            } else {
                bFindTop = isTopActivity(mActivityManager, szGame);
                if (bFindTop) {
                    szTopGame = szGame;
                }
            }
            // Finding a different registered game on top is only logged; the watch still follows
            // bFindTop.
            if (szTopGame != null && !szTopGame.equals(mCurrGameName)) {
                Log.e("DotMatrix", "[GameService] doGameProtect, szTopGame: " + szTopGame + ", mCurrGameName: " + mCurrGameName);
            }

            if (bFindTop) {
                if (nLoop > 0) {
                    Message msg = Message.obtain(null, MSG_INNER_CHECKTOP, nLoop - 1, 0, szGame);

                    // A pending check means another watch is running, so this one stops here
                    // rather than doubling the checks.
                    if (mInnerHandler.hasMessages(MSG_INNER_CHECKTOP)) {
                        Log.i("DotMatrix", "[GameService] doGameProtect, there is a new doGameProtect event, drop this one.");
                    } else {
                        mInnerHandler.sendMessageDelayed(msg, 200);
                    }

                    bRet = false;
                } else {
                    Log.i("DotMatrix", "[GameService] doGameProtect, loop over");
                    bRet = true;
                }
            } else {
                // The watched game has left the top, so the current game is paused without the top
                // check.
                gamePause(mCurrGameName, false);
                bRet = true;
            }
        }
        return bRet;
    }

    /**
     * Ends game mode for the current game. With bCheckTop true it refuses while the game is still
     * on top and returns false. A name that is null, empty or not the current game returns true
     * and nothing is sent to anyone.
     */
    boolean gamePause(String szGameName, boolean bCheckTop) {
        Log.i("DotMatrix", "[GameService] gamePause, szGameName: " + szGameName + ", bCheckTop: "
                + bCheckTop);
        boolean bResult = false;

        // Example: a game on top that asks to pause gets no reply here and stays current; the
        // watch from MSG_INNER_PAUSE pauses it once another activity is on top.
        if (bCheckTop && isTopActivity(mActivityManager, szGameName)) {
            Log.i("DotMatrix", "[GameService] gamePause, Game is still top, do nothing!! But it maybe is wrong.");
            bResult = false;
        } else if (szGameName == null || szGameName.equals("") || mCurrGameName == null || !szGameName.equals(mCurrGameName)) {

            // Nothing to pause when the name is missing, no game is current, or it is not the current game.
            bResult = true;
        } else {
            if (mMessengerFromEventSrv != null) {
                try {
                    // Same code 108 that gameResume sends, here with arg1 0 and the current game's
                    // name.
                    Message msg = Message.obtain(null, 108, 0, 0);

                    if (mCurrGameName != null) {
                        Bundle data = new Bundle();
                        data.putString(GAME_ID, mCurrGameName);
                        msg.setData(data);
                    }
                    mMessengerFromEventSrv.send(msg);
                    bResult = true;
                } catch (Exception e) {
                    Log.e("DotMatrix", "[GameService] error GameMode", e);
                }
            }

            if (!bResult) {
                String szErrorText = getErrorText(REASON_TO_GAME_EVENTSERVICE_NOT_READY_OR_CRASH);
                Log.e("DotMatrix", "[GameService] " + szErrorText);
                // The failure goes to the current game's messenger. That game stays current, so a
                // later pause can try again.
                sendClient(mMessengerFromGame, MSG_TO_GAME_PAUSE_FAIL,
                        REASON_TO_GAME_EVENTSERVICE_NOT_READY_OR_CRASH, szErrorText);
                bResult = false;
            } else {
                sendClient(mMessengerFromGame, MSG_TO_GAME_PAUSE_SUCCESSS, 0, null);

                // Cleared only after the success reply, which still needs the messenger.
                mMessengerFromGame = null;
                mCurrGameName = null;
            }
        }

        return bResult;
    }

    /**
     * Receives the EventService connection. Only this package's EventService component sets or
     * clears mMessengerFromEventSrv.
     */
    private class EventServiceConn implements ServiceConnection {
        public void onServiceConnected(ComponentName className, IBinder service) {
            if (CoverService.LOG_DEBUG) {
                Log.v("DotMatrix", "[GameService] onServiceConnected(), packageName: "
                        + className.getPackageName() + ", className: "
                        + className.getClassName());
            }

            if (className.getPackageName().equals(DOTMATRIX_PACKAGE)
                    && className.getClassName().equals("com.htc.dotmatrix.EventService")) {
                mMessengerFromEventSrv = new Messenger(service);
            }

            if (mMessengerFromEventSrv != null) {
                try {
                    // Code 107 hands EventService mMessengerToEventSrv as replyTo so it can reach
                    // mHandlerToEventSrv; a failed send is only printed.
                    Message msg = Message.obtain(null, 107);
                    msg.replyTo = mMessengerToEventSrv;
                    mMessengerFromEventSrv.send(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            if (CoverService.LOG_DEBUG) {
                Log.v("DotMatrix", "[GameService] onServiceDisconnected(), packageName: "
                        + className.getPackageName() + ", className: "
                        + className.getClassName());
            }

            if (className.getPackageName().equals(DOTMATRIX_PACKAGE)
                    && className.getClassName().equals("com.htc.dotmatrix.EventService")) {
                // After a disconnect, resume and pause fail with reason 6 until onServiceConnected
                // runs again.
                mMessengerFromEventSrv = null;
            }
        }
    }
}
