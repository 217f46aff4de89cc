/*
 * Stand-in for the device maker's dot-view image processing: shrinks a picture to the dot grid,
 * one pixel per dot.
 */
package com.htc.dotviewprocessing;

import android.graphics.Bitmap;

public class WallpaperMaker {
    /**
     * Halves the picture while it is at least twice the grid, so each step averages 2x2 pixels,
     * then scales the rest of the way: each dot gets the mean colour of its area.
     */
    public Bitmap convertDotViewWallpaper(Bitmap src, int width, int height) {
        Bitmap bitmap = src;
        while (bitmap.getWidth() >= width * 2 && bitmap.getHeight() >= height * 2) {
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
