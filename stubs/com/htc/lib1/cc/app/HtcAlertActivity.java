/* Stand-in for the device maker's UI library: HtcAlertActivity, an activity shown as an alert (title, message, up to two buttons) built from mAlertParams. */
package com.htc.lib1.cc.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The activity is meant to have a dialog theme: setupAlert() puts the alert into its own window.
 * A button calls its listener with this activity as the dialog, then the activity finishes, as
 * cancel() and dismiss() do.
 */
public class HtcAlertActivity extends Activity implements DialogInterface {

    public static class AlertParams {
        public CharSequence mTitle;
        public CharSequence mMessage;
        public CharSequence mPositiveButtonText;
        public DialogInterface.OnClickListener mPositiveButtonListener;
        public CharSequence mNegativeButtonText;
        public DialogInterface.OnClickListener mNegativeButtonListener;
    }

    protected final AlertParams mAlertParams = new AlertParams();

    protected void setupAlert() {
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        LinearLayout alert = new LinearLayout(this);
        alert.setOrientation(LinearLayout.VERTICAL);
        alert.setPadding(padding, padding, padding, padding / 3);

        TextView title = new TextView(this);
        title.setTextAppearance(android.R.style.TextAppearance_Material_Title);
        title.setText(mAlertParams.mTitle);
        alert.addView(title);

        TextView message = new TextView(this);
        message.setTextAppearance(android.R.style.TextAppearance_Material_Subhead);
        message.setText(mAlertParams.mMessage);
        message.setPadding(0, padding / 2, 0, padding / 2);
        alert.addView(message);

        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.END);
        addButton(buttons, mAlertParams.mNegativeButtonText, mAlertParams.mNegativeButtonListener, BUTTON_NEGATIVE);
        addButton(buttons, mAlertParams.mPositiveButtonText, mAlertParams.mPositiveButtonListener, BUTTON_POSITIVE);
        alert.addView(buttons);

        setContentView(alert);
    }

    private void addButton(LinearLayout buttons, CharSequence text,
            final DialogInterface.OnClickListener listener, final int which) {
        if (text == null) {
            return;
        }
        Button button = new Button(this, null, android.R.attr.buttonBarButtonStyle);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(HtcAlertActivity.this, which);
                }
                dismiss();
            }
        });
        buttons.addView(button);
    }

    @Override
    public void cancel() {
        finish();
    }

    @Override
    public void dismiss() {
        finish();
    }
}
