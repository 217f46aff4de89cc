/*
 * Serves a list menu built from a fixed array of MenuItem entries, each either a selectable item
 * or a separator heading. getItemViewType returns the entry's type, so the list keeps recycled
 * views per type. getView inflates only when no recycled view is given, then writes the title into
 * the separator or into the item layout's first child. Separators are disabled, and getDividerType
 * reports 1 only for items not directly followed by a separator.
 */
package com.htc.dotmatrix.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.htc.dotmatrix.R;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcListItemSeparator;
import com.htc.lib1.cc.widget.IDividerController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SlidingMenuAdapter extends BaseAdapter implements IDividerController {

    public static class MenuItem {

        /**
         * The two type values must stay 0 and 1, because getItemViewType returns them directly and
         * getViewTypeCount is 2.
         */
        public static final int TYPE_ITEM = 0;
        public static final int TYPE_SEPARATOR = 1;

        long id;
        String title;
        int type;

        public MenuItem(final long id, final String title, final int type) {
            this.id    = id;
            this.title = title;
            this.type  = type;
        }
    }

    private List<MenuItem> mItems = new ArrayList<MenuItem>();
    private LayoutInflater mInflater;

    public SlidingMenuAdapter(final MenuItem[] menuItems, final Context context) {
        // Arrays.asList gives a fixed-size list backed by the passed array, so the menu cannot
        // grow or shrink through this adapter.
        mItems = Arrays.asList(menuItems);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public MenuItem getItem(final int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Returns the caller's own id for the entry, not its position.
        return mItems.get(position).id;
    }

    // return types count of row List views
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    // return view type by position
    @Override
    public int getItemViewType(final int position) {
        return this.getItem(position).type;
    }

    // return View by position
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        boolean is_separator = (this.getItemViewType(position) == MenuItem.TYPE_SEPARATOR);

        // A recycled view always matches this position's type, since the list pools views by
        // getItemViewType, so the casts below are safe to reuse.
        if (convertView == null) { 
            if (is_separator) {
                convertView = mInflater.inflate(R.layout.common_list_separator, null);    
            } else { 
                convertView = mInflater.inflate(R.layout.common_white_list_item, parent, false);
                final ViewGroup two_line = (ViewGroup)convertView;
                HtcListItem2LineText htcli = (HtcListItem2LineText)two_line.getChildAt(0);
                // Item rows show only the primary line. This is set once when the row is inflated,
                // and recycled rows keep it.
                htcli.setSecondaryTextVisibility(View.GONE);
            }
        }

        final String title = this.getItem(position).title;

        if (is_separator) {
           final HtcListItemSeparator separator = (HtcListItemSeparator) convertView;
           separator.setText(0, title);
        } else {
           final ViewGroup two_line = (ViewGroup)convertView;
           final HtcListItem2LineText htcli = (HtcListItem2LineText)two_line.getChildAt(0);
           htcli.setPrimaryText(title);
        }
        return convertView;
    }

    @Override
    public int getDividerType(final int position) {
        // Returns 1 for an item that is last or is followed by another item, else 0. Example for
        // [separator, A, B, separator, C]: A gives 1, B gives 0, C gives 1, and both separators
        // give 0.
        return (((this.getItemViewType(position) != MenuItem.TYPE_SEPARATOR) /* is item neither separator? */
                && (position >= this.getCount() - 1
                    || this.getItemViewType(position + 1) != MenuItem.TYPE_SEPARATOR))) /* is it last, or next item no separator? */
               ? 1 : 0;
    }

    // return enabled item
    @Override
    public boolean isEnabled(final int position) {
        // Separator headings cannot be clicked or selected.
        return this.getItemViewType(position) != MenuItem.TYPE_SEPARATOR;
    }
}
