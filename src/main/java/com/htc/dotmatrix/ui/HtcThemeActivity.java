/*
 * Base activity that applies the common theme and rebuilds itself when the theme changes. onCreate
 * initialises the theme with a file callback and registers an observer for theme types 0 and 7.
 * The observer only sets a flag, and onResume consumes it by posting a recreate, so a change made
 * while the activity was hidden takes effect once it returns. When theme files finish loading,
 * onThemeFileUtilCompleted re-skins the tab bar, action bar and status-bar layer. onApplyTheme
 * parses a theme package's attribute.xml and copies its frame images into app storage.
 */
package com.htc.dotmatrix.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.htc.dotmatrix.EventService;
import com.htc.dotmatrix.customtheme.ThemeCarousel;
import com.htc.dotmatrix.utils.DotMatrixUtil;
import com.htc.dotmatrix.utils.ThemeUtil;
import com.htc.lib1.cc.util.HtcCommonUtil;
import com.htc.lib1.cc.view.tabbar.TabBar;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.theme.ThemeFileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class HtcThemeActivity extends Activity
{
  /**
   * Layer id used to replace the status-bar layer inside the LayerDrawable returned by
   * ThemeUtil.enableStatusBarThemeWithTexture.
   */
  private static final int STATUS_BAR_ID = 456;
  private static final String LOG_PREFIX = "[HtcThemeActivity] ";
  protected Context mAppContext = null;
  protected ActionBarExt mActionBarExt = null;
  /**
   * Set by mThemeChangeObserver for theme types 0 and 7, then read and cleared in onResume.
   */
  private boolean mIsThemeChanged = false;
  /**
   * Captured once in onCreate. When true the themed bars get textures, and when false they get the
   * flat category color.
   */
  private boolean isDisplayNormal = true;
  private ThemeFileUtil.FileCallback mFileCallBack = new ThemeFileUtil.FileCallback()
  {
    public void onCompleted(Context context, ThemeFileUtil.ThemeFileTaskInfo result)
    {
      HtcThemeActivity.this.onThemeFileUtilCompleted();
    }
  };
  private HtcCommonUtil.ThemeChangeObserver mThemeChangeObserver = new HtcCommonUtil.ThemeChangeObserver()
  {
    public void onThemeChange(int themeType)
    {
      switch (themeType)
      {
      case 0:
      case 7:
        HtcThemeActivity.this.mIsThemeChanged = true;
        break;
      }
    }
  };

  /**
   * The tab bar is reached only through a ThemeCarousel fragment tagged "themes". If that fragment
   * is absent or of another type, tabBar stays null and only the action bar and status bar are
   * updated. Each target is skipped when its texture is null, so a missing texture leaves the
   * previous background in place.
   */
  public void onThemeFileUtilCompleted()
  {
    TabBar tabBar = null;
    FragmentManager fm = getFragmentManager();
    if (fm != null)
    {
      Fragment pagerFragment = fm.findFragmentByTag("themes");
      if ((pagerFragment != null) && ((pagerFragment instanceof ThemeCarousel)))
      {
        ThemeCarousel themeCarousel = (ThemeCarousel)pagerFragment;
        tabBar = themeCarousel.getTabBar();
      }
    }
    int categoryColor = HtcCommonUtil.getCommonThemeColor(this.mAppContext, 8);
    ColorDrawable colorDrawable = new ColorDrawable(categoryColor);
    // Reapplies the status-bar theme and returns the window background whose STATUS_BAR_ID layer
    // is replaced below.
    LayerDrawable windowBkg = ThemeUtil.enableStatusBarThemeWithTexture(this);

    Drawable tabDrawable = HtcCommonUtil.getCommonThemeTexture(this, 1);

    Drawable actionDrawable = HtcCommonUtil.getCommonThemeTexture(this, 2);

    Drawable statusBarDrawable = HtcCommonUtil.getCommonThemeTexture(this, 0);

    if ((tabBar != null) && (tabDrawable != null) && (colorDrawable != null))
      if (this.isDisplayNormal)
      {
        tabBar.setBackground(tabDrawable);
      }
      else {
        tabBar.setBackground(colorDrawable);
      }
    if ((this.mActionBarExt != null) && (actionDrawable != null) && (colorDrawable != null))
      if (this.isDisplayNormal)
      {
        this.mActionBarExt.setBackgroundDrawable(actionDrawable);
      }
      else {
        this.mActionBarExt.setBackgroundDrawable(colorDrawable);
      }
    if ((windowBkg != null) && (statusBarDrawable != null) && (colorDrawable != null))
      if (this.isDisplayNormal)
      {
        windowBkg.setDrawableByLayerId(STATUS_BAR_ID, statusBarDrawable);
      }
      else
        windowBkg.setDrawableByLayerId(STATUS_BAR_ID, colorDrawable);
  }

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    ThemeUtil.initHtcFontScale(this);
    HtcCommonUtil.initTheme(this, 0);
    // Passes mFileCallBack, whose onCompleted calls onThemeFileUtilCompleted.
    HtcCommonUtil.initTheme(this, 0, this.mFileCallBack);
    this.mAppContext = getApplicationContext();
    this.isDisplayNormal = ThemeUtil.isDisplayNormal(this.mAppContext);
    registerThemeObserver();
    ThemeUtil.enableStatusBarThemeWithTexture(this);
  }

  protected void onResume()
  {
    super.onResume();
    // The recreate runs from a runnable posted to the next animation frame, so onResume returns
    // first. The flag is cleared at once, so another resume before that frame does not schedule a
    // second recreate.
    if (this.mIsThemeChanged) {
      getWindow().getDecorView().postOnAnimation(new Runnable()
      {
        public void run() {
          Log.v("DotMatrix", "[HtcThemeActivity] postOnAnimation()> ");
          HtcCommonUtil.notifyChange(HtcThemeActivity.this, 4);
          HtcThemeActivity.this.recreate();
        }
      });
      this.mIsThemeChanged = false;
    }
  }

  protected void onDestroy()
  {
    super.onDestroy();
    // Unregisters the same two theme types that onCreate registered, so the observer does not
    // outlive the activity.
    unregisterThemeObserver();
  }

  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    Log.v("DotMatrix", "[HtcThemeActivity] onConfigurationChanged> ");
    ThemeUtil.initHtcFontScale(this);
    HtcCommonUtil.updateCommonResConfiguration(this);
    ThemeUtil.enableStatusBarThemeWithTexture(this);
    // The action bar theme is reapplied only once a subclass has set mActionBarExt.
    if (this.mActionBarExt != null)
      ThemeUtil.enableActionBarThemeWithTexture(this, this.mActionBarExt);
  }

  private void registerThemeObserver()
  {
    HtcCommonUtil.registerThemeChangeObserver(this, 0, this.mThemeChangeObserver);
    HtcCommonUtil.registerThemeChangeObserver(this, 7, this.mThemeChangeObserver);
  }

  private void unregisterThemeObserver() {
    HtcCommonUtil.unregisterThemeChangeObserver(0, this.mThemeChangeObserver);
    HtcCommonUtil.unregisterThemeChangeObserver(7, this.mThemeChangeObserver);
  }

  private void onThemeChanged() {
    Log.d("[HtcThemeActivity] ", "onThemeChanged");
    // Requests only the Dotview theme file, asynchronously. The callback just logs the destination
    // path and the time taken.
    ThemeFileUtil.getThemeFilesAsync(this, new ThemeFileUtil.FileCallback() {
      public void onCompleted(Context context, ThemeFileUtil.ThemeFileTaskInfo result) {
        String appThemePath = result.getAppLocalThemePath();
        Log.d("DotMatrix", "File copy to " + appThemePath + " cost " + result.getTimeCost() + "ms");
      }
    }
    , new ThemeFileUtil.ThemeFile[] { ThemeFileUtil.ThemeFile.Dotview });
  }

  /**
   * Counts frame tags per category in the theme's xml/attribute.xml. category starts at -1 and
   * each category tag advances it: the first category counts home frames (0), the second
   * incoming-call frames (1) and the third notification frames (2). Frames outside these three are
   * still listed but not counted, and row and column tags are ignored.
   */
  private void onApplyTheme(String appThemePath) {
    InputStream is = null;
    String newThemeId = "";
    int category = -1;
    int homeSize = 0;
    int incomingcallSize = 0;
    int notificationSize = 0;
    ArrayList<String> filenameList = new ArrayList<String>();
    ThemeFileUtil.saveAppliedThemeInfo(this, 0);
    ThemeFileUtil.saveAppliedThemeInfo(this, 7);

    Resources res = null;
    res = HtcCommonUtil.getResources(this, "DotView", appThemePath);
    if (null != res) {
      AssetManager assetMgr = res.getAssets();
      if (assetMgr != null)
        try {
          Log.w("DotMatrix", "[HtcThemeActivity] applyWithDotViewApk, apk exists");

          is = assetMgr.open("xml/attribute.xml");
          if (is == null) {
            Log.w("DotMatrix", "[HtcThemeActivity] applyWithDotViewApk, is is null!!");
            return;
          }

          XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
          XmlPullParser parser = factory.newPullParser();
          parser.setInput(is, "utf-8");
          // nextText reads the frame filename or theme id and leaves the parser on the matching
          // end tag, which the loop's next() then steps past.
          for (int type = parser.getEventType(); 
            type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
            switch (type) {
            case XmlPullParser.START_TAG:
              String startTag = parser.getName();
              if (TextUtils.equals(startTag, "frame")) {
                String filename = parser.nextText();
                filenameList.add(filename);
                switch (category) {
                case 0:
                  homeSize += 1;
                  break;
                case 1:
                  incomingcallSize += 1;
                  break;
                case 2:
                  notificationSize += 1;
                }
              } else if ((!TextUtils.equals(startTag, "row")) && 
                (!TextUtils.equals(startTag, "column"))) {
                if (TextUtils.equals(startTag, "category"))
                  category++;
                else if (TextUtils.equals(startTag, "theme_id"))
                  newThemeId = parser.nextText();
              }
              break;
            case XmlPullParser.END_DOCUMENT:
            case XmlPullParser.END_TAG:
            default:
            break;
          }

        }

        Log.d("DotMatrix", "[HtcThemeActivity] applyWithDotViewApk, home size = " + homeSize);
        Log.d("DotMatrix", "[HtcThemeActivity] applyWithDotViewApk, incomingcall size = " + incomingcallSize);
        Log.d("DotMatrix", "[HtcThemeActivity] applyWithDotViewApk, notification size = " + notificationSize);

        // One home frame is treated as a static theme, and the first listed filename becomes a
        // "thumb_" image. Exactly 30 frames in each of the three categories is treated as a live
        // wallpaper: index 9, the tenth listed frame, becomes the "livewallpaper_" image. Every
        // listed frame is then copied into the folder named by addImageToMyTheme. Any other counts
        // add nothing.
        if (homeSize == 1) {
          String filePath = "images/" + filenameList.get(0);
          Bitmap bitmap = DotMatrixUtil.getBitmapFromAsset(assetMgr, filePath);
          DotMatrixUtil.addImageToMyTheme(this.mAppContext, bitmap, newThemeId, "thumb_");
        }
        else if ((homeSize == 30) && (incomingcallSize == 30) && (notificationSize == 30))
        {
          String filePath = "images/" + filenameList.get(9);
          Bitmap bitmap = DotMatrixUtil.getBitmapFromAsset(assetMgr, filePath);
          String folderName = DotMatrixUtil.addImageToMyTheme(this.mAppContext, bitmap, newThemeId, "livewallpaper_");

          if (!TextUtils.isEmpty(folderName)) {
            // An IOException from opening any asset ends the copy loop through the outer catch, so
            // later frames are not copied.
            File folder = new File(getFilesDir().getPath() + File.separator + folderName);
            if (!folder.exists()) {
              folder.mkdir();
            }
            for (int idx = 0; idx < filenameList.size(); idx++) {
              String srcPath = "images/" + filenameList.get(idx);
              String targetPath = getFilesDir().getPath() + File.separator + folderName + File.separator + filenameList.get(idx);
              ThemeUtil.copyfileFromInputStream(assetMgr.open(srcPath), targetPath);
            }
          }
        }

        // Message 105 is removed before it is resent, so repeated applies within one second
        // collapse into a single delayed message.
        if (EventService.mHandler != null) {
          EventService.mHandler.removeMessages(105);
          EventService.mHandler.sendEmptyMessageDelayed(105, 1000L);
        }
        Log.d("DotMatrix", "[HtcThemeActivity] applyWithDotViewApk end");
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        // The stream is closed on every path, including the early return when is is null.
        if (is != null)
          try {
            is.close();
          } catch (IOException e1) {
            e1.printStackTrace();
          }
      }
    }
  }
}
