/*
 * Robolectric tests that use the app as a person would: they open MainActivity, pick Settings in
 * the sliding menu and tap rows with real touch events. After each tap they check what landed in
 * the "settings_meta" preferences, which broadcast went out last and how the cover and
 * CoverService respond. The Phone helper holds the cover state and running services, and is waited
 * on or settled after every tap and dialog answer so queued work has run before an assertion. The
 * notification tests install launcher apps, walk through NotificationSettingsActivity and
 * MoreNotificationSettingsActivity, and post notifications straight into NotificationService. The
 * bypass test resolves BypassActivity from its intent action and answers it through its buttons.
 */
package com.htc.dotmatrix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.os.UserHandle;
import android.provider.CallLog;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import com.htc.dotmatrix.CoverService;
import com.htc.dotmatrix.MainActivity;
import com.htc.dotmatrix.NotificationService;
import com.htc.dotmatrix.Phone;
import com.htc.dotmatrix.R;
import com.htc.dotmatrix.utils.DotMatrixUtil;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/** The Settings screen, the notification settings and the bypass dialog, used as a person does. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * JUnit builds a new test instance for each test method, so every test gets its own Phone and
     * starts from its state.
     */
    private final Phone mPhone = new Phone();
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Every switch under test stores into these multi-process preferences, so each assertion on a
     * stored value reads this object.
     */
    private final SharedPreferences mMeta = mApp.getSharedPreferences("settings_meta", Context.MODE_MULTI_PROCESS);

    /** Launches MainActivity as the launcher does and picks Settings in its sliding menu. */
    private ListView settings() {
        // setup() takes the activity through create, start and resume, so the sliding menu is laid
        // out and its rows can be hit by touch.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.getSlidingMenu().getMenu().findViewById(R.id.listview), 2);
        // The Settings fragment is looked up by tag only after the tap's wait, by which time the
        // menu click has attached it.
        return main.getFragmentManager().findFragmentByTag(MainActivity.FRAGMENT_TAG_SETTINGS).getView()
                .findViewById(R.id.listview);
    }

    /** A finger's tap on a row: a disabled row is clickable and keeps the tap to itself. */
    private void tap(View list, int position) {
        // getChildAt counts visible rows, so a position matches an adapter position only while the
        // list's first row is the first one on screen.
        View row = ((ListView) list).getChildAt(position);
        // getLeft and getTop are relative to the list, so the row's centre is in the list's own
        // coordinates, which dispatchTouchEvent expects.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart form a tap rather than a long press, and
        // they go through the list's touch handling as a finger's would.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The 500 ms wait lets the click, which the list handles after the up event, run together
        // with what it starts before the test asserts.
        mPhone.wait(Duration.ofMillis(500));
    }

    private void answer(int button) {
        // The button constant is one of AlertDialog.BUTTON_POSITIVE or BUTTON_NEGATIVE, clicked on
        // whichever dialog was shown last.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        mPhone.settle();
    }

    private static View child(ListView list, int position, int index) {
        // The index follows the row layout's child order; in the call history row, index 1 is the
        // checkable switch.
        return ((ViewGroup) list.getChildAt(position)).getChildAt(index);
    }

    private static boolean checked(ListView list, int position, int index) {
        return ((Checkable) child(list, position, index)).isChecked();
    }

    private String lastBroadcast() {
        List<Intent> sent = shadowOf(mApp).getBroadcastIntents();
        // Null when nothing has been broadcast yet; otherwise the action of the newest intent.
        return sent.isEmpty() ? null : sent.get(sent.size() - 1).getAction();
    }

    /** CoverService's observer of the call log, which the show call history switch turns on and off. */
    private boolean callLogWatched() {
        return !shadowOf(mApp.getContentResolver()).getContentObservers(CallLog.Calls.CONTENT_URI).isEmpty();
    }

    /** The dot image at the bottom of the cover. */
    private View coverImage() {
        return ((ViewGroup) mPhone.coverWindow().findViewById(R.id.image_btm)).getChildAt(0);
    }

    @Test
    public void settingsRowsDoWhatTheySay() {
        mPhone.cover(true);
        ListView list = settings();
        // Turn on the dot cover, Notifications, Show call history, Bypass phone security, Holiday themes
        assertEquals(5, list.getCount());
        assertTrue(mPhone.isRunning(CoverService.class));

        // Turning the dot cover off stores false, stops CoverService, removes the cover window and
        // disables the four rows below.
        tap(list, 0);
        assertFalse(mMeta.getBoolean("turn_on_dotview", true));
        assertFalse(mPhone.isRunning(CoverService.class));
        assertNull(mPhone.coverWindow());
        for (int i = 1; i < 5; i++) {
            assertFalse(list.getChildAt(i).isEnabled());
        }
        // A tap on the disabled call history row must store nothing, so the key stays absent.
        tap(list, 2);
        assertFalse(mMeta.contains("show_call_log"));
        tap(list, 0);
        assertTrue(mMeta.getBoolean("turn_on_dotview", false));
        for (int i = 1; i < 5; i++) {
            assertTrue(list.getChildAt(i).isEnabled());
        }

        // The cover is closed again after the switch comes back on, so CoverService runs and
        // registers its call log observer before the next checks.
        mPhone.cover(true);
        assertTrue(callLogWatched());
        // Turning call history off broadcasts the turn-off action, drops the observer and disables
        // the bypass row, so the next tap on that row stores nothing.
        tap(list, 2);
        assertFalse(mMeta.getBoolean("show_call_log", true));
        assertEquals("com.htc.action.notifyturnoffcalllog", lastBroadcast());
        assertFalse(callLogWatched());
        assertFalse(list.getChildAt(3).isEnabled());
        tap(list, 3);
        assertFalse(mMeta.contains("bypass_security"));
        // Turning call history back on enables the bypass row again, so the tap after it stores
        // true.
        tap(list, 2);
        assertTrue(mMeta.getBoolean("show_call_log", false));
        assertEquals("com.htc.action.notifyturnoncalllog", lastBroadcast());
        assertTrue(callLogWatched());
        tap(list, 3);
        assertTrue(mMeta.getBoolean("bypass_security", false));

        // The read's default of true means the assertion fails both when nothing was stored and
        // when true was stored.
        tap(list, 4);
        assertFalse(mMeta.getBoolean("show_holiday_theme_auto", true));
        // The Notifications row stores nothing itself; it only starts
        // NotificationSettingsActivity.
        tap(list, 1);
        assertEquals(NotificationSettingsActivity.class.getName(),
                shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
    }

    /** Region 3 asks before it shows call history; a No leaves it off and bypass out of reach. */
    @Test
    public void regionThreeAsksBeforeShowingCallHistory() {
        // The region property is set before settings() builds the screen, so the call history row
        // asks first.
        ShadowSystemProperties.override("persist.dotmatrix.acc.System.region", "3");
        ListView list = settings();
        assertFalse(checked(list, 2, 1));

        tap(list, 2);
        // A No leaves the switch unchecked and writes no key at all.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(checked(list, 2, 1));
        assertFalse(mMeta.contains("show_call_log"));
        // Turning the cover off and on again re-enables the rows, but bypass stays disabled
        // because call history is still off.
        tap(list, 0);
        tap(list, 0);
        assertFalse(list.getChildAt(3).isEnabled());

        tap(list, 2);
        // A Yes checks the switch, stores true, broadcasts the turn-on action and enables the
        // bypass row.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(checked(list, 2, 1));
        assertTrue(mMeta.getBoolean("show_call_log", false));
        assertEquals("com.htc.action.notifyturnoncalllog", lastBroadcast());
        assertTrue(list.getChildAt(3).isEnabled());
    }

    /** On the ROM that shows it, the timeout row stores the choice the cover service uses. */
    @Test
    public void timeoutRowStoresTheChoice() {
        // On this ROM value, row 0 is the timeout row, and tapping it opens a dialog with a list
        // of choices.
        ShadowSystemProperties.override("ro.dotmatrix.rom", "hep");
        ListView list = settings();
        tap(list, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Tapping the third entry stores index 2, shown as "15 seconds" and applied to the cover
        // window as a userActivityTimeout of 15000 ms.
        tap(shadowOf(dialog).getView(), 2);

        assertFalse(dialog.isShowing());
        assertEquals(2, mApp.getSharedPreferences(DotViewSettingsFragment.SP_DOTVIEW_SETTING,
                Context.MODE_MULTI_PROCESS).getInt(DotViewSettingsFragment.SP_TIMEOUT, 0));
        // The summary is the second child of the view group that sits first in row 0.
        assertEquals("15 seconds", ((TextView) ((ViewGroup) child(list, 0, 0)).getChildAt(1)).getText());
        mPhone.cover(true);
        assertEquals(15_000, ((WindowManager.LayoutParams) mPhone.coverWindow().getLayoutParams()).userActivityTimeout);
    }

    @Test
    public void flipCaseCoverHasNoSettings() {
        // With this cover type property set to 1, Settings shows no rows and only its empty view.
        ShadowSystemProperties.override("persist.dotmatrix.acc.Dot_Matrix.support_cover_type", "1");
        // msSupportCoverType is static and outlives a test, so it is set to -1 before the screen
        // is built and again in finally, keeping this test's cover type out of later tests in the
        // same JVM.
        ReflectionHelpers.setStaticField(DotMatrixUtil.class, "msSupportCoverType", -1);
        try {
            ListView list = settings();
            assertEquals(0, list.getCount());
            assertTrue(list.getEmptyView().isShown());
        } finally {
            ReflectionHelpers.setStaticField(DotMatrixUtil.class, "msSupportCoverType", -1);
        }
    }

    /**
     * Registers a package with a fixed label plus a ResolveInfo for the MAIN/LAUNCHER intent, so
     * any launcher-app query sees it under that label.
     */
    private void install(String pkg, String label) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(mApp.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        launcher.activityInfo.name = pkg + ".Main";
        launcher.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
    }

    /** The system hands an app's posted notification to the app's listener. */
    private void post(String pkg) {
        // The content intent is built with FLAG_IMMUTABLE, which newer platform levels require on
        // every PendingIntent.
        Notification notification = new Notification.Builder(mApp, "c").setSmallIcon(R.drawable.dot_message_launcher)
                .setContentIntent(PendingIntent.getActivity(mApp, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE)).build();
        // The service is called directly, with pkg as both package and op package, id 1 and this
        // process's uid.
        mPhone.service(NotificationService.class).onNotificationPosted(new StatusBarNotification(pkg, pkg, 1, null,
                Process.myUid(), 0, notification, UserHandle.CURRENT, null, System.currentTimeMillis()));
        mPhone.settle();
    }

    /** Opens the activity the last tap started, as the phone would. */
    private <T extends Activity> ListView opened(Class<T> cls) {
        // Each call takes one intent off the started-activity queue, so calls must match the order
        // in which taps started activities.
        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(cls.getName(), started.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, started).setup().get();
        // Every looper is idled, background ones included, so loading the activity started during
        // setup has finished before its list is read.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        mPhone.settle();
        return activity.findViewById(R.id.notification_listview);
    }

    @Test
    public void notificationSwitchesAreStoredAndObeyed() throws Exception {
        // Of the three apps, only LINE is listed on the first screen; Chat is listed under More
        // apps.
        install("com.htc.sense.mms", "Messages");
        install("jp.naver.line.android", "LINE");
        install("org.example.chat", "Chat");
        tap(settings(), 1);
        ListView list = opened(NotificationSettingsActivity.class);
        // Text messages (built in), LINE (on the first-level list), More apps
        assertEquals(3, list.getCount());
        assertEquals("LINE", ((TextView) child(list, 1, 1)).getText());

        mPhone.cover(true);
        // The first pass turns both switches off and the second turns them back on; the read's
        // default of !on makes an absent key fail.
        for (boolean on : new boolean[] {false, true}) {
            tap(list, 0);
            assertEquals(on, mMeta.getBoolean("key_text_msg_notification", !on));
            // With text messages on, an unread count of 1 puts a MessageImage at the bottom of the
            // cover; with it off, something else is shown.
            mApp.sendBroadcast(new Intent(CoverService.INTENT_ACTION_UNREAD_MESSAGE_COUNT)
                    .putExtra(CoverService.UNREAD_MESSAGE_COUNT, 1));
            mPhone.settle();
            assertEquals(on, coverImage() instanceof MessageImage);
            tap(list, 1);
            assertEquals(on, mMeta.getBoolean(CoverService.NOTIFICATION_3RD_PARTY_LINE, !on));
            // Posting under LINE's package shows a CustomNotificationImage only while the LINE
            // switch is on.
            post(CoverService.NOTIFICATION_3RD_PARTY_LINE);
            assertEquals(on, coverImage() instanceof CustomNotificationImage);
        }
        tap(list, 2);
        ListView more = opened(MoreNotificationSettingsActivity.class);
        // Chat, and this app itself
        assertEquals("Chat", ((TextView) child(more, 0, 1)).getText());
        // Chat starts unchecked, and a tap stores true under its package name.
        assertFalse(checked(more, 0, 2));
        tap(more, 0);
        assertTrue(mMeta.getBoolean("org.example.chat", false));

        // Back on the screen after another app came: the list reloads on its own thread and is
        // laid out again before the reload's refresh reaches the screen.
        install("org.example.atlas", "Atlas");
        Activity screen = (Activity) more.getContext();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
        Phone.idleBackground();
        // Laying the list out one pixel shorter makes this layout differ from the last one, so it
        // really runs before settle delivers the reload's refresh.
        more.layout(more.getLeft(), more.getTop(), more.getRight(), more.getBottom() - 1);
        mPhone.settle();
        // After the reload, Atlas takes row 0, ahead of Chat.
        assertEquals("Atlas", ((TextView) child(more, 0, 1)).getText());
    }

    private static Button button(View view, String text) {
        // contentEquals compares the label text whatever CharSequence type the button holds.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        // The search is depth-first, and only view groups have their children walked; it returns
        // null when no button carries the text.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void bypassDialogStoresTheAnswer() {
        Intent intent = new Intent("com.htc.dotmatrix.SECURITY");
        // The action resolves to BypassActivity through the manifest, so the dialog can be reached
        // by this intent.
        assertEquals(new ComponentName(mApp, BypassActivity.class),
                mApp.getPackageManager().resolveActivity(intent, 0).getComponentInfo().getComponentName());
        // A new activity is built for each answer; the read's default is the opposite of the
        // expected value, so a missing key fails, and each answer must also finish the dialog.
        for (String answer : new String[] {"Yes", "No"}) {
            BypassActivity dialog = Robolectric.buildActivity(BypassActivity.class, intent).setup().get();
            button(dialog.getWindow().getDecorView(), answer).performClick();
            assertEquals(answer.equals("Yes"), mMeta.getBoolean("bypass_security", !answer.equals("Yes")));
            assertTrue(dialog.isFinishing());
        }
    }
}
