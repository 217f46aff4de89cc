/* Stand-in for the device maker's UI library: HtcAutoCompleteTextView, a text entry field with suggestions. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.widget.AutoCompleteTextView;

public class HtcAutoCompleteTextView extends AutoCompleteTextView {

    public HtcAutoCompleteTextView(Context context) {
        super(context);
    }
}
