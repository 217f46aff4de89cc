package com.htc.dotmatrix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.SystemClock;
import android.os.UserHandle;
import android.service.notification.StatusBarNotification;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.htc.dotmatrix.ui.AlarmImage;
import com.htc.dotmatrix.ui.CustomNotificationImage;
import com.htc.dotmatrix.ui.DotImage;
import com.htc.dotmatrix.ui.EmailImage;
import com.htc.dotmatrix.ui.FlashlightImage;
import com.htc.dotmatrix.ui.InCallImage;
import com.htc.dotmatrix.ui.IncomingCallImage;
import com.htc.dotmatrix.ui.MessageImage;
import com.htc.dotmatrix.ui.MisscallImage;
import com.htc.dotmatrix.ui.MusicImage;
import com.htc.dotmatrix.ui.VoiceRecorderImage;
import com.htc.dotmatrix.ui.WeatherImage;
import com.htc.dotmatrix.utils.ThemeUtil;
import com.htc.sync.provider.weather.WeatherProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowContextImpl;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The cover closed through the phone's broadcast, driven by the phone's broadcasts and a finger
 * on the cover, read from what the cover shows and what the app sent.
 */
@RunWith(RobolectricTestRunner.class)
public class CoverEventsTest {
    private final Phone mPhone = new Phone();
    private final Context mContext = mPhone.context();

    @Before
    public void closeCover() {
        mPhone.cover(true);
        mPhone.wait(Duration.ofSeconds(1));
    }

    @Test
    public void clockWithWeather() {
        Robolectric.setupContentProvider(WeatherProvider.class, "com.htc.sync.provider.weather");
        ContentValues weather = new ContentValues();
        weather.put(EventService.WEATHER_TEMP_C, 21);
        weather.put(EventService.WEATHER_TEMP_F, 70);
        weather.put(EventService.WEATHER_CONDITION_ID, 1);
        mContext.getContentResolver().insert(EventService.WEATHER_URI, weather);
        // The weather app tells the cover that new weather arrived.
        send(new Intent(CoverService.INTENT_ACTION_TRIGGER_WEATHER_UPDATE));

        String now = new SimpleDateFormat(DateFormat.is24HourFormat(mContext) ? "HH:mm" : "hh:mm", Locale.US)
                .format(new Date());
        assertEquals(now, ((TextView) mPhone.coverWindow().findViewById(R.id.text_time)).getText().toString());
        assertTrue(bottom() instanceof WeatherImage);
        assertEquals(WeatherImage.WeatherCond.SUNNY, field(bottom(), WeatherImage.class, "mWeatherCond"));
        assertEquals(70, field(bottom(), WeatherImage.class, "mTemperature")); // Fahrenheit in the US
    }

    @Test
    public void incomingCallIsDeclinedOrAnswered() {
        List<String> telecom = new ArrayList<>();
        ((ShadowContextImpl) Shadow.extract(((android.app.Application) mContext).getBaseContext()))
                .setSystemService(Context.TELECOM_SERVICE, new TelecomManager(mContext) {
                    @Override
                    public void acceptRingingCall() {
                        telecom.add("answer");
                    }

                    @Override
                    public boolean endCall() {
                        telecom.add("end");
                        return true;
                    }
                });
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "0912345678");
        assertTrue(bottom() instanceof IncomingCallImage);
        assertEquals("0912345678", ((TextView) mPhone.coverWindow().findViewById(R.id.text_marquee)).getText().toString());
        swipe(160, 250, 160, 400);
        assertEquals(List.of("end"), telecom);

        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertTrue(bottom() instanceof WeatherImage);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "0912345678");
        swipe(160, 400, 160, 250);
        assertEquals(List.of("end", "answer"), telecom);
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertTrue(bottom() instanceof InCallImage);
        assertEquals("0912345678", ((TextView) mPhone.coverWindow().findViewById(R.id.text_marquee)).getText().toString());
    }

    @Test
    public void alarmIsSnoozedOrDismissed() {
        for (String action : new String[] {CoverService.ALARM_ACTION_SNOOZE, CoverService.ALARM_ACTION_DISMISS}) {
            send(new Intent(CoverService.INTENT_ACTION_ALARM_TIME).putExtra(CoverService.ALARM_ID, 7)
                    .putExtra(CoverService.ALARM_DESCRIPTION, "Wake up"));
            assertTrue(bottom() instanceof AlarmImage);
            if (action.equals(CoverService.ALARM_ACTION_SNOOZE)) {
                swipe(160, 400, 160, 250);
            } else {
                swipe(160, 250, 160, 400);
            }
            Intent sent = lastBroadcast(CoverService.INTENT_ACTION_STOP_ALARM);
            assertEquals(action, sent.getStringExtra(CoverService.ALARM_ACTION));
            assertEquals(7, sent.getIntExtra(CoverService.ALARM_ID, 0));
            // The clock app tells that the alarm is handled.
            send(new Intent(CoverService.INTENT_ACTION_ALERT_SNOOZE_DISMISS_INFORM)
                    .putExtra(CoverService.ALERT_TYPE, CoverService.ALARM_ACTION));
            assertTrue(bottom() instanceof WeatherImage);
        }
    }

    @Test
    public void notificationsShowAndSwipesMoveBetweenThem() {
        send(new Intent(CoverService.INTENT_ACTION_MISSCALL_COUNT).putExtra(CoverService.MISSED_CALL_COUNT, 2));
        assertTrue(bottom() instanceof MisscallImage);
        Bundle message = new Bundle();
        message.putCharSequence("type", "UnreadMessage");
        message.putBoolean("isForDotMatrix", true);
        post("com.htc.sense.mms", message);
        assertTrue(bottom() instanceof MessageImage);
        // Mail shows only once the user switched it on.
        send(new Intent(CoverService.INTENT_ACTION_UNREAD_MAIL_COUNT).putExtra(CoverService.UNREAD_MAIL_COUNT, 1));
        assertTrue(bottom() instanceof MessageImage);
        ThemeUtil.setNotifications(mContext, CoverService.EVENT_NOTIFICATION_EMAIL, true);
        send(new Intent(CoverService.INTENT_ACTION_UNREAD_MAIL_COUNT).putExtra(CoverService.UNREAD_MAIL_COUNT, 1));
        assertTrue(bottom() instanceof EmailImage);
        post(CoverService.NOTIFICATION_3RD_PARTY_LINE, new Bundle());
        assertTrue(bottom() instanceof CustomNotificationImage);

        Class<?>[] tailward = {EmailImage.class, MessageImage.class, MisscallImage.class, MisscallImage.class};
        for (Class<?> expected : tailward) {
            swipe(250, 400, 70, 400);
            assertEquals(expected, bottom().getClass());
        }
        swipe(70, 400, 250, 400);
        assertTrue(bottom() instanceof MessageImage);
    }

    @Test
    public void musicShowsPlayPauseAndSwipesControlIt() {
        MediaController player = new MediaSession(mContext, "player").getController();
        shadowOf(player).setPlaybackState(playback(PlaybackState.STATE_PLAYING));
        shadowOf((MediaSessionManager) mContext.getSystemService(Context.MEDIA_SESSION_SERVICE)).addController(player);
        mPhone.settle();
        assertTrue(bottom() instanceof MusicImage);
        assertTrue(lit(17, 11)); // pause button

        swipe(160, 250, 160, 400);
        swipe(250, 400, 70, 400);
        swipe(70, 400, 250, 400);
        shadowOf(player).executeOnPlaybackStateChanged(playback(PlaybackState.STATE_PAUSED));
        mPhone.settle();
        assertFalse(lit(17, 11));
        assertTrue(lit(17, 12)); // play button
        swipe(160, 400, 160, 250);

        List<Integer> keys = new ArrayList<>();
        for (KeyEvent key : shadowOf((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE))
                .getDispatchedMediaKeyEvents()) {
            if (key.getAction() == KeyEvent.ACTION_DOWN) {
                keys.add(key.getKeyCode());
            }
        }
        assertEquals(List.of(KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.KEYCODE_MEDIA_NEXT,
                KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_PLAY), keys);
    }

    private static PlaybackState playback(int state) {
        return new PlaybackState.Builder().setState(state, 0, 1).build();
    }

    @Test
    public void voiceRecorderShowsItsStateAndTime() {
        send(new Intent("com.htc.soundrecorder.recordingstarted").putExtra("sampleLength", 3_723_000L));
        assertTrue(bottom() instanceof VoiceRecorderImage);
        assertEquals(android.graphics.Color.RED, dots()[19][13]); // record button
        assertTrue(lit(11, 8)); // minutes "02" past the hour
        send(new Intent("com.htc.soundrecorder.recordingpaused").putExtra("sampleLength", 3_725_000L));
        assertNotEquals(android.graphics.Color.RED, dots()[19][13]);
        assertTrue(lit(19, 11)); // pause bars
        send(new Intent("com.htc.soundrecorder.recordingstopped"));
        assertTrue(bottom() instanceof WeatherImage);
    }

    @Test
    public void flashlightShowsItsState() throws Exception {
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        CameraManager camera = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(camera).addCamera("0", flash);
        camera.setTorchMode("0", true);
        mPhone.settle();
        assertTrue(bottom() instanceof FlashlightImage);
        assertTrue(lit(9, 13)); // rays

        swipe(160, 250, 160, 400);
        assertFalse(shadowOf(camera).getTorchMode("0"));
        assertFalse(lit(9, 13));
    }

    @Test
    public void gameModeHidesTheCoverAndLeavingShowsIt() {
        List<Integer> toGame = new ArrayList<>();
        Messenger game = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                toGame.add(msg.what);
            }
        });
        Messenger gameService = bindGameService();
        topActivity("com.game.Play");
        Bundle name = new Bundle();
        name.putString(GameService.GAME_ID, "com.game.Play");
        toGameService(gameService, 1, name, game);
        toGameService(gameService, 3, name, game);
        mPhone.wait(Duration.ofMillis(300));
        assertNull(mPhone.coverWindow());

        // A call shows over the game, and the game is told to leave game mode.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "0912345678");
        assertNotNull(mPhone.coverWindow());
        assertTrue(toGame.contains(110));
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);

        topActivity("com.other.Home");
        toGameService(gameService, 4, name, game);
        mPhone.wait(Duration.ofMillis(300));
        assertNotNull(mPhone.coverWindow());
        assertTrue(bottom() instanceof WeatherImage);
    }

    private Messenger bindGameService() {
        IBinder[] binder = new IBinder[1];
        mContext.bindService(new Intent(Phone.ACTION_GAME_SERVICE).setPackage(mContext.getPackageName()),
                new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        binder[0] = service;
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                    }
                }, Context.BIND_AUTO_CREATE);
        mPhone.settle();
        Messenger messenger = new Messenger(binder[0]);
        mPhone.settle();
        return messenger;
    }

    private void toGameService(Messenger gameService, int what, Bundle data, Messenger replyTo) {
        Message msg = Message.obtain(null, what);
        msg.setData(data);
        msg.replyTo = replyTo;
        try {
            gameService.send(msg);
        } catch (android.os.RemoteException e) {
            throw new AssertionError(e);
        }
        mPhone.settle();
    }

    private void topActivity(String className) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.game", className);
        shadowOf((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    private void phoneState(String state, String number) {
        send(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
    }

    /** The system hands a posted notification to the app's listener. */
    private void post(String pkg, Bundle extras) {
        Notification notification = new Notification.Builder(mContext, "c").setSmallIcon(R.drawable.dot_message_launcher)
                .setContentIntent(PendingIntent.getActivity(mContext, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE))
                .addExtras(extras).build();
        mPhone.service(NotificationService.class).onNotificationPosted(new StatusBarNotification(pkg, pkg, 1, null,
                Process.myUid(), 0, notification, UserHandle.CURRENT, null, System.currentTimeMillis()));
        mPhone.settle();
    }

    private void send(Intent intent) {
        mContext.sendBroadcast(intent);
        mPhone.settle();
    }

    private Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf((android.app.Application) mContext).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        throw new AssertionError("not sent: " + action);
    }

    /** A finger on the cover from (x1, y1) to (x2, y2) in 20 ms. */
    private void swipe(float x1, float y1, float x2, float y2) {
        View frame = mPhone.coverWindow().findViewById(R.id.full_screen_layout);
        long t = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x2, y2, 0));
        mPhone.settle();
    }

    private View bottom() {
        return ((ViewGroup) mPhone.coverWindow().findViewById(R.id.image_btm)).getChildAt(0);
    }

    private int[][] dots() {
        return (int[][]) field(bottom(), DotImage.class, "mImgDotMatrix");
    }

    private boolean lit(int row, int col) {
        return dots()[row][col] != DotImage.sBackgroundColor;
    }

    private static Object field(Object object, Class<?> cls, String name) {
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
