/*
 * Drives the Apps screen of MainActivity, which it opens by clicking row 1 of the sliding menu.
 * The first test registers three packages whose activities answer the launch action. It then runs
 * every looper, reads the grid's titles and icon, and taps items, reading each started intent from
 * the activity's shadow. The second test installs a game while the activity is paused and resumes
 * it. Running only the background loopers must leave the adapter and the grid agreeing, and only
 * once the main looper runs does the grid show the new game.
 */
package com.htc.dotmatrix.apps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.htc.dotmatrix.MainActivity;
import com.htc.dotmatrix.Phone;
import com.htc.dotmatrix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppsFragmentTest {
    /**
     * Activities with this action count as games; a tap on an installed game starts this action.
     */
    private static final String LAUNCH = "com.htc.intent.action.dotviewgame_launch";

    @Test
    public void gridListsAppsAndTapsLaunchOrOpenStore() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowPackageManager pm = shadowOf(main.getPackageManager());
        // Stand-in games: an app of the maker's (listed once, at its fixed place) and two others.
        for (String[] game : new String[][] { { "com.htc.dotbreaker", "Breaker" }, { "com.example.zeta", "zeta Dots" },
                { "com.example.alpha", "Alpha Dots" } }) {
            ComponentName cn = new ComponentName(game[0], game[0] + ".Play");
            // The label set here is what the grid shows for apps outside the fixed entries.
            pm.addActivityIfNotPresent(cn).nonLocalizedLabel = game[1];
            pm.addIntentFilterForActivity(cn, new IntentFilter(LAUNCH));
        }
        ColorDrawable breakerIcon = new ColorDrawable(0xFF00E676);
        // The grid takes this package's icon from the package manager.
        pm.setApplicationIcon("com.htc.dotbreaker", breakerIcon);
        ((ListView) main.getSlidingMenu().getMenu().findViewById(R.id.listview)).performItemClick(null, 1, 1); // Apps
        // Three rounds cover the hop from the fragment's thread to the main looper and the layout
        // that follows.
        for (int i = 0; i < 3; i++) { // the list loads on the fragment's own thread, then shows on the main one
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
        }
        GridView grid = main.findViewById(R.id.all_apps_gridview);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.all_apps_item_title)).getText().toString());
        }
        // The three fixed entries come first, in their own order, and "Dot Breaker" is the fixed
        // title, not the package label "Breaker". The other games follow by label; "Alpha" comes
        // before "zeta" whether or not case counts.
        assertEquals(Arrays.asList("Dot Design", "Dot Breaker", "Dot Message", "Alpha Dots", "zeta Dots"), names);
        assertEquals(breakerIcon, ((ImageView) grid.getChildAt(1).findViewById(R.id.all_apps_item_icon)).getDrawable());

        // Position 1 is the installed game, so the tap starts the launch action limited to that
        // package.
        Intent started = tap(main, grid, 1);
        assertEquals(LAUNCH, started.getAction());
        assertEquals("com.htc.dotbreaker", started.getPackage());
        // Position 0 has no package installed, so the tap opens its store page at a web address.
        assertEquals("https://play.google.com/store/apps/details?id=com.htc.dotdesign", tap(main, grid, 0).getDataString());
        pm.addActivityIfNotPresent(new ComponentName("com.htcmarket", "com.htcmarket.Store"));
        // Once the store activity registered just above exists, the same tap uses the market:
        // scheme.
        assertEquals("market://details?id=com.htc.dotdesign", tap(main, grid, 0).getDataString());
        // Position 2 opens MarqueeSettingsActivity inside this app.
        assertEquals(MarqueeSettingsActivity.class.getName(), tap(main, grid, 2).getComponent().getClassName());
    }

    @Test
    public void reloadReachesTheGridWithItsNotice() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ((ListView) main.getSlidingMenu().getMenu().findViewById(R.id.listview)).performItemClick(null, 1, 1); // Apps
        // Lets the Apps fragment come up, so the grid can be found.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = main.findViewById(R.id.all_apps_gridview);
        // A game is installed while the person is away; coming back reloads the list on the fragment's thread.
        ComponentName cn = new ComponentName("com.example.alpha", "com.example.alpha.Play");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(cn).nonLocalizedLabel = "Alpha Dots";
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(cn, new IntentFilter(LAUNCH));
        // Pausing and resuming is what makes the fragment reload on its own thread.
        controller.pause().resume();
        // Runs the reload on the fragment's thread but leaves the main looper's hand-off queued.
        Phone.idleBackground();
        // Until the main thread takes the new list with its notice, the adapter holds what the grid knows of.
        assertEquals(grid.getCount(), grid.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        // Four: the three fixed entries plus the new game.
        assertEquals(4, grid.getCount());
        assertEquals("Alpha Dots", ((TextView) grid.getChildAt(3).findViewById(R.id.all_apps_item_title)).getText());
    }

    private static Intent tap(MainActivity main, GridView grid, int position) {
        // The item id passed is the position; the returned intent is the next one started, and
        // each call takes the next from the queue in order.
        grid.performItemClick(grid.getChildAt(position), position, position);
        return shadowOf(main).getNextStartedActivity();
    }
}
