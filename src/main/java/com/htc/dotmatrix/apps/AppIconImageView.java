package com.htc.dotmatrix.apps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Icon of one cell in the apps grid (all_apps_item layout).
 */
public class AppIconImageView extends ImageView {

    public AppIconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
