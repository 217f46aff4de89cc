package com.htc.dotmatrix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * The cover's full-screen frame (main_cover_view, id full_screen_layout). It hands every key
 * event to CoverService's KeyHandler and every touch event to its TouchHandler before the normal
 * dispatch; an event the handler reports as handled goes no further.
 */
public class GradientView extends RelativeLayout {
	private CoverService.KeyHandler mKeyHandler = null;
	private CoverService.TouchHandler mTouchHandler = null;

	public GradientView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setKeyHandler(CoverService.KeyHandler handler) {
		mKeyHandler = handler;
	}

	public void setTouchHandler(CoverService.TouchHandler handler) {
		mTouchHandler = handler;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (mKeyHandler != null && mKeyHandler.handleKeyEvent(event)) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The handler sees the whole gesture here, even the parts a child or the touch listener
		// consumes.
		if (mTouchHandler != null && mTouchHandler.handleTouchEvent(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
