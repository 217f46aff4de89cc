/*
 * Robolectric tests that feed a simulated phone broadcasts, key presses, call-log rows, camera
 * torch changes and posted notifications, then swipe or tap the closed cover and check the result.
 * Checks either compare the cover's dot arrays with images built fresh for the expected state, or
 * read the broadcasts and activities the cover sent out. Within each test the steps depend on the
 * state earlier steps left behind: a view must be dismissed, ended or timed out before the next
 * event can reach the bottom of the cover. The private helpers either build an expected image or
 * deliver one input and then settle the phone.
 */
package com.htc.dotmatrix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.CallLog;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;

import com.htc.dotmatrix.ui.BatteryImage;
import com.htc.dotmatrix.ui.CalendarImage;
import com.htc.dotmatrix.ui.CustomNotificationImage;
import com.htc.dotmatrix.ui.CustomizedImage;
import com.htc.dotmatrix.ui.FlashlightImage;
import com.htc.dotmatrix.ui.InCallImage;
import com.htc.dotmatrix.ui.IncomingCallImage;
import com.htc.dotmatrix.ui.LastCallImage;
import com.htc.dotmatrix.ui.SpeaknowImage;
import com.htc.dotmatrix.ui.TaskImage;
import com.htc.dotmatrix.ui.TemperatureImage;
import com.htc.dotmatrix.ui.TimerImage;
import com.htc.dotmatrix.ui.VoiceRecorderImage;
import com.htc.dotmatrix.ui.VolumeImage;
import com.htc.dotmatrix.ui.WeatherImage;
import com.htc.dotmatrix.utils.DotMatrixUtil;
import com.htc.dotmatrix.utils.ThemeUtil;
import com.htc.dotmatrix.utils.VoiceRecorderUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystemProperties;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * More of the cover's events, each shown on the closed cover from the phone's broadcasts and
 * answered by the swipes and taps CoverService's gesture code reads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoverMoreEventsTest extends CoverTestBase {
    /**
     * The tests send this action with an int "state" extra: 1 brings up the in-call view, 3 an
     * outgoing call, 5 a two-SIM ring, and 0 clears the call view again.
     */
    private static final String PHONE_STATE = "com.htc.telephony.intent.action.PHONE_STATE_CHANGED";

    @Test
    public void lastCallsShowAndASwipeUpCallsBack() {
        // Registering under CallLog.AUTHORITY makes every CallLog.Calls.CONTENT_URI insert and
        // query in this test reach the in-memory provider below.
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        // The dates 1 to 4 set the order: the voicemail is the newest row but is left out, so the
        // cover lists the other three, oldest on the first line.
        call("0911000111", null, CallLog.Calls.MISSED_TYPE, 1);
        call("0922000222", "Bob", CallLog.Calls.OUTGOING_TYPE, 2);
        call("0933000333", "Carol Christina Catherine Cunningham", CallLog.Calls.INCOMING_TYPE, 3);
        call("0944000444", "Dave", CallLog.Calls.VOICEMAIL_TYPE, 4);
        // Each property value runs the same swipes, but only the empty value checks the list's
        // content and only the others check the call view that follows dialling.
        for (String rom : new String[] {"", "hep", "odm"}) {
            ShadowSystemProperties.override("ro.dotmatrix.rom", rom);
            // A downward swipe starting on the clock opens the last-calls view.
            swipe(160, 60, 160, 200); // down on the clock
            LastCallImage lastCall = mPhone.coverWindow().findViewById(R.id.lastcall);
            assertEquals(View.VISIBLE, lastCall.getVisibility());
            if (rom.isEmpty()) {
                // The newest at the bottom, each with the icon of its kind; a voicemail is no call.
                assertEquals("0911000111", text(lastCall, R.id.text1));
                assertEquals("Bob", text(lastCall, R.id.text2));
                assertEquals("Carol Christina Catherine Cunningham", text(lastCall, R.id.text3));
                // The expected image gets the calls newest first (Carol, Bob, then the unnamed
                // number), and its dots must match the cover's.
                LastCallImage expected = new LastCallImage(mContext);
                expected.updateLastContent(Arrays.asList(
                        new CallInfo("Carol Christina Catherine Cunningham", "0933000333", 0, CallLog.Calls.INCOMING_TYPE, -1),
                        new CallInfo("Bob", "0922000222", 0, CallLog.Calls.OUTGOING_TYPE, -1),
                        new CallInfo(null, "0911000111", 0, CallLog.Calls.MISSED_TYPE, -1)));
                assertArrayEquals(dots(expected), dots(lastCall));
                // A right-to-left swipe on the third line, which holds the name too long to fit,
                // starts its marquee.
                swipe(250, 340, 70, 340); // the long name scrolls
                assertTrue(lastCall.isMarqueeScrolling());
            }

            // An upward swipe on the second line calls that line's entry, Bob, so the dial intent
            // carries his number.
            swipe(160, 240, 160, 100); // up on the second line
            // getNextStartedActivity removes the intent it returns, so each pass through the loop
            // sees only the activity it started.
            Intent dial = shadowOf((Application) mContext).getNextStartedActivity();
            assertEquals(Intent.ACTION_CALL, dial.getAction());
            assertEquals("tel:0922000222", dial.getDataString());
            if (!rom.isEmpty()) {
                // Through the maker's telephony the cover shows the call it placed.
                assertTrue(bottom() instanceof IncomingCallImage);
                assertEquals("Bob", text(R.id.text_marquee));
                // Ending the call returns the cover to the clock, so the next pass can swipe down
                // on it again.
                send(new Intent(PHONE_STATE).putExtra("state", 0));
            }
        }
    }

    /**
     * Inserts one call-log row; a null name is stored as null, and the cover then shows the number
     * in its place.
     */
    private void call(String number, String name, int type, long date) {
        ContentValues values = new ContentValues();
        // These CallLog.Calls column names are number, name, numbertype, type and date, the same
        // columns the provider's table declares.
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.CACHED_NAME, name);
        values.put(CallLog.Calls.CACHED_NUMBER_TYPE, 0);
        values.put(CallLog.Calls.TYPE, type);
        values.put(CallLog.Calls.DATE, date);
        mContext.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    /** The phone's call log: its calls table, queried as the platform's provider answers. */
    public static class CallLogProvider extends ContentProvider {
        /**
         * The database exists only in memory, so each provider instance starts with an empty calls
         * table.
         */
        private SQLiteDatabase mCalls;

        @Override
        public boolean onCreate() {
            // A null path makes SQLite create an in-memory database, which is lost when closed.
            mCalls = SQLiteDatabase.create(null);
            mCalls.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, name TEXT, numbertype INTEGER,"
                    + " type INTEGER, date INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The URI is ignored and the caller's projection, selection and sort order go straight
            // to SQLite, so the caller's sort order decides which calls come first.
            return mCalls.query("calls", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // SQLiteDatabase.insert returns the new row id, or -1 on failure, and that number
            // becomes the last path segment of the returned URI.
            return Uri.withAppendedPath(uri, String.valueOf(mCalls.insert("calls", null, values)));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // The table is never changed after an insert, so update and delete report zero rows.
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Test
    public void callInProgressCountsAndSwitchesTheSpeakerAndHangsUp() {
        // The list collects the telecom actions the cover asks for, such as "end" and "silence",
        // in the order they happen.
        List<String> telecom = recordTelecom();
        AudioManager audio = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // A start time 65 s before now makes the counter read 1:05, and each one-second wait
        // advances it by one.
        send(new Intent(PHONE_STATE).putExtra("state", 1).putExtra("number", "0912345678")
                .putExtra("start_time", SystemClock.elapsedRealtime() - 65_000));
        assertTrue(bottom() instanceof InCallImage);
        assertEquals("0912345678", text(R.id.text_marquee));
        assertArrayEquals(inCall(false, 1, 5), dots());
        mPhone.wait(Duration.ofSeconds(1));
        assertArrayEquals(inCall(false, 1, 6), dots());

        // Swiping up from the bottom turns the speaker on, and the next frame (1:07) draws the
        // speaker-on icon.
        swipe(160, 400, 160, 150);
        assertTrue(audio.isSpeakerphoneOn());
        mPhone.wait(Duration.ofSeconds(1));
        assertArrayEquals(inCall(true, 1, 7), dots());
        // The first swipe down only turns the speaker off; the list stays empty until a second
        // swipe down ends the call.
        swipe(160, 150, 160, 400);
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(List.of(), telecom);
        swipe(160, 150, 160, 400);
        assertEquals(List.of("end"), telecom);
    }

    /**
     * Builds the in-call image the cover should show: the speaker mode first, then the elapsed
     * time with zero hours.
     */
    private int[][] inCall(boolean speaker, int minutes, int seconds) {
        InCallImage image = new InCallImage(mContext);
        if (speaker) {
            image.drawSpeakerOnMode();
        } else {
            image.drawSpeakerOffMode();
        }
        image.updateInCallTime(0, minutes, seconds);
        return dots(image);
    }

    @Test
    public void outgoingMergedAndDualSimCalls() {
        List<String> telecom = recordTelecom();
        // State 3 with a number shows the outgoing-call image, and a swipe down ends that call.
        send(new Intent(PHONE_STATE).putExtra("state", 3).putExtra("number", "0912345678"));
        assertArrayEquals(dots(new IncomingCallImage(mContext, CoverService.EVENT_OUTGOING_CALL)), dots());
        assertEquals("0912345678", text(R.id.text_marquee));
        swipe(160, 150, 160, 400);
        assertEquals(List.of("end"), telecom);

        // For a multi-party call the merge icon takes the place where the number would scroll.
        send(new Intent(PHONE_STATE).putExtra("state", 1).putExtra("is_multi_party", true));
        assertTrue(bottom() instanceof InCallImage);
        assertTrue(shown(R.id.image_merge_call));
        assertFalse(shown(R.id.text_marquee));

        send(new Intent(PHONE_STATE).putExtra("state", 0));
        ArrayList<CharSequence> numbers = new ArrayList<>(List.of("0922000222", "0911000111"));
        // The numbers and slots are parallel lists: "0922000222" rings on slot 1 and "0911000111"
        // on slot 0. Slot 0's number goes on the left and slot 1's on the right.
        send(new Intent(PHONE_STATE).putExtra("state", 5).putCharSequenceArrayListExtra("dual_phone_ring_number", numbers)
                .putIntegerArrayListExtra("dual_phone_ring_slot", new ArrayList<>(List.of(1, 0))));
        assertArrayEquals(dots(new IncomingCallImage(mContext, CoverService.EVENT_INCOMING_CALL_DUAL)), dots());
        assertEquals("0911000111", text(R.id.text_three_line_left));
        assertEquals("0922000222", text(R.id.text_three_line_right));
    }

    @Test
    public void volumeKeysShowTheBarOfThePlayingStreamAndSilenceTheRinger() {
        AudioManager audio = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // With music playing, the volume keys act on STREAM_MUSIC, so 5 becomes 6 after one press
        // up.
        shadowOf(audio).setIsMusicActive(true);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        key(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        VolumeImage bar = mPhone.coverWindow().findViewById(R.id.image_volume);
        assertTrue(shown(R.id.image_volume));
        // Phone.field reads the bar's mCurrStreamType and mVolume fields directly, since the bar's
        // dots alone would not show which stream it stands for.
        assertEquals(AudioManager.STREAM_MUSIC, Phone.field(bar, VolumeImage.class, "mCurrStreamType"));
        assertEquals(6, Phone.field(bar, VolumeImage.class, "mVolume"));
        // The bar hides within one second and the weather view is back at the bottom.
        mPhone.wait(Duration.ofSeconds(1));
        assertFalse(shown(R.id.image_volume));
        assertTrue(bottom() instanceof WeatherImage);

        List<String> telecom = recordTelecom();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "0912345678");
        // While the phone rings, volume down asks telecom to silence the ringer, and the
        // incoming-call view stays shown.
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertTrue(telecom.contains("silence"));
        assertTrue(bottom() instanceof IncomingCallImage);
    }

    /**
     * Sends a full press, down then up, to the cover window, then settles so the work it posted
     * runs before the next check.
     */
    private void key(int keyCode) {
        View cover = mPhone.coverWindow();
        cover.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        cover.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        mPhone.settle();
    }

    @Test
    public void timerCalendarAndTaskAlertsAreSnoozedOrDismissed() {
        send(new Intent(CoverService.INTENT_ACTION_TIMER_TIME));
        assertTrue(bottom() instanceof TimerImage);
        assertEquals(mContext.getString(R.string.timer_message), text(R.id.text_three_line));
        swipe(160, 150, 160, 400);
        // The dismiss swipe answers with the "dismiss" value on the snooze/dismiss broadcast.
        assertEquals("dismiss", lastBroadcast("com.htc.intent.action.snooze.dismiss.receive")
                .getStringExtra(CoverService.TIMER_ACTION));
        // The cover clears the timer only once this inform broadcast names the timer as the alert
        // type.
        send(new Intent(CoverService.INTENT_ACTION_ALERT_SNOOZE_DISMISS_INFORM)
                .putExtra(CoverService.ALERT_TYPE, CoverService.TIMER_ACTION));
        assertTrue(bottom() instanceof WeatherImage);

        // The deprecated Date constructor counts years from 1900 and months from zero; the event
        // starts on day 7 at 9:00 local time, which is why the expected calendar image is drawn
        // with 7.
        long begin = new Date(124, 2, 7, 9, 0).getTime();
        send(new Intent(CoverService.INTENT_ACTION_CALENDAR_REMINDER).putExtra("event_id", 42L)
                .putExtra("present_begin", begin).putExtra("present_end", begin + 90 * 60_000));
        CalendarImage date = new CalendarImage(mContext);
        date.updateDate(7);
        assertArrayEquals(dots(date), dots());
        // The expected times follow the context's 24-hour setting, giving "9:00" or "9:00AM" for
        // the start.
        SimpleDateFormat time = new SimpleDateFormat(DateFormat.is24HourFormat(mContext) ? "H:mm" : "h:mma", Locale.US);
        assertEquals(time.format(begin) + "\n    1\n" + time.format(begin + 90 * 60_000), text(R.id.text_three_line));
        // Swiping up both snoozes the reminder, with the event id sent back in the broadcast, and
        // starts a VIEW activity.
        swipe(160, 400, 160, 150);
        Intent snooze = lastBroadcast("com.htc.intent.action.calendar.REMINDER_RECEIVER");
        assertEquals("snooze_view_event", snooze.getStringExtra("calendar_action"));
        assertEquals(42L, snooze.getLongExtra("event_id", 0));
        assertEquals(Intent.ACTION_VIEW, shadowOf((Application) mContext).getNextStartedActivity().getAction());
        assertTrue(bottom() instanceof CustomizedImage); // the app opening
        // Waiting three seconds lets the opening view go before the task reminder arrives.
        mPhone.wait(Duration.ofSeconds(3));

        // A task reminder shows only its due time, formatted the same way as the calendar times.
        send(new Intent(CoverService.INTENT_ACTION_TASK_REMINDER).putExtra("task_duedate_long", begin));
        assertTrue(bottom() instanceof TaskImage);
        assertEquals(time.format(begin), text(R.id.text_three_line));
        swipe(160, 150, 160, 400);
        assertEquals("dismiss", lastBroadcast(CoverService.INTENT_ACTION_CLEAR_TASK_REMINDER)
                .getStringExtra(CoverService.TASK_EXTRA_ACTION));
        assertTrue(bottom() instanceof WeatherImage);
    }

    @Test
    public void batteryWithItsPercentageAndTheClockTappedThroughTemperatureDateAndBattery() {
        // Level 30 while plugged into AC shows the charging image at 30.
        battery(30, BatteryManager.BATTERY_PLUGGED_AC, false);
        BatteryImage charging = new BatteryImage(mContext);
        charging.updateBatteryImg(BatteryImage.BatteryMode.CHARGING, 30);
        assertArrayEquals(dots(charging), dots());
        battery(80, BatteryManager.BATTERY_PLUGGED_AC, false); // still charging: the new level at once
        BatteryImage charged = new BatteryImage(mContext);
        charged.updateBatteryImg(BatteryImage.BatteryMode.CHARGING, 80);
        assertArrayEquals(dots(charged), dots());
        // Unplugged with the low flag set, the image changes to low-battery mode at 14, and a
        // swipe down dismisses it to the weather.
        battery(14, 0, true);
        BatteryImage low = new BatteryImage(mContext);
        low.updateBatteryImg(BatteryImage.BatteryMode.LOW_BATTERY, 14);
        assertArrayEquals(dots(low), dots());
        swipe(160, 150, 160, 400);
        assertTrue(bottom() instanceof WeatherImage);

        // The expected temperature image holds 70 with the same two flags as the cover's, so its
        // dots must match.
        weather(21, 70, 1);
        TemperatureImage temp = mPhone.coverWindow().findViewById(R.id.text_temp);
        TemperatureImage fahrenheit = new TemperatureImage(mContext);
        fahrenheit.updateCurrentTemp(70, false, true);
        assertArrayEquals(dots(fahrenheit), dots(temp));
        // The clock text is kept so that the third tap can be shown to restore it.
        String clock = text(R.id.text_time);
        // Each tap on the clock moves the cycle one step: temperature, then weekday with today's
        // month and day, then battery, then temperature again.
        tap(160, 100);
        assertEquals(TemperatureImage.MODE_WEEKDAY, temp.getCurrMode());
        assertEquals(new SimpleDateFormat("MM/dd", Locale.US).format(new Date()), text(R.id.text_time));
        tap(160, 100);
        TemperatureImage percent = new TemperatureImage(mContext);
        // The battery reported low earlier in this test, so the cover's percentage is also in
        // low-battery form.
        percent.setIsLowBattery(true); // the percentage in red
        percent.setCurrMode(TemperatureImage.MODE_BATTERY);
        assertArrayEquals(dots(percent), dots(temp));
        tap(160, 100);
        assertArrayEquals(dots(fahrenheit), dots(temp));
        assertEquals(clock, text(R.id.text_time));
    }

    private void battery(int level, int plugged, boolean low) {
        // The broadcast is sticky, so a receiver registered later still gets the latest state, and
        // a scale of 100 makes the level a percentage.
        mContext.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_BATTERY_LOW, low));
        mPhone.settle();
    }

    @Test
    public void recorderFlashlightAndVoiceAssistantAnswerTheirSwipes() {
        // Swipe commands depend on the recorder state the broadcasts set: down pauses while
        // recording, up resumes after the pause broadcast, and down stops.
        send(new Intent(VoiceRecorderUtil.EventReceiver.RECORDING_START));
        assertTrue(bottom() instanceof VoiceRecorderImage);
        swipe(160, 150, 160, 400);
        assertEquals(VoiceRecorderUtil.IntentSender.VALUE_PAUSE, recorderCommand());
        send(new Intent(VoiceRecorderUtil.EventReceiver.RECORDING_PAUSE));
        swipe(160, 400, 160, 150);
        assertEquals(VoiceRecorderUtil.IntentSender.VALUE_RESUME, recorderCommand());
        swipe(160, 150, 160, 400);
        assertEquals(VoiceRecorderUtil.IntentSender.VALUE_STOP, recorderCommand());
        send(new Intent(VoiceRecorderUtil.EventReceiver.RECORDING_STOP));

        // The camera with id "0" reports a flash, so torch changes on it reach the cover.
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        CameraManager camera = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(camera).addCamera("0", flash);
        // Turning the torch on and then off leaves the flashlight view at the bottom, and a swipe
        // up there turns the torch on again.
        torch(camera, true);
        torch(camera, false);
        assertTrue(bottom() instanceof FlashlightImage);
        swipe(160, 400, 160, 150);
        assertTrue(shadowOf(camera).getTorchMode("0"));
        // With the torch off again, a swipe down dismisses the view back to the weather.
        torch(camera, false);
        swipe(160, 150, 160, 400);
        assertTrue(bottom() instanceof WeatherImage);

        // A recording-start state from the voice assistant brings up its listening image.
        send(new Intent(CoverService.INTENT_ACTION_HTCSPEAKER_RECORDING_STATE)
                .putExtra(CoverService.EXTRA_RECORDING_STATE, CoverService.RECORDING_START));
        assertTrue(bottom() instanceof SpeaknowImage); // the voice assistant listens
    }

    /**
     * Reads the command extra of the last recorder service broadcast, such as pause, resume or
     * stop.
     */
    private String recorderCommand() {
        return lastBroadcast(VoiceRecorderUtil.IntentSender.SERVICE_COMMAND).getStringExtra(VoiceRecorderUtil.IntentSender.EXTRA);
    }

    private void torch(CameraManager camera, boolean on) {
        // setTorchMode declares the checked CameraAccessException; it is rethrown as an
        // AssertionError so the test fails with the cause kept.
        try {
            camera.setTorchMode("0", on);
        } catch (android.hardware.camera2.CameraAccessException e) {
            throw new AssertionError(e);
        }
        mPhone.settle();
    }

    @Test
    public void iconsPerPackageAndTheLaunchAnimationOfAnOpenedNotification() throws Exception {
        // The mealtime icon is shown without the arrow while nothing older is waiting; each later
        // notification shows with the arrow.
        send(new Intent(CoverService.INTENT_ACTION_MEALTIME_STATE).putExtra(CoverService.EXTRA_MEALTIME_DISPLAY_STATE, true));
        assertIcon("dot_view_icon_notification_meal_time.png", false);
        post(CoverService.NOTIFICATION_3RD_PARTY_LINE, new Bundle());
        assertIcon("dot_view_icon_notification_line.png", true);
        Bundle theme = new Bundle();
        // The "dotview_icon" extra chooses the theme icon even though the notification is posted
        // under another package's name.
        theme.putString("dotview_icon", "com.htc.themepicker");
        post(CoverService.NOTIFICATION_3RD_PARTY_BLINKFEED, theme);
        assertIcon("dot_view_icon_notification_theme.png", true);

        // Opened from the cover: the app's notification action runs while the launch frames play.
        swipe(160, 400, 160, 150);
        assertNotNull(shadowOf((Application) mContext).getNextStartedActivity());
        // Frame 0 is drawn at once and frame 10 half a second later, and once the animation ends
        // the opened notification is gone, leaving the previous one.
        List<int[][]> frames = DotMatrixUtil.readPNGtoAnimation(mContext, "LaunchApp", "", 35, 48, 27);
        assertArrayEquals(frames.get(0), dots());
        mPhone.wait(Duration.ofMillis(500));
        assertArrayEquals(frames.get(10), dots());
        mPhone.wait(Duration.ofSeconds(3));
        assertIcon("dot_view_icon_notification_line.png", true);

        // An installed app of "More apps" (its icon in its own resources) shows once switched on.
        PackageInfo chatter = new PackageInfo();
        chatter.packageName = "com.example.chatter";
        shadowOf(mContext.getPackageManager()).installPackage(chatter);
        // Registering the app's own resources under the new package lets its icon resource resolve
        // as if the package had it.
        ShadowPackageManager.resources.put(chatter.packageName, mContext.getResources());
        // Before the package is switched on, its notification changes nothing at the bottom of the
        // cover.
        post(chatter.packageName, new Bundle());
        assertIcon("dot_view_icon_notification_line.png", true);
        ThemeUtil.setNotifications(mContext, chatter.packageName, true);
        StatusBarNotification chat = post(chatter.packageName, new Bundle());
        // The expected icon is decoded from the resource, not from an asset, and shows the arrow
        // because the previous notification is still waiting.
        CustomNotificationImage icon = new CustomNotificationImage(mContext,
                BitmapFactory.decodeResource(mContext.getResources(), R.drawable.dot_message_launcher));
        icon.showRightShiftArrow(true);
        assertArrayEquals(dots(icon), dots());
        // Removing the notification through the listener service brings the previous icon back
        // after the phone settles.
        mPhone.service(NotificationService.class).onNotificationRemoved(chat);
        mPhone.settle();
        assertIcon("dot_view_icon_notification_line.png", true);
        // Posted again, the notification can be opened with an upward swipe like the built-in
        // ones.
        post(chatter.packageName, new Bundle());
        swipe(160, 400, 160, 150);
        assertNotNull(shadowOf((Application) mContext).getNextStartedActivity());
    }

    /** The icon as the cover draws it, with the arrow to the older notifications when there are. */
    private void assertIcon(String asset, boolean older) {
        // The expected image is built from the asset bitmap with the arrow set as asked, and its
        // dots must equal the cover's.
        assertTrue(bottom() instanceof CustomNotificationImage);
        CustomNotificationImage icon = new CustomNotificationImage(mContext,
                DotMatrixUtil.getBitmapFromAsset(mContext.getAssets(), asset));
        icon.showRightShiftArrow(older);
        assertArrayEquals(dots(icon), dots());
    }

    @Test
    public void bootAndPackageUpdateStartTheServicesAndDisablingStopsThem() {
        mPhone.shutdown(); // the phone restarts with the cover closed
        // Boot completion starts the system UI service but opens no cover window yet.
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(mPhone.isRunning(SystemUIService.class));
        assertNull(mPhone.coverWindow());
        // A package replacement brings up the cover, which shows the weather within 100 ms.
        send(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        mPhone.wait(Duration.ofMillis(100));
        assertTrue(bottom() instanceof WeatherImage);

        // Running the disable service switches the whole application off in the package manager
        // and stops the system UI service.
        mContext.startService(new Intent(mContext, DisableDotViewService.class));
        mPhone.settle();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                mContext.getPackageManager().getApplicationEnabledSetting(mContext.getPackageName()));
        assertFalse(mPhone.isRunning(SystemUIService.class));
    }
}
