/* Stand-in for the device maker's theme library: ThemeFileUtil, which copies the files of the applied system theme into the app and records which theme the app has applied. A phone without the maker's theme service has no theme files. */
package com.htc.lib1.theme;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

public class ThemeFileUtil {

    public enum ThemeFile {
        Dotview
    }

    public interface FileCallback {
        void onCompleted(Context context, ThemeFileTaskInfo result);
    }

    public static class ThemeFileTaskInfo {
        private final String mAppLocalThemePath;
        private final long mTimeCost;

        ThemeFileTaskInfo(String appLocalThemePath, long timeCost) {
            mAppLocalThemePath = appLocalThemePath;
            mTimeCost = timeCost;
        }

        public String getAppLocalThemePath() {
            return mAppLocalThemePath;
        }

        public long getTimeCost() {
            return mTimeCost;
        }
    }

    /**
     * There is nothing to copy, so the callback hears on the main thread, in 0 ms, that the app's
     * theme folder (files/theme, left empty) is ready.
     */
    public static void getThemeFilesAsync(final Context context, final FileCallback callback, ThemeFile[] files) {
        final ThemeFileTaskInfo result = new ThemeFileTaskInfo(new File(context.getFilesDir(), "theme").getPath(), 0);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(context, result);
            }
        });
    }

    /** Without the theme service there is no record of applied themes to keep. */
    public static void saveAppliedThemeInfo(Context context, int type) {
    }
}
