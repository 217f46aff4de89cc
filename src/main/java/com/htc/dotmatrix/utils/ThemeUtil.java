/*
 * Static helpers for a dot-matrix theme feature, with no shared state kept in fields. Picture
 * files become XML colour grids: ImgFileToXml decodes the image, resizeImg scales it to 27x48, and
 * BmpToXml writes each pixel as an ARGB hex string. Preloaded theme XML is copied from assets into
 * the app's private files directory as bgTheme.xml through getPreloadThemeXml and
 * copyfileFromInputStream, and markCurrentTheme or setDefaultTheme then records the theme name in
 * the theme_meta preferences. User settings and notification switches live in a second preferences
 * file, settings_meta, as setter/getter pairs whose defaults apply only while a key is absent. The
 * remaining methods size and colour the status bar and action bar from the common theme texture or
 * colour.
 */
package com.htc.dotmatrix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.ExifInterface;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.Window;
import android.view.WindowManager;

import com.htc.dotmatrix.CoverService;
import com.htc.dotmatrix.R;
import com.htc.lib1.cc.util.HtcCommonUtil;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.upm.HtcUPManager;
import com.htc.lib2.configuration.HtcWrapConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlSerializer;

public class ThemeUtil {

    private static final String LOG_PREFIX = "[ThemeUtil] ";
    /**
     * Used nowhere in this class; the meaning of these pixel sizes is not derived here.
     */
    public static final int THUMBNAIL_PIXEL_WIDTH = 354;
    public static final int THUMBNAIL_PIXEL_HEIGHT = 634;
    /**
     * Size of the dot grid: resizeImg scales to it and BmpToXml loops over it, 27 columns by 48
     * rows.
     */
    private static final int IMAGE_W = 27;
    private static final int IMAGE_H = 48;
    public static final int ANIMATION_FRAME_LIMIT = 30;
    // Set to true to enable the theme custom-name feature.
    public static final boolean SUPPORT_CUSTOME_NAME = false;
    /**
     * Preload counts are not read in this class.
     */
    public static final int LIVE_THEME_PRELOAD_NUM = 7;
    public static final int CUSTOME_THEME_PRELOAD_NUM = 23;
    public static final int HOLIDAY_THEME_PRELOAD_NUM = 8;
    public static final String THUMB_PREFIX = "thumb_";
    public static final String THUMB_FILENAME_NO_EXT = "thumb_filename_no_ext";
    public static final String XML_FILENAME = "xmlFileName";
    /**
     * Preference file name for theme state: current theme (CUR_BG_THEME), THEME_APPLIED and the
     * two first-time flags. Some methods open it with MODE_PRIVATE and others with
     * MODE_MULTI_PROCESS, but it is the same file.
     */
    public static final String META_FILE = "theme_meta";
    /**
     * Plain file name inside getFilesDir(); setPreSelectedThemeData and initBirthdayInDemoMode
     * overwrite it with a copied asset.
     */
    public static final String BG_THEME_XML = "bgTheme.xml";
    public static final String TEMP_THEME_XML = "tempTheme.xml";
    public static final String FULL_PREVIEW_MODE = "fullpreview_mode.xml";

    /**
     * A theme base name without extension, the form setPreSelectedThemeData expects before it
     * appends ".xml".
     */
    public static final String PRE_SELECTED_THEME = "livewallpaper_006";

    /**
     * Not read or written anywhere in this class; every helper takes its Context as a parameter
     * instead.
     */
    Context mAppContext = null;

    /**
     * Key in theme_meta holding the current theme name; written by markCurrentTheme (through
     * appendThumbMeta2Prf) and by setDefaultTheme.
     */
    public static final String CUR_BG_THEME = "current_bg_theme";
    public static final String PRELOAD_XML_INPUTSTREAM = "preload_xml_inputstream";
    /**
     * Set to true by appendThumbMeta2Prf on every write and read back by isThemeApplied, both in
     * theme_meta only.
     */
    public static final String THEME_APPLIED = "theme_applied"; //boolean
    public static final String FIRSTTIME_LAUNCH_DOTVIEW = "firsttime_launch_dotview";//boolean
    public static final String FIRSTTIME_INIT_BIRTHDAY_DEMO = "firsttime_init_birthday_demo";//boolean

    public static final String THUMB_LIVEWALLPAPER_PREFIX = "livewallpaper_";

    /**
     * Preference file for the settings flags below, the notification keys and the per-package
     * notification switches.
     */
    public static final String SETTINGS_META_FILE = "settings_meta";
    public static final String TURN_ON_DOTVIEW = "turn_on_dotview";
    public static final String SHOW_CALL_LOG = "show_call_log";
    public static final String BYPASS_SECURITY = "bypass_security";
    public static final String SHOW_HOLIDAY_THEME_AUTO = "show_holiday_theme_auto";

    public static final String KEY_ACTIVE_THEME = "key_active_theme";
    public static final String KEY_PHONE = "key_phone_notification";
    public static final String KEY_VOICE_MAIL = "key_voicemail_notification";
    public static final String KEY_TEXT_MESSAGES = "key_text_msg_notification";
    public static final String KEY_MAILS = "key_mails_notification";
    public static final String DRAWER_ANIMATION = "drawer_animation";

    /**
     * Derived values: TYPE_NO_THEME = 1, TYPE_PRELOAD_THEME = 2, TYPE_CUSTOM_THEME = 3.
     */
    public static final int TYPE_NO_THEME = 1;
    public static final int TYPE_PRELOAD_THEME = TYPE_NO_THEME +1;
    public static final int TYPE_CUSTOM_THEME = TYPE_NO_THEME +2;

    public static final String ITEM_TYPE_NO_THEME = "item_type_no_theme";
    public static final String ITEM_TYPE_PRELOAD_THEME = "item_type_preload_theme";
    public static final String ITEM_TYPE_CUSTOM_THEME = "item_type_custom_theme";
    public static final String CUSTOM_THEME_NAME = "custom_theme_name";
    public static final String HOLIDAY_THEME_NAME = "holiday_name";
    public static final String NO_THEME = "No_theme";
    public static final String NO_THEME_PNG = "No_theme.png";
    public static final String THEME_ID = "theme_id";

    public static final String IS_PRELOAD_THEME = "is_preload_theme";

    public static final String HOME = "home";
    public static final String INCOMINGCALL = "incomingcall";

    public static final String NOTIFICATION = "notification";

    /**
     * These names match the tag and attribute strings BmpToXml writes, but BmpToXml uses its own
     * literals, so both must change together.
     */
    public static final String NAME = "name";
    public static final String ROW = "row";
    public static final String COLUMN = "column";
    public static final String FRAME_COUNT = "frame_count";
    public static final String DURATION = "duration";
    public static final String INTEGER = "integer";
    public static final String CATEGORY = "category";
    public static final String FRAME = "frame";

    //image label
    public static final String ROW_ABBR = "r";
    /**
     * BmpToXml also writes "r", "c" and "f" as literals instead of these constants, so a rename
     * has to touch both places.
     */
    public static final String COLUMN_ABBR = "c";
    public static final String FRAME_ABBR = "f";

    //custom theme related
    public static final String MODE_CREATE_NEW = "mode_new";
    public static final String MODE_OPEN_EXIST = "mode_exist";

    public ThemeUtil() {}

    /**
    * Image Transform
    *
    */
    public static Bitmap resizeImg(Bitmap inputBmp) {

        if (inputBmp == null) {
            return null;
        } else {
            // Filter false means nearest-neighbour sampling, so dot colours stay unblended; aspect
            // ratio is not kept. Example: 1080x1920 shrinks by 40 in both axes to 27x48.
            return Bitmap.createScaledBitmap(inputBmp, IMAGE_W, IMAGE_H, false);
        }
    }

    /**
     * Not implemented; always returns null.
     *
     */
    public static Bitmap XmlToBmp(String inputXmlfile) {
        return null;
    }

    /**
     * Convert image file to XML file
     *
     */
    public static void ImgFileToXml(String newXmlfile, String inputImagefile, Context context)
            throws IllegalArgumentException, IllegalStateException, IOException {
        // A null or empty name on either side returns quietly with no file written and no
        // exception.
        if ((newXmlfile == null || inputImagefile == null) || (newXmlfile.length() == 0 || inputImagefile.length() == 0)) {
            return;
        }

        // decodeFile yields null for a missing or undecodable file, and then no XML is written.
        // The picture is scaled to the 27x48 grid that BmpToXml writes.
        Bitmap bm = BitmapFactory.decodeFile(inputImagefile);
        if (bm != null) {
            BmpToXml(newXmlfile, resizeImg(bm), context);
        }
    }

    /**
     * Convert bitmap to XML file
     *
     */
    public static void BmpToXml(String newXmlfile, Bitmap inputBmp, Context context) throws IllegalArgumentException,
            IllegalStateException, IOException {
        if (inputBmp == null || context == null) {
            return;
        }
        // These literals must stay in step with IMAGE_H (48) and IMAGE_W (27), because the pixel
        // loop below writes exactly that many rows and columns.
        String rowValue = "48";
        String columnValue = "27";
        String frameCountValue = "1";
        String durationValue = "60";

        XmlSerializer xmlSerializer = Xml.newSerializer();

        xmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

        FileOutputStream fileos = null;

        try {
            // openFileOutput creates or truncates the file in the app's private files directory;
            // the name must be a plain file name without path separators.
            fileos = context.openFileOutput(newXmlfile, Context.MODE_PRIVATE);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
            xmlSerializer.setOutput(fileos, "UTF-8");

            // Output shape: a script root with four integer elements (row 48, column 27,
            // frame_count 1, duration 60), then one f element holding 48 r rows of 27 c cells.
            xmlSerializer.startDocument("UTF-8", true);

            xmlSerializer.startTag("", "script");

            xmlSerializer.startTag("", "integer");//row, 48 here
            xmlSerializer.attribute("", "name", "row");
            xmlSerializer.text(rowValue);
            xmlSerializer.endTag("", "integer");

            xmlSerializer.startTag("", "integer");
            xmlSerializer.attribute("", "name", "column");//column, 27 here
            xmlSerializer.text(columnValue);
            xmlSerializer.endTag("", "integer");

            xmlSerializer.startTag("", "integer");
            xmlSerializer.attribute("", "name", "frame_count");//number of frames, the default is 1 here
            xmlSerializer.text(frameCountValue);
            xmlSerializer.endTag("", "integer");

            xmlSerializer.startTag("", "integer");
            xmlSerializer.attribute("", "name", "duration");//frame rate, the defalt is 60 here
            xmlSerializer.text(durationValue);
            xmlSerializer.endTag("", "integer");

            xmlSerializer.startTag("", "f");
            int x = 0;
            int y = 0;

            int iRow = 1;//current row index start from 1-based

            //used for row and column mapping
            try {
                // Outer loop is rows (y), inner loop is columns (x), so each r element is one
                // horizontal line of the picture read left to right. getPixel needs the bitmap to
                // be at least 27x48; ImgFileToXml guarantees that via resizeImg.
                for (y = 0; y < IMAGE_H; y++) {//for each row, range: 0 - 47 here
                    xmlSerializer.startTag("", "r");
                    for (x = 0; x < IMAGE_W; x++) {//for each column, range: 0 - 26 here
                        // getPixel returns packed ARGB; %08X prints it as eight upper-case hex
                        // digits, treating negative ints as unsigned. Example: opaque red
                        // 0xFFFF0000 becomes the cell text "#FFFF0000", and transparent black
                        // becomes "#00000000".
                        int color = inputBmp.getPixel(x, y);

                        // full ARGB value, alpha is [31~24] of the int32 value.
                        String hex_color = String.format(Locale.US, "%08X", color);

                        xmlSerializer.startTag("", "c");
                        xmlSerializer.text("#" + hex_color);
                        xmlSerializer.endTag("", "c");
                    }
                    iRow++;
                    xmlSerializer.endTag("", "r");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            xmlSerializer.endTag("", "f");

            xmlSerializer.endTag("", "script");

            xmlSerializer.endDocument();
        } finally {
            // Runs whether or not serialisation threw, so the output stream is always closed once
            // it was opened.
            if (fileos != null) {
                fileos.close();
            }
        }
    }

    // get all file list from theme directory
    public static ArrayList<File> getListFiles(File parentDir_fileHandle, String filename_prefix, String filename_surfix) {
        // Any null argument or an unlistable directory yields an empty list, never null.
        ArrayList<File> inFiles = new ArrayList<File>();

        if ((parentDir_fileHandle != null) && (filename_prefix != null) && (filename_surfix != null)) {
            File[] files = parentDir_fileHandle.listFiles();
            if (files != null) {
                // Only direct children are checked, not subdirectories, and the order is whatever
                // listFiles returns. Example: prefix "thumb_" and suffix ".png" match the file
                // "thumb_a.png" but skip "a_thumb.png" and any directory.
                for (File file : files) {
                    if (!file.isDirectory() && file.getName().startsWith(filename_prefix) && file.getName().endsWith(filename_surfix) ) {
                        inFiles.add(file);
                    }
                }
            }
        }

        return inFiles;
    }

    public static void replaceThumbMeta(String metaFilename, String thumbfileName, String CustomName, Context context)
    throws IOException {
    }

    public static void appendThumbMeta(String metaFilename, String thumbfileName, String CustomName, Context context)
            throws IOException {
        // Assign new file name to the given thumbnail; append file name to meta file
        if (thumbfileName != null && CustomName != null && (!thumbfileName.isEmpty() && !CustomName.isEmpty())) {
            FileOutputStream fileos = context.openFileOutput(metaFilename, Context.MODE_APPEND);

            fileos.write(thumbfileName.getBytes());

            fileos.write(" ".getBytes());

            fileos.write(CustomName.getBytes());

            fileos.write("\n".getBytes());

            fileos.flush();

            fileos.close();
        }
    }

    public void writeExif(String photofilename) {
        // Fixed text placed in the EXIF user comment.
        String USER_COMMENT = "2010:12:07 11:20:34, TAG1, TAG2";
        ExifInterface mExifInterface;
        try {
            mExifInterface = new ExifInterface(photofilename);
            String get_before = mExifInterface.getAttribute(ExifInterface.TAG_USER_COMMENT);

            // The comment is written only when the photo has none, so an existing user comment is
            // kept. A failed read or save is printed, not thrown.
            if (get_before == null) {
                mExifInterface.setAttribute(ExifInterface.TAG_USER_COMMENT, USER_COMMENT);
                mExifInterface.saveAttributes();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String readThumbMeta2Prf(String metaFilename, String key, Context context)
            throws IOException {
        // Returns null when the key is absent but "" when context is null, so callers must handle
        // both.
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(metaFilename, Context.MODE_MULTI_PROCESS);

            return settings.getString(key, null);
        } else {
            return "";
        }
    }

    public static boolean isThemeApplied(Context context)
            throws IOException {

        boolean isApplied = false;
        String metaFileName = META_FILE;
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(metaFileName, Context.MODE_MULTI_PROCESS);
            if (settings != null) {
                // Defaults to false when the flag was never stored, and also when context is null.
                isApplied = settings.getBoolean(THEME_APPLIED, false);
            }
        }
        return isApplied;
    }

    public static void setThemeApplied(Context context, boolean isApplied)
            throws IOException {

        String metaFileName = META_FILE;

        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(metaFileName, Context.MODE_MULTI_PROCESS);

            if (settings != null) {
                SharedPreferences.Editor editor = settings.edit();

                if (editor != null) {
                    editor.putBoolean(THEME_APPLIED, isApplied);
                    // apply() updates memory at once and writes to disk in the background, so a
                    // following isThemeApplied in this process already sees the value.
                    editor.apply();
                }
            }
        }
    }

    public static void appendThumbMeta2Prf(String metaFilename, String key, String val, Context context)
            throws IOException {
        // Stores key to val and marks THEME_APPLIED true in the same file and the same editor, so
        // both changes land together. isThemeApplied sees the flag only when metaFilename is
        // META_FILE. Afterwards an apply_theme count of 1 is reported through HtcUPManager.
        SharedPreferences settings = context.getSharedPreferences(metaFilename, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, val);
        editor.putBoolean(THEME_APPLIED, true);
        editor.apply();
        HtcUPManager.getInstance(context).write("com.htc.dotmatrix", "user_action", "apply_theme", "count", 1);
    }

    public static void replaceThumbMeta2Prf(String metaFilename, String thumbfileName, String CustomName,
                                            Context context) throws IOException {
        SharedPreferences settings = context.getSharedPreferences(metaFilename, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = settings.edit();
        // Both edits sit in one editor for the same key, so the later put decides the stored
        // value: thumbfileName ends up mapped to CustomName.
        editor.remove(thumbfileName);
        editor.putString(thumbfileName, CustomName);
        editor.apply();
    }

    public static void deleteThumbMeta2Prf(String metaFilename, String thumbfileName, Context context) {
        SharedPreferences settings = context.getSharedPreferences(metaFilename, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = settings.edit();
        // Removing a key that is not stored leaves the file unchanged.
        editor.remove(thumbfileName);
        editor.apply();
    }

    public static void copyfile(String srFile, String dtFile){
        InputStream in = null;
        OutputStream out = null;
        try {
            // Returns before any stream is opened, so a bad name neither creates nor truncates a
            // file.
            if ((srFile == null) || srFile.isEmpty() || dtFile == null || dtFile.isEmpty()) {
                return;
            }
            in = new FileInputStream(srFile);
            // The destination is created or truncated here. If reading fails midway, the partial
            // copy stays on disk and the error is only printed.
            out = new FileOutputStream(dtFile);
            byte[] buf = new byte[1024];
            int len;
            // Copies in 1 KB chunks until read returns -1 at end of stream. An empty source gives
            // an empty destination file.
            while ((len = in.read(buf)) > 0){
                out.write(buf, 0, len);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally{
            if(in != null){
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


    }

    public static void copyfileFromInputStream(InputStream srcInputStream, String dtFile){
        // The method takes ownership of srcInputStream: the finally block closes it on every path,
        // including the early return for a bad dtFile.
        InputStream in = srcInputStream;
        OutputStream out = null;
        try {
            // The return still runs the finally block, so a non-null input stream is closed even
            // though nothing is copied.
            if ((srcInputStream == null || dtFile == null) || dtFile.isEmpty()) {
                return;
            }
            out = new FileOutputStream(dtFile);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            Log.d("DotMatrix", "[ThemeUtil] copyfileFromInputStream exception");
            e.printStackTrace();
        }
        finally{
            if(in != null){
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns true until setDotViewHasLaunched stores false, so the value means "first launch",
     * not "has launched".
     */
    public static boolean is1stTimeLaunchDotView(Context context){
        SharedPreferences settings = context.getSharedPreferences(META_FILE, Context.MODE_PRIVATE);
        // Defaults to true until setDotViewHasLaunched stores false.
        boolean isFirstTime = settings.getBoolean(FIRSTTIME_LAUNCH_DOTVIEW, true);
        return isFirstTime;
    }

    public static void setDotViewHasLaunched(Context context){
        SharedPreferences settings = context.getSharedPreferences(META_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(FIRSTTIME_LAUNCH_DOTVIEW, false);
        editor.apply();
    }

    public static boolean is1stTimeinitDemoBirthday(Context context){
        SharedPreferences settings = context.getSharedPreferences(META_FILE, Context.MODE_PRIVATE);
        // Same pattern as the dot-view flag: true until setBirthdayDemoHasLaunched stores false.
        boolean isFirstTime = settings.getBoolean(FIRSTTIME_INIT_BIRTHDAY_DEMO, true);
        return isFirstTime;
    }

    public static void setBirthdayDemoHasLaunched(Context context){
        SharedPreferences settings = context.getSharedPreferences(META_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(FIRSTTIME_INIT_BIRTHDAY_DEMO, false);
        editor.apply();
    }

    public static void setPreSelectedThemeData(Context context, String xmlFilename) {
        String targetPath = "";

        // xmlFilename is a base name; ".xml" is appended to find the asset. Example:
        // "livewallpaper_006" reads asset livewallpaper_006.xml and copies it over
        // files/bgTheme.xml.
        InputStream inputStreamXml = getPreloadThemeXml(context, xmlFilename + ".xml");
        Log.d("DotMatrix", "[ThemeUtil] setPreSelectedThemeData() inputStreamXml=" + inputStreamXml);
        targetPath = context.getFilesDir() + File.separator + ThemeUtil.BG_THEME_XML;
        Log.d("DotMatrix", "[ThemeUtil] setPreSelectedThemeData() xmlFilename=" + xmlFilename + " targetPath=" + targetPath);
        // When the asset cannot be opened the stream is null and nothing is copied, so any earlier
        // bgTheme.xml stays. This method does not update CUR_BG_THEME.
        copyfileFromInputStream(inputStreamXml, targetPath);
        Log.d("DotMatrix", "[ThemeUtil] setPreSelectedThemeData().copyfileFromInputStream() ");
    }

    public static InputStream getPreloadThemeXml(Context context, String xmlPathIn) {
        InputStream in = null;
        AssetManager assetMgr = context.getResources().getAssets();
        try {
            in = assetMgr.open(xmlPathIn);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return in;
    }

    public static void markCurrentTheme(Context context, String fileName){
        try {
            // Goes through appendThumbMeta2Prf, so besides CUR_BG_THEME it also sets THEME_APPLIED
            // true and reports an apply_theme count.
            appendThumbMeta2Prf(META_FILE, CUR_BG_THEME, fileName, context);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void setFlagTurnOnDotViewToPref(Context context, boolean isEnable){

        SharedPreferences settings = context.getSharedPreferences(SETTINGS_META_FILE, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = settings.edit();

        // The remove and the put are in one editor for the same key, so the stored result is
        // simply isEnable. The same holds for the three setters below.
        editor.remove(TURN_ON_DOTVIEW);

        editor.putBoolean(TURN_ON_DOTVIEW, isEnable);

        editor.apply();

    }

    public static void setFlagShowCallLog2Prf(Context context, boolean isEnable){
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_META_FILE, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = settings.edit();

        editor.remove(SHOW_CALL_LOG);

        editor.putBoolean(SHOW_CALL_LOG, isEnable);

        editor.apply();
    }

    public static void setFlagBypassSecurity2Prf(Context context, boolean isEnable){
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_META_FILE, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = settings.edit();

        editor.remove(BYPASS_SECURITY);

        editor.putBoolean(BYPASS_SECURITY, isEnable);

        editor.apply();
    }

    public static void setFlagShowHolidayThemeAutoToPref(Context context, boolean isEnable){
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_META_FILE, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = settings.edit();

        editor.remove(SHOW_HOLIDAY_THEME_AUTO);

        editor.putBoolean(SHOW_HOLIDAY_THEME_AUTO, isEnable);

        editor.apply();
    }

    public static void setDrawerAnimationHasShowed(Context context){
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(SETTINGS_META_FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // Only the presence of this key matters to isShowDrawerAnimation, not its value.
            editor.putBoolean(DRAWER_ANIMATION, true);
            editor.apply();
        }
    }

    public static boolean isShowDrawerAnimation(Context context){
        boolean isShowDawerAnimation = false;
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(SETTINGS_META_FILE, Context.MODE_PRIVATE);
            // Returns true only while the key has never been written; any stored value, even
            // false, suppresses the animation. A null context gives false.
            if (settings != null
                    && !settings.contains(DRAWER_ANIMATION)) {
                isShowDawerAnimation = true;
            }
        }
        return isShowDawerAnimation;
    }

    public static boolean isPrefContainBypassSecurity(Context context){
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_META_FILE, Context.MODE_MULTI_PROCESS);
        // Lets callers tell "never set" apart from a stored false, which isBypassSecurityChecked
        // cannot do because it defaults to false.
        return (settings != null) ? settings.contains(BYPASS_SECURITY) : true;
    }

    public static boolean isPrefContainHolidayEnable(Context context){
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_META_FILE, Context.MODE_MULTI_PROCESS);
        return (settings != null) ? settings.contains(SHOW_HOLIDAY_THEME_AUTO) : true;
    }

    public static boolean isTurnOnDotView(Context context){
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_META_FILE, Context.MODE_MULTI_PROCESS);
        // Defaults to true, so the dot view counts as on until the user turns it off.
        boolean isEnable = settings.getBoolean(TURN_ON_DOTVIEW, true);
        if (CoverService.LOG_DEBUG) Log.v("DotMatrix", LOG_PREFIX + "isTurnOnDotView: " + isEnable);
        return isEnable;
    }

    public static boolean isShowCallLogChecked(Context context){
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_META_FILE, Context.MODE_MULTI_PROCESS);
        boolean isChecked = true;

        // The region flag only chooses the default; once SHOW_CALL_LOG has been stored, the stored
        // value wins in every region.
        if (DotMatrixUtil.getIntegerACCFlag("System", "region", 0) == 3) {
            // region 3 defaults to not showing the call log
            isChecked = settings.getBoolean(SHOW_CALL_LOG, false);
        } else {
            isChecked = settings.getBoolean(SHOW_CALL_LOG, true);
        }

        return isChecked;
    }

    public static boolean isBypassSecurityChecked(Context context){
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_META_FILE, Context.MODE_MULTI_PROCESS);
        boolean isChecked = settings.getBoolean(BYPASS_SECURITY, false);
        return isChecked;
    }

    public static boolean isShowHolidayThemeAuto(Context context){
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_META_FILE, Context.MODE_MULTI_PROCESS);
        boolean isChecked = true;
        // Default is false when DotMatrixUtil.isChinaSku() is true and true otherwise; a stored
        // value overrides either default.
        if (DotMatrixUtil.isChinaSku()) {
            isChecked = settings.getBoolean(SHOW_HOLIDAY_THEME_AUTO, false);
        } else {
            isChecked = settings.getBoolean(SHOW_HOLIDAY_THEME_AUTO, true);
        }
        return isChecked;
    }

    public static void setNotifications(Context context, int type, boolean isChecked){
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_META_FILE, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = settings.edit();
        // Maps each event type to its own key; the mealtime event uses a fixed package-name string
        // as its key. An unknown type adds nothing, and the empty editor is still applied.
        if(CoverService.EVENT_NOTIFICATION_MISSED_CALL == type)
            editor.putBoolean(KEY_PHONE, isChecked);
        else if (CoverService.EVENT_NOTIFICATION_VOICEMAIL == type)
            editor.putBoolean(KEY_VOICE_MAIL, isChecked);
        else if (CoverService.EVENT_NOTIFICATION_SMS == type)
            editor.putBoolean(KEY_TEXT_MESSAGES, isChecked);
        else if (CoverService.EVENT_NOTIFICATION_EMAIL == type)
            editor.putBoolean(KEY_MAILS, isChecked);
        else if (CoverService.EVENT_NOTIFICATION_MEALTIME == type)
            editor.putBoolean("com.htc.launcher", isChecked);

        editor.apply();
    }

    public static void setNotifications(Context context, String pkgname, boolean isChecked){
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_META_FILE, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = settings.edit();

        // The package name itself is the key, in the same settings_meta file as the fixed
        // notification keys.
        editor.putBoolean(pkgname, isChecked);

        editor.apply();
    }

    public static boolean isDisplayNormal(Context context){
        boolean isDisplayNormal = true;
        // Only above Android M, where DENSITY_DEVICE_STABLE exists, the current density is
        // compared with the stable one. A mismatch, such as a changed display size setting, gives
        // false; on M and older the result is always true.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            int defaultDPI = DisplayMetrics.DENSITY_DEVICE_STABLE;
            if (context.getResources().getConfiguration().densityDpi != defaultDPI) {
                isDisplayNormal = false;
            }
        }
        return isDisplayNormal;
    }

    public static boolean getNotifications(Context context, int type){
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_META_FILE, Context.MODE_MULTI_PROCESS);

        boolean isChecked = true;//Default: checked
        // Defaults when unset: missed call, voicemail, SMS and mealtime true, email false. An
        // unknown type returns true without reading preferences.
        if(CoverService.EVENT_NOTIFICATION_MISSED_CALL == type)
            isChecked = settings.getBoolean(KEY_PHONE, true);
        else if (CoverService.EVENT_NOTIFICATION_VOICEMAIL == type)
            isChecked = settings.getBoolean(KEY_VOICE_MAIL, true);
        else if (CoverService.EVENT_NOTIFICATION_SMS == type)
            isChecked = settings.getBoolean(KEY_TEXT_MESSAGES, true);
        else if (CoverService.EVENT_NOTIFICATION_EMAIL == type)
            isChecked = settings.getBoolean(KEY_MAILS, false);
        else if (CoverService.EVENT_NOTIFICATION_MEALTIME == type)
            isChecked = settings.getBoolean("com.htc.launcher", true);
        return isChecked;
    }

    public static boolean getNotifications(Context context, String pkgname){
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_META_FILE, Context.MODE_MULTI_PROCESS);

        boolean isChecked = true;//Default: checked
        // Type comes from DotMatrixUtil.getNotificationType. First-level packages default to on,
        // NOTIFICATION_MORE packages default to off, and any other type returns true without
        // reading preferences.
        int type = DotMatrixUtil.getNotificationType(context, pkgname);
        if(type == DotMatrixUtil.NOTIFICATION_FIRST_LEVEL)
            isChecked = settings.getBoolean(pkgname, true);
        else if (type == DotMatrixUtil.NOTIFICATION_MORE)
            isChecked = settings.getBoolean(pkgname, false);
        return isChecked;
    }

    public static int getStatusBarHeight(Activity activity) {
        int statusBarHeight = 0;
        // Looks up the framework dimension by name; getIdentifier returns 0 when it is missing,
        // and the height then stays 0.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    public static LayerDrawable enableStatusBarThemeWithTexture(Activity activity) {
        if (activity == null) {
            return null;
        }
        Window window = activity.getWindow();
        // Translucent status lets the window background below draw behind the status bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        final int STATUS_BAR_BKG_ID = 456;
        int statusBarHeight = getStatusBarHeight(activity);
        int categoryColor = HtcCommonUtil.getCommonThemeColor(activity, 8);
        ColorDrawable colorDrawable = new ColorDrawable(categoryColor);
        Drawable[] layers = new Drawable[2];
        layers[0] = colorDrawable;
        // Two layers: layer 0 is the theme colour and layer 1 the app background. The top inset on
        // layer 1 leaves the status bar strip showing layer 0.
        layers[1] = activity.getResources().getDrawable(R.drawable.common_app_bkg);
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        //Set top inset to layer 1.
        layerDrawable.setLayerInset(1, 0, statusBarHeight,0,0);
        activity.getWindow().setBackgroundDrawable(layerDrawable);

        Drawable statusBarTexture = HtcCommonUtil.getCommonThemeTexture(activity, 0);

        // The id must be set before setDrawableByLayerId, which finds the layer by this id;
        // without it the texture swap below would find no layer.
        layerDrawable.setId(0, STATUS_BAR_BKG_ID);
        // The bottom inset clips layer 0 to the status bar strip. Example: heightPixels 1920 and
        // status bar 75 give a bottom inset of 1845, so layer 0 covers rows 0 to 75.
        layerDrawable.setLayerInset(0,0,0,0,
                activity.getResources().getDisplayMetrics().heightPixels - statusBarHeight);

        // With no texture, layer 0 keeps the colour. With one, the texture is used only in
        // non-landscape orientation at the stable density; otherwise the colour is put back.
        // Because the drawable is already the window background, these changes show without
        // setting it again.
        if (statusBarTexture != null) {
            if (activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE && isDisplayNormal(activity)) {
                layerDrawable.setDrawableByLayerId(STATUS_BAR_BKG_ID, statusBarTexture);
            } else {
                layerDrawable.setDrawableByLayerId(STATUS_BAR_BKG_ID, colorDrawable);
            }
        }
        return layerDrawable;
    }

    public static void enableActionBarThemeWithTexture(Context context, ActionBarExt actionBar) {
        if ((context == null) || (actionBar == null)) {
            return;
        }

        // use the theme texture in portrait at the stable display density
        if ((context.getResources().getConfiguration().orientation) == Configuration.ORIENTATION_PORTRAIT && isDisplayNormal(context)) {
            Drawable topBarTexture = HtcCommonUtil.getCommonThemeTexture(context, 2);
            if (topBarTexture != null) {
                actionBar.setBackgroundDrawable(topBarTexture);
                return;
            }
        }
        //set color as background
        int categoryColor = HtcCommonUtil.getCommonThemeColor(context, 8);
        ColorDrawable colorDrawable = new ColorDrawable(categoryColor);
        actionBar.setBackgroundDrawable(colorDrawable);
    }

    public static boolean initHtcFontScale(Context context) {
        return HtcWrapConfiguration.applyHtcFontscale(context);
    }

    public static int getDevicePortraitWidth(Context context) {
        int result = 0;
        // Returns the width the screen has when held in portrait. Example: metrics 1920x1080 in
        // landscape return 1080. Any orientation other than portrait, including undefined, takes
        // heightPixels.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            result = context.getResources().getDisplayMetrics().widthPixels;
        } else {
            result = context.getResources().getDisplayMetrics().heightPixels;
        }
        return result;
    }

    public static int getTextSelectionColor(Context context){
        return HtcCommonUtil.getCommonThemeColor(context, 6);
    }

    public static void initBirthdayInDemoMode(Context context){
        if (context == null) {
            Log.d("DotMatrix", LOG_PREFIX + "context is null");
            return;
        }
        Log.d("DotMatrix", LOG_PREFIX + "initBirthdayInDemoMode");
        // Stores a timestamp and the holiday name "BirthDay" through DotMatrixUtil before the
        // theme file is replaced.
        DotMatrixUtil.setPreference("ThemeTimeStamp",  System.currentTimeMillis(), context);
        DotMatrixUtil.setPreference("HolidayThemeName", "BirthDay", context);
        //set xml into bgTheme.xml
        InputStream inputStreamXml = getPreloadThemeXml(context, "theme_holiday_preload_BirthDay.xml");
        String targetPath = context.getFilesDir() + File.separator + ThemeUtil.BG_THEME_XML;
        copyfileFromInputStream(inputStreamXml, targetPath);
        // The mark is written after the copy is attempted, and it is written even if the asset
        // could not be opened. It also sets THEME_APPLIED true through appendThumbMeta2Prf. The
        // name is the asset name without ".xml".
        markCurrentTheme(context, "theme_holiday_preload_" + "BirthDay");
    }

    public static void setDefaultTheme(Context context, String fileName){
        SharedPreferences settings = context.getSharedPreferences(META_FILE, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = settings.edit();
        // Writes the same CUR_BG_THEME key as markCurrentTheme, but leaves THEME_APPLIED unchanged
        // and reports no apply_theme count.
        editor.putString(CUR_BG_THEME, fileName);

        editor.apply();

    }

}
