/*
 * Shows a settings screen listing notification sources, each row with an icon, a label and a
 * checkbox, followed by a last row that opens a further settings screen. On every resume,
 * updateListItem rebuilds mInformationItems from the installed launchable packages. It adds fixed
 * rows for phone, voice mail, text messages and mail, chosen by ROM type, then the first-level app
 * rows sorted by label, then the "more" row. ViewAdapter turns each list entry into a new row view
 * and reads its checkbox state through ThemeUtil.getNotifications. The click listener toggles that
 * row's checkbox and writes the new state back through ThemeUtil.setNotifications. Both look rows
 * up by position in the same mInformationItems list, so list order is row order.
 */
package com.htc.dotmatrix.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.htc.dotmatrix.CoverService;
import com.htc.dotmatrix.R;
import com.htc.dotmatrix.utils.DotMatrixUtil;
import com.htc.dotmatrix.utils.ThemeUtil;
import com.htc.lib1.cc.widget.ActionBarContainer;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.ActionBarText;
import com.htc.lib1.cc.widget.HtcCheckBox;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem1LineCenteredText;
import com.htc.lib1.cc.widget.HtcListItemColorIcon;
import com.htc.lib1.cc.widget.HtcListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class NotificationSettingsActivity extends HtcThemeActivity {
	
	// class
	class InformationItem {
		public String mItemName = "";
		public String mItemPackageName = "";
		/**
		 * -1 matches none of the resource ids compared in the listener, setDefaultCheckBox and
		 * getView, so app rows always fall through to the branches keyed by mItemPackageName.
		 */
		public int mItemNameRes = -1;
		public boolean mCheckbox = false;
		
		public InformationItem(int id, boolean checkbox) {
			mItemNameRes = id;
			mCheckbox = checkbox;
		}
		
		public InformationItem(String name, String packageName, boolean checkbox) {
			mItemName = name;
			mItemPackageName = packageName;
			mCheckbox = checkbox;
		}
	}
	
	// constants
	private static final String LOG_PREFIX = "[NotificationSettingsActivity] ";
	
	// variables
    private ArrayList<InformationItem> mInformationItems = null;
    private HtcListView mList;
    private PackageManager mPackageManager;
    private ListAdapter mAdapter;
    /**
     * Saves a row's new checkbox state, or opens the further settings screen for the "more" row.
     */
    private AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener()
    {
		@Override
		public void onItemClick(AdapterView<?> parent, View rowView, int position, long id) {
			if (mInformationItems == null) {
				Log.w("DotMatrix", LOG_PREFIX + "onItemClick, mInformationItems is null!!");
			} else if (position < mInformationItems.size()) {
    			boolean bChecked = false;
    			InformationItem item = mInformationItems.get(position);
    			if (rowView != null) {
    				if (rowView instanceof HtcListItem) {
    					// the checkbox is the third component of the list item
    					View view = ((HtcListItem) rowView).getChildAt(2);
    					// Only rows with an icon have a third child. The "more" row holds just its
    					// text view, so getChildAt(2) gives null there and bChecked stays false.
    					if (view != null) {
    						if (view instanceof HtcCheckBox) {
    							HtcCheckBox cb = (HtcCheckBox) view;
    							// The checkbox itself is not clickable (see getView), so a row
    							// click is the only thing that toggles it; the state after
    							// toggling is what gets stored.
    							cb.toggle();
    							bChecked = cb.isChecked();
    						}
    					}
    				}
    			}
    			// Uses the same resource-id-to-event mapping as setDefaultCheckBox, so a value
    			// written here is read back by the same key.
    			if (item.mItemNameRes == R.string.notification_more) {
	    			Intent intent = new Intent(mAppContext, MoreNotificationSettingsActivity.class);
	    			try {
	    				startActivity(intent);
	    			} catch (ActivityNotFoundException exception) { 
	    				Log.d("DotMatrix", LOG_PREFIX + "Can't launch MoreNotificationSettingsActivity");
	    			}
    			} else if (item.mItemNameRes == R.string.notification_phone) {
    				ThemeUtil.setNotifications(mAppContext, CoverService.EVENT_NOTIFICATION_MISSED_CALL, bChecked);
    			} else if (item.mItemNameRes == R.string.notification_voice_mail) {
    				ThemeUtil.setNotifications(mAppContext, CoverService.EVENT_NOTIFICATION_VOICEMAIL, bChecked);
    			} else if (item.mItemNameRes == R.string.notification_text_messages) {
    				ThemeUtil.setNotifications(mAppContext, CoverService.EVENT_NOTIFICATION_SMS, bChecked);
    			} else if (item.mItemNameRes == R.string.notification_mails) {
    				ThemeUtil.setNotifications(mAppContext, CoverService.EVENT_NOTIFICATION_EMAIL, bChecked);
    			} else {
    				// App rows store their setting under the package name.
    				ThemeUtil.setNotifications(mAppContext, item.mItemPackageName, bChecked);
    			}
    			
			} else {
				Log.d("DotMatrix", LOG_PREFIX + "invalid position value: " + position);
			}
		}
    	
    };
    
    // function
    void initActionBar() {
		// initial ActionBar
		mActionBarExt = new ActionBarExt(this, this.getActionBar());
		ActionBarContainer abtContainer = null;
		if (mActionBarExt != null) {
			abtContainer = mActionBarExt.getCustomContainer();
		}
		
		// initial customized content to ActionBar
		if (abtContainer != null) {
			abtContainer.setBackUpEnabled(true);
			abtContainer.setBackUpOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();	
				}
			});
			ActionBarText abtPrimaryText = new ActionBarText(this);
			abtPrimaryText.setPrimaryText(R.string.title_notification);
			abtContainer.addCenterView(abtPrimaryText);
		}
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	Log.d("DotMatrix", LOG_PREFIX + "onCreate()...");
        super.onCreate(savedInstanceState);
        if (mAppContext != null) {
    		// Without a package manager, updateListItem only logs and the list stays empty.
    		mPackageManager = mAppContext.getPackageManager();
    	}
        
        if (getWindow() != null) {
        }
        
        initActionBar();
		ThemeUtil.enableActionBarThemeWithTexture(this, mActionBarExt);
		
        setContentView(R.layout.settings_notification_listview);
        if (mInformationItems == null) {
        	mInformationItems = new ArrayList<NotificationSettingsActivity.InformationItem>();
        }
        
        // initial list adapter
        if (mAdapter == null) {
        	mAdapter = new ViewAdapter();
        }
        
        // If the layout lacks this view, only a log is written and no rows are shown.
        mList = (HtcListView)findViewById(R.id.notification_listview);
        if (mList != null) {
        	mList.setAdapter(mAdapter);
        	mList.setOnItemClickListener(mOnClickListener);
        	
        } else {
        	Log.d("DotMatrix", LOG_PREFIX + "mList is null");
        }
        
    }
    
    @Override
	protected void onResume() {
    	Log.d("DotMatrix", LOG_PREFIX + "onResume()...");
        super.onResume();
        // The rows and their checkbox states are rebuilt on every resume, including after
        // returning from the further settings screen. notifyDataSetChanged then makes the list
        // redraw from the new contents.
        updateListItem();
        if (mAdapter != null) {
        	((ViewAdapter)mAdapter).notifyDataSetChanged();
        }
    }
    
    @Override
	protected void onDestroy() {
    	// Drops the adapter and empties the shared row list once the activity goes away.
    	super.onDestroy();
    	if (mAdapter != null) {
    		mAdapter = null;
    	}
    	if (mInformationItems != null) {
    		mInformationItems.clear();
    	}
    }
    
    /**
     * Sets a checkbox from the stored setting using the same keys the click listener writes, so
     * the displayed state matches what a click last saved. Null arguments do nothing.
     */
    private void setDefaultCheckBox(InformationItem item, HtcCheckBox cbox) {
    	if (item != null && cbox != null) {
    		if (item.mItemNameRes == R.string.notification_phone) {
    			// Phone
    			cbox.setChecked(ThemeUtil.getNotifications(mAppContext, CoverService.EVENT_NOTIFICATION_MISSED_CALL));
        	} else if (item.mItemNameRes == R.string.notification_voice_mail) {
        		// Voice Mail
    			cbox.setChecked(ThemeUtil.getNotifications(mAppContext, CoverService.EVENT_NOTIFICATION_VOICEMAIL));
        	} else if (item.mItemNameRes == R.string.notification_text_messages) {
        		// Text Messages
    			cbox.setChecked(ThemeUtil.getNotifications(mAppContext, CoverService.EVENT_NOTIFICATION_SMS));
        	} else if (item.mItemNameRes == R.string.notification_mails) {
        		// Mails
    			cbox.setChecked(ThemeUtil.getNotifications(mAppContext, CoverService.EVENT_NOTIFICATION_EMAIL));
        	} else {
        		// some application
    			cbox.setChecked(ThemeUtil.getNotifications(mAppContext, item.mItemPackageName));
        	}
    	}
    }
    
    /**
     * Rebuilds mInformationItems in display order: fixed rows, sorted app rows, then the "more"
     * row. Example on a HEP ROM with two first-level apps labelled "maps" and "Calendar": Phone,
     * Voice Mail, Text Messages, Mails, Calendar, maps, More. If the package manager or list is
     * null, it only logs and the old rows stay.
     */
    private void updateListItem() {
    	if (mPackageManager != null && mInformationItems != null) {
    		mInformationItems.clear();
    		boolean bContainsPhone = false;
    		boolean bContainsVoiceNail = false;
    		boolean bContainsMessages = false;
    		boolean bContainsMail = false;
    		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
    		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    		// The launcher query returns one entry per launcher activity, so a package can appear
    		// several times. The HashSet keeps each package once, so no app gets two rows.
    		List<ResolveInfo> launcherAppsList = mPackageManager.queryIntentActivities(mainIntent, 0);
    		HashSet<String> packageNameAppsList = new HashSet<String>();
    		ArrayList<InformationItem> firstLevelNotificationList = new ArrayList<InformationItem>();
    		for (ResolveInfo resolveInfo : launcherAppsList) {
    			if (resolveInfo != null) {
    				if (resolveInfo.activityInfo != null && resolveInfo.activityInfo.packageName != null) {
    					packageNameAppsList.add(resolveInfo.activityInfo.packageName);
    				}
    			}
    		}
    		
    		// hep / odm rom
	    	if (DotMatrixUtil.getRomType(this) == DotMatrixUtil.RomType.HEP) {
	    		bContainsPhone = true;
	    		bContainsVoiceNail = true;
	    		bContainsMessages = true;
	    		bContainsMail = true;
	    		Iterator<String> iter = packageNameAppsList.iterator();
	        	while(iter.hasNext()) {
	        		final String packageName = iter.next();
	    			if (packageName != null) {
	    				addNotificationsToList(packageName, firstLevelNotificationList);
	    			}
	        	}
    		} else if (DotMatrixUtil.getRomType(this) == DotMatrixUtil.RomType.ODM) {
    			
    			bContainsPhone = true;
	    		bContainsVoiceNail = true;
	    		bContainsMessages = true;
	    		bContainsMail = true;
	    		Iterator<String> iter = packageNameAppsList.iterator();
	        	while(iter.hasNext()) {
	        		final String packageName = iter.next();
	    			if (packageName != null) {
	    				addNotificationsToList(packageName, firstLevelNotificationList);
	    			}
	        	}
    		} else {
	    		// For other ROM types, a fixed row appears only when a matching package is
	    		// launchable. bContainsPhone is never set here, so no phone row is added on these
	    		// ROMs.
	    		for (Iterator<String> iter = packageNameAppsList.iterator(); iter.hasNext(); ) {
	    			final String pack = iter.next();
	    			if (pack != null) {
	    				if (pack.toLowerCase().contains("com.htc.vvm")) {
	    					bContainsVoiceNail = true;
	    				} else if (pack.equals("com.htc.sense.mms")) {
	    					bContainsMessages = true;
	    				} else if (pack.equals("com.htc.android.mail")) {
	    					bContainsMail = true;
	    				}
	    				// Every package, including those that set a fixed-row flag, is still
	    				// checked for its own first-level app row.
	    				addNotificationsToList(pack, firstLevelNotificationList);
	    			}
	    		}
	    	}
	    	
	    	if (bContainsPhone) {
	    		// Fixed rows are always created with a checkbox, since each is added only when its
	    		// flag is true.
	    		mInformationItems.add(new InformationItem(R.string.notification_phone, bContainsPhone));
	    	}
	    	if (bContainsVoiceNail) {
	    		mInformationItems.add(new InformationItem(R.string.notification_voice_mail, bContainsVoiceNail));
	    	}
	    	if (bContainsMessages) {
	    		mInformationItems.add(new InformationItem(R.string.notification_text_messages, bContainsMessages));
	    	}
	    	if (bContainsMail) {
	    		mInformationItems.add(new InformationItem(R.string.notification_mails, bContainsMail));
	    	}

	    	// HashSet order is unspecified, so the app rows are sorted by label, ignoring case, to
	    	// give a stable order.
	    	Collections.sort(firstLevelNotificationList, new Comparator<InformationItem>() {
	            @Override
	            public int compare(InformationItem lhs, InformationItem rhs) {
	                if (lhs != null && rhs != null) {
	                    return lhs.mItemName.compareToIgnoreCase(rhs.mItemName);
	                } else {
	                    return 0;
	                }
	            }
	    	});
	    	
	    	mInformationItems.addAll(firstLevelNotificationList);
	    	firstLevelNotificationList.clear();
	    	// The "more" row always goes last and has no checkbox; getView recognises it by its
	    	// resource id and centers its text.
	    	mInformationItems.add(new InformationItem(R.string.notification_more, false));
    	} else {
	        Log.w("DotMatrix", LOG_PREFIX + "updateListItem, null object!!");
	    }
    }
    
    /**
     * Only packages whose type is NOTIFICATION_FIRST_LEVEL become rows, each with a checkbox.
     * Other types and empty names add nothing.
     */
    private void addNotificationsToList(String packageName, ArrayList<InformationItem> firstLevelNotificationList) {
    	if (!TextUtils.isEmpty(packageName) && firstLevelNotificationList != null) {
	    	int supportType = DotMatrixUtil.getNotificationType(this, packageName);
	    	switch(supportType) {
	    	case DotMatrixUtil.NOTIFICATION_FIRST_LEVEL:
	    		firstLevelNotificationList.add(new InformationItem(getApplicationName(packageName), packageName, true));
	    		break;
	    	default:
	    		break;
	    	}
    	}
    }
    
    /**
     * Returns "" for an empty package name, "Unknown" when the package lookup throws
     * NameNotFoundException, and otherwise the app's label, which is also the key used for
     * sorting.
     */
    private String getApplicationName(String packageName) {
    	String name = "";
    	
    	if (TextUtils.isEmpty(packageName)) {
    		name = "";
    	} else {
    		name = "Unknown";
	    	try {
				ApplicationInfo info = mPackageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
				name = mPackageManager.getApplicationLabel(info).toString();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
	         
    	}
    	return name;
    }
    
    // class ViewAdapter
    protected final class ViewAdapter extends BaseAdapter
    {
        @Override
		public int getCount()
        {
        	return mInformationItems.size();
        }

        @Override
		public Object getItem(int position)
        {
        	return mInformationItems.get(position);
        }

        @Override
		public long getItemId(int position)
        {
            return position;
        }

        @Override
		public View getView(int position, View view, ViewGroup parent) {
        	InformationItem item = mInformationItems.get(position);
        	
            HtcListItem	list_item = new HtcListItem(mAppContext);
            boolean isBottomItem = false;
            int resid = item.mItemNameRes;
            if (resid == R.string.notification_more) {
            	isBottomItem = true;
            }
            // Children are added as icon, text, then checkbox. This puts the checkbox at index 2,
            // where the click listener looks for it. The "more" row gets neither icon nor
            // checkbox.
            if (!isBottomItem) {
            	list_item.setFirstComponentAlign(true);
            	HtcListItemColorIcon colorIcon = new HtcListItemColorIcon(mAppContext);
                if (resid == R.string.notification_phone) {
                	colorIcon.setColorIconImageResource(R.drawable.icon_launcher_phone);
                } else if (resid == R.string.notification_voice_mail) {
                	colorIcon.setColorIconImageResource(R.drawable.icon_launcher_voice_message);
                } else if (resid == R.string.notification_text_messages) {
                	colorIcon.setColorIconImageResource(R.drawable.icon_launcher_messages);
                } else if (resid == R.string.notification_mails) {
                	colorIcon.setColorIconImageResource(R.drawable.icon_launcher_mail);
                } else { // some application
                	// App rows take the package's own icon. If the package is not found, the icon
                	// view is added without an image.
                	if (mPackageManager != null) {
		            	Drawable icon_d = null;
		            	try {
		            		icon_d = mPackageManager.getApplicationIcon(item.mItemPackageName);
		               	    colorIcon.setColorIconImageDrawable(icon_d);
		            	} catch (PackageManager.NameNotFoundException e) {
		            		e.printStackTrace();
		            	}
	            	}
                }
            	list_item.addView(colorIcon);
            }
            
            HtcListItem1LineCenteredText one_line_text = new HtcListItem1LineCenteredText(mAppContext);
            
            // Fixed rows and the "more" row have an empty name and show their resource string; app
            // rows show their looked-up label.
            if (TextUtils.isEmpty(item.mItemName)) {
            	if (isBottomItem) {
            		one_line_text.setGravityCenterHorizontal(true);
            	}
            	one_line_text.setText(resid);
            } else {
            	one_line_text.setText(item.mItemName);
            }
            list_item.addView(one_line_text);
            
            if (item.mCheckbox) {
            	// add CheckBox
            	HtcCheckBox cbox = new HtcCheckBox(mAppContext);
    			// The checkbox takes no focus or clicks, so a tap goes to the row's item click
    			// listener, which toggles and saves it.
    			cbox.setFocusable(false);
    			cbox.setClickable(false);
    			setDefaultCheckBox(item, cbox);
    			list_item.addView(cbox);
                list_item.setLastComponentAlign(true);
            }
            
            return list_item;
        }
    }
}
