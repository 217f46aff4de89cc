package com.htc.dotmatrix.apps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.htc.dotmatrix.R;
import com.htc.dotmatrix.ui.MarqueeText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarqueeTest {
    private static final int RED = Color.parseColor("#FF1744"), BLUE = Color.parseColor("#2979FF");

    /** Checks colours, blink and speed (ten dots in ten steps of 82 ms: fast) of a shown marquee. */
    static void assertShows(MarqueeText marquee, View background, int dot) {
        assertEquals(RED, marquee.getCurrentTextColor());
        assertEquals(BLUE, ((ColorDrawable) background.getBackground()).getColor());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(150, marquee.getAnimation().getDuration());
        marquee.computeScroll();
        int x = marquee.getScrollX();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(820));
        marquee.computeScroll();
        assertEquals(10 * dot, marquee.getScrollX() - x);
    }

    @Test
    public void choicesShowInPreviewAndAreKept() {
        ActivityController<MarqueeSettingsActivity> c = Robolectric.buildActivity(MarqueeSettingsActivity.class).setup();
        MarqueeSettingsActivity a = c.get();
        MarqueeText preview = a.findViewById(R.id.marquee);
        assertEquals("Dot Message", preview.getText().toString());
        ((EditText) a.findViewById(R.id.edit_text)).setText("HELLO");
        assertEquals("HELLO", preview.getText().toString());
        for (int id : new int[] { R.id.font_color_btn_03, R.id.bg_color_btn_07, R.id.speed_fast, R.id.blink_normal }) {
            a.findViewById(id).performClick();
        }
        assertShows(preview, a.findViewById(R.id.marquee_preview), 8);

        shadowOf(a).clickMenuItem(1);
        assertEquals(MarqueeNoticeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        c.pause().stop().restart().resume();
        assertEquals("HELLO", preview.getText().toString());
        assertShows(preview, a.findViewById(R.id.marquee_preview), 8);

        c.pause().stop().destroy();
        a = Robolectric.buildActivity(MarqueeSettingsActivity.class).setup().get();
        assertShows((MarqueeText) a.findViewById(R.id.marquee), a.findViewById(R.id.marquee_preview), 8);
    }
}
