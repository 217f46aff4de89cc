/* Stand-in for the device maker's UI library: HtcCommonUtil, the app's link to the system theme service (theme colours and textures, theme change notices). A phone without the maker's theme service has one plain theme: fixed colours, no textures, no theme packages. */
package com.htc.lib1.cc.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.htc.lib1.theme.ThemeFileUtil;

import java.util.ArrayList;

public class HtcCommonUtil {
    private static final int COLOR_TYPE_SELECTION = 6;
    private static final int CATEGORY_COLOR = 0xFF00796B;
    private static final int SELECTION_COLOR = 0xFF80CBC4;

    public interface ThemeChangeObserver {
        void onThemeChange(int type);
    }

    private static final SparseArray<ArrayList<ThemeChangeObserver>> sObservers =
            new SparseArray<ArrayList<ThemeChangeObserver>>();

    /** The plain theme needs no setting up. */
    public static void initTheme(Context context, int type) {
    }

    /** The callback hears when the theme's files are ready (at once: there are none to copy). */
    public static void initTheme(Context context, int type, ThemeFileUtil.FileCallback callback) {
        ThemeFileUtil.getThemeFilesAsync(context, callback, ThemeFileUtil.ThemeFile.values());
    }

    /** Type 6 is the text selection colour; the others are the category colour of bars and tabs. */
    public static int getCommonThemeColor(Context context, int type) {
        return type == COLOR_TYPE_SELECTION ? SELECTION_COLOR : CATEGORY_COLOR;
    }

    /** The plain theme has no textures: callers fall back to the colour. */
    public static Drawable getCommonThemeTexture(Context context, int type) {
        return null;
    }

    /** Tells the observers registered for this type of theme change. */
    public static void notifyChange(Context context, int type) {
        ArrayList<ThemeChangeObserver> observers;
        synchronized (sObservers) {
            ArrayList<ThemeChangeObserver> registered = sObservers.get(type);
            if (registered == null) {
                return;
            }
            observers = new ArrayList<ThemeChangeObserver>(registered);
        }
        for (ThemeChangeObserver observer : observers) {
            observer.onThemeChange(type);
        }
    }

    /** Nothing is cached from the old configuration. */
    public static void updateCommonResConfiguration(Context context) {
    }

    public static void registerThemeChangeObserver(Context context, int type, ThemeChangeObserver observer) {
        synchronized (sObservers) {
            ArrayList<ThemeChangeObserver> registered = sObservers.get(type);
            if (registered == null) {
                registered = new ArrayList<ThemeChangeObserver>();
                sObservers.put(type, registered);
            }
            registered.add(observer);
        }
    }

    public static void unregisterThemeChangeObserver(int type, ThemeChangeObserver observer) {
        synchronized (sObservers) {
            ArrayList<ThemeChangeObserver> registered = sObservers.get(type);
            if (registered != null) {
                registered.remove(observer);
            }
        }
    }

    /** Resources of an installed theme package: none is installed. */
    public static Resources getResources(Context context, String name, String path) {
        return null;
    }
}
