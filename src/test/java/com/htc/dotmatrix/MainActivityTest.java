/*
 * Launches MainActivity from a launcher intent and follows its sliding menu through one test. It
 * checks that the themes fragment opens first and that the menu starts out shown. Tapping the
 * title then shuts the menu and opens it again. Picking the Apps and Settings rows puts the
 * matching fragment under its tag and shuts the menu, and Apps also sets the action bar title.
 * Each step is followed by a second of main-looper time so the slide can finish.
 */
package com.htc.dotmatrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.htc.dotmatrix.apps.AppsFragment;
import com.htc.dotmatrix.customtheme.ThemeCarousel;
import com.htc.dotmatrix.ui.DotViewSettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * One second of main-looper time lets each menu slide finish before the next check.
     */
    private static final Duration SLIDE = Duration.ofSeconds(1);

    @Test
    public void opensOnThemesAndTheMenuSwitchesScreens() {
        Phone phone = new Phone();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(phone.context(), MainActivity.class.getName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        phone.wait(SLIDE);
        assertTrue(main.getFragmentManager().findFragmentByTag("themes") instanceof ThemeCarousel);
        View menu = main.getSlidingMenu().getMenu();
        // The first start shows the menu once by itself; the title's tap slides it shut and open.
        assertTrue(menu.isShown());
        main.getActionBarText().performClick();
        phone.wait(SLIDE);
        assertFalse(menu.isShown());
        main.getActionBarText().performClick();
        phone.wait(SLIDE);
        assertTrue(menu.isShown());

        pick(main, MainActivity.SLIDING_MENU_ITEM_APPS);
        phone.wait(SLIDE);
        assertTrue(main.getFragmentManager().findFragmentByTag("apps") instanceof AppsFragment);
        assertFalse(menu.isShown());
        assertEquals(main.getString(R.string.sliding_menu_item_apps), main.getActionBarText().getText().toString());

        // Picking Apps shut the menu, so it is opened again before its list is used.
        main.getSlidingMenu().toggle();
        pick(main, MainActivity.SLIDING_MENU_ITEM_SETTINGS);
        phone.wait(SLIDE);
        assertTrue(main.getFragmentManager().findFragmentByTag("settings") instanceof DotViewSettingsFragment);
        assertFalse(menu.isShown());
    }

    private static void pick(MainActivity main, int id) {
        // Clicks each row whose item id equals id and passes that id along; if no row matches,
        // nothing is clicked and the fragment check that follows fails.
        ListView list = main.getSlidingMenu().getMenu().findViewById(R.id.listview);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemIdAtPosition(i) == id) {
                // getChildAt(i) gives the row at position i only while the list shows from its
                // first row.
                list.performItemClick(list.getChildAt(i), i, id);
            }
        }
    }
}
