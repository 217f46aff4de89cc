/*
 * Robolectric tests that each drive the cover service from outside and check its reaction.
 * Broadcasts, notification posts, media session and camera shadows and a bound Messenger stand in
 * for the phone, and swipes stand in for the finger. Results are read from the class of the bottom
 * image, single dots of its matrix, texts on the cover, and what the app broadcast, dispatched or
 * told telecom. Swipes give start and end points: y from 250 to 400 is a downward swipe, 400 to
 * 250 is upward, and x from 250 to 70 is leftward.
 */
package com.htc.dotmatrix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.BatteryManager;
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
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.view.KeyEvent;

import com.htc.dotmatrix.ui.AlarmImage;
import com.htc.dotmatrix.ui.BatteryImage;
import com.htc.dotmatrix.ui.CustomNotificationImage;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The cover closed through the phone's broadcast, driven by the phone's broadcasts and a finger
 * on the cover, read from what the cover shows and what the app sent.
 */
@RunWith(RobolectricTestRunner.class)
public class CoverEventsTest extends CoverTestBase {
    @Test
    public void clockWithWeather() {
        weather(21, 70, 1);

        // Follows the device's 24-hour setting so the expected text matches the clock's format.
        // Locale.US fixes the digits.
        SimpleDateFormat clock = new SimpleDateFormat(DateFormat.is24HourFormat(mContext) ? "HH:mm" : "hh:mm", Locale.US);
        assertEquals(clock.format(new Date()), text(R.id.text_time));
        assertTrue(bottom() instanceof WeatherImage);
        // Reads the private field by name.
        assertEquals(WeatherImage.WeatherCond.SUNNY, Phone.field(bottom(), WeatherImage.class, "mWeatherCond"));
        assertEquals(70, Phone.field(bottom(), WeatherImage.class, "mTemperature")); // Fahrenheit in the US

        // The phone moves an hour and a half east: the system tells of the new time zone.
        TimeZone zone = TimeZone.getDefault();
        // The new zone's raw offset is the current offset plus 5,400,000 ms. From UTC+8 that gives
        // UTC+9:30, and the expected clock text changes with it.
        TimeZone.setDefault(new SimpleTimeZone(zone.getOffset(System.currentTimeMillis()) + 90 * 60000, "East"));
        clock.setTimeZone(TimeZone.getDefault());
        send(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        assertEquals(clock.format(new Date()), text(R.id.text_time));
        // TimeZone.setDefault is process-wide, so the original zone is put back for the tests that
        // follow.
        TimeZone.setDefault(zone);
    }

    @Test
    public void incomingCallIsDeclinedOrAnswered() {
        List<String> telecom = recordTelecom();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "0912345678");
        assertTrue(bottom() instanceof IncomingCallImage);
        assertEquals("0912345678", text(R.id.text_marquee));
        // A downward swipe on the incoming call declines it, which is recorded as end.
        swipe(160, 250, 160, 400);
        assertEquals(List.of("end"), telecom);

        // Idle returns the bottom area to the weather image.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertTrue(bottom() instanceof WeatherImage);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "0912345678");
        // An upward swipe answers.
        swipe(160, 400, 160, 250);
        assertEquals(List.of("end", "answer"), telecom);
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertTrue(bottom() instanceof InCallImage);
        assertEquals("0912345678", text(R.id.text_marquee));
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, null); // a withheld caller: no earlier number
        assertTrue(bottom() instanceof IncomingCallImage);
        // The marquee is emptied rather than keeping 0912345678 from the previous call.
        assertEquals("", text(R.id.text_marquee));
    }

    @Test
    public void alarmIsSnoozedOrDismissed() {
        // Both actions run against the same alarm id, 7. Each round ends on the weather image, so
        // the next round starts from there.
        for (String action : new String[] {CoverService.ALARM_ACTION_SNOOZE, CoverService.ALARM_ACTION_DISMISS}) {
            send(new Intent(CoverService.INTENT_ACTION_ALARM_TIME).putExtra(CoverService.ALARM_ID, 7)
                    .putExtra(CoverService.ALARM_DESCRIPTION, "Wake up"));
            assertTrue(bottom() instanceof AlarmImage);
            if (action.equals(CoverService.ALARM_ACTION_SNOOZE)) {
                // Snooze is an upward swipe, and dismiss is a downward one.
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
        // The battery state goes out as a sticky broadcast; settle lets it be handled before the
        // check.
        mContext.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 50)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        mPhone.settle();
        assertTrue(bottom() instanceof BatteryImage);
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

        // Leftward swipes walk from the newest notification back to the oldest. The fifth swipe
        // finds no more and leaves the battery image in place.
        Class<?>[] tailward = {EmailImage.class, MessageImage.class, MisscallImage.class, BatteryImage.class, BatteryImage.class};
        for (Class<?> expected : tailward) {
            swipe(250, 400, 70, 400);
            assertEquals(expected, bottom().getClass());
        }
        // Rightward swipes walk back toward the newer ones, one step each.
        swipe(70, 400, 250, 400);
        assertTrue(bottom() instanceof MisscallImage);
        swipe(70, 400, 250, 400);
        assertTrue(bottom() instanceof MessageImage);
    }

    @Test
    public void musicShowsPlayPauseAndSwipesControlIt() {
        // A session in the playing state is registered with the session manager as the player.
        MediaController player = new MediaSession(mContext, "player").getController();
        shadowOf(player).setPlaybackState(playback(PlaybackState.STATE_PLAYING));
        shadowOf((MediaSessionManager) mContext.getSystemService(Context.MEDIA_SESSION_SERVICE)).addController(player);
        mPhone.settle();
        assertTrue(bottom() instanceof MusicImage);
        // The pause button's left bar begins at row 17, column 11.
        assertTrue(lit(17, 11)); // pause button

        // Down, left and right swipes while playing ask for pause, next and previous.
        swipe(160, 250, 160, 400);
        swipe(250, 400, 70, 400);
        swipe(70, 400, 250, 400);
        shadowOf(player).executeOnPlaybackStateChanged(playback(PlaybackState.STATE_PAUSED));
        mPhone.settle();
        // After the pause, the play triangle starts one column further right, at 12, so column 11
        // goes dark.
        assertFalse(lit(17, 11));
        assertTrue(lit(17, 12)); // play button
        // An upward swipe while paused asks for play.
        swipe(160, 400, 160, 250);

        List<Integer> keys = new ArrayList<>();
        for (KeyEvent key : shadowOf((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE))
                .getDispatchedMediaKeyEvents()) {
            // Only key-down events are kept, giving one entry per swipe however the key's up event
            // is dispatched.
            if (key.getAction() == KeyEvent.ACTION_DOWN) {
                keys.add(key.getKeyCode());
            }
        }
        assertEquals(List.of(KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.KEYCODE_MEDIA_NEXT,
                KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_PLAY), keys);
    }

    private static PlaybackState playback(int state) {
        // Position 0 and playback speed 1; only the state matters to the checks.
        return new PlaybackState.Builder().setState(state, 0, 1).build();
    }

    @Test
    public void voiceRecorderShowsItsStateAndTime() {
        // 3,723,000 ms is 1 h 2 min 3 s, so the minutes field shows 02. The pause at 3,725,000 ms
        // comes two seconds later.
        send(new Intent("com.htc.soundrecorder.recordingstarted").putExtra("sampleLength", 3_723_000L));
        assertTrue(bottom() instanceof VoiceRecorderImage);
        // The exact colour is checked here: red marks the record button, and it must be gone once
        // paused.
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
        // Marks camera 0 as having a flash unit.
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        CameraManager camera = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(camera).addCamera("0", flash);
        camera.setTorchMode("0", true);
        mPhone.settle();
        assertTrue(bottom() instanceof FlashlightImage);
        assertTrue(lit(9, 13)); // rays

        // A downward swipe turns the torch off and clears the rays from the image.
        swipe(160, 250, 160, 400);
        assertFalse(shadowOf(camera).getTorchMode("0"));
        assertFalse(lit(9, 13));
    }

    @Test
    public void gameModeHidesTheCoverAndLeavingShowsIt() {
        List<Integer> toGame = new ArrayList<>();
        // Collects the what codes the app sends back to the game through replyTo.
        Messenger game = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                toGame.add(msg.what);
            }
        });
        Messenger gameService = bindGameService();
        // Puts the game's activity on top before the service hears of it.
        mPhone.top("com.game.Play");
        Bundle name = new Bundle();
        name.putString(GameService.GAME_ID, "com.game.Play");
        toGameService(gameService, 1, name, game);
        toGameService(gameService, 3, name, game);
        // Gives the service 300 ms of looper time before the window is checked.
        mPhone.wait(Duration.ofMillis(300));
        assertNull(mPhone.coverWindow());

        // A call shows over the game, and the game is told to leave game mode.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "0912345678");
        assertNotNull(mPhone.coverWindow());
        assertTrue(toGame.contains(110));
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);

        // Another app on top, plus message 4 with the same id, brings the cover back at the
        // weather image.
        mPhone.top("com.other.Home");
        toGameService(gameService, 4, name, game);
        mPhone.wait(Duration.ofMillis(300));
        assertNotNull(mPhone.coverWindow());
        assertTrue(bottom() instanceof WeatherImage);
    }

    private Messenger bindGameService() {
        // A one-element array, so the anonymous connection can hand the binder out.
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
        // Settle runs the bind, so onServiceConnected has stored the binder before it is wrapped.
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
            // A failed send fails the test instead of being passed over.
            throw new AssertionError(e);
        }
        // Settle lets the service handle the message before the caller's checks.
        mPhone.settle();
    }
}
