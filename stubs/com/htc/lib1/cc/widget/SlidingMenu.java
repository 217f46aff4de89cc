/* Stand-in for the device maker's UI library: SlidingMenu, a drawer whose menu lies behind the content and is shown by sliding the content aside. */
package com.htc.lib1.cc.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;

/**
 * The menu (behind view, setMenu) sits at the left edge, setBehindWidth wide; the content (above
 * view) covers it and slides right by that width to show it. Touch mode of the content:
 * 0 a swipe from the left margin opens the menu, 1 a swipe anywhere does, 2 no swipe does. A shown
 * menu closes on a swipe or a tap on the content in every mode.
 */
public class SlidingMenu extends FrameLayout {
    private static final int TOUCH_MODE_MARGIN = 0;
    private static final int TOUCH_MODE_FULLSCREEN = 1;
    private static final int TOUCH_MARGIN_DP = 32;
    private static final int SLIDE_DURATION_MS = 250;

    private final FrameLayout mAbove;
    private final int mTouchSlop;
    private final int mTouchMargin;
    private View mMenu;
    private int mBehindWidth;
    private int mTouchModeAbove = TOUCH_MODE_MARGIN;
    private boolean mMenuShowing = false;
    private float mDownX;
    private float mDownY;
    private float mDownOffset;
    private boolean mCanDrag;
    private boolean mDragging;

    public SlidingMenu(Context context) {
        super(context);
        mAbove = new FrameLayout(context);
        addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTouchMargin = (int) (TOUCH_MARGIN_DP * getResources().getDisplayMetrics().density);
    }

    public void setTouchModeAbove(int mode) {
        mTouchModeAbove = mode;
    }

    public void setBehindWidth(int width) {
        mBehindWidth = width;
    }

    /**
     * Inflates the menu layout behind the content, setBehindWidth wide. Like the window's content
     * it is kept clear of the status bar.
     */
    public void setMenu(int layoutResId) {
        mMenu = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
        mMenu.setFitsSystemWindows(true);
        mMenu.setVisibility(INVISIBLE);
        addView(mMenu, 0, new LayoutParams(mBehindWidth, LayoutParams.MATCH_PARENT));
    }

    /** Menu and content each keep clear of the system bars, so both are given the window's insets. */
    @Override
    public WindowInsets dispatchApplyWindowInsets(WindowInsets insets) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).dispatchApplyWindowInsets(insets);
        }
        return insets;
    }

    public View getMenu() {
        return mMenu;
    }

    /**
     * Moves the activity's window content, action bar included (slide style 0, the one this
     * library is used with), into the slider: the decor view's child becomes the above view and
     * the slider takes its place.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        decor.removeView(content);
        mAbove.addView(content);
        decor.addView(this, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void toggle() {
        slideTo(!mMenuShowing, true);
    }

    public void showMenu(boolean animate) {
        slideTo(true, animate);
    }

    private void slideTo(boolean show, boolean animate) {
        mMenuShowing = show;
        int offset = show ? mBehindWidth : 0;
        if (animate) {
            mMenu.setVisibility(VISIBLE);
            mAbove.animate().translationX(offset).setDuration(SLIDE_DURATION_MS)
                    .withEndAction(this::updateMenuVisibility);
        } else {
            setOffset(offset);
        }
    }

    private void setOffset(float offset) {
        mAbove.animate().cancel();
        mAbove.setTranslationX(offset);
        updateMenuVisibility();
    }

    /** The content is see-through where the window background shows, so a shut menu is hidden. */
    private void updateMenuVisibility() {
        mMenu.setVisibility(mAbove.getTranslationX() > 0 ? VISIBLE : INVISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            mDownY = ev.getY();
            mDownOffset = mAbove.getTranslationX();
            mDragging = false;
            if (mMenuShowing) {
                // The visible strip of content takes every touch: a tap or a swipe closes.
                mCanDrag = mDownX >= mDownOffset;
                return mCanDrag;
            }
            mCanDrag = mTouchModeAbove == TOUCH_MODE_FULLSCREEN
                    || (mTouchModeAbove == TOUCH_MODE_MARGIN && mDownX < mTouchMargin);
            return false;
        case MotionEvent.ACTION_MOVE:
            return startDrag(ev);
        default:
            return false;
        }
    }

    /** A drag starts once the touch has moved farther across than along and past the slop. */
    private boolean startDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        if (!mDragging && mCanDrag && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
            mDragging = true;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            return mCanDrag;
        case MotionEvent.ACTION_MOVE:
            if (startDrag(ev)) {
                setOffset(Math.max(0, Math.min(mBehindWidth, mDownOffset + ev.getX() - mDownX)));
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mDragging) {
                slideTo(mAbove.getTranslationX() > mBehindWidth / 2f, true);
            } else if (mMenuShowing) {
                slideTo(false, true);
            }
            mDragging = false;
            return true;
        default:
            return true;
        }
    }
}
