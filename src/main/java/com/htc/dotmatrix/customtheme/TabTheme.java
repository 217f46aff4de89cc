/*
 * Shows the dot-view themes in a grid and lets the user apply, rename, add and delete them.
 * prepareItems builds mInformationItems from a no-theme entry, the thumb_*.png files in the app's
 * files directory and the preset asset bitmaps, and ViewAdapter draws that list. A tap starts the
 * item's FullScreenPreviewActivity intent under REQUEST_SET_WALLPAPER; its result names a
 * thumbnail, which is decoded and written to the theme picker on a worker thread. Adding a theme
 * runs a chain of activity results: a camera shot or gallery pick, then a crop, then conversion to
 * a dot-view wallpaper saved as tempTheme.xml, then a full preview. mTempFileName and
 * mTempCropFileName carry file names from each request to its result, and mState decides what a
 * tap does.
 */
package com.htc.dotmatrix.customtheme;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.htc.dotmatrix.CoverService;
import com.htc.dotmatrix.R;
import com.htc.dotmatrix.utils.DotMatrixUtil;
import com.htc.dotmatrix.utils.ThemeUtil;
import com.htc.dotviewprocessing.WallpaperMaker;
import com.htc.lib0.HDKLib0Util;
import com.htc.lib1.cc.widget.ActionBarText;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcAutoCompleteTextView;
import com.htc.lib1.cc.widget.HtcGridView;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.theme.ThemeWallpaper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class TabTheme extends Fragment {
	
	/**
	 * Prefix added to every log line so this fragment's messages can be told apart under the
	 * shared "DotMatrix" tag.
	 */
	private static final String LOG_PREFIX = "[TabTheme] ";
	
	/* request codes for activity results */
	private final int REQUEST_PICK_CROP_GALLERY_IMG = 101;
	private final int REQUEST_FULLSCREEN_PREVIEW = 102;
	private final int REQUEST_GET_PHOTO_FROM_CAMERA = 103;
	private final int REQUEST_CROP_IMG_IN_GALLERY_FROM_CAMERA = 104;
	private final int REQUEST_GET_PHOTO_FROM_GALLERY = 105;
	private final int REQUEST_CROP_IMG_IN_GALLERY_BY_STOCKUI = 106;
	
	/**
	 * Public so other code can share these codes; onActivityResult rebuilds the grid for
	 * REQUEST_DELETE_IMAGE and writes the chosen wallpaper for REQUEST_SET_WALLPAPER.
	 */
	public static final int REQUEST_DELETE_IMAGE = 107;
	public static final int REQUEST_SET_WALLPAPER = 108;
	
	public static String ACTION_NAME_SELECT_PHOTO_FROM_HTC_GALLERY = "com.htc.HTCAlbum.action.ITEM_PICKER_FROM_COLLECTIONS";
	
	/* get crop image for HTC's crop activity */
	public static final int CROP_USERDEFINE = 32513;
	
	/**
	 * Must match a FileProvider authority the app declares; FileProvider.getUriForFile throws
	 * IllegalArgumentException for an authority it does not know, and every temp-file URI here
	 * depends on it.
	 */
	private static final String AUTHORITIES = "com.htc.dotmatrix.fileprovider";
	
	public static String THEME_APP_ACTION_PICK_THEME = "com.htc.themepicker.ACTION_PICK_THEME";
	public static String THEME_APP_EXTRA_TYPE        = "type";
	public static String THEME_APP_EXTRA_VALUE       = "dotview";
	
	/**
	 * mState holds one of these two values: in select state a tap applies a theme, in rename state
	 * it opens the rename dialog.
	 */
	private final int STATE_SELECT_THEME = 0;
	private final int STATE_RENAME_THEME = 1;
	private View mMainView;
	HtcGridView mGrid;
	private MenuItem mAddMenuItem = null;
	
	/**
	 * Dot-view bitmap made from the last cropped photo; reset to null before each crop result so a
	 * failed decode cannot reuse an older photo.
	 */
	private Bitmap mScaledPhoto = null;
	private ThemeChangeReceiver mThemeChangeReceiver;
	
	private final static int MENU_DELETE_THEME = 1;
	private final static int MENU_RENAME_THEME = 2;
	private final static int MENU_ADD_THEME    = 3;
	
	/**
	 * Backing list for the adapter, in grid order; prepareItems clears and refills the same
	 * instance, so the adapter's reads see the new content after notifyDataSetChanged.
	 */
	private ArrayList<ThemeInformationItem> mInformationItems = null;
	int mState = STATE_SELECT_THEME;
	Context mAppContext;
	
	BaseAdapter mAdapter;
	
	ActionBarText mActionBarText = null;
	private String mThemeName = null;
	Bitmap mNoThemeBmp = null;
	/**
	 * Preset thumbnails loaded once in preloadTheme; position i holds preset number i+1, and the
	 * same Bitmap objects go into the grid items, so they are recycled only in onDestroy.
	 */
	ArrayList<Bitmap> mPreloadThemeBmpArray = null;
	
	@Override
    public void onCreate( Bundle savedInstanceState ) {
    	Log.d("DotMatrix", LOG_PREFIX + "onCreate()...");
    	
		super.onCreate(savedInstanceState);
		// The hosting Activity serves as the context for receivers, dialogs, preferences and files
		// for the whole life of the fragment.
		mAppContext = this.getActivity();
		
		if (null != mAppContext) {
		    mThemeChangeReceiver = new ThemeChangeReceiver();
		    // Only senders holding the given permission can trigger a list rebuild; this
		    // registration is undone in onDestroy.
		    mAppContext.registerReceiver(mThemeChangeReceiver, 
		            new IntentFilter("com.htc.dotmatrix.apply_extreme_theme_complete"), 
		            "com.htc.sense.permission.APP_HSP", 
		            null);
		}
		
		// preloadTheme must run before prepareItems, which reads mNoThemeBmp and indexes into
		// mPreloadThemeBmpArray.
		preloadTheme();
		prepareItems();
		
		// Created after prepareItems so getCount has a filled list the first time the grid asks
		// for it.
		if (mAdapter == null)
		    mAdapter = new ViewAdapter(mAppContext);
		setHasOptionsMenu(true);
	
		return;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	mMainView = inflater.inflate(R.layout.themes_gridview, container, false);
    	
    	mGrid = (HtcGridView) mMainView.findViewById(R.id.panel_picker_grid);
    	if (mGrid != null) {
    		mGrid.setAdapter(mAdapter);
    		// The listener reads mState on each tap, so the same grid serves both select and
    		// rename modes.
    		mGrid.setOnItemClickListener(mOnClickListener);
    		mGrid.setSelector(R.drawable.grid_selector_light);
    		// Enables long-press context menus on the grid.
    		registerForContextMenu(mGrid);
    	} else {
    		Log.d("DotMatrix", LOG_PREFIX + "mList is null");
    	}

		return mMainView;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // A cancelled or failed activity is ignored for every request code, so a dropped crop or
      // pick leaves the grid as it was.
      if( !(resultCode == Activity.RESULT_OK) ){
    	  return;
      }
      
      switch (requestCode) {
      // All three crop requests end here: the cropped image becomes a dot-view wallpaper and then
      // opens in full preview.
      case REQUEST_PICK_CROP_GALLERY_IMG:
      case REQUEST_CROP_IMG_IN_GALLERY_FROM_CAMERA:
      case REQUEST_CROP_IMG_IN_GALLERY_BY_STOCKUI:
    	  if( data == null )
    		  break;
    	  Bitmap photo = null;
    	  mScaledPhoto = null;
    	  // Where the vendor album is present the crop was asked to return the bitmap in the
    	  // "data" extra; otherwise it was written to mTempCropFileName, a path that starts with
    	  // "/" and so joins straight onto the storage root.
    	  if (DotMatrixUtil.getRomType(mAppContext) == DotMatrixUtil.RomType.HEP
    			  && isHTCAlbumExist()){
    		  photo = data.getParcelableExtra("data");
    	  } else {
    		  BitmapFactory.Options options = new BitmapFactory.Options();
        	  options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        	  Log.i("DotMatrix", LOG_PREFIX + " onActivityResult :"+mTempCropFileName);
        	  photo = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+mTempCropFileName,options);
    	  }
          
          if( photo != null ){		  				   
			   // Copying the pixels into a new ARGB_8888 bitmap gives the converter a fixed 32-bit
			   // format whatever config the decoder or crop returned.
			   int pixels[] = new int[photo.getWidth() * photo.getHeight()];
			   photo.getPixels(pixels, 0, photo.getWidth(), 0, 0, photo.getWidth(), photo.getHeight());
			   Bitmap srcPhoto = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
			   srcPhoto.setPixels(pixels, 0, srcPhoto.getWidth(), 0, 0, srcPhoto.getWidth(), srcPhoto.getHeight());
			   
			   WallpaperMaker wallpaper = new WallpaperMaker();
			   // Scales the photo down to the dot grid size given by COL_NUMBER by ROW_NUMBER.
			   mScaledPhoto = wallpaper.convertDotViewWallpaper(srcPhoto, DotMatrixUtil.COL_NUMBER, DotMatrixUtil.ROW_NUMBER);
          } else {
			   Log.d("DotMatrix", "crop photo is null...");
          }
          
          if( mScaledPhoto == null ){
			  Log.d("DotMatrix", LOG_PREFIX + "mScaledPhoto is null...");
			  break;
          }
          
          try {
        	  // The preview activity opened next is expected to read this file; a write failure is
        	  // only logged and the preview still starts.
        	  ThemeUtil.BmpToXml("tempTheme.xml", mScaledPhoto, mAppContext);
          } catch (Exception e) {
        	  e.printStackTrace();
          }

          launchFullPreview(mAppContext);
    	  break;
    	  
      // The camera has written its picture to the temp file; the crop intent points at that same
      // file, and the crop only starts if some activity can handle it.
      case REQUEST_GET_PHOTO_FROM_CAMERA: {
  		  Point size = getResolution();
    	  Intent cropIntent = getCropImageIntentFromCam(null, size.x, size.y);
    	  PackageManager pm = getActivity().getPackageManager();
    	  List<ResolveInfo> list = pm.queryIntentActivities(cropIntent, PackageManager.GET_ACTIVITIES);
    	  if( list.size() > 0 ){
              try{
                  startActivityForResult(cropIntent,REQUEST_CROP_IMG_IN_GALLERY_FROM_CAMERA);
              }catch(ActivityNotFoundException e) {
                  e.printStackTrace();
              }catch (SecurityException se) {
                  se.printStackTrace();
              }
		  } else {
			  Toast.makeText(mAppContext, R.string.no_htc_gallery_warning, Toast.LENGTH_SHORT).show();
		  }
    	  break;
      }
      
      // Result of FullScreenPreviewActivity: the extras name the chosen thumbnail without ".png"
      // and say whether it is a preset asset or a file in the app's private storage.
      case REQUEST_SET_WALLPAPER: {  		
    	  if (data != null) {
    		  boolean isPreloadtheme = data.getBooleanExtra("is_preload_theme", false);
    		  String thumbname = data.getStringExtra("thumb_filename_no_ext");
    		  String thumbFileName = thumbname + ".png";
    		  
    		  if (isPreloadtheme) {
    			  //load theme from preload asset
    			  AssetManager assetManager = getResources().getAssets();
    			  // Decoded on the calling thread; only the write to the theme picker runs on the
    			  // new thread, which keeps a reference to the bitmap.
    			  final Bitmap bitmap = DotMatrixUtil.getBitmapFromAsset(assetManager, thumbFileName);
         	  
    			  new Thread(new Runnable() {
    				  @Override
       				  public void run() {
    					  try {         		  
    						  ThemeWallpaper.writeDotViewWallpaperToThemePicker(
    								  mAppContext, bitmap);
    					  } catch( IOException e ){
    						  e.printStackTrace();
    					  } 
    				  }
    			  }).start();
    		  }
    		  else {
    			  //load thumb_ theme
    			  FileInputStream fin = null;
    			  try {
    				  // openFileInput reads from the app's private files directory, where the
    				  // thumb_ files are listed by prepareItems.
    				  fin = getActivity().openFileInput(thumbFileName);
    				  if (fin != null && fin.available() > 0) {
    					  // The stream is fully decoded here, before the finally block closes it,
    					  // so the worker thread only needs the finished bitmap.
    					  final Bitmap bitmap = BitmapFactory.decodeStream(fin); 

    					  new Thread(new Runnable() {
    						  @Override
    						  public void run() {
    							  try {         		  
    								  ThemeWallpaper.writeDotViewWallpaperToThemePicker(
    										  mAppContext, bitmap);
    							  } catch( IOException e ){
    								  e.printStackTrace();
    							  } 
    						  }
    					  }).start();         	  
    				  }
    			  } catch ( Exception e ){
    				  e.printStackTrace();
    			  } finally {
    				  if (fin != null) {
    					  try {
    						  fin.close();
    					  } catch (IOException e){
    						  e.printStackTrace();
    					  }
    				  }
    			  }

    			  
    		  }
    	  }
    	  
    	  break;
    	  
      }
      case REQUEST_GET_PHOTO_FROM_GALLERY: {
    	  if( resultCode != Activity.RESULT_OK || data == null || data.getData() == null)
    		  break;
    	  
    	  // The picked URI is turned into a file path through the DATA column because the crop
    	  // intent below is built from a path.
    	  Uri selectedImage = data.getData();

    	  String[] filePathColumn = { MediaStore.Images.Media.DATA };

    	  Cursor cursor = getActivity().getContentResolver().query(selectedImage,
    			  filePathColumn, null, null, null);

    	  // A provider that is gone gives no cursor, and one that has no file (a documents
    	  // provider, for one) no DATA column: the pick is then dropped.
    	  if( cursor != null && cursor.moveToFirst() ){
			  int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			  // getColumnIndex returns -1 when the column is missing, which gives a null path and
			  // skips the crop.
			  String filePath = columnIndex < 0 ? null : cursor.getString(columnIndex);

			  
			  Point resSize = getResolution();
			  if(resSize != null && filePath != null){
				  Log.d("DotMatrix", LOG_PREFIX + "resSize.x:" + resSize.x + ",resSize.y:" + resSize.y + ",filePath:" + filePath);   
				  // The crop's aspect ratio and output size are the screen's real size, so the
				  // result fills the display.
				  Intent stockUI_intent = getCropImageIntentForStockUI(resSize.x, resSize.y, filePath);
				  startActivityForResult(stockUI_intent, REQUEST_CROP_IMG_IN_GALLERY_BY_STOCKUI);
				}
			}		
			
			if (cursor != null)
				cursor.close();
    	  break;
      }
      // The delete activity may have removed thumb files, so the list is rebuilt from disk.
      case REQUEST_DELETE_IMAGE:
    	  prepareItems();
          if (mAdapter != null)
              mAdapter.notifyDataSetChanged();
    	  break;
      }
      
    }
	
    /**
     * Taps come in grid positions, which match indexes in mInformationItems because getItemId
     * returns the position.
     */
    private AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {

            if (mInformationItems == null) {
                Log.w("DotMatrix", LOG_PREFIX + "onItemClick, mInformationItems is null!!");
                return;
            }
            // Guards against a tap that arrives after the list was rebuilt shorter than the grid
            // still shows.
            if (position >= mInformationItems.size()) {
            	Log.d("DotMatrix", LOG_PREFIX + "invalid position value: " + position);
            	return;
            }
            
            ThemeInformationItem item = mInformationItems.get(position);
            if (mState == STATE_SELECT_THEME) {
            	try {
            		// Each item carries its own preview intent built in prepareItems; its result
            		// comes back as REQUEST_SET_WALLPAPER.
            		startActivityForResult(item.mIntent, REQUEST_SET_WALLPAPER);
            	} catch( ActivityNotFoundException e ){
            		Log.d("DotMatrix", LOG_PREFIX + "Can't start full theme preview");
            	}
            } else if (mState == STATE_RENAME_THEME) {
            	doRenameTheme(position);
            } else
            	Log.d("DotMatrix", LOG_PREFIX + "invalid state: " + mState);
            
            
        }
    };
	
    /**
     * Grid adapter that reads mInformationItems directly, so the list must be non-null while the
     * adapter is attached; count, item and id all come from that list.
     */
    private class ViewAdapter extends BaseAdapter {
    	private LayoutInflater inflater;
    	
        public ViewAdapter(Context context) {

            inflater = LayoutInflater.from(context);
        }


        @Override
        public int getCount() {
        	return mInformationItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mInformationItems.get(position);
        }


        @Override
        public long getItemId(int position) {
            return position;
        }


        private class ViewHolder {
        	ImageView ivDelete;
        	ImageView ivDeleteMask;
        	ImageView ivSelect;
        	ImageView iv;
        	TextView  tv;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	// Fetched before the view is reused so the holder is filled from the item at this
        	// exact position.
        	ThemeInformationItem item = mInformationItems.get(position);
        	ViewHolder holder;
        	
            // A new cell is inflated only when the grid has no view to recycle; its sizes and
            // margins are set once here and its children are cached in a ViewHolder tag.
            if (convertView == null) {
            	convertView = inflater.inflate(R.layout.themes_gridview_item, parent, false);
            	DotMatrixUtil.resetViewWidthHeight(mAppContext, convertView, 
	                        R.dimen.grid_picker_item_width, R.dimen.grid_picker_item_height);
            	
            	holder = new ViewHolder();
            	holder.tv = (TextView) convertView.findViewById(R.id.panel_item_title);
            	DotMatrixUtil.resetViewMargin(mAppContext, holder.tv, 
	                        R.dimen.margin_m, 0, R.dimen.margin_m, R.dimen.margin_m);
            	holder.iv = (ImageView) convertView.findViewById(R.id.panel_item_preview);
            	holder.ivDelete = (ImageView) convertView.findViewById(R.id.panel_picker_delete);
            	holder.ivDeleteMask = (ImageView) convertView.findViewById(R.id.panel_picker_mask);
            	holder.ivSelect = (ImageView) convertView.findViewById(R.id.panel_picker_select);
            	convertView.setTag(holder);
            }else {
            	holder = (ViewHolder) convertView.getTag();
            }
            
            // Recycled cells keep the old visibility, so both branches below must set it each
            // time.
            holder.tv.setText(item.mThemeCustomName);
            holder.iv.setImageBitmap(item.mThumbnailBmp);
            if (item.mDelete) {
            	holder.ivDeleteMask.setVisibility(View.VISIBLE);
            	holder.ivDelete.setVisibility(View.VISIBLE);
            } else {
            	holder.ivDeleteMask.setVisibility(View.GONE);
            	holder.ivDelete.setVisibility(View.GONE);
            }
            if (item.mActive) {
            	holder.ivSelect.setVisibility(View.VISIBLE);
            } else {
            	holder.ivSelect.setVisibility(View.GONE);
            }
            
            return convertView;
        }


    }

    HtcAlertDialog mAlertDialog = null;
    
    /**
     * Opens a dialog to rename the thumbnail at the given position, filled with its current custom
     * name; OK stores the name in the "theme_meta" preferences keyed by the thumbnail file name.
     */
    private void doRenameTheme (final int position) {
    	ThemeInformationItem infoItem = mInformationItems.get(position);
    	HtcListItem listitem = new HtcListItem(mAppContext);
    	final HtcAutoCompleteTextView label = new HtcAutoCompleteTextView(mAppContext);
        label.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        label.requestFocus();
        label.setTextAppearance(mAppContext, R.style.list_primary_m);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        
        label.setText(infoItem.mThemeCustomName);
        listitem.addView(label, params);
        
    	// Only one dialog is kept at a time; any earlier one is closed before this one replaces
    	// it.
    	if( mAlertDialog != null ) {
    		mAlertDialog.dismiss();
    		mAlertDialog = null;
    	}
    	
    	mAlertDialog = new HtcAlertDialog.Builder(this.getActivity())
    	.setView(listitem)
    	.setTitle(R.string.rename_theme_dialog_title)
    	.setPositiveButton(R.string.va_ok, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			String customName = label.getText().toString();
    			// The item is looked up again by position when OK is pressed, so the list must
    			// keep the same order while the dialog is open.
    			ThemeInformationItem item = mInformationItems.get(position);
    			try {    	    
    				// Delete then append means the key ends up holding one name; a failed write is
    				// only logged and the in-memory name is still changed.
    				ThemeUtil.deleteThumbMeta2Prf("theme_meta", item.mThumbPngFilename, mAppContext);
    				ThemeUtil.appendThumbMeta2Prf("theme_meta", item.mThumbPngFilename, customName, mAppContext);
    			} catch ( IOException e1 ) {
    			    e1.printStackTrace();
    			}
    			item.mThemeCustomName = customName;
                // Setting the adapter again forces the grid to redraw every cell with the new
                // name.
                mGrid.setAdapter(mAdapter); 
    			
    			if( mAlertDialog != null ) {
	        		mAlertDialog.dismiss();
	        		mAlertDialog = null;
    			}
	        	// Returns to select state, which also rebuilds the list from storage.
	        	hideRenameMode();   							   
    		}    		
    	})
    	.setNegativeButton(R.string.va_cancel, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {  
    			
    			if( mAlertDialog != null ) {
	        		mAlertDialog.dismiss();
	        		mAlertDialog = null;
    			}
	        	hideRenameMode(); 
    		}    		
    	})
    	.setOnCancelListener(new DialogInterface.OnCancelListener(){
    		// Back or an outside touch closes the dialog but, unlike Cancel, leaves rename mode
    		// on.
    		public void onCancel(DialogInterface dialog) {

    			if( mAlertDialog != null && mAlertDialog.isShowing() ) {
	        		mAlertDialog.dismiss();
	        		mAlertDialog = null;
    			}
    		}    		
    	}).create();
    	
    	mAlertDialog.show();
    }
    
    /**
     * Real size counts the full display in pixels, including the system bars; for a 1080 by 1920
     * screen it gives x 1080, y 1920.
     */
    private Point getResolution(){
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size     = new Point();		
		display.getRealSize(size);
			
		return size;
    }
    
    /**
     * Builds a crop request for a gallery file; its result comes back as
     * REQUEST_CROP_IMG_IN_GALLERY_BY_STOCKUI and is read in the branch that matches how the output
     * was requested here.
     */
    private Intent getCropImageIntentForStockUI(final int cropWidth, final int cropHeight, 
    		String filePath) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		File tmpFile = new File(filePath);
		// The source is passed as a content URI from the app's FileProvider and also as a plain
		// path under the key "srcFilePath".
		Uri tmpaths = FileProvider.getUriForFile(getActivity(),
                  AUTHORITIES,
                  tmpFile);

		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.setDataAndType(tmpaths, "image/*");
		intent.putExtra("srcFilePath", tmpFile.getAbsolutePath());
		intent.putExtra("sourceUri",  tmpaths);			
		
		intent.putExtra("crop", "true");
		// Aspect and output both equal the screen size; for 1080 by 1920 the crop box keeps a 9:16
		// shape and the output is 1080 by 1920 pixels.
		intent.putExtra("aspectX", cropWidth);
		intent.putExtra("aspectY", cropHeight);
		intent.putExtra("outputX", cropWidth);
		intent.putExtra("outputY", cropHeight);
		intent.putExtra("noFaceDetection", true);
		
		// When the vendor crop activity is present it is named explicitly and returns the bitmap
		// inline; frameX and frameY are half the size, 540 and 960 in the example above.
		if (DotMatrixUtil.getRomType(mAppContext) == DotMatrixUtil.RomType.HEP
				&& isHTCCropExist()) {
			intent.putExtra("frameX", cropWidth/2);
			intent.putExtra("frameY", cropHeight/2);
			intent.putExtra("cropType", CROP_USERDEFINE);
			if (HDKLib0Util.isGPSenseDevice(mAppContext)) {
				intent.setClassName("com.htc.photoenhancer",
						"com.htc.photoenhancer.CropImage");
			} else {
				intent.setClassName("com.htc.album",
						"com.htc.photoenhancer.CropImage");
			}
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("return-data", true);
		} else {
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("return-data", false);
			// Otherwise the crop writes to a fresh temp file whose name onActivityResult reads
			// back from mTempCropFileName.
			getTempCropFileName();
			File tmpCropFile = new File(Environment.getExternalStorageDirectory(), mTempCropFileName);
			Uri tmpCropFilePaths = FileProvider.getUriForFile(getActivity(),
	                  AUTHORITIES,
	                  tmpCropFile);
			// grant permission to photo activity
			grantUriPermissionForHandleApps(getActivity(), tmpCropFilePaths);
			// A URI passed only in an extra is not covered by the intent's grant flags, which
			// apply to its data URI, so each crop handler gets access through the grant above.
			intent.putExtra("output", tmpCropFilePaths);
		}

		return intent;
    }
	
	/**
	 * Grant permission to handle apps for 'Uri' and 'type' from field,
	 * avoiding grant permission errors between packages.
	 * 
	 * @param activity
	 * @param uri
	 */
	private void grantUriPermissionForHandleApps(Activity activity, Uri uri) {
		// The query uses the same action and type as the crop requests, so every activity that
		// could receive one is granted read and write access to the URI.
		Intent i = new Intent("com.android.camera.action.CROP");
		i.setType("image/*");
		List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo resolveInfo : resInfoList) {
			String packageName = resolveInfo.activityInfo.packageName;
	        activity.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
	}
    
    /**
     * Builds a picker request with crop settings for the vendor album; unlike the other crop
     * builders it carries no source file and returns the image inline.
     */
    private Intent getCropImageIntent(final int cropWidth, final int cropHeight) {

		Intent intent = new Intent();
		intent.setAction(ACTION_NAME_SELECT_PHOTO_FROM_HTC_GALLERY);
		intent.setType("image/*");
		intent.putExtra("crop", "true");			
		intent.putExtra("outputX", cropWidth);
		intent.putExtra("outputY", cropHeight);
		intent.putExtra("aspectX", cropWidth);
		intent.putExtra("aspectY", cropHeight);
		intent.putExtra("frameX", cropWidth/2);
    	intent.putExtra("frameY", cropHeight/2);
		intent.putExtra("cropType", CROP_USERDEFINE);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
    	intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG);

      	return intent;
    }

    /**
     * Builds the crop request for the camera's picture; the source file name must match the one
     * selectPhotoFromCamera gave the camera.
     */
    private Intent getCropImageIntentFromCam(Bitmap data, final int cropWidth, final int cropHeight) {
	    Intent intent = new Intent("com.android.camera.action.CROP");
	    String tempFile = null;
		
	    // Same test as in selectPhotoFromCamera, so both pick "image.jpg" or both use
	    // mTempFileName; a missing mTempFileName falls back to "image.jpg".
	    if (DotMatrixUtil.getRomType(mAppContext) == DotMatrixUtil.RomType.HEP && isHTCAlbumExist()){
	    	tempFile = "image.jpg";
	    } else {
	    	if( mTempFileName != null )
	    		tempFile = mTempFileName;
	    	else
	    		tempFile = "image.jpg";
	    }	    	
	    
		File tmpFile = new File(Environment.getExternalStorageDirectory(), tempFile);
		Uri tmpFilePaths = FileProvider.getUriForFile(getActivity(),
                AUTHORITIES,
                tmpFile);

	    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
	    intent.setDataAndType(tmpFilePaths, "image/*");
	    intent.putExtra("srcFilePath", tmpFile.getAbsolutePath());
	    intent.putExtra("sourceUri",  tmpFilePaths);
	    
	    intent.putExtra("crop", "true");
	    intent.putExtra("aspectX", cropWidth);
	    intent.putExtra("aspectY", cropHeight);
	    intent.putExtra("outputX", cropWidth);
	    intent.putExtra("outputY", cropHeight);
	    intent.putExtra("noFaceDetection", true);
	    // This inline-return request holds only in the vendor branch; the else branch replaces it
	    // with false and sets a file output.
	    intent.putExtra("return-data", true);
	    
	    if (DotMatrixUtil.getRomType(mAppContext) == DotMatrixUtil.RomType.HEP && isHTCAlbumExist()){
	    	intent.putExtra("frameX", cropWidth/2);
	    	intent.putExtra("frameY", cropHeight/2);
	    	intent.putExtra("cropType", CROP_USERDEFINE);
	    	if (HDKLib0Util.isGPSenseDevice(mAppContext)) {
				intent.setClassName("com.htc.photoenhancer",
						"com.htc.photoenhancer.CropImage");
			} else {
				intent.setClassName("com.htc.album",
						"com.htc.photoenhancer.CropImage");
			}
	    	intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
	    } else {
	    	intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("return-data", false);
			// Replaces any earlier crop temp file, so only the latest crop output stays on
			// storage.
			getTempCropFileName();
			File tmpCropFile = new File(Environment.getExternalStorageDirectory(), mTempCropFileName);
			Uri tmpCropFilePaths = FileProvider.getUriForFile(getActivity(),
	                AUTHORITIES,
	                tmpCropFile);
			
			// grant permission to photo activity
			grantUriPermissionForHandleApps(getActivity(), tmpCropFilePaths);
			intent.putExtra("output", tmpCropFilePaths);
	    }
    	
		return intent;
    }

    /**
     * Starts the full preview in new-theme mode; it is expected to read the tempTheme.xml just
     * written, and its result comes back as REQUEST_SET_WALLPAPER.
     */
    private void launchFullPreview(Context context) {
    	Intent intent = new Intent(getActivity(), FullScreenPreviewActivity.class);
    	intent.putExtra("fullpreview_mode.xml", "mode_new");
    	// mThemeName is set only by selectPhotoFromCamera, so a gallery pick passes whatever name
    	// an earlier camera pick left, or none.
    	if (mThemeName != null) {
    		intent.putExtra("custom_theme_name", mThemeName);
    	}

    	try {
    		startActivityForResult(intent, REQUEST_SET_WALLPAPER);
    	} catch( ActivityNotFoundException e ){
    		Log.d("DotMatrix", LOG_PREFIX + "can't launchFullPreview");
    	}
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    }
    
    @Override
    public void onResume() {
    	Log.d("DotMatrix", LOG_PREFIX + "onResume()...");
        super.onResume();
        
        // In rename mode the list is not rebuilt, so returning from another screen keeps the grid
        // the user is renaming in.
        if (mState == STATE_SELECT_THEME) {
        	prepareItems();
        	if (mAdapter != null)
        		mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
		super.onDestroy();
    	Log.d("DotMatrix", LOG_PREFIX + "onDestroy()...");    	
    	
    	// Pairs with the registration in onCreate; the field is cleared so a second call does not
    	// unregister twice.
    	if (mAppContext != null && mThemeChangeReceiver != null) {
    		mAppContext.unregisterReceiver(mThemeChangeReceiver);
    		mThemeChangeReceiver = null;
    	}
    	
    	if( mAlertDialog != null ) {
    		mAlertDialog.dismiss();
    		mAlertDialog = null;
    	}
    	
	    if (mAdapter != null)
	    	mAdapter = null;

    	// Recycling frees the preset pixel memory; grid items still point at these bitmaps, so the
    	// list is cleared right after.
    	if (mPreloadThemeBmpArray != null) {
	        for(int i = 0;  i < mPreloadThemeBmpArray.size(); i ++){
	     	  Bitmap bitmap = mPreloadThemeBmpArray.get(i);
	        	if( bitmap != null && bitmap.isRecycled() != true )
	        		bitmap.recycle();
	        }
	        mPreloadThemeBmpArray.clear();
	        mPreloadThemeBmpArray = null;
	    }
    	
    	if (mInformationItems != null){
    		mInformationItems.clear();
    		mInformationItems = null;
    	}
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	// Order 9 puts the add button before the delete item, which has order 10.
    	mAddMenuItem = menu.add(Menu.NONE, MENU_ADD_THEME, 9, "");
    	if (mAddMenuItem != null) {
    		mAddMenuItem.setIcon(R.drawable.icon_btn_add_dark).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    		mAddMenuItem.setTitle(R.string.add_theme);
    	}
    	menu.add(Menu.NONE, MENU_DELETE_THEME, 10, R.string.theme_menu_delete);
    	super.onCreateOptionsMenu( menu, inflater );
    	return;
    }
    
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    	Log.d("DotMatrix", LOG_PREFIX + "onPrepareOptionsMenu, mState: " + mState);
    	
    	if( mState == STATE_SELECT_THEME ){
	    	menu.findItem(MENU_DELETE_THEME).setVisible(true);
		    // Delete is offered in select state only when the grid holds more than 24 entries.
		    if( mInformationItems.size() <= 24 ) {
		    	menu.findItem(MENU_DELETE_THEME).setEnabled(false);
		    } else {
		    	menu.findItem(MENU_DELETE_THEME).setEnabled(true);
		    }
        }
    	else if( mState == STATE_RENAME_THEME ){
	    	// The rename item is looked up here although onCreateOptionsMenu adds only add and
	    	// delete items.
	    	menu.findItem(MENU_DELETE_THEME).setVisible(false);
		    menu.findItem(MENU_RENAME_THEME).setVisible(false);
        }
    	
    	super.onPrepareOptionsMenu( menu );
    	return;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean returnValue = true;
    	switch (item.getItemId()) {
    	// Add opens the source dialog and still returns the superclass result; rename and delete
    	// return true as handled.
    	case MENU_ADD_THEME:
    	    selectPhotoSourceDialog();
    		returnValue = super.onOptionsItemSelected(item);
    		break;
    	case MENU_RENAME_THEME: {
    		ShowRenameMode();			
    		break;
    	}
    	case MENU_DELETE_THEME: {
    		showDeleteMode();	
    		break;
    	}
    	default:
    		returnValue = super.onOptionsItemSelected(item);
    		break;
    	}
    	
    	return returnValue;
    }

    private void showDeleteMode() {
    	// The delete screen is told to work on files with the "thumb_" prefix; its result rebuilds
    	// the list.
    	Intent intent = new Intent("com.htc.action.launch.deletetheme");
    	intent.putExtra("delete_from", "thumb_");
        startActivityForResult(intent, REQUEST_DELETE_IMAGE);
    }
    
    private void ShowRenameMode() {
    	// The state flips before the grid is reset, so taps on the fresh grid open the rename
    	// dialog.
    	mState = STATE_RENAME_THEME;   	
    	if (mAddMenuItem != null)
    		mAddMenuItem.setVisible(false);
    	if (mActionBarText != null)
    		mActionBarText.setPrimaryText(R.string.title_rename_theme);
    	
    	prepareItems();
    	mGrid.setAdapter(mAdapter);
    }
    
    /**
     * Leaves rename mode, shows the add button again and rebuilds the list from storage.
     */
    private void hideRenameMode() {
    	mState = STATE_SELECT_THEME;   	
    	if (mAddMenuItem != null)
    		mAddMenuItem.setVisible(true);

    	prepareItems();
    	if (mGrid != null)
    		mGrid.setAdapter(mAdapter);
    }

    /**
     * Offers where a new theme comes from: the theme app, the gallery or the camera, each item
     * opening its own flow.
     */
    void selectPhotoSourceDialog() {
    	
    	if( mAlertDialog != null ) {
    		mAlertDialog.dismiss();
    		mAlertDialog = null;
    	}
    	
    	String[] selectPhotoFrom = getResources().getStringArray(R.array.items_select_photo_from);
		// The theme-app option is shown only when that app is installed and the string array has
		// exactly three entries, in the order theme app, gallery, camera.
		if( DotMatrixUtil.isHtcThemeAppExist(getActivity()) 
				&& selectPhotoFrom != null && selectPhotoFrom.length == 3 ){ // check if theme app is exist
    		mAlertDialog = new HtcAlertDialog.Builder(this.getActivity())
    		.setTitle(R.string.title_select_photo_from)
    		.setCancelable(true)
    		.setOnCancelListener(new DialogInterface.OnCancelListener(){
    			public void onCancel(DialogInterface dialog) {
    				if( mAlertDialog != null ) {
    		    		mAlertDialog.dismiss();
    		    		mAlertDialog = null;
    				}
    			}}
    		)
    		.setItems( R.array.items_select_photo_from, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) {
    				
    				if( mAlertDialog != null ) {
    		    		mAlertDialog.dismiss();
    		    		mAlertDialog = null;
    				}
    				
    				// The index follows the array order: 0 theme app, 1 gallery, 2 camera.
    				switch( which ){
    					case 0: {
    						startHtcThemeAppActivity();
    						break;
    					}
    					case 1: {	
    						selectPhotoFromGallery2();
    						break;
    					}
    					case 2:{
    						selectPhotoFromCamera();
    						break;
    					}
    				}
    			}
    		}).create();
    	} 
    	else {// theme app is no exist
			// Without the theme app the first of three entries is dropped; a two-entry array is
			// used as it is, and any other length leaves both labels null.
			String[] selectPhotoWithoutThemeApp = new String[2];
			if (selectPhotoFrom != null && selectPhotoFrom.length == 3) {
				selectPhotoWithoutThemeApp[0] = selectPhotoFrom[1];
				selectPhotoWithoutThemeApp[1] = selectPhotoFrom[2];
			} else if (selectPhotoFrom != null && selectPhotoFrom.length == 2){
				selectPhotoWithoutThemeApp[0] = selectPhotoFrom[0];
				selectPhotoWithoutThemeApp[1] = selectPhotoFrom[1];    				
    		}
    		
			mAlertDialog = new HtcAlertDialog.Builder(
					this.getActivity())
					.setTitle(R.string.title_select_photo_from)
					.setCancelable(true)
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							if (mAlertDialog != null) {
								mAlertDialog.dismiss();
								mAlertDialog = null;
							}
						}
					})
					.setItems(selectPhotoWithoutThemeApp,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int which) {

									if (mAlertDialog != null) {
										mAlertDialog.dismiss();
										mAlertDialog = null;
									}

									// In the two-item list the indexes shift down by one: 0
									// gallery, 1 camera.
									switch (which) {
									case 0: {
										selectPhotoFromGallery2();
										break;
									}
									case 1: {
										selectPhotoFromCamera();
										break;
									}
									}
								}
							}).create();
    	}
    	
    	mAlertDialog.show();
    }
    
    /**
     * Picks a gallery image; with the vendor ROM and album present the pick is limited to that
     * album's package, otherwise any ACTION_PICK handler for images may answer.
     */
    private void selectPhotoFromGallery2(){
    	if (DotMatrixUtil.getRomType(mAppContext) == DotMatrixUtil.RomType.HEP
    			&& isHTCAlbumExist()) {
    		Log.d("DotMatrix", LOG_PREFIX + "selectPhotoFromGallery2, HTC!!");
    		
        	try {
        		Intent intent_gallery = new Intent(Intent.ACTION_PICK);
        		if (HDKLib0Util.isGPSenseDevice(mAppContext)) {
        			intent_gallery.setPackage("com.htc.albumgp");
        		} else {
        			intent_gallery.setPackage("com.htc.album");
        		}
        		intent_gallery.setType("image/*");
        		startActivityForResult(intent_gallery, REQUEST_GET_PHOTO_FROM_GALLERY);
        	} catch( ActivityNotFoundException e ){
        		e.printStackTrace();
        	} catch (SecurityException se) {
        		se.printStackTrace();
        	}
    	} else {
    		Log.d("DotMatrix", LOG_PREFIX + "selectPhotoFromGallery2, google!!");
            try {
                Intent intent_gallery = new Intent(Intent.ACTION_PICK);
                intent_gallery.setType("image/*");
                startActivityForResult(intent_gallery, REQUEST_GET_PHOTO_FROM_GALLERY);
            } catch( ActivityNotFoundException e ){
           	 	e.printStackTrace();
            } catch (SecurityException se) {
                se.printStackTrace();
            }
    	}
    	    	    		
    }
    
    private String getAutoFulledName(){
    	// The default name joins the two strings with a space, so with "Untitled" and "Theme" it
    	// gives "Untitled Theme".
    	return getResources().getString(R.string.untitled)+" "+getResources().getString(R.string.theme);
    }
    
    private void selectPhotoFromCamera(){	
    	// Set before the camera starts so launchFullPreview can pass it later as the new theme's
    	// name.
    	mThemeName = getAutoFulledName();
		String tempFile = null;
		
		// The vendor path reuses the fixed name "image.jpg"; other paths get a new timestamped
		// name, which also deletes older image_tmp_ files.
		if (DotMatrixUtil.getRomType(mAppContext) == DotMatrixUtil.RomType.HEP
				&& isHTCAlbumExist()) {
			tempFile = "image.jpg";
		} else {
			getTempFileName();
			tempFile = mTempFileName;
		}
		
    	try {
    		File tmpFile = new File(Environment.getExternalStorageDirectory(), tempFile);
    		Uri tmpaths = FileProvider.getUriForFile(getActivity(),
                    AUTHORITIES,
                    tmpFile);
    		Intent intent_camera = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
    		// The camera writes the full-size photo to this URI; the result then only signals that
    		// the file is ready.
    		intent_camera.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, tmpaths);
    		intent_camera.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    		startActivityForResult(intent_camera, REQUEST_GET_PHOTO_FROM_CAMERA);
    	} catch( ActivityNotFoundException e ){
    		e.printStackTrace();
    	} catch (SecurityException se) {
    		se.printStackTrace();
    	}
    }
    
        
    /**
     * Both names start with "/" and are relative to the external storage root: for example
     * "/.dotmatrix/image_tmp_<millis>.jpg".
     */
    private String mTempFileName = null;
    private String mTempCropFileName = null;
    
    /**
     * Returns nothing, so it cannot tell the caller whether the key was used; only Back in rename
     * mode does anything.
     */
    public void onKeyDown(int keyCode, KeyEvent event) {
    	if( keyCode == KeyEvent.KEYCODE_BACK && mState == STATE_RENAME_THEME ){
    		hideRenameMode();
    		
    		if (mAdapter != null)
    			mAdapter.notifyDataSetChanged();
    		return;
    	}
    	
    	return;
    }
    
    /**
     * Picks a new camera temp name; old image_tmp_ files are deleted first, so at most one stays
     * between runs.
     */
    private void getTempFileName(){
    	// delete exist temp files
    	deleteTempFiles();
    	
    	//create .dotmatrix folder again
    	File f = new File(Environment.getExternalStorageDirectory(), ".dotmatrix");
    	// Makes sure the hidden folder exists and is readable and writable before a file in it is
    	// handed to another app.
    	if( f.exists() != true )
    		f.mkdir();			

    	if( f.canWrite() != true )
    		f.setWritable(true);

    	if( f.canRead() != true )
    		f.setReadable(true);
    	
    	// The current time in milliseconds keeps names from repeating between successive calls.
    	mTempFileName = "/.dotmatrix/image_tmp_"+System.currentTimeMillis()+".jpg";
    	
    	Log.d("DotMatrix", LOG_PREFIX + "mTempFileName:"+mTempFileName);
    }
    
    private void deleteTempFiles(){
    	Log.d("DotMatrix", LOG_PREFIX + "deleteTempFiles()...");
    	
    	File f = new File(Environment.getExternalStorageDirectory(), ".dotmatrix");
    	// listFiles returns null when the folder is missing or not a directory, which makes the
    	// loop skip.
    	File[] fArray = f.listFiles();
    	if( f.isDirectory() && fArray != null ){
    		for( File f1: fArray ){
    			String filename = f1.getName();
    			// Matching uses contains, so any name holding "image_tmp_" anywhere is removed.
    			if( filename != null && filename.contains("image_tmp_") ){
    				Log.d("DotMatrix", LOG_PREFIX + "delete file:"+filename);
		        	f1.delete();     	
		        	// The scan broadcast tells the media scanner the file is gone so it can drop
		        	// it from its index.
		        	Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			        Uri filePaths = FileProvider.getUriForFile(getActivity(),
			                AUTHORITIES,
			                f1);
			        intent.setData(filePaths);
			        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			        getActivity().sendBroadcast(intent);
    			}
    		}
    	}
    }
    
    /**
     * Same as getTempFileName but for crop output, using the "crop_tmp_" prefix and
     * mTempCropFileName.
     */
    private void getTempCropFileName(){
    	// delete exist temp files
    	deleteTempCropFiles();
    	
    	//create .dotmatrix folder again
    	File f = new File(Environment.getExternalStorageDirectory(), ".dotmatrix");
    	if( f.exists() != true )
    		f.mkdir();			

    	if( f.canWrite() != true )
    		f.setWritable(true);

    	if( f.canRead() != true )
    		f.setReadable(true);
    	
    	mTempCropFileName = "/.dotmatrix/crop_tmp_"+System.currentTimeMillis()+".jpg";
    	
    	Log.d("DotMatrix", LOG_PREFIX + "crop mTempCropFileName:"+mTempCropFileName);
    }
    
    private void deleteTempCropFiles(){
    	Log.d("DotMatrix", LOG_PREFIX + "deleteTempCropFiles()...");
    	
    	File f = new File(Environment.getExternalStorageDirectory(), ".dotmatrix");
    	File[] fArray = f.listFiles();
    	if( f.isDirectory() && fArray != null ){
    		for( File f1: fArray ){
    			String filename = f1.getName();
    			if( filename != null && filename.contains("crop_tmp_") ){
    				Log.d("DotMatrix", LOG_PREFIX + "delete file:"+filename);
		        	f1.delete();     	
		        	Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			        Uri filePaths = FileProvider.getUriForFile(getActivity(),
			                AUTHORITIES,
			                f1);
			        intent.setData(filePaths);
			        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			        getActivity().sendBroadcast(intent);
    			}
    		}
    	}
    }
    
    /**
     * Hands the choice to the theme app with the "dotview" type; it runs in a new task and sends
     * no result back here.
     */
    private void startHtcThemeAppActivity(){
    	
    	Intent intent = new Intent(THEME_APP_ACTION_PICK_THEME);
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	intent.putExtra(THEME_APP_EXTRA_TYPE, THEME_APP_EXTRA_VALUE);
    	
    	startActivity(intent);
    }
    
    private boolean isCallable(Intent intent) {
        // True when at least one activity can answer the intent.
        List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
        return list.size() > 0;
    }
    
    /**
     * Checks whether the crop component named explicitly in the crop requests is installed; this
     * decides between inline return and file output.
     */
    private boolean isHTCCropExist() {
    	Intent intent = new Intent("com.android.camera.action.CROP");
    	if (HDKLib0Util.isGPSenseDevice(mAppContext)) {
			intent.setClassName("com.htc.photoenhancer",
					"com.htc.photoenhancer.CropImage");
		} else {
			intent.setClassName("com.htc.album",
					"com.htc.photoenhancer.CropImage");
		}
    	// With debug logging on, the package query runs twice, once for the log and once for the
    	// return value.
    	if (CoverService.LOG_DEBUG)
    		Log.d("DotMatrix", LOG_PREFIX + "isHTCCropExist:" + isCallable(intent));    	    	
    	return isCallable(intent);
    }
    
    private boolean isHTCAlbumExist() {
    	Intent intent_gallery = new Intent(android.content.Intent.ACTION_PICK);
        if (HDKLib0Util.isGPSenseDevice(mAppContext)) {
            intent_gallery.setPackage("com.htc.albumgp");
        } else {
            intent_gallery.setPackage("com.htc.album");
        }
        intent_gallery.setType("image/*");
    	if (CoverService.LOG_DEBUG)
    		Log.d("DotMatrix", LOG_PREFIX + "isHTCAlbumExist:" + isCallable(intent_gallery));    	    	
		return isCallable(intent_gallery);
    }

  
    /**
     * Rebuilds the list when the apply-complete broadcast arrives, so the active mark moves to the
     * theme just applied.
     */
    private class ThemeChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent) {
                String action = intent.getAction();
                Log.d("DotMatrix", LOG_PREFIX + "onReceive, action = " + action);
                if (TextUtils.equals(action, "com.htc.dotmatrix.apply_extreme_theme_complete")) {
                    prepareItems();
                    if (mAdapter != null)
                          mAdapter.notifyDataSetChanged();
                }               
            }
        }
    }
    
    /**
     * Loads the no-theme image and the preset thumbnails from assets once per fragment;
     * mPreloadThemeBmpArray position idx-1 holds preset idx.
     */
    private void preloadTheme() {
    	mPreloadThemeBmpArray = new ArrayList<Bitmap>(ThemeUtil.CUSTOME_THEME_PRELOAD_NUM);
    	AssetManager assetManager = getResources().getAssets();
    	mNoThemeBmp = DotMatrixUtil.getBitmapFromAsset(assetManager, "No_theme.png");
    	for( int idx = 1; idx <= ThemeUtil.CUSTOME_THEME_PRELOAD_NUM; idx++ ){
    		// The number is padded to three digits, so idx 7 gives "theme_preload_007.png".
    		String fileName = String.format(Locale.US, "%s%03d%s", 
    				"theme_preload_", idx, ".png");
    		
    		mPreloadThemeBmpArray.add(DotMatrixUtil.getBitmapFromAsset(assetManager, fileName));
    	}
    }
    
    /**
     * Rebuilds mInformationItems in a fixed order: the no-theme entry, then the thumb_ files in
     * reversed listing order, then the presets; the entry matching the stored current theme is
     * marked active.
     */
    private void prepareItems() {
    	if (mAppContext == null) {
    		Log.w("DotMatrix", LOG_PREFIX + "prepareItems(), mAppContext is null!!");
    		return;
    	}
    	
        // The same list instance is reused because the adapter reads this field directly.
        if (null == mInformationItems) {
            mInformationItems = new ArrayList<ThemeInformationItem>();
        } else {
            mInformationItems.clear();
        }
        
        String curTheme = null;
        try {
        	// The stored current-theme key is the thumbnail name without ".png", such as
        	// "No_theme" or "theme_preload_003"; a read error leaves it null and no entry is
        	// marked active from it.
        	curTheme = ThemeUtil.readThumbMeta2Prf("theme_meta", "current_bg_theme", mAppContext);
        }catch( IOException e1 ){
    	  e1.printStackTrace();
        }
        
        /************* No theme ****************/
        Bitmap bitmap = null;
        String no_theme = "";
        Intent intent = new Intent(mAppContext, FullScreenPreviewActivity.class);
        intent.putExtra("thumb_filename_no_ext", "No_theme");
        intent.putExtra("fullpreview_mode.xml", "mode_exist");
		intent.putExtra("is_preload_theme", true);

		// With no bgTheme.xml stored the no-theme entry is active whatever the stored key says;
		// otherwise it is active only for the key "No_theme".
		File bgfile = getActivity().getFileStreamPath("bgTheme.xml");
		if (bgfile != null) {
			if (!bgfile.exists()) {
				mInformationItems.add(new ThemeInformationItem(mNoThemeBmp, "No_theme.png", no_theme,
						intent, true, ThemeUtil.TYPE_NO_THEME));
			} else {
				if (curTheme == null) {
					mInformationItems.add(new ThemeInformationItem(mNoThemeBmp, "No_theme.png", no_theme,
							intent, false, ThemeUtil.TYPE_NO_THEME));
				} else if (curTheme.equalsIgnoreCase("No_theme")) {
					mInformationItems.add(new ThemeInformationItem(mNoThemeBmp, "No_theme.png", no_theme,
							intent, true, ThemeUtil.TYPE_NO_THEME));
				} else {
					mInformationItems.add(new ThemeInformationItem(mNoThemeBmp, "No_theme.png", no_theme,
							intent, false, ThemeUtil.TYPE_NO_THEME));
				}
			}
		}
        
        /****************thumb themes*********************************/
        File dPath = mAppContext.getFilesDir();
        // Only files whose names start with "thumb_" and end with ".png" become thumbnail items.
        ArrayList<File> fileList = ThemeUtil.getListFiles(dPath, "thumb_", ".png");
        ArrayList<ThemeInformationItem> tempItemList = new ArrayList<ThemeInformationItem>();
        String thumbPngName = null;
        for (File lst : fileList) {
        	thumbPngName = lst.getName();
        	String photoPath = lst.getAbsolutePath();
        					
        	BitmapFactory.Options options = new BitmapFactory.Options();
        	options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        	bitmap = BitmapFactory.decodeFile(photoPath, options);
        			
        	intent = new Intent(mAppContext, FullScreenPreviewActivity.class);
        	// A name without a dot ends the whole method, so neither the rest of the thumbnails
        	// nor any preset entries get added.
        	final int index = thumbPngName.lastIndexOf('.'); // remove .png file extension
			if (index != -1) {
				String trimedFilename = thumbPngName.substring(0, index);
				// The preview activity gets the name without ".png", and REQUEST_SET_WALLPAPER
				// later adds ".png" back to open the file.
				intent.putExtra("thumb_filename_no_ext", trimedFilename);
				intent.putExtra("fullpreview_mode.xml", "mode_exist");
				intent.putExtra("is_preload_theme", false);
        	
				try {
					String customName = "";
					// Read again for each thumbnail; if that read fails the thumbnail is left out,
					// and the preset loop below uses the last value read.
					curTheme = ThemeUtil.readThumbMeta2Prf("theme_meta",
							"current_bg_theme", mAppContext);

					if (curTheme == null) {
						if (customName != null) {
							// Thumbnails use the constructor without a type, and their custom name
							// starts empty.
							tempItemList.add(new ThemeInformationItem(bitmap,
									thumbPngName, customName, intent, false));
						}
					} else if (curTheme.equalsIgnoreCase(trimedFilename)) {
						if (customName != null) {
							tempItemList.add(new ThemeInformationItem(bitmap,
									thumbPngName, customName, intent, true));
						}
					} else {
						if (customName != null) {
							tempItemList.add(new ThemeInformationItem(bitmap,
									thumbPngName, customName, intent, false));
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
        	
			} else
				return;
		} // end of for (File lst : fileList) {
		
        // Reversing before appending puts the last listed thumbnail first in the grid.
        Collections.reverse(tempItemList);
        for( ThemeInformationItem items : tempItemList ){
        	mInformationItems.add(items);
        }
        		
        /****************preset themes*********************************/
        String deviceTheme = getResources().getString(R.string.theme);
        String num = null;
        
        for( int index = 1; index <= ThemeUtil.CUSTOME_THEME_PRELOAD_NUM; index++ ){
        	// Builds the same three-digit key as preloadTheme, so index 3 gives "003", the key
        	// "theme_preload_003" and the bitmap at position 2.
        	num = String.format(Locale.ENGLISH, "%03d", index);
        	
        	intent = new Intent(mAppContext, FullScreenPreviewActivity.class);
        	intent.putExtra("thumb_filename_no_ext", "theme_preload_"+num);
        	intent.putExtra("fullpreview_mode.xml", "mode_exist");
        	intent.putExtra("is_preload_theme", true);
        	    		
        	String themeName = "";
        	if (curTheme == null){
        		mInformationItems.add(new ThemeInformationItem(mPreloadThemeBmpArray.get(index-1),
        				"theme_preload_"+num+".png", themeName, intent, false, ThemeUtil.TYPE_PRELOAD_THEME));
        	} else if (curTheme.equalsIgnoreCase("theme_preload_"+num)) {
        		mInformationItems.add(new ThemeInformationItem(mPreloadThemeBmpArray.get(index-1),
        				"theme_preload_"+num+".png", themeName, intent, true, ThemeUtil.TYPE_PRELOAD_THEME));
        	} else {
        		mInformationItems.add(new ThemeInformationItem(mPreloadThemeBmpArray.get(index-1),
        				"theme_preload_"+num+".png", themeName, intent, false, ThemeUtil.TYPE_PRELOAD_THEME));
        	}
        }
    }
}
