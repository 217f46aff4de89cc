package com.htc.dotmatrix.customtheme;

import android.view.View;

/**
 * Shows and hides the status and navigation bars of a window through its decor view's system-UI
 * visibility flags, and reports each change to a listener. With system gesture checking on, bars
 * the system brings back by itself (a swipe in from the screen edge) are reported too.
 */
public class SystemUiController {

    public interface OnVisibilityChangeListener {
        void onVisibilityChange(boolean visible);
    }

    private static final int HIDE_FLAGS = View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;

    private final View mDecorView;
    private OnVisibilityChangeListener mListener;
    private boolean mVisible = true;

    public SystemUiController(View decorView) {
        mDecorView = decorView;
    }

    public void enableSystemGestureChecking(boolean enable) {
        mDecorView.setOnSystemUiVisibilityChangeListener(enable ? new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                setVisible((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0);
            }
        } : null);
    }

    public void setOnVisibilityChangeListener(OnVisibilityChangeListener listener) {
        mListener = listener;
    }

    public void toggle() {
        boolean visible = !mVisible;
        setVisible(visible);
        mDecorView.setSystemUiVisibility(visible ? 0 : HIDE_FLAGS);
    }

    private void setVisible(boolean visible) {
        if (visible == mVisible) {
            return;
        }
        mVisible = visible;
        if (mListener != null) {
            mListener.onVisibilityChange(visible);
        }
    }
}
