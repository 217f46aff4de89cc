/* Stand-in for the device maker's UI library: HtcAlertDialog, an AlertDialog with its own Builder. */
package com.htc.lib1.cc.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class HtcAlertDialog extends AlertDialog {

    protected HtcAlertDialog(Context context) {
        super(context);
    }

    /**
     * Collects the dialog's parts; create() builds the HtcAlertDialog. A list of items is shown as
     * the dialog's view: a plain list closes the dialog after a tap, a single-choice list (one
     * row ticked) leaves that to the listener, as AlertDialog does.
     */
    public static class Builder {
        private final Context mContext;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private boolean mCancelable = true;
        private OnCancelListener mOnCancelListener;
        private CharSequence mPositiveButtonText;
        private OnClickListener mPositiveButtonListener;
        private CharSequence mNegativeButtonText;
        private OnClickListener mNegativeButtonListener;
        private CharSequence[] mItems;
        private boolean mSingleChoice;
        private int mCheckedItem;
        private OnClickListener mItemsListener;
        private View mView;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(int titleId) {
            mTitle = mContext.getText(titleId);
            return this;
        }

        public Builder setMessage(int messageId) {
            mMessage = mContext.getText(messageId);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setOnCancelListener(OnCancelListener listener) {
            mOnCancelListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textId, OnClickListener listener) {
            mPositiveButtonText = mContext.getText(textId);
            mPositiveButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, OnClickListener listener) {
            mNegativeButtonText = mContext.getText(textId);
            mNegativeButtonListener = listener;
            return this;
        }

        public Builder setItems(int itemsId, OnClickListener listener) {
            return setItems(mContext.getResources().getTextArray(itemsId), listener);
        }

        public Builder setItems(CharSequence[] items, OnClickListener listener) {
            mItems = items;
            mItemsListener = listener;
            mSingleChoice = false;
            return this;
        }

        public Builder setSingleChoiceItems(int itemsId, int checkedItem, OnClickListener listener) {
            setItems(itemsId, listener);
            mSingleChoice = true;
            mCheckedItem = checkedItem;
            return this;
        }

        public Builder setView(View view) {
            mView = view;
            return this;
        }

        public HtcAlertDialog create() {
            final HtcAlertDialog dialog = new HtcAlertDialog(mContext);
            dialog.setTitle(mTitle);
            dialog.setMessage(mMessage);
            dialog.setCancelable(mCancelable);
            dialog.setOnCancelListener(mOnCancelListener);
            if (mPositiveButtonText != null) {
                dialog.setButton(BUTTON_POSITIVE, mPositiveButtonText, mPositiveButtonListener);
            }
            if (mNegativeButtonText != null) {
                dialog.setButton(BUTTON_NEGATIVE, mNegativeButtonText, mNegativeButtonListener);
            }
            if (mItems != null) {
                ListView list = new ListView(dialog.getContext());
                // The rows use the public simple_list_item layouts, not the select_dialog row
                // layouts AlertDialog uses for its lists, so rows here may look different from
                // AlertDialog's.
                list.setAdapter(new ArrayAdapter<CharSequence>(dialog.getContext(), mSingleChoice
                        ? android.R.layout.simple_list_item_single_choice
                        : android.R.layout.simple_list_item_1, mItems));
                if (mSingleChoice) {
                    list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    list.setItemChecked(mCheckedItem, true);
                }
                final boolean singleChoice = mSingleChoice;
                final OnClickListener itemsListener = mItemsListener;
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Unlike AlertDialog, which attaches no item click handler when the items
                        // listener is null, this stub calls the listener with no null check, so
                        // tapping a row of a list set with a null listener throws here.
                        itemsListener.onClick(dialog, position);
                        if (!singleChoice) {
                            dialog.dismiss();
                        }
                    }
                });
                dialog.setView(list);
            } else if (mView != null) {
                dialog.setView(mView);
            }
            return dialog;
        }
    }
}
