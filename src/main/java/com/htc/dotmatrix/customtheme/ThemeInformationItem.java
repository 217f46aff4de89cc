package com.htc.dotmatrix.customtheme;

import android.content.Intent;
import android.graphics.Bitmap;

import com.htc.dotmatrix.utils.ThemeUtil;

/**
 * One cell of a theme grid: its thumbnail, the thumbnail's file name, the shown name and the
 * preview intent a tap starts. mType is one of ThemeUtil.TYPE_NO_THEME, TYPE_PRELOAD_THEME and
 * TYPE_CUSTOM_THEME; only custom themes can be marked for deletion.
 */
public class ThemeInformationItem {
    public Bitmap mThumbnailBmp;
    public String mThumbPngFilename;
    public String mThemeCustomName;
    public Intent mIntent;
    public boolean mActive;
    public boolean mDelete = false;
    public int mType;

    /**
     * Builds a user's own theme (TYPE_CUSTOM_THEME).
     */
    public ThemeInformationItem(Bitmap thumbnailBmp, String thumbPngFilename, String themeCustomName,
            Intent intent, boolean active) {
        this(thumbnailBmp, thumbPngFilename, themeCustomName, intent, active, ThemeUtil.TYPE_CUSTOM_THEME);
    }

    public ThemeInformationItem(Bitmap thumbnailBmp, String thumbPngFilename, String themeCustomName,
            Intent intent, boolean active, int type) {
        mThumbnailBmp = thumbnailBmp;
        mThumbPngFilename = thumbPngFilename;
        mThemeCustomName = themeCustomName;
        mIntent = intent;
        mActive = active;
        mType = type;
    }
}
