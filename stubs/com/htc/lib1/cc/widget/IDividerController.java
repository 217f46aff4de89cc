/* Stand-in for the device maker's UI library: IDividerController, which tells an HtcListView the divider of each row. */
package com.htc.lib1.cc.widget;

public interface IDividerController {
    /** 0: no divider under the row at this position; any other value: a divider. */
    int getDividerType(int position);
}
