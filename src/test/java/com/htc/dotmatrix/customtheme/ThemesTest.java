/*
 * Drives the Themes screen through MainActivity and checks what lands in the app's files
 * directory, the "theme_meta" preferences and the cover's bg_theme view. Every activity
 * MainActivity starts is handled in two steps: started() takes its intent and puts MainActivity in
 * the background, and back() returns a result and waits for the background work that result
 * begins. The presets and custom themes are applied through FullScreenPreviewActivity's Done
 * button via previewDone(). The Phone closes and opens the cover, and coverFrames() and
 * coverShapeTop() read the dots the cover's background holds at that moment.
 */
package com.htc.dotmatrix.customtheme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.htc.dotmatrix.MainActivity;
import com.htc.dotmatrix.Phone;
import com.htc.dotmatrix.R;
import com.htc.dotmatrix.ui.CustomizedImage;
import com.htc.dotmatrix.ui.DotImage;
import com.htc.dotmatrix.utils.DotMatrixUtil;
import com.htc.dotmatrix.utils.ThemeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The Themes screen as a person uses it from MainActivity, and what the cover's background then shows.
 * The phone's theme picker, gallery, camera, crop and contacts apps are played here; the system's part
 * is played by started(), back() and the Phone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemesTest {
    /**
     * Set by launch(). Every helper that reads mMain or mController needs launch() to have run
     * first in the test.
     */
    private ActivityController<MainActivity> mController;
    private MainActivity mMain;
    /**
     * Written by started() and read by back(), so each back() must follow the started() of the
     * same activity.
     */
    private ShadowActivity.IntentForResult mStarted;
    /**
     * The app's files directory, where the code under test writes bgTheme.xml,
     * dotview_wallpaper.png and each added theme's thumb_ files.
     */
    private final File mFiles = RuntimeEnvironment.getApplication().getFilesDir();
    private final Phone mPhone = new Phone();

    private void launch() {
        // setup() takes the activity through create, start and resume. The idle that follows runs
        // the work those steps posted, so the fragments are attached before carousel() looks them
        // up by tag.
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mMain = mController.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ThemeCarousel carousel() {
        // Yields null if the themes fragment is not attached, so the callers would then fail on
        // their next call.
        return (ThemeCarousel) mMain.getFragmentManager().findFragmentByTag(MainActivity.FRAGMENT_TAG_THEMES);
    }

    private GridView grid(String tag) {
        // Each tab is a child fragment of the carousel, not of the activity, so it has to be found
        // through the carousel's child fragment manager.
        Fragment tab = carousel().getChildFragmentManager().findFragmentByTag(tag);
        return (GridView) tab.getView().findViewById(R.id.panel_picker_grid);
    }

    /** Taps the tab with this title. */
    private void tab(int title) {
        ViewGroup bar = carousel().getTabBar();
        // Matches the tab by its shown text, not by its index. The idle after the click lets the
        // tab switch finish before the caller reads that tab's grid.
        for (int i = 0; i < bar.getChildCount(); i++) {
            TextView tab = (TextView) bar.getChildAt(i);
            if (mMain.getString(title).contentEquals(tab.getText())) {
                tab.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no tab " + mMain.getString(title));
    }

    /** Opens the options menu as the system does and taps the item with this title; false if it is disabled. */
    private static boolean menu(Activity activity, int title) {
        Menu menu = shadowOf(activity).getOptionsMenu();
        // Calling onPreparePanel first lets the activity enable or disable items the way it does
        // before the menu appears. Without it, isEnabled() would only show the menu's state from
        // when it was inflated.
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (activity.getString(title).contentEquals(item.getTitle())) {
                // A disabled item is not clicked, so a false return means nothing happened.
                if (item.isEnabled()) {
                    shadowOf(activity).clickMenuItem(item.getItemId());
                }
                return item.isEnabled();
            }
        }
        throw new AssertionError("no menu item " + activity.getString(title));
    }

    /** The position of the one grid cell showing the active mark, -1 if none does. */
    private static int active(GridView grid) {
        int active = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each cell is built fresh, with a null convertView. The assertEquals(-1, active)
            // fails as soon as a second cell shows the mark, so this also checks that at most one
            // cell is active.
            View cell = grid.getAdapter().getView(i, null, grid);
            if (cell.findViewById(R.id.panel_picker_select).getVisibility() == View.VISIBLE) {
                assertEquals(-1, active);
                active = i;
            }
        }
        return active;
    }

    private static String png(GridView grid, int position) {
        return ((ThemeInformationItem) grid.getAdapter().getItem(position)).mThumbPngFilename;
    }

    private static String currentTheme() {
        // Mode 0 opens the private preferences file. The result is null while current_bg_theme has
        // never been written or has been removed.
        return RuntimeEnvironment.getApplication().getSharedPreferences("theme_meta", 0)
                .getString("current_bg_theme", null);
    }

    private byte[] file(String name) throws Exception {
        return Files.readAllBytes(new File(mFiles, name).toPath());
    }

    private byte[] asset(String name) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
            return in.readAllBytes();
        }
    }

    /** The picture handed to ThemeWallpaper. */
    private Bitmap wallpaper() {
        // The result is null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(new File(mFiles, "dotview_wallpaper.png").getPath());
    }

    /** The preview's dots as drawn. */
    private static Bitmap dots(FullScreenPreviewActivity preview) {
        return Phone.draw(((ViewGroup) preview.findViewById(R.id.theme_content)).getChildAt(0));
    }

    /** The activity MainActivity started last, which the system now brings up over it. */
    private Intent started() {
        // Takes the request from the shadow's queue, so each started activity is consumed once. If
        // MainActivity started nothing, the read of mStarted.intent throws.
        mStarted = shadowOf(mMain).getNextStartedActivityForResult();
        // Pausing and stopping MainActivity plays the system moving the new activity to the front.
        mController.pause().stop();
        return mStarted.intent;
    }

    /** Hands the started activity's result back, resumes MainActivity and waits for the work it starts. */
    private void back(int resultCode, Intent data) throws InterruptedException {
        // Records the threads that exist now, so that only threads started while the result is
        // handled get joined further down.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        shadowOf(mMain).receiveResult(mStarted.intent, resultCode, data);
        // restart().resume() brings MainActivity back to the front, and the idle then runs the
        // main-thread work the result posted.
        mController.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // An unnamed Java thread gets a name of the form "Thread-N". Joining each new thread
            // of that name makes sure the background saving work is finished before the caller's
            // assertions run.
            if (!before.contains(t) && t.getName().startsWith("Thread-")) {
                t.join();
            }
        }
    }

    /** Runs the preview MainActivity started, presses Done and hands its result back. */
    private FullScreenPreviewActivity previewDone() throws InterruptedException {
        // The preview is built from the intent MainActivity started, so it gets the same extras
        // the code under test passed to it.
        FullScreenPreviewActivity preview = Robolectric.buildActivity(FullScreenPreviewActivity.class, started())
                .setup().get();
        preview.findViewById(R.id.crop_done_btn).performClick();
        assertTrue(preview.isFinishing());
        // The preview's own result code and data are passed back, so MainActivity's
        // onActivityResult sees just what Done produced.
        back(shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        return preview;
    }

    /**
     * Taps the cell at position and applies the preset theme with Done: the preview shows its script,
     * whose shape covers dot (13, row) in the colour of the thumbnail png, the picture handed to ThemeWallpaper.
     */
    private int apply(GridView grid, int position, String theme, String png, int row) throws Exception {
        // The view is null because only the position and id reach the grid's click listener.
        grid.performItemClick(null, position, position);
        FullScreenPreviewActivity preview = previewDone();
        int colour = colour(png);
        // Dot (c, r) is read at pixel (c * 11 + 5, r * 9 + 4), the centre of a dot 11 pixels wide
        // and 9 high. For dot 13 of row 24 that is pixel (148, 220).
        assertEquals(colour, dots(preview).getPixel(13 * 11 + 5, row * 9 + 4));
        // The applied theme's script has to be a byte-for-byte copy of the preset asset, written
        // to bgTheme.xml.
        assertArrayEquals(asset(theme + ".xml"), file("bgTheme.xml"));
        assertEquals(theme, currentTheme());
        assertEquals(colour, wallpaper().getPixel(13, 24));
        // The active mark follows the tapped cell.
        assertEquals(position, active(grid));
        return colour;
    }

    /** The cover was used before: its first close applied the default theme (livewallpaper_006). */
    private void coverUsed() {
        // Must run before the theme is applied, because the cover's first close applies its own
        // default theme and would otherwise overwrite it.
        mPhone.cover(true);
        mPhone.cover(false);
    }

    /** The colour of a thumbnail's shape, which its frames' shape has too. */
    private static int colour(String png) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(png)) {
            // The same pixel, (13, 24), is read from the wallpaper in apply(), so the two colours
            // are compared at one point.
            return BitmapFactory.decodeStream(in).getPixel(13, 24);
        }
    }

    /** Closes the cover and returns the frames its background (bg_theme) plays. */
    @SuppressWarnings("unchecked")
    private ArrayList<int[][]> coverFrames() {
        mPhone.cover(true);
        // Closing the cover creates its window. The frame list comes from the private
        // mImgDotMatrixList field declared on CustomizedImage and is null while no theme is
        // applied, as themeTabAppliesPresetAndNoTheme asserts.
        return (ArrayList<int[][]>) Phone.field(mPhone.coverWindow().findViewById(R.id.bg_theme), CustomizedImage.class,
                "mImgDotMatrixList");
    }

    /** The top row of the shape in this colour that the cover's background shows now, -1 if none. */
    private int coverShapeTop(int colour) {
        // The current frame is read from mImgDotMatrix, declared on DotImage. The cover has to be
        // closed already, or coverWindow() gives nothing to search.
        int[][] dots = (int[][]) Phone.field(mPhone.coverWindow().findViewById(R.id.bg_theme), DotImage.class,
                "mImgDotMatrix");
        // Scans column 13 from the top, so the first matching row is the shape's top. A null
        // matrix or no matching dot both give -1.
        for (int row = 0; dots != null && row < dots.length; row++) {
            if (dots[row][13] == colour) {
                return row;
            }
        }
        return -1;
    }

    @Test
    public void themeTabAppliesPresetAndNoTheme() throws Exception {
        launch();
        GridView grid = grid(ThemeCarousel.TAB_THEME);
        // One "no theme" cell plus 23 presets. Cell 0 is the active one on a fresh install, and
        // tapping it later gives "No_theme".
        assertEquals(1 + 23, grid.getAdapter().getCount());
        assertEquals(0, active(grid));
        // Delete is disabled while no added theme exists.
        assertFalse(menu(mMain, R.string.theme_menu_delete));
        coverUsed();

        // Preset 23 sits in the last cell. Its shape covers dot 13 from row 12 down through at
        // least row 24.
        int colour = apply(grid, 23, "theme_preload_023", "theme_preload_023.png", 24);
        // The cover has to play exactly the frames parsed from the same script the preview used.
        assertArrayEquals(DotMatrixUtil.readXMLScript(mMain, "theme_preload_023.xml", true).toArray(),
                coverFrames().toArray());
        assertEquals(12, coverShapeTop(colour));
        mPhone.cover(false);

        grid.performItemClick(null, 0, 0);
        previewDone();
        // Choosing no theme removes bgTheme.xml rather than writing an empty script.
        assertFalse(new File(mFiles, "bgTheme.xml").exists());
        assertEquals("No_theme", currentTheme());
        assertEquals(0, active(grid));
        // With no theme applied, the cover's background holds no frames at all.
        assertNull(coverFrames());
    }

    @Test
    public void holidayAndLiveWallpaperTabsApplyLikeThemes() throws Exception {
        // The cover is used before launch here, so the default theme is already in place when the
        // activity starts.
        coverUsed();
        launch();
        tab(R.string.tab_holiday_theme);
        GridView grid = grid(ThemeCarousel.TAB_HOLIDAY_THEME);
        // Today the global region lists every holiday but Chinese New Year (and BirthDay, none being set).
        String[] names = mMain.getResources().getStringArray(R.array.holidayname);
        // The grid lists the holiday names in a different order from the holidayname array. Array
        // entry 4 is left out, and position 4 of the grid holds names[0].
        String[] listed = {names[7], names[6], names[5], names[3], names[0], names[2], names[1]};
        assertEquals(listed.length, grid.getAdapter().getCount());
        for (int i = 0; i < listed.length; i++) {
            assertEquals(listed[i], ((ThemeInformationItem) grid.getAdapter().getItem(i)).mThemeCustomName);
        }
        int colour = apply(grid, 4, "theme_holiday_preload_New Year", "New Year.png", 8);
        // Applying a holiday theme also records its name under HolidayThemeName.
        assertEquals("New Year", DotMatrixUtil.getPreference("HolidayThemeName", "", mMain));
        assertEquals(30, coverFrames().size());
        assertEquals(6, coverShapeTop(colour));
        mPhone.cover(false);

        tab(R.string.tab_live_wallpaper);
        grid = grid(ThemeCarousel.TAB_LIVE_WALLPAPER);
        assertEquals(7, grid.getAdapter().getCount());
        colour = apply(grid, 2, "livewallpaper_003", "livewallpaper_003.png", 8);
        // The live wallpaper plays its 30 frames in 5 s, its shape moving down a dot per frame.
        assertEquals(30, coverFrames().size());
        // With 30 frames in 5000 ms, each frame lasts 5000 / 30 = 166 ms after integer division.
        // The shape's top moves through rows 6, 7 and 8 over three such waits.
        for (int frame = 0; frame < 3; frame++) {
            assertEquals(6 + frame, coverShapeTop(colour));
            mPhone.wait(Duration.ofMillis(5000 / 30));
        }
    }

    @Test
    public void birthdayThemeShowsOnTheCoverOnItsDay() throws Exception {
        mPhone.cover(true);
        // Before any birthday is known, no dot of the birthday thumbnail's colour is shown in
        // column 13.
        assertEquals(-1, coverShapeTop(colour("BirthDay.png")));
        // The owner sets the birthday, today, in the contacts app, which tells of its change.
        provider(ContactsContract.AUTHORITY, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        mPhone.context().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
        // settle() gives the code under test time to handle the change before the cover is read.
        mPhone.settle();
        assertEquals(6, coverShapeTop(colour("BirthDay.png")));
    }

    @Test
    public void themePickedOnTheBirthdayStaysInEurope() throws Exception {
        // The region property is overridden to 6 before anything reads it.
        ShadowSystemProperties.override("persist.dotmatrix.acc.System.region", "6");
        mPhone.cover(true);
        provider(ContactsContract.AUTHORITY, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        mPhone.context().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
        mPhone.settle();
        assertEquals(6, coverShapeTop(colour("BirthDay.png")));
        mPhone.cover(false);
        // The owner picks a theme of the Theme tab on the day: the cover shows it, not the birthday.
        launch();
        int colour = apply(grid(ThemeCarousel.TAB_THEME), 23, "theme_preload_023", "theme_preload_023.png", 24);
        mPhone.cover(true);
        // Row 12 is preset 23's top, not the birthday's row 6, so the theme the owner picked wins
        // over the birthday theme on the cover.
        assertEquals(12, coverShapeTop(colour));
    }

    /** An app's content provider that answers each query with one row holding this value. */
    private static void provider(String authority, String value) {
        ShadowContentResolver.registerProviderInternal(authority, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
                // The cursor takes the caller's projection, and each row holds a single value. So
                // a query has to ask for exactly one column, or addRow throws on the mismatch.
                MatrixCursor cursor = new MatrixCursor(projection);
                cursor.addRow(new Object[] {value});
                return cursor;
            }
            // None of the other operations is used by these tests, so they do nothing.
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String s, String[] a) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
        });
    }

    /** Makes an app of the phone's answer intents with this action (and type). */
    private void phoneApp(String pkg, String action, String type) throws Exception {
        // The component only needs to exist for the package manager to resolve intents to it. The
        // ".Main" class itself is never run.
        ComponentName app = new ComponentName(pkg, pkg + ".Main");
        shadowOf(mMain.getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(action);
        // Implicit starts resolve only to activities whose filter has CATEGORY_DEFAULT, so without
        // it the app would not be offered.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (type != null) {
            filter.addDataType(type);
        }
        shadowOf(mMain.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    /** A picture: this colour over blue, with a yellow strip at the right. */
    private static Bitmap picture(int top) {
        // The 64x64 picture has the given colour in rows 0-31 and blue in rows 32-63. A yellow
        // strip in columns 56-63 covers both halves, which gives three colours to find after
        // cropping.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLUE);
        Paint paint = new Paint();
        paint.setColor(top);
        canvas.drawRect(0, 0, 64, 32, paint);
        paint.setColor(Color.YELLOW);
        canvas.drawRect(56, 0, 64, 64, paint);
        return bitmap;
    }

    private void write(Uri uri, Bitmap bitmap) throws Exception {
        try (OutputStream out = mMain.getContentResolver().openOutputStream(uri)) {
            // PNG ignores the quality of 100, so the pixels written are exactly the bitmap's.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Taps source `which` in the "+" menu's dialog, which lists the sources of items_select_photo_from. */
    private void add(int which) {
        // The "+" item has to be enabled. assertTrue fails otherwise, before any dialog is looked
        // up.
        assertTrue(menu(mMain, R.string.add_theme));
        ListView list = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        String[] sources = mMain.getResources().getStringArray(R.array.items_select_photo_from);
        // The dialog must list every source of the array, in the array's order.
        assertEquals(sources.length, list.getCount());
        for (int i = 0; i < sources.length; i++) {
            assertEquals(sources[i], list.getItemAtPosition(i).toString());
        }
        // In addThemeFromGalleryAndCamera, which = 1 starts ACTION_PICK and which = 2 starts
        // ACTION_IMAGE_CAPTURE, as those tests assert.
        list.performItemClick(null, which, which);
    }

    /**
     * The crop app crops the picture it is given to the size and output it is told; Done on the
     * preview of the picture shrunk to the dot grid saves it as a custom theme and applies it.
     */
    private void cropAndSave(int top, int count) throws Exception {
        Intent crop = started();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap picture;
        // Reads the picture the crop request points at, which comes from the gallery file or the
        // camera output.
        try (InputStream in = mMain.getContentResolver().openInputStream(crop.getData())) {
            picture = BitmapFactory.decodeStream(in);
        }
        // Plays the crop app: the picture is scaled to the outputX by outputY size the request
        // asked for and written to its "output" URI. An extra that is missing reads as 0, and
        // createScaledBitmap rejects a size of 0.
        write((Uri) crop.getParcelableExtra("output"), Bitmap.createScaledBitmap(picture,
                crop.getIntExtra("outputX", 0), crop.getIntExtra("outputY", 0), true));
        // The result carries no data, so the code under test has to read the cropped picture back
        // from the output URI it chose.
        back(Activity.RESULT_OK, new Intent());

        Bitmap dots = dots(previewDone());
        // Pixel (5, 4) is dot (0, 0), which is top-left and should show the top colour.
        assertEquals(top, dots.getPixel(5, 4));
        // Pixel (5, 427) is dot (0, 47), the last of 48 rows, which should be blue.
        assertEquals(Color.BLUE, dots.getPixel(5, 47 * 9 + 4));
        // Pixel (291, 4) is dot (26, 0), the last of 27 columns, which should be yellow. So the
        // whole picture is shrunk onto the 27x48 grid.
        assertEquals(Color.YELLOW, dots.getPixel(26 * 11 + 5, 4));
        String theme = currentTheme();
        assertTrue(theme.startsWith("thumb_"));
        // The saved theme's script and the applied bgTheme.xml have to be identical.
        assertArrayEquals(file(theme + ".xml"), file("bgTheme.xml"));
        assertEquals(354, wallpaper().getWidth());
        GridView grid = grid(ThemeCarousel.TAB_THEME);
        assertEquals(count, grid.getAdapter().getCount());
        // The newly added theme's cell is the one marked active.
        assertEquals(theme + ".png", png(grid, active(grid)));
    }

    @Test
    public void addThemeFromGalleryAndCamera() throws Exception {
        launch();
        // With the theme picker on the phone, the "+" menu offers all three sources.
        phoneApp("com.example.themes", TabTheme.THEME_APP_ACTION_PICK_THEME, null);
        phoneApp("com.example.gallery", Intent.ACTION_PICK, "image/*");
        phoneApp("com.example.camera", MediaStore.ACTION_IMAGE_CAPTURE, null);
        phoneApp("com.example.crop", "com.android.camera.action.CROP", "image/*");
        // The picked picture is a real file, because the media provider hands back its path rather
        // than its bytes.
        final File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/picked.png");
        picked.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(picked)) {
            picture(Color.RED).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The gallery's media store gives the picked picture's file.
        provider("media", picked.getPath());

        add(1);
        assertEquals(Intent.ACTION_PICK, started().getAction());
        back(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        // Each added theme adds one cell, so the count goes from 1 + 23 to 1 + 1 + 23.
        cropAndSave(Color.RED, 1 + 1 + 23);

        add(2);
        Intent camera = started();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Plays the camera app, which writes its photo to the EXTRA_OUTPUT URI the request
        // supplied.
        write((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), picture(Color.GREEN));
        // The capture returns no data intent, so the code has to use the URI it passed in.
        back(Activity.RESULT_OK, null);
        cropAndSave(Color.GREEN, 1 + 2 + 23);
    }

    @Test
    public void galleryPickWithNoFileIsDropped() throws Exception {
        launch();
        phoneApp("com.example.themes", TabTheme.THEME_APP_ACTION_PICK_THEME, null);
        phoneApp("com.example.gallery", Intent.ACTION_PICK, "image/*");
        // The picker's documents provider tells a name but no file; another picker's provider is gone.
        ShadowContentResolver.registerProviderInternal("com.example.docs", new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
                MatrixCursor cursor = new MatrixCursor(new String[] {"_display_name"});
                cursor.addRow(new Object[] {"picked.png"});
                return cursor;
            }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String s, String[] a) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
        });
        for (String picked : new String[] {"content://com.example.docs/document/1", "content://com.example.gone/1"}) {
            add(1);
            started();
            back(Activity.RESULT_OK, new Intent().setData(Uri.parse(picked)));
            // In both cases no crop is started.
            assertNull(shadowOf(mMain).getNextStartedActivityForResult());
        }
        // Neither case adds a theme, so the grid still holds 1 + 23 cells.
        assertEquals(1 + 23, grid(ThemeCarousel.TAB_THEME).getAdapter().getCount());
    }

    @Test
    public void deleteMarkedThemesFallsBackToNoTheme() throws Exception {
        // Two added themes, each with the 354x634 thumbnail that saving an added theme writes.
        byte[] png = asset("theme_preload_001.png");
        // Scaled without filtering to the same 354x634 size that cropAndSave checks through
        // wallpaper().getWidth() of 354.
        Bitmap thumb = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(png, 0, png.length), 354, 634, false);
        for (String theme : new String[] {"thumb_1", "thumb_2"}) {
            Files.write(new File(mFiles, theme + ".xml").toPath(), asset("theme_preload_001.xml"));
            try (OutputStream out = new FileOutputStream(new File(mFiles, theme + ".png"))) {
                thumb.compress(Bitmap.CompressFormat.PNG, 90, out);
            }
        }
        // bgTheme.xml is in place, so the delete has something to remove when the active theme
        // goes.
        Files.write(new File(mFiles, "bgTheme.xml").toPath(), asset("theme_preload_001.xml"));
        ThemeUtil.markCurrentTheme(RuntimeEnvironment.getApplication(), "thumb_2");
        launch();
        GridView grid = grid(ThemeCarousel.TAB_THEME);
        assertEquals(1 + 2 + 23, grid.getAdapter().getCount());
        // markCurrentTheme made thumb_2 active, so its cell carries the mark after launch.
        assertEquals("thumb_2.png", png(grid, active(grid)));

        // Delete is enabled now that added themes exist.
        assertTrue(menu(mMain, R.string.theme_menu_delete));
        Intent intent = started();
        // Resolves the started intent with MATCH_DEFAULT_ONLY, as an implicit start would, to
        // check which activity handles it.
        assertEquals(DeleteThemeActivity.class.getName(), mMain.getPackageManager()
                .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        DeleteThemeActivity delete = Robolectric.buildActivity(DeleteThemeActivity.class, new Intent(intent))
                .setup().get();
        GridView themes = (GridView) delete.findViewById(R.id.panel_picker_grid);
        Button button = (Button) delete.findViewById(R.id.delete_btn);
        // Only the two added themes are offered for deletion, not the presets or the no-theme
        // cell.
        assertEquals(2, themes.getAdapter().getCount());
        // The cells keep the Theme tab's size.
        for (int i = 0; i < 2; i++) {
            assertEquals(delete.getResources().getDimensionPixelSize(R.dimen.grid_picker_item_height),
                    themes.getChildAt(i).getHeight());
        }
        // With nothing marked, the button is disabled and "deselect all" is disabled too.
        assertFalse(button.isEnabled());
        assertFalse(menu(delete, R.string.theme_menu_deselect_all));
        assertTrue(menu(delete, R.string.theme_menu_select_all));
        // Select all marks both, and the button's label carries the count in parentheses.
        assertEquals(delete.getString(R.string.btn_delete) + "(2)", button.getText().toString());
        assertTrue(menu(delete, R.string.theme_menu_deselect_all));
        assertFalse(button.isEnabled());
        // The grid's order is not assumed here, so the cell showing thumb_2 is looked up by its
        // thumbnail name.
        int active = png(themes, 0).equals("thumb_2.png") ? 0 : 1;
        themes.performItemClick(themes.getChildAt(active), active, active);
        assertEquals(delete.getString(R.string.btn_delete) + "(1)", button.getText().toString());
        // The marked cell is darkened whole, its delete mark in sight below the action bar.
        shadowOf(Looper.getMainLooper()).idle();
        View marked = themes.getChildAt(active);
        assertEquals(marked.getHeight(), marked.findViewById(R.id.panel_picker_mask).getHeight());
        View mark = marked.findViewById(R.id.panel_picker_delete);
        int[] at = new int[2];
        mark.getLocationInWindow(at);
        // The mark must be visible and must sit no higher than the bottom of the action bar.
        assertTrue(mark.isShown() && at[1] >= delete.getActionBar().getHeight());
        button.performClick();
        assertTrue(delete.isFinishing());
        back(shadowOf(delete).getResultCode(), shadowOf(delete).getResultIntent());

        // Only the unmarked theme's .png and .xml are left. sort() makes the comparison
        // independent of the order in which list() returns files.
        String[] left = mFiles.list((dir, name) -> name.startsWith("thumb_"));
        Arrays.sort(left);
        assertArrayEquals(new String[] {"thumb_1.png", "thumb_1.xml"}, left);
        assertFalse(new File(mFiles, "bgTheme.xml").exists());
        // Deleting the active theme clears current_bg_theme. This differs from tapping the
        // no-theme cell, which stores "No_theme".
        assertNull(currentTheme());
        // The already-built grid reflects the deletion: one added theme remains, and cell 0 is
        // active.
        assertEquals(1 + 1 + 23, grid.getAdapter().getCount());
        assertEquals(0, active(grid));
    }
}
