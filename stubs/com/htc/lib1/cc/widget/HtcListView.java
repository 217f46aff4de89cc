/* Stand-in for the device maker's UI library: HtcListView, a ListView whose row dividers can be chosen row by row. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class HtcListView extends ListView {
    private final Paint mDividerPaint = new Paint();
    private IDividerController mDividerController;

    public HtcListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDividerPaint.setColor(0x40808080);
    }

    /**
     * From then on the list's own dividers are off, and a line is drawn under each row for which
     * the controller answers a divider type other than 0.
     */
    public void setDividerController(IDividerController controller) {
        mDividerController = controller;
        setDivider(null);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDividerController == null) {
            return;
        }
        float height = getResources().getDisplayMetrics().density;
        for (int i = 0; i < getChildCount(); i++) {
            if (mDividerController.getDividerType(getFirstVisiblePosition() + i) != 0) {
                View row = getChildAt(i);
                canvas.drawRect(row.getLeft(), row.getBottom() - height, row.getRight(), row.getBottom(), mDividerPaint);
            }
        }
    }
}
