/* Stand-in for the device maker's UI library: ActionBarExt, which puts the library's own action bar layout (an ActionBarContainer) into an activity's ActionBar. */
package com.htc.lib1.cc.widget;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

public class ActionBarExt {
    private final ActionBar mActionBar;
    private final ActionBarContainer mContainer;

    /**
     * The container replaces the bar's own title and icon as its custom view, filling the bar.
     */
    public ActionBarExt(Activity activity, ActionBar actionBar) {
        mActionBar = actionBar;
        mContainer = new ActionBarContainer(actionBar.getThemedContext());
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(mContainer, new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public ActionBarContainer getCustomContainer() {
        return mContainer;
    }

    public void setBackgroundDrawable(Drawable drawable) {
        mActionBar.setBackgroundDrawable(drawable);
    }
}
