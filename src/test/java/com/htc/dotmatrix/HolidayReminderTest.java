/*
 * Sets the region property to 3, then launches MainActivity three times and answers its dialog
 * with back, No and Yes. After each answer the test checks the "show_holiday_theme_auto" key in
 * the "settings_meta" preferences and the last broadcast action. Back stores nothing and
 * broadcasts nothing. No stores false, and a later launch shows no new dialog. After the
 * preferences are cleared, Yes stores true.
 */
package com.htc.dotmatrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.List;

/** In region 3 MainActivity asks once whether to show holiday themes. */
@RunWith(RobolectricTestRunner.class)
public class HolidayReminderTest {
    private final Phone mPhone = new Phone();
    private final SharedPreferences mMeta =
            mPhone.context().getSharedPreferences("settings_meta", Context.MODE_MULTI_PROCESS);

    /** Launches MainActivity and answers its question with the button, or with back (0). */
    private void launchAndAnswer(int button) {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Assumes setup showed the dialog; if none was shown, ask is null and the test fails here.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        if (button == 0) {
            ask.cancel();
        } else {
            ask.getButton(button).performClick();
        }
        mPhone.settle();
    }

    private String lastBroadcast() {
        List<Intent> sent = shadowOf((Application) mPhone.context()).getBroadcastIntents();
        // Null while nothing has been sent, which is what lets the first answer be checked as
        // silent.
        return sent.isEmpty() ? null : sent.get(sent.size() - 1).getAction();
    }

    @Test
    public void regionThreeAsksOnceForHolidayThemes() {
        // Set before any launch, so every launch below sees region 3.
        ShadowSystemProperties.override("persist.dotmatrix.acc.System.region", "3");
        launchAndAnswer(0);
        assertFalse(mMeta.contains("show_holiday_theme_auto"));
        assertEquals(null, lastBroadcast());

        launchAndAnswer(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(mMeta.getBoolean("show_holiday_theme_auto", true));
        assertEquals("com.htc.action.notifyturnoffholiday", lastBroadcast());
        // Counts the dialogs shown so far; with an answer stored, another launch must leave the
        // count unchanged.
        int asked = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(asked, ShadowDialog.getShownDialogs().size());

        // Clearing the answer makes the next launch ask again.
        mMeta.edit().clear().commit();
        launchAndAnswer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(mMeta.getBoolean("show_holiday_theme_auto", false));
        assertEquals("com.htc.action.notifyturnonholiday", lastBroadcast());
    }
}
