/* Stand-in for the device maker's theme library: ThemeWallpaper, which hands the cover's dot view wallpaper to the system theme picker. Without the maker's theme picker, the picture is kept as the PNG files/dotview_wallpaper.png in the app's private storage. */
package com.htc.lib1.theme;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

public class ThemeWallpaper {
    private static final String WALLPAPER_FILE = "dotview_wallpaper.png";

    public static void writeDotViewWallpaperToThemePicker(Context context, Bitmap bitmap) throws IOException {
        try (FileOutputStream out = context.openFileOutput(WALLPAPER_FILE, Context.MODE_PRIVATE)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
