/* Stand-in for the device maker's UI library: ActionBarContainer, the row inside the action bar holding an up arrow, left views, the centre (title) views and a progress spinner. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Children in order: the up arrow (shown by setBackUpEnabled), the left views, the centre slot
 * (takes the room left over) and the spinner (shown by setProgressVisibility).
 */
public class ActionBarContainer extends LinearLayout {
    private final TextView mBackUp;
    private final LinearLayout mCenter;
    private final ProgressBar mProgress;

    public ActionBarContainer(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);

        mBackUp = new TextView(context);
        mBackUp.setText("\u2190");
        mBackUp.setTextSize(24);
        mBackUp.setTextColor(Color.WHITE);
        mBackUp.setContentDescription("Up");
        mBackUp.setGravity(Gravity.CENTER);
        mBackUp.setPadding(padding, 0, padding, 0);
        mBackUp.setVisibility(GONE);
        addView(mBackUp, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        mCenter = new LinearLayout(context);
        mCenter.setGravity(Gravity.CENTER_VERTICAL);
        addView(mCenter, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));

        mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mProgress.setPadding(padding, 0, padding, 0);
        mProgress.setVisibility(GONE);
        addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void addLeftView(View view) {
        addView(view, indexOfChild(mCenter));
    }

    public void addCenterView(View view) {
        mCenter.addView(view);
    }

    public void setBackUpEnabled(boolean enabled) {
        mBackUp.setVisibility(enabled ? VISIBLE : GONE);
    }

    public void setBackUpOnClickListener(View.OnClickListener listener) {
        mBackUp.setOnClickListener(listener);
    }

    public void setProgressVisibility(int visibility) {
        mProgress.setVisibility(visibility);
    }
}
