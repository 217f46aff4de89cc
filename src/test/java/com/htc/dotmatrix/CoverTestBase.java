/*
 * Base class for the cover tests. Each test gets a new Phone, closes the cover with the phone's
 * sticky broadcast and lets one second pass, so the cover window is up before the test body runs.
 * The helpers act on the app the way the phone would: broadcasts through send, notifications
 * handed straight to NotificationService, a recording TelecomManager, and touch events on the
 * cover's full-screen layout. After each action they call settle, so the helpers that read text,
 * visibility and the DotImage matrix see the state that action led to.
 */
package com.htc.dotmatrix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.os.SystemClock;
import android.os.UserHandle;
import android.service.notification.StatusBarNotification;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.htc.dotmatrix.ui.DotImage;
import com.htc.sync.provider.weather.WeatherProvider;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The cover closed through the phone's broadcast, and the hands that drive it: the phone's
 * broadcasts, a finger on the cover, and reading what the cover shows and what the app sent.
 */
abstract class CoverTestBase {
    final Phone mPhone = new Phone();
    /**
     * The Robolectric application; the helpers cast it to Application to reach its shadow and its
     * base context.
     */
    final Context mContext = mPhone.context();

    @Before
    public void closeCover() {
        mPhone.cover(true);
        // The main looper gets one second so that delayed work started by the closed cover runs
        // before the test acts.
        mPhone.wait(Duration.ofSeconds(1));
    }

    @After
    public void shutDown() {
        // Destroying the services keeps static state such as their handlers from reaching the next
        // test.
        mPhone.shutdown();
    }

    void phoneState(String state, String number) {
        // Going through send means the receiver runs, and so do the services it starts, before
        // this returns.
        send(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
    }

    /** The weather app writes the current weather and tells the cover that it arrived. */
    void weather(int celsius, int fahrenheit, int condition) {
        // Registered on each call and before the insert, because Robolectric reaches only
        // providers that a test has set up.
        Robolectric.setupContentProvider(WeatherProvider.class, "com.htc.sync.provider.weather");
        ContentValues weather = new ContentValues();
        weather.put(EventService.WEATHER_TEMP_C, celsius);
        weather.put(EventService.WEATHER_TEMP_F, fahrenheit);
        weather.put(EventService.WEATHER_CONDITION_ID, condition);
        mContext.getContentResolver().insert(EventService.WEATHER_URI, weather);
        // The broadcast comes after the insert, so whatever the cover reads on the update finds
        // the new row.
        send(new Intent(CoverService.INTENT_ACTION_TRIGGER_WEATHER_UPDATE));
    }

    /** The system hands a posted notification to the app's listener. */
    StatusBarNotification post(String pkg, Bundle extras) {
        Notification notification = new Notification.Builder(mContext, "c").setSmallIcon(R.drawable.dot_message_launcher)
                .setContentIntent(PendingIntent.getActivity(mContext, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE))
                .addExtras(extras).build();
        // Every post uses id 1 and a null tag, so two posts from the same package carry the same
        // key.
        StatusBarNotification posted = new StatusBarNotification(pkg, pkg, 1, null, Process.myUid(), 0, notification,
                UserHandle.CURRENT, null, System.currentTimeMillis());
        // The listener is called directly on the service instance, which Phone creates on first
        // use; settle then runs what it posted.
        mPhone.service(NotificationService.class).onNotificationPosted(posted);
        mPhone.settle();
        return posted;
    }

    /**
     * Robolectric records nothing for the telecom calls, so the phone gets a telecom manager that
     * writes down what it is asked: "answer", "end", "silence".
     */
    List<String> recordTelecom() {
        // Entries are added in call order, and the same list is returned, so a test reads it after
        // acting.
        List<String> telecom = new ArrayList<>();
        ((ShadowContextImpl) Shadow.extract(((Application) mContext).getBaseContext()))
                .setSystemService(Context.TELECOM_SERVICE, new TelecomManager(mContext) {
                    @Override
                    public void acceptRingingCall() {
                        telecom.add("answer");
                    }

                    @Override
                    public boolean endCall() {
                        telecom.add("end");
                        // endCall reports success to its caller.
                        return true;
                    }

                    @Override
                    public void silenceRinger() {
                        telecom.add("silence");
                    }
                });
        return telecom;
    }

    void send(Intent intent) {
        mContext.sendBroadcast(intent);
        mPhone.settle();
    }

    Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf((Application) mContext).getBroadcastIntents();
        // Scans from the newest broadcast, so the latest one with this action wins; broadcasts the
        // test sent itself count too.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        throw new AssertionError("not sent: " + action);
    }

    /** A finger on the cover from (x1, y1) to (x2, y2) in 20 ms. */
    void swipe(float x1, float y1, float x2, float y2) {
        // The cover must be shown: coverWindow returns null when no cover window is shown.
        View frame = mPhone.coverWindow().findViewById(R.id.full_screen_layout);
        long t = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        // All three events share down time t, and the move lands on the midpoint at t+10; swipe(0,
        // 100, 200, 100) moves to (100, 100) and lifts at (200, 100) at t+20.
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x2, y2, 0));
        mPhone.settle();
    }

    /** A finger tapping the cover at (x, y). */
    void tap(float x, float y) {
        View frame = mPhone.coverWindow().findViewById(R.id.full_screen_layout);
        long t = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up come at the same instant with no move between them, a tap of zero duration.
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        mPhone.settle();
    }

    String text(int id) {
        return text(mPhone.coverWindow(), id);
    }

    static String text(View parent, int id) {
        // The view must be a TextView, or the cast throws.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    boolean shown(int id) {
        // Both INVISIBLE and GONE count as not shown.
        return mPhone.coverWindow().findViewById(id).getVisibility() == View.VISIBLE;
    }

    View bottom() {
        // The first child of the image_btm container.
        return ((ViewGroup) mPhone.coverWindow().findViewById(R.id.image_btm)).getChildAt(0);
    }

    int[][] dots() {
        return dots(bottom());
    }

    static int[][] dots(View image) {
        // Reads DotImage's private matrix by reflection; lit() indexes it as [row][col].
        return (int[][]) Phone.field(image, DotImage.class, "mImgDotMatrix");
    }

    boolean lit(int row, int col) {
        // Any colour other than DotImage.sBackgroundColor counts as lit.
        return dots()[row][col] != DotImage.sBackgroundColor;
    }
}
