/* Stand-in for the device maker's UI library: HtcPagerFragment, a fragment showing a tab bar over a pager of the adapter its subclass makes. */
package com.htc.lib1.cc.view.viewpager;

import android.app.Fragment;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.htc.lib1.cc.view.tabbar.TabBar;

/**
 * The tab bar holds one title per page (the adapter's page titles) and is rebuilt when pages are
 * added or another page is selected; tapping a title shows its page. The current title is white
 * and bold, the others grey.
 */
public abstract class HtcPagerFragment extends Fragment {
    private TabBar mTabBar;
    private HtcViewPager mPager;
    private HtcPagerAdapter mAdapter;

    protected abstract HtcPagerAdapter onCreateAdapter(Context context);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        mTabBar = new TabBar(context);
        root.addView(mTabBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (48 * context.getResources().getDisplayMetrics().density)));
        mPager = new HtcViewPager(context);
        // A fixed id: the pages are fragments placed in the pager by id, also after a restore.
        mPager.setId(android.R.id.tabcontent);
        root.addView(mPager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        mAdapter = onCreateAdapter(context);
        mAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                updateTabs();
            }
        });
        mPager.setAdapter(mAdapter);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabs();
            }
        });
        updateTabs();
        return root;
    }

    private void updateTabs() {
        mTabBar.removeAllViews();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            final int page = i;
            boolean current = page == mPager.getCurrentItem();
            TextView tab = new TextView(mTabBar.getContext());
            tab.setText(mAdapter.getPageTitle(page));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setTextColor(current ? Color.WHITE : 0xFFB0BEC5);
            tab.setTypeface(current ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            tab.setSelected(current);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(page);
                }
            });
            mTabBar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
    }

    public HtcPagerAdapter getAdapter() {
        return mAdapter;
    }

    public HtcViewPager getPager() {
        return mPager;
    }

    public TabBar getTabBar() {
        return mTabBar;
    }
}
