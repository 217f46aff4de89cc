package com.htc.dotmatrix.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.htc.dotmatrix.Phone;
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
    private static final int TIP = Color.parseColor("#3F51B5");

    /** Checks the whole text, colours, blink and speed (ten dots in ten steps of 82 ms: fast) of a shown marquee. */
    static void assertShows(String text, MarqueeText marquee, View background, int dot) {
        assertEquals(text, marquee.getLayout().getText().toString());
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

    /** Types the text and picks red text on blue, fast, blinking normal. */
    static ActivityController<MarqueeSettingsActivity> choose(ActivityController<MarqueeSettingsActivity> c) {
        ((EditText) c.get().findViewById(R.id.edit_text)).setText("HELLO");
        for (int id : new int[] { R.id.font_color_btn_03, R.id.bg_color_btn_07, R.id.speed_fast, R.id.blink_normal }) {
            c.get().findViewById(id).performClick();
        }
        return c;
    }

    @Test
    public void choicesShowInPreviewAndAreKept() {
        ActivityController<MarqueeSettingsActivity> c = choose(Robolectric.buildActivity(MarqueeSettingsActivity.class).setup());
        assertShows("HELLO", (MarqueeText) c.get().findViewById(R.id.marquee), c.get().findViewById(R.id.marquee_preview), 8);
        // A character in no Unicode block the runtime knows (U+2FE0) is shown like any other.
        ((EditText) c.get().findViewById(R.id.edit_text)).setText("HI\u2FE0");
        assertEquals("HI\u2FE0", ((MarqueeText) c.get().findViewById(R.id.marquee)).getText().toString());

        // Opened again: the choices are kept; the text is not (the code keeps only the four choices).
        c.pause().stop().destroy();
        MarqueeSettingsActivity again = Robolectric.buildActivity(MarqueeSettingsActivity.class).setup().get();
        assertShows("Dot Message", (MarqueeText) again.findViewById(R.id.marquee), again.findViewById(R.id.marquee_preview), 8);
    }

    @Test
    public void playShowsTipThenScrollsOnClosedCoverUntilOpened() {
        Phone phone = new Phone();
        ActivityController<MarqueeSettingsActivity> settings =
                choose(Robolectric.buildActivity(MarqueeSettingsActivity.class).setup());
        shadowOf(settings.get()).clickMenuItem(1); // Play
        Intent play = shadowOf(settings.get()).getNextStartedActivity();
        settings.pause();
        phone.top(MarqueeNoticeActivity.class.getName());
        ActivityController<MarqueeNoticeActivity> c = Robolectric.buildActivity(MarqueeNoticeActivity.class, play).setup();
        // The tip: a block closes over the screen from the left, frame by frame.
        phone.wait(Duration.ofMillis(500));
        View tip = c.get().findViewById(R.id.animation);
        assertEquals(TIP, Phone.draw(tip).getPixel(5, 100));
        assertEquals(Color.BLACK, Phone.draw(tip).getPixel(250, 100));
        phone.wait(Duration.ofMillis(400));
        assertEquals(TIP, Phone.draw(tip).getPixel(250, 100));

        phone.cover(true);
        assertNull(phone.coverWindow()); // in game mode the cover shows the message, not the clock
        MarqueeText marquee = c.get().findViewById(R.id.marquee);
        assertShows("HELLO", marquee, c.get().findViewById(R.id.marquee_fullscreen_view), 11);

        phone.top("com.android.launcher.Home");
        phone.cover(false);
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        phone.wait(Duration.ofMillis(300));
        phone.cover(true);
        assertNotNull(phone.coverWindow()); // game mode left
    }
}
