/*
 * Builds the main screen: a full-size RelativeLayout whose fixed id holds one fragment at a time
 * (theme carousel, apps or settings). The fragment is picked from a sliding side menu, and a label
 * on the action bar also toggles that menu. onCreate builds the layout, the menu and the action
 * bar, shows the themes fragment, and may open the menu once as a first-run hint. When the sku
 * check passes and no holiday preference is stored, it shows a dialog; the answer is saved to
 * preferences and sent out as a broadcast. onDestroy dismisses the dialog if it is still showing.
 */
package com.htc.dotmatrix;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.dotmatrix.apps.AppsFragment;
import com.htc.dotmatrix.customtheme.ThemeCarousel;
import com.htc.dotmatrix.ui.DotViewSettingsFragment;
import com.htc.dotmatrix.ui.HtcThemeActivity;
import com.htc.dotmatrix.ui.SlidingMenuAdapter;
import com.htc.dotmatrix.utils.DotMatrixUtil;
import com.htc.dotmatrix.utils.ThemeUtil;
import com.htc.lib1.cc.util.ActionBarUtil;
import com.htc.lib1.cc.widget.ActionBarContainer;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.lib1.cc.widget.SlidingMenu;

public class MainActivity extends HtcThemeActivity
{
    private static final String LOG_PREFIX = "[MainActivity] ";

    /**
     * Id of the root layout, which is also the container for every fragment replace; it must stay
     * unique within the view hierarchy.
     */
    public static final int MAIN_CONTENT_VIEW_ID = 0x7b;

    public static final String FRAGMENT_TAG_THEMES = "themes";
    public static final String FRAGMENT_TAG_APPS = "apps";
    public static final String FRAGMENT_TAG_SETTINGS = "settings";
    /**
     * Label on the left of the action bar whose tap toggles the sliding menu. A getter exposes it,
     * and it can stay null if initActionBar stops early.
     */
    private TextView mActionBarText = null;

    private SlidingMenu mSlidingMenu = null;
    private ActionBarContainer mActionBarContainer = null;
    /**
     * Kept so that a second call can close an earlier dialog and onDestroy can dismiss the one
     * that is showing.
     */
    private HtcAlertDialog mRemindEnableHolidayDlg = null;

    /**
     * Menu item ids. The click handler compares the list row id against these values, so each
     * MenuItem must be built with the matching one; INVALID has no branch there.
     */
    protected static final int SLIDING_MENU_ITEM_INVALID = -1;
    protected static final int SLIDING_MENU_ITEM_THEMES = 0;
    protected static final int SLIDING_MENU_ITEM_APPS = 1;
    protected static final int SLIDING_MENU_ITEM_SETTINGS = 2;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d(CoverStateReceiver.LOG_TAG, LOG_PREFIX + "onCreate()");
        if (getWindow() != null)
        {
            // The window feature has to be requested before setContentView, which comes next.
            // Requesting it after content is set throws.
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        }
        RelativeLayout mainView = new RelativeLayout(this);
        mainView.setId(MAIN_CONTENT_VIEW_ID);
        mainView.setFitsSystemWindows(true);
        setContentView(mainView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mSlidingMenu = new SlidingMenu(this);
        mSlidingMenu.setTouchModeAbove(1);
        // The menu is 80 percent of the portrait width; for example, a 1080 pixel portrait width
        // gives 864 pixels. Because the portrait width is used, the menu keeps the same size in
        // landscape.
        mSlidingMenu.setBehindWidth((int)(ThemeUtil.getDevicePortraitWidth(this) * 0.8));
        mSlidingMenu.setMenu(R.layout.sliding_menu);
        
        View title = mSlidingMenu.getMenu().findViewById(R.id.title);
        int height = ActionBarUtil.getActionBarHeight(this, false);
        // The menu title row is given the same height as the action bar so the two line up.
        title.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        HtcListView listView = (HtcListView)mSlidingMenu.getMenu().findViewById(R.id.listview);
        SlidingMenuAdapter.MenuItem[] items = new SlidingMenuAdapter.MenuItem[] { 
                new SlidingMenuAdapter.MenuItem(SLIDING_MENU_ITEM_THEMES, getString(R.string.sliding_menu_item_themes), 0), 
                new SlidingMenuAdapter.MenuItem(SLIDING_MENU_ITEM_APPS, getString(R.string.sliding_menu_item_apps), 0), 
                new SlidingMenuAdapter.MenuItem(SLIDING_MENU_ITEM_SETTINGS, getString(R.string.sliding_menu_item_settings), 0)
                };
        // The adapter both supplies the menu rows and controls the list's dividers.
        SlidingMenuAdapter adapter = new SlidingMenuAdapter(items, this);
        listView.setAdapter(adapter);
        listView.setDividerController(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, final long id)
            {
                // Closing the menu is posted so it runs after this click callback returns, not in
                // the middle of it.
                mSlidingMenu.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mSlidingMenu.toggle();
                    }
                });
                Log.d(CoverStateReceiver.LOG_TAG, LOG_PREFIX + "onItemClick() id = " + id);
                // Each branch swaps in its fragment only when no fragment with that tag is already
                // present, so tapping the current item just closes the menu.
                if (id == SLIDING_MENU_ITEM_THEMES)
                {
                    showThemesFragment();
                }
                else if (id == SLIDING_MENU_ITEM_SETTINGS)
                {
                    showSettingsFragment();
                }
                else if (id == SLIDING_MENU_ITEM_APPS)
                {
                    showAppsFragment();
                }
            }
        });

        // The menu is attached only after its width, layout, adapter and listener are all set.
        mSlidingMenu.attachToActivity(this, 0);

        // initActionBar must run before enableActionBarThemeWithTexture, because it creates
        // mActionBarExt, which that call receives.
        showThemesFragment();
        initActionBar();
        ThemeUtil.enableActionBarThemeWithTexture(this, mActionBarExt);
        // The flag is recorded straight away, so the opening hint runs on just one launch. The
        // open itself is posted so that it happens after the first layout.
        if(ThemeUtil.isShowDrawerAnimation(this) ) 
        {
            mSlidingMenu.post(new Runnable() {
                @Override
                public void run() {
                    mSlidingMenu.showMenu(true);
                }
            });
            ThemeUtil.setDrawerAnimationHasShowed(this);
        }
	// The dialog is offered only when the sku check passes and no holiday preference is stored
	// yet; its buttons store that preference.
	if(DotMatrixUtil.isChinaSku() 
           && !ThemeUtil.isPrefContainHolidayEnable(this) )
	{
	    showRemindEnableHolidayDialog();
	}
    }

    public TextView getActionBarText()
    {
        return mActionBarText;
    }

    public SlidingMenu getSlidingMenu()
    {
        return mSlidingMenu;
    }

    public ActionBarContainer getActionBarContainer()
    {
        return mActionBarContainer;
    }

    private void initActionBar()
    {
        // mActionBarExt is a field inherited from the parent activity and is assigned here.
        // mActionBarContainer comes from it and is the parent used to inflate the label.
        mActionBarExt = new ActionBarExt(this, getActionBar());
        mActionBarContainer = mActionBarExt.getCustomContainer();
        mActionBarText = (TextView)getLayoutInflater().inflate(R.layout.sliding_menu_actionbar_toggle, mActionBarContainer, false);
        // If the container or the label is missing, no toggle label is added and the getters may
        // return null.
        if (mActionBarContainer == null || mActionBarText == null)
        {
            return;
        }
        mActionBarText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSlidingMenu.toggle();
            }
        });
        mActionBarContainer.addLeftView(mActionBarText);
        mActionBarContainer.setClickable(true);
    }


    private void showThemesFragment()
    {
        FragmentManager fragmentManager = getFragmentManager();
        Fragment pagerFragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG_THEMES);
        // A transaction is begun on every call but committed only when no fragment with this tag
        // exists. commitAllowingStateLoss lets the swap happen even after the activity's state has
        // been saved, but that change may not be restored later.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (pagerFragment == null)
        {
            fragmentTransaction.replace(MAIN_CONTENT_VIEW_ID, new ThemeCarousel(), FRAGMENT_TAG_THEMES);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    private void showAppsFragment()
    {
        FragmentManager fragmentManager = getFragmentManager();
        Fragment pagerFragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG_APPS);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (pagerFragment == null)
        {
            fragmentTransaction.replace(MAIN_CONTENT_VIEW_ID, new AppsFragment(), FRAGMENT_TAG_APPS);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    private void showSettingsFragment()
    {
        FragmentManager fragmentManager = getFragmentManager();
        Fragment pagerFragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG_SETTINGS);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (pagerFragment == null)
        {
            fragmentTransaction.replace(MAIN_CONTENT_VIEW_ID, new DotViewSettingsFragment(), FRAGMENT_TAG_SETTINGS);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    private void showRemindEnableHolidayDialog()
    {

	// A dialog that is still showing is dismissed before the new one is built, so only one is on
	// screen at a time.
	if (mRemindEnableHolidayDlg != null)
	{
	    if (mRemindEnableHolidayDlg.isShowing())
	    {
	        mRemindEnableHolidayDlg.dismiss();
		mRemindEnableHolidayDlg = null;
	    }
	}

	mRemindEnableHolidayDlg = new HtcAlertDialog.Builder(this)
	  .setTitle(R.string.remind_get_holiday_title)
	  .setMessage(R.string.remind_get_holiday_content)
	  .setCancelable(true)
	  .setOnCancelListener(
		new DialogInterface.OnCancelListener()
		{
			// Cancelling stores no preference and sends no broadcast.
			@Override
			public void onCancel(DialogInterface dialog)
			{
				if (dialog != null)
					dialog.dismiss();
			}
		}
	  )
	  .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
          {
		public void onClick(DialogInterface dialog, int which)
		{
		    // OK stores true and broadcasts the turn-on action; the Cancel button below stores
		    // false and broadcasts the turn-off action.
		    ThemeUtil.setFlagShowHolidayThemeAutoToPref(MainActivity.this, true);
		    sendBroadcast(new Intent("com.htc.action.notifyturnonholiday"));
		}
	  })
	  .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which)
		{
		    ThemeUtil.setFlagShowHolidayThemeAutoToPref(MainActivity.this, false);
		    sendBroadcast(new Intent("com.htc.action.notifyturnoffholiday"));
		}
	  })
	  .create();
	mRemindEnableHolidayDlg.show();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Dismissing here keeps a showing dialog from outliving the activity's window.
        if (mRemindEnableHolidayDlg != null)
        {
            if (mRemindEnableHolidayDlg.isShowing())
            {
                mRemindEnableHolidayDlg.dismiss();
                mRemindEnableHolidayDlg = null;
            }
        }
    }
}
