package com.htc.dotmatrix.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

import com.htc.dotmatrix.utils.DotMatrixUtil;

/**
 * Text of the cover drawn with a vertical gradient: the text colour at the top of the text area
 * fading to GRADIENT_END_ALPHA of it at the bottom, like the rows of the gradient background.
 */
public class TextGradientBase extends TextView {
	private static final float GRADIENT_END_ALPHA = 0.5f;

	public TextGradientBase(Context context) {
		super(context);
	}

	public TextGradientBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextGradientBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Set on every draw, so colour and size changes are followed.
		int color = getCurrentTextColor();
		getPaint().setShader(new LinearGradient(0, getTotalPaddingTop(), 0, getHeight() - getTotalPaddingBottom(),
				color, DotMatrixUtil.adjustColorAlpha(color, GRADIENT_END_ALPHA), Shader.TileMode.CLAMP));
		super.onDraw(canvas);
	}
}
