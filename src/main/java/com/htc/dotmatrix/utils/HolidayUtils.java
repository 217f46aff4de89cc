/*
 * Decides which holiday, if any, the cover should theme itself for today and whether the holiday
 * theme should be shown, using a lazily built singleton whose state all lives in static fields.
 * The constructor reads the region and the saved birthday and builds two tables for that region
 * alone: one mapping "MMdd" or "yyyyMMdd" day keys to holiday names, and one mapping holiday names
 * to fixed "dd/MM/yyyy HH:mm" show dates. getInstance refreshes today's key strings and, unless a
 * birthday update is pending, rebuilds a third table of per-year start dates. isShowHolidayTheme
 * weighs today's holiday, those start dates and the time the user last picked a theme to decide
 * between the user's choice and the automatic holiday theme.
 */
package com.htc.dotmatrix.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.util.TimeFormatException;

import com.htc.dotmatrix.CoverService;
import com.htc.dotmatrix.R;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class HolidayUtils {
	/**
	 * Holiday names stored as values in the day-key table and as keys in the show-date and
	 * start-date tables; the theme checks compare them case-insensitively.
	 */
	public final static String NEWYEAR = "New Year";
	public final static String HALLOWEEN = "Halloween";
	public final static String CHRISTMAS = "Christmas";
	public final static String VALENTINE = "Valentine";
	public final static String APRILFOOLS_DAY = "April_Fools_Day";
	public final static String HOMETYPE = "Home";
	public final static String ALERTTYPE = "Alert";
	public final static String NOTIFICATIONTYPE = "Notification";
	/**
	 * Preference keys: the first holds the name returned by getHolidayThemeName while
	 * isUserSetHolidayTheme is set, the second the time a theme was last set, which
	 * checkShowThemeStatus compares against holiday start dates.
	 */
	public final static String CURRENT_HOLIDAY_THEME_NAME = "HolidayThemeName";
	public final static String SET_THEME_TIMESTAMP = "ThemeTimeStamp";
	public final static String BIRTHDAY = "BirthDay";
	public final static String PRE_NEW_YEAR_DAY = "Pre_New_Year_Day";
	public final static String MOTHERS_DAY = "Mothers_Day";
	public final static String FATHERS_DAY = "Fathers_Day";
	public final static String CHINESE_NEW_YEAR = "Chinese_New_Year";
	
	/**
	 * Fixed "dd/MM/yyyy HH:mm" strings served by getShowDate for the common holidays; unlike the
	 * start dates they are not moved to the current year.
	 */
	private static final String HALLOWEEN_SHOW_DATE = "31/10/2014 00:00";
	private static final String CHRISTMAS_SHOW_DATE = "23/12/2014 00:00";
	private static final String VALENTINE_SHOW_DATE = "14/02/2015 00:00";
	private static final String NEWYEAR_SHOW_DATE = "01/01/2015 00:00";
	private static final String APRIL_FOOL_SHOW_DATE = "01/04/2015 00:00";
	
	/**
	 * Rebuilt on each initStartDate run in "dd/MM/yyyy HH:mm" form and parsed by
	 * checkShowThemeStatus and isNeedToShowPreNewYear; they stay null until initStartDate first
	 * runs.
	 */
	public static String HALLOWEEN_START_DATE;
	public static String CHRISTMAS_START_DATE;
	public static String VALENTINE_START_DATE;
	public static String NEWYEAR_START_DATE;
	public static String APRIL_FOOL_START_DATE;
	public static String PRE_NEW_YEAR_START_DATE;
	public static String BIRTHDAY_START_DATE;
	
	/**
	 * The next birthday occurrence as a "dd/MM/yyyy 00:00" string and in epoch milliseconds. The
	 * millisecond form is persisted as "birthday_show_date" and is what initStartDate compares the
	 * birthday start against, so initShowDate has to run before initStartDate. An empty string
	 * keeps the birthday out of the show-date table.
	 */
	public static String BIRTHDAY_SHOW_DATE = "";
	public static long BIRTHDAY_SHOW_DATE_IN_MILLIS = 0;
	
	private static final String LOG_PREFIX =  "[HolidayUtils] ";
	/**
	 * Sole instance, created on the first getInstance call; later calls reuse it and ignore the
	 * context they pass.
	 */
	private static HolidayUtils mHolidayUtils = null;
	/**
	 * Parallel resource arrays: entry i of the first names a holiday and entry i of the second is
	 * the day key it is filed under in the day-key table.
	 */
	private static String[] SolarHolidays;
	private static String[] SolarHolidays_date;
	/**
	 * Set by isShowHolidayTheme through checkShowThemeStatus: the first means the holiday theme
	 * was chosen inside today's holiday window (or on a day with no holiday), the second that a
	 * normal theme was chosen inside that window. Being static, they carry over between calls.
	 */
	private static boolean isUserSetHolidayTheme = false;
	private static boolean isUserSetNormalTheme = false;
	/**
	 * Today's date as "MMdd" and "yyyyMMdd"; the day-key table is searched with the short key
	 * first, then the long one.
	 */
	private static String mCurrentDate = "";
	private static String mCurrentYearDate = "";
	private static Context mContext = null;
	/**
	 * True while a birthday change is pending; it makes initShowDate recompute and persist the
	 * birthday show date instead of reading the stored one, and makes getInstance skip
	 * initStartDate.
	 */
	private static boolean isUpdateBirthday = false;
	
	/**
	 * Stays REGION_GLOBAL unless initRegionType maps the region flag to another type.
	 */
	private static RegionType mCurrentRegionType = RegionType.REGION_GLOBAL;
	
	/**
	 * Keyed by region, but each build stores only the current region's entry, so a lookup under
	 * any other region finds nothing. The first maps day keys to holiday names, the second holiday
	 * names to show-date strings.
	 */
	private static Map<RegionType, Map<String, String>> mSolarHolidays = null;
	private static Map<RegionType, Map<String, String>> mHolidaysShowDate = null;

	/**
	 * Region to holiday-name-to-start-date map.
	 */
	private static Map<RegionType, Map<String, String>> mHolidaysStartDate = null;
	/**
	 * The same instance is stored as the value in mHolidaysStartDate, so clearing it at the start
	 * of initStartDate also empties the stored entry before it is refilled.
	 */
	private static Map<String, String> mRegionHolidaysStartDate = null;

	/**
	 * Birthday in epoch milliseconds, 0 meaning none; only its month and day are used, read in the
	 * default time zone.
	 */
	private static long mBirthday = 0;
	
	/**
	 * Which kind of theme is currently applied, passed down so checkUserSetThemeFlag knows which
	 * flag to set.
	 */
	private enum Mode{
		NORMAL_THEME,
		HOLIDAY_THEME,
	}
	/**
	 * Chosen from the region flag; each value selects which dated Mother's Day, Father's Day and
	 * Chinese New Year entries are added, and REGION_EUROPE adds none.
	 */
	private enum RegionType{
		REGION_GLOBAL,
		REGION_TW,
		REGION_CHINA,
		REGION_EUROPE,
		REGION_AUSTRALIA,
		REGION_JAPAN
	}
	
	/**
	 * Returns the singleton, building it on first use, and refreshes per-call state: the
	 * pending-birthday flag and today's key strings on every call, the start-date table only when
	 * updateBirthday is false. initBirthday later rebuilds all three tables and clears the pending
	 * flag.
	 */
	public static HolidayUtils getInstance(Context context, boolean updateBirthday) {
		if (null == mHolidayUtils) {
			Log.d("DotMatrix", LOG_PREFIX + "init HolidayUtils");
			mHolidayUtils = new HolidayUtils(context);
		}
		isUpdateBirthday = updateBirthday;
		// Needed on every call because the singleton outlives a change of day; without it the
		// lookups would keep matching the day the key strings were last computed.
		getCurrentDate();
		//Check show holiday theme condition need to update start date
		if(!updateBirthday)
			initStartDate();
		return mHolidayUtils;
	}

	/**
	 * Loads resources, the persisted birthday and the region, then builds the day-key and
	 * show-date tables. With a null context nothing is built, every map stays null and the public
	 * methods fall back to their empty or false results for the life of the process, since the
	 * instance is never recreated.
	 */
	private HolidayUtils(Context context) {
		if(null == context)
			Log.v("DotMatrix", LOG_PREFIX + "Context is null");
		else{
			mContext = context;
			Resources res = mContext.getResources();
			SolarHolidays = res.getStringArray(R.array.solarHolidays);
			SolarHolidays_date = res.getStringArray(R.array.solarHolidays_date);
			mSolarHolidays = new HashMap<RegionType, Map<String, String>>();
			mHolidaysShowDate = new HashMap<RegionType, Map<String, String>>();
			mHolidaysStartDate = new HashMap<RegionType, Map<String, String>>();
			mRegionHolidaysStartDate = new HashMap<String, String>();
			// 0 is the default when no birthday has been saved, and it disables every birthday
			// entry.
			mBirthday = DotMatrixUtil.getMultiProcessPreference("birthday", 0L, mContext);
			// The region has to be known before the tables are built because each table is
			// filtered by it and stored under it; clearing first keeps entries from a previous
			// build out.
			initRegionType();
			cleanHashMap();
			initHolidayDate();
			initShowDate();
			
		}
	}

	/**
	 * Maps the integer region flag to a RegionType. Values not listed in the chain leave
	 * mCurrentRegionType as it was, which is REGION_GLOBAL on first use.
	 */
	private void initRegionType(){
		int regionFlag = DotMatrixUtil.getIntegerACCFlag("System", "region", 0);
		if(regionFlag == 0|| regionFlag == 1 || regionFlag == 2)
			mCurrentRegionType = RegionType.REGION_GLOBAL;
		else if(regionFlag == 9)
			mCurrentRegionType = RegionType.REGION_TW;
		else if(regionFlag == 3 || regionFlag == 8)
			mCurrentRegionType = RegionType.REGION_CHINA;
		else if(regionFlag == 6 || regionFlag == 7 || regionFlag == 10 || regionFlag == 11 ||
				regionFlag == 12 || regionFlag == 13)
			mCurrentRegionType = RegionType.REGION_EUROPE;
		else if(regionFlag == 14)
			mCurrentRegionType = RegionType.REGION_AUSTRALIA;
		else if(regionFlag == 4 || regionFlag == 5)
			mCurrentRegionType = RegionType.REGION_JAPAN;
		
		if(CoverService.LOG_DEBUG)
			Log.d("DotMatrix", LOG_PREFIX + "CurrentRegionType is:" + mCurrentRegionType);
    }
	
	/**
	 * Builds the current region's day-key table: resource holidays under their resource keys, the
	 * birthday under its "MMdd" key, then region-specific dated entries under "yyyyMMdd" keys. A
	 * later put on a key already present replaces the earlier holiday name.
	 */
	private static void initHolidayDate(){
		if(null == mSolarHolidays)
			Log.d("DotMatrix",LOG_PREFIX + "mSolarHolidays is null");
		else{
			Map<String, String> holidaysDate = new HashMap<String, String>();
	        // Only the names tested in the chain are taken from the resource arrays; any other
	        // name, and Father's Day outside REGION_TW, is skipped. The date array has to be at
	        // least as long as the name array.
	        for(int i = 0; i < SolarHolidays.length; i++){
	        	if(SolarHolidays[i].equals(NEWYEAR))
	        		holidaysDate.put(SolarHolidays_date[i], NEWYEAR);
	        	else if(SolarHolidays[i].equals(HALLOWEEN))
	        		holidaysDate.put(SolarHolidays_date[i], HALLOWEEN);
	        	else if(SolarHolidays[i].equals(CHRISTMAS))
	        		holidaysDate.put(SolarHolidays_date[i], CHRISTMAS);
	        	else if(SolarHolidays[i].equals(VALENTINE))
	        		holidaysDate.put(SolarHolidays_date[i], VALENTINE);
	        	else if(SolarHolidays[i].equals(APRILFOOLS_DAY))
	        		holidaysDate.put(SolarHolidays_date[i], APRILFOOLS_DAY);
	        	else if(SolarHolidays[i].equals(FATHERS_DAY) && mCurrentRegionType == RegionType.REGION_TW)
	        		holidaysDate.put(SolarHolidays_date[i], FATHERS_DAY);
	        	else if(SolarHolidays[i].equals(PRE_NEW_YEAR_DAY))
	        		holidaysDate.put(SolarHolidays_date[i], PRE_NEW_YEAR_DAY);
	        }
	        // Put after the resource loop, so if a resource holiday is filed under the same "MMdd"
	        // key as the birthday, the birthday replaces it.
	        if(mBirthday != 0){	        	
	            String birthday_date = getDate(mBirthday, "MMdd");
	        	holidaysDate.put(birthday_date, BIRTHDAY);
	        }
	      //Put region-specific [ Mothers_Day, Fathers_Day, Chinese_New_Year ] dates
	        if(mCurrentRegionType == RegionType.REGION_GLOBAL){
	        	// These keys carry their year, so they match through mCurrentYearDate only in 2015
	        	// to 2018; in other years no Mother's Day or Father's Day entry matches for this
	        	// region.
	        	holidaysDate.put("20150510", MOTHERS_DAY);
	        	holidaysDate.put("20150621", FATHERS_DAY);
	        	
	        	holidaysDate.put("20160508", MOTHERS_DAY);
	        	holidaysDate.put("20160619", FATHERS_DAY);
	        	
	        	holidaysDate.put("20170514", MOTHERS_DAY);
	        	holidaysDate.put("20170618", FATHERS_DAY);
	        	
	        	holidaysDate.put("20180513", MOTHERS_DAY);
	        	holidaysDate.put("20180617", FATHERS_DAY);
	        	// Every RegionType value has a branch below, so the built table is stored for
	        	// whichever region is current.
	        	mSolarHolidays.put(RegionType.REGION_GLOBAL, holidaysDate);
	        }else if(mCurrentRegionType == RegionType.REGION_TW){
	        	holidaysDate.put("20150218", CHINESE_NEW_YEAR);
	        	holidaysDate.put("20150219", CHINESE_NEW_YEAR);
	        	holidaysDate.put("20150220", CHINESE_NEW_YEAR);
	        	holidaysDate.put("20150221", CHINESE_NEW_YEAR);
	        	holidaysDate.put("20150222", CHINESE_NEW_YEAR);
	        	
	        	holidaysDate.put("20160207", CHINESE_NEW_YEAR);
	        	holidaysDate.put("20160208", CHINESE_NEW_YEAR);
	        	holidaysDate.put("20160209", CHINESE_NEW_YEAR);
	        	holidaysDate.put("20160210", CHINESE_NEW_YEAR);
	        	holidaysDate.put("20160211", CHINESE_NEW_YEAR);

	        	holidaysDate.put("20170127", CHINESE_NEW_YEAR);
	        	holidaysDate.put("20170128", CHINESE_NEW_YEAR);
	        	holidaysDate.put("20170129", CHINESE_NEW_YEAR);
	        	holidaysDate.put("20170130", CHINESE_NEW_YEAR);
	        	holidaysDate.put("20170131", CHINESE_NEW_YEAR);
				
	        	holidaysDate.put("20180215", CHINESE_NEW_YEAR);
	        	holidaysDate.put("20180216", CHINESE_NEW_YEAR);
	        	holidaysDate.put("20180217", CHINESE_NEW_YEAR);
	        	holidaysDate.put("20180218", CHINESE_NEW_YEAR);
	        	holidaysDate.put("20180219", CHINESE_NEW_YEAR);
	        	
	        	holidaysDate.put("20150510", MOTHERS_DAY);
	        	holidaysDate.put("20160508", MOTHERS_DAY);
	        	holidaysDate.put("20170514", MOTHERS_DAY);
	        	holidaysDate.put("20180513", MOTHERS_DAY);
	        	
	        	mSolarHolidays.put(RegionType.REGION_TW, holidaysDate);
	        }else if(mCurrentRegionType == RegionType.REGION_CHINA){
	        	holidaysDate.put("20150218", CHINESE_NEW_YEAR);
	        	holidaysDate.put("20150219", CHINESE_NEW_YEAR);
	        	holidaysDate.put("20150220", CHINESE_NEW_YEAR);
	        	holidaysDate.put("20150221", CHINESE_NEW_YEAR);
	        	holidaysDate.put("20150222", CHINESE_NEW_YEAR);
	        	
	        	holidaysDate.put("20160207", CHINESE_NEW_YEAR);
	        	holidaysDate.put("20160208", CHINESE_NEW_YEAR);
	        	holidaysDate.put("20160209", CHINESE_NEW_YEAR);
	        	holidaysDate.put("20160210", CHINESE_NEW_YEAR);
	        	holidaysDate.put("20160211", CHINESE_NEW_YEAR);

	        	holidaysDate.put("20170127", CHINESE_NEW_YEAR);
	        	holidaysDate.put("20170128", CHINESE_NEW_YEAR);
	        	holidaysDate.put("20170129", CHINESE_NEW_YEAR);
	        	holidaysDate.put("20170130", CHINESE_NEW_YEAR);
	        	holidaysDate.put("20170131", CHINESE_NEW_YEAR);
				
	        	holidaysDate.put("20180215", CHINESE_NEW_YEAR);
	        	holidaysDate.put("20180216", CHINESE_NEW_YEAR);
	        	holidaysDate.put("20180217", CHINESE_NEW_YEAR);
	        	holidaysDate.put("20180218", CHINESE_NEW_YEAR);
	        	holidaysDate.put("20180219", CHINESE_NEW_YEAR);
	        	
	        	holidaysDate.put("20150510", MOTHERS_DAY);
	        	holidaysDate.put("20150621", FATHERS_DAY);
	        	
	        	holidaysDate.put("20160508", MOTHERS_DAY);
	        	holidaysDate.put("20160619", FATHERS_DAY);
	        	
	        	holidaysDate.put("20170514", MOTHERS_DAY);
	        	holidaysDate.put("20170618", FATHERS_DAY);
	        	
	        	holidaysDate.put("20180513", MOTHERS_DAY);
	        	holidaysDate.put("20180617", FATHERS_DAY);
	        	mSolarHolidays.put(RegionType.REGION_CHINA, holidaysDate);
	        }else if(mCurrentRegionType == RegionType.REGION_EUROPE){
	        	// Europe gets only the resource holidays and the birthday.
	        	mSolarHolidays.put(RegionType.REGION_EUROPE, holidaysDate);
	        }else if(mCurrentRegionType == RegionType.REGION_AUSTRALIA){
	        	holidaysDate.put("20150510", MOTHERS_DAY);
	        	holidaysDate.put("20150906", FATHERS_DAY);
	        	
	        	holidaysDate.put("20160508", MOTHERS_DAY);
	        	holidaysDate.put("20160904", FATHERS_DAY);
	        	
	        	holidaysDate.put("20170514", MOTHERS_DAY);
	        	holidaysDate.put("20170903", FATHERS_DAY);
	        	
	        	holidaysDate.put("20180513", MOTHERS_DAY);
	        	holidaysDate.put("20180902", FATHERS_DAY);
	        	mSolarHolidays.put(RegionType.REGION_AUSTRALIA, holidaysDate);
	        }else if(mCurrentRegionType == RegionType.REGION_JAPAN){
	        	holidaysDate.put("20150510", MOTHERS_DAY);
	        	holidaysDate.put("20150621", FATHERS_DAY);
	        	
	        	holidaysDate.put("20160508", MOTHERS_DAY);
	        	holidaysDate.put("20160619", FATHERS_DAY);
	        	
	        	holidaysDate.put("20170514", MOTHERS_DAY);
	        	holidaysDate.put("20170618", FATHERS_DAY);
	        	
	        	holidaysDate.put("20180513", MOTHERS_DAY);
	        	holidaysDate.put("20180617", FATHERS_DAY);
	        	
	        	mSolarHolidays.put(RegionType.REGION_JAPAN, holidaysDate);
	        }
		}
	}
	
	/**
	 * Rebuilds the start-date strings and the current region's start-date table for the current
	 * year. It reads BIRTHDAY_SHOW_DATE_IN_MILLIS, so it has to run after initShowDate has set
	 * that value.
	 */
	private static void initStartDate(){
		if(null == mHolidaysStartDate || null == mRegionHolidaysStartDate)
			Log.v("DotMatrix",LOG_PREFIX + "mHolidaysStartDate or mRegionHolidaysStartDate is null");
		else{
			// Clearing the shared map also empties the entry already stored in mHolidaysStartDate,
			// so stale birthday or year entries do not survive a rebuild.
			if(null != mRegionHolidaysStartDate)
				mRegionHolidaysStartDate.clear();
			if(null != mHolidaysStartDate)
				mHolidaysStartDate.clear();
			//Put holidays start date
			Calendar c = Calendar.getInstance();
			// Four-digit year formatted with Locale.US so the digits match the "2014" to "2018"
			// string comparisons below.
			SimpleDateFormat df = new SimpleDateFormat("yyyy", Locale.US);
			String year = df.format(c.getTime());
			//Common holidays
			HALLOWEEN_START_DATE = String.format(Locale.US, "%s%s %s", "31/10/", year, "00:00");
			// These three starts are late in the year and take the current year as read; the
			// pre-New-Year start is 19:00 rather than midnight.
			CHRISTMAS_START_DATE = String.format(Locale.US, "%s%s %s", "23/12/", year, "00:00");
			PRE_NEW_YEAR_START_DATE = String.format(Locale.US, "%s%s %s", "31/12/", year, "19:00");
			// When the year reads 2014 the remaining holidays, the birthday and the region entries
			// use 2015; for example VALENTINE_START_DATE becomes "14/02/2015 00:00".
			if(year.equals("2014"))
				year = "2015";
			VALENTINE_START_DATE = String.format(Locale.US, "%s%s %s", "14/02/", year, "00:00");
			NEWYEAR_START_DATE = String.format(Locale.US, "%s%s %s", "01/01/", year, "00:00");
			APRIL_FOOL_START_DATE = String.format(Locale.US, "%s%s %s", "01/04/", year, "00:00");
			//Birthday
			if(mBirthday != 0){  
				// Keeps the birthday's month and day and moves them to the chosen year at local
				// midnight; Calendar is lenient by default, so 29 February in a non-leap year
				// resolves to 1 March.
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(mBirthday); 
	            int month = calendar.get(Calendar.MONTH);
	            int day = calendar.get(Calendar.DATE);
				
				calendar.clear();
				int yearInteger = Integer.valueOf(year);
				calendar.set(yearInteger, month, day);
				Date birthdayStartDate = calendar.getTime();
				
				// If no show date was ever stored the millis are 0, the epoch, so the birthday
				// start is later and this year's date is kept.
				Date birthdayShowDate = new Date(BIRTHDAY_SHOW_DATE_IN_MILLIS);
				calendar.clear();
				// Same day as the show date keeps this year's date, a date before the show date
				// moves to the next year, and a later date is kept. Example: with year 2016, a
				// birthday of 5 March and a show date of 5 March 2017, this year's date is
				// earlier, so the start becomes "05/03/2017 00:00".
				if(isTheSameDay(birthdayStartDate, birthdayShowDate)){
					String date = getDate(birthdayStartDate.getTime(), "dd/MM/yyyy");
					BIRTHDAY_START_DATE = String.format(Locale.US,"%s %s", date, "00:00");
				}
				else{
					if(birthdayStartDate.before(birthdayShowDate)){
						calendar.set(yearInteger + 1, month, day);
						String date = getDate(calendar.getTimeInMillis(), "dd/MM/yyyy");
						BIRTHDAY_START_DATE = String.format(Locale.US,"%s %s", date, "00:00");
					}
					else{
						String date = getDate(birthdayStartDate.getTime(), "dd/MM/yyyy");
						BIRTHDAY_START_DATE = String.format(Locale.US,"%s %s", date, "00:00");
					}
				}
				// Put before the region branches; every branch stores this same map, so the
				// birthday start is found in every region, Europe included.
				mRegionHolidaysStartDate.put(BIRTHDAY, BIRTHDAY_START_DATE);
			}
			//Put region-specific [ Mothers_Day, Fathers_Day, Chinese_New_Year ] start date
			if(mCurrentRegionType == RegionType.REGION_GLOBAL){
				// Only 2015 to 2018 have dates; in any other year no Mother's Day or Father's Day
				// start is put, and checkShowThemeStatus then has no start to compare against.
				if(year.equals("2015")){
					mRegionHolidaysStartDate.put(MOTHERS_DAY, String.format(Locale.US, "%s%s %s", "10/05/", year, "00:00"));
					mRegionHolidaysStartDate.put(FATHERS_DAY, String.format(Locale.US, "%s%s %s", "21/06/", year, "00:00"));
				}else if(year.equals("2016")){
					mRegionHolidaysStartDate.put(MOTHERS_DAY, String.format(Locale.US, "%s%s %s", "08/05/", year, "00:00"));
					mRegionHolidaysStartDate.put(FATHERS_DAY, String.format(Locale.US, "%s%s %s", "19/06/", year, "00:00"));
				}else if(year.equals("2017")){
					mRegionHolidaysStartDate.put(MOTHERS_DAY, String.format(Locale.US, "%s%s %s", "14/05/", year, "00:00"));
					mRegionHolidaysStartDate.put(FATHERS_DAY, String.format(Locale.US, "%s%s %s", "18/06/", year, "00:00"));
				}else if(year.equals("2018")){
					mRegionHolidaysStartDate.put(MOTHERS_DAY, String.format(Locale.US, "%s%s %s", "13/05/", year, "00:00"));
					mRegionHolidaysStartDate.put(FATHERS_DAY, String.format(Locale.US, "%s%s %s", "17/06/", year, "00:00"));
				}
				mHolidaysStartDate.put(RegionType.REGION_GLOBAL, mRegionHolidaysStartDate);
			}else if(mCurrentRegionType == RegionType.REGION_TW){
				// Taiwan's Father's Day start is put for every year, outside the year table.
				mRegionHolidaysStartDate.put(FATHERS_DAY, String.format(Locale.US, "%s%s %s", "08/08/", year, "00:00"));
				if(year.equals("2015")){
					
					mRegionHolidaysStartDate.put(MOTHERS_DAY, String.format(Locale.US, "%s%s %s", "10/05/", year, "00:00"));
					mRegionHolidaysStartDate.put(CHINESE_NEW_YEAR, String.format(Locale.US, "%s%s %s", "18/02/", year, "00:00"));
				}else if(year.equals("2016")){
					mRegionHolidaysStartDate.put(MOTHERS_DAY, String.format(Locale.US, "%s%s %s", "08/05/", year, "00:00"));
					mRegionHolidaysStartDate.put(CHINESE_NEW_YEAR, String.format(Locale.US, "%s%s %s", "07/02/", year, "00:00"));
				}else if(year.equals("2017")){
					mRegionHolidaysStartDate.put(MOTHERS_DAY, String.format(Locale.US, "%s%s %s", "14/05/", year, "00:00"));
					mRegionHolidaysStartDate.put(CHINESE_NEW_YEAR, String.format(Locale.US, "%s%s %s", "27/01/", year, "00:00"));
				}else if(year.equals("2018")){
					mRegionHolidaysStartDate.put(MOTHERS_DAY, String.format(Locale.US, "%s%s %s", "13/05/", year, "00:00"));
					mRegionHolidaysStartDate.put(CHINESE_NEW_YEAR, String.format(Locale.US, "%s%s %s", "15/02/", year, "00:00"));
				}
				mHolidaysStartDate.put(RegionType.REGION_TW, mRegionHolidaysStartDate);
			}else if(mCurrentRegionType == RegionType.REGION_CHINA){
				if(year.equals("2015")){
					mRegionHolidaysStartDate.put(MOTHERS_DAY, String.format(Locale.US, "%s%s %s", "10/05/", year, "00:00"));
					mRegionHolidaysStartDate.put(FATHERS_DAY, String.format(Locale.US, "%s%s %s", "21/06/", year, "00:00"));
					mRegionHolidaysStartDate.put(CHINESE_NEW_YEAR, String.format(Locale.US, "%s%s %s", "18/02/", year, "00:00"));
				}else if(year.equals("2016")){
					mRegionHolidaysStartDate.put(MOTHERS_DAY, String.format(Locale.US, "%s%s %s", "08/05/", year, "00:00"));
					mRegionHolidaysStartDate.put(FATHERS_DAY, String.format(Locale.US, "%s%s %s", "19/06/", year, "00:00"));
					mRegionHolidaysStartDate.put(CHINESE_NEW_YEAR, String.format(Locale.US, "%s%s %s", "07/02/", year, "00:00"));
				}else if(year.equals("2017")){
					mRegionHolidaysStartDate.put(MOTHERS_DAY, String.format(Locale.US, "%s%s %s", "14/05/", year, "00:00"));
					mRegionHolidaysStartDate.put(FATHERS_DAY, String.format(Locale.US, "%s%s %s", "18/06/", year, "00:00"));
					mRegionHolidaysStartDate.put(CHINESE_NEW_YEAR, String.format(Locale.US, "%s%s %s", "27/01/", year, "00:00"));
				}else if(year.equals("2018")){
					mRegionHolidaysStartDate.put(MOTHERS_DAY, String.format(Locale.US, "%s%s %s", "13/05/", year, "00:00"));
					mRegionHolidaysStartDate.put(FATHERS_DAY, String.format(Locale.US, "%s%s %s", "17/06/", year, "00:00"));
					mRegionHolidaysStartDate.put(CHINESE_NEW_YEAR, String.format(Locale.US, "%s%s %s", "15/02/", year, "00:00"));
				}
				mHolidaysStartDate.put(RegionType.REGION_CHINA, mRegionHolidaysStartDate);
			}else if(mCurrentRegionType == RegionType.REGION_AUSTRALIA){
				if(year.equals("2015")){
					mRegionHolidaysStartDate.put(MOTHERS_DAY, String.format(Locale.US, "%s%s %s", "10/05/", year, "00:00"));
					mRegionHolidaysStartDate.put(FATHERS_DAY, String.format(Locale.US, "%s%s %s", "06/09/", year, "00:00"));
				}else if(year.equals("2016")){
					mRegionHolidaysStartDate.put(MOTHERS_DAY, String.format(Locale.US, "%s%s %s", "08/05/", year, "00:00"));
					mRegionHolidaysStartDate.put(FATHERS_DAY, String.format(Locale.US, "%s%s %s", "04/09/", year, "00:00"));
				}else if(year.equals("2017")){
					mRegionHolidaysStartDate.put(MOTHERS_DAY, String.format(Locale.US, "%s%s %s", "14/05/", year, "00:00"));
					mRegionHolidaysStartDate.put(FATHERS_DAY, String.format(Locale.US, "%s%s %s", "03/09/", year, "00:00"));
				}else if(year.equals("2018")){
					mRegionHolidaysStartDate.put(MOTHERS_DAY, String.format(Locale.US, "%s%s %s", "13/05/", year, "00:00"));
					mRegionHolidaysStartDate.put(FATHERS_DAY, String.format(Locale.US, "%s%s %s", "02/09/", year, "00:00"));
				}
				mHolidaysStartDate.put(RegionType.REGION_AUSTRALIA, mRegionHolidaysStartDate);
			}else if(mCurrentRegionType == RegionType.REGION_JAPAN){
				if(year.equals("2015")){
					mRegionHolidaysStartDate.put(MOTHERS_DAY, String.format(Locale.US, "%s%s %s", "10/05/", year, "00:00"));
					mRegionHolidaysStartDate.put(FATHERS_DAY, String.format(Locale.US, "%s%s %s", "21/06/", year, "00:00"));
				}else if(year.equals("2016")){
					mRegionHolidaysStartDate.put(MOTHERS_DAY, String.format(Locale.US, "%s%s %s", "08/05/", year, "00:00"));
					mRegionHolidaysStartDate.put(FATHERS_DAY, String.format(Locale.US, "%s%s %s", "19/06/", year, "00:00"));
				}else if(year.equals("2017")){
					mRegionHolidaysStartDate.put(MOTHERS_DAY, String.format(Locale.US, "%s%s %s", "14/05/", year, "00:00"));
					mRegionHolidaysStartDate.put(FATHERS_DAY, String.format(Locale.US, "%s%s %s", "18/06/", year, "00:00"));
				}else if(year.equals("2018")){
					mRegionHolidaysStartDate.put(MOTHERS_DAY, String.format(Locale.US, "%s%s %s", "13/05/", year, "00:00"));
					mRegionHolidaysStartDate.put(FATHERS_DAY, String.format(Locale.US, "%s%s %s", "17/06/", year, "00:00"));
				}
				mHolidaysStartDate.put(RegionType.REGION_JAPAN, mRegionHolidaysStartDate);
			}else if(mCurrentRegionType == RegionType.REGION_EUROPE){
				// Europe has no region-specific holidays; its map holds the birthday start.
				mHolidaysStartDate.put(RegionType.REGION_EUROPE, mRegionHolidaysStartDate);
			}
		}
				
	}
	/**
	 * Settles BIRTHDAY_SHOW_DATE and builds the current region's holiday-name-to-show-date table.
	 * The birthday show date is the next occurrence of the birthday counting today, recomputed and
	 * persisted while a birthday update is pending, otherwise read back from the
	 * "birthday_show_date" preference.
	 */
	private static void initShowDate(){
		if(null == mHolidaysShowDate)
			Log.v("DotMatrix",LOG_PREFIX + "mHolidaysShowDate is null");
		else{
			String birthday_show_date = "";
			if(isUpdateBirthday){
				if(mBirthday != 0){  
					Calendar calendar = Calendar.getInstance();
					Date curdate = calendar.getTime();
					// Read before the calendar is moved to the birthday, so this is the current
					// year.
					int year = calendar.get(Calendar.YEAR);
					calendar.setTimeInMillis(mBirthday); 
		            int month = calendar.get(Calendar.MONTH);
		            int day = calendar.get(Calendar.DATE);
		            
					// Clearing drops the birthday's time of day and leftover fields, so the set
					// call yields local midnight of that month and day in the current year.
					calendar.clear();
					calendar.set(year, month, day);
					Date birthday = calendar.getTime();
					
					calendar.clear();
					// Needed because today's midnight is before the current time; without the
					// same-day test the birthday would be pushed a year ahead on the birthday
					// itself.
					if(isTheSameDay(birthday, curdate)){
						String date = getDate(birthday.getTime(), "dd/MM/yyyy");
						birthday_show_date = String.format(Locale.US,"%s %s", date, "00:00");
						DotMatrixUtil.setPreference("birthday_show_date", birthday.getTime(), mContext);
						BIRTHDAY_SHOW_DATE_IN_MILLIS = birthday.getTime();
					}
					else{
						// Example: on 10 June with a birthday of 5 March, this year's 5 March is
						// earlier, so the show date becomes next year's 5 March; a birthday of 20
						// August stays in this year.
						if(birthday.before(curdate)){
							calendar.set(year + 1, month, day);
							String date = getDate(calendar.getTimeInMillis(), "dd/MM/yyyy");
							birthday_show_date = String.format(Locale.US,"%s %s", date, "00:00");
							DotMatrixUtil.setPreference("birthday_show_date", calendar.getTimeInMillis(), mContext);
							BIRTHDAY_SHOW_DATE_IN_MILLIS = calendar.getTimeInMillis();
						}
						else{
							String date = getDate(birthday.getTime(), "dd/MM/yyyy");
							birthday_show_date = String.format(Locale.US,"%s %s", date, "00:00");
							DotMatrixUtil.setPreference("birthday_show_date", birthday.getTime(), mContext);
							BIRTHDAY_SHOW_DATE_IN_MILLIS = birthday.getTime();
						}
					}
					BIRTHDAY_SHOW_DATE = birthday_show_date;
				}
			}else{
				// The persisted millis are formatted even when 0, but the string is only assigned
				// for a non-zero value, so with nothing stored BIRTHDAY_SHOW_DATE keeps its
				// previous value.
				BIRTHDAY_SHOW_DATE_IN_MILLIS = DotMatrixUtil.getPreference("birthday_show_date", 0L, mContext);
				String date = getDate(BIRTHDAY_SHOW_DATE_IN_MILLIS, "dd/MM/yyyy");
				birthday_show_date = String.format(Locale.US,"%s %s", date, "00:00");
				if(BIRTHDAY_SHOW_DATE_IN_MILLIS != 0)
					BIRTHDAY_SHOW_DATE = birthday_show_date;
			}
			
			// Common holidays go in for every region; the birthday only when a show-date string
			// exists.
			Map<String, String> RegionHolidays = new HashMap<String, String>();
			RegionHolidays.put(VALENTINE, VALENTINE_SHOW_DATE);
			RegionHolidays.put(HALLOWEEN, HALLOWEEN_SHOW_DATE);
			RegionHolidays.put(NEWYEAR, NEWYEAR_SHOW_DATE);
			RegionHolidays.put(CHRISTMAS, CHRISTMAS_SHOW_DATE);
			RegionHolidays.put(APRILFOOLS_DAY, APRIL_FOOL_SHOW_DATE);
			if(!TextUtils.isEmpty(BIRTHDAY_SHOW_DATE))
				RegionHolidays.put(BIRTHDAY, BIRTHDAY_SHOW_DATE);
			
			//Put region-specific [ Mothers_Day, Fathers_Day, Chinese_New_Year ] show date
			if(mCurrentRegionType == RegionType.REGION_GLOBAL){
				// Region-specific show dates are single fixed 2015 dates, not adjusted per year.
				RegionHolidays.put(MOTHERS_DAY, "10/05/2015 00:00");
				RegionHolidays.put(FATHERS_DAY, "21/06/2015 00:00");
				mHolidaysShowDate.put(RegionType.REGION_GLOBAL, RegionHolidays);
			}else if(mCurrentRegionType == RegionType.REGION_TW){
				RegionHolidays.put(CHINESE_NEW_YEAR, "18/02/2015 00:00");
				RegionHolidays.put(MOTHERS_DAY, "10/05/2015 00:00");
				RegionHolidays.put(FATHERS_DAY, "08/08/2015 00:00");		
				mHolidaysShowDate.put(RegionType.REGION_TW, RegionHolidays);
			}else if(mCurrentRegionType == RegionType.REGION_CHINA){
				RegionHolidays.put(CHINESE_NEW_YEAR, "18/02/2015 00:00");
				RegionHolidays.put(MOTHERS_DAY, "10/05/2015 00:00");
				RegionHolidays.put(FATHERS_DAY, "21/06/2015 00:00");		
				mHolidaysShowDate.put(RegionType.REGION_CHINA, RegionHolidays);
			}else if(mCurrentRegionType == RegionType.REGION_AUSTRALIA){
				RegionHolidays.put(MOTHERS_DAY, "10/05/2015 00:00");
				RegionHolidays.put(FATHERS_DAY, "06/09/2015 00:00");		
				mHolidaysShowDate.put(RegionType.REGION_AUSTRALIA, RegionHolidays);
			}else if(mCurrentRegionType == RegionType.REGION_JAPAN){
				RegionHolidays.put(MOTHERS_DAY, "10/05/2015 00:00");
				RegionHolidays.put(FATHERS_DAY, "21/06/2015 00:00");		
				mHolidaysShowDate.put(RegionType.REGION_JAPAN, RegionHolidays);
			}else if(mCurrentRegionType == RegionType.REGION_EUROPE){
				mHolidaysShowDate.put(RegionType.REGION_EUROPE, RegionHolidays);
			}
		}
	}
	
	/**
	 * Empties the day-key and show-date tables before a rebuild; the start-date maps are emptied
	 * by initStartDate itself.
	 */
	private void cleanHashMap(){
		if(null != mSolarHolidays)
			mSolarHolidays.clear();
		if(null != mHolidaysShowDate)
			mHolidaysShowDate.clear();
	}
	/**
	 * Both strings are formatted from one Calendar reading, so they describe the same day even
	 * when called around midnight.
	 */
	private static void getCurrentDate() {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.US);
		mCurrentYearDate = df.format(c.getTime());
		
		df = new SimpleDateFormat("MMdd", Locale.US);
		mCurrentDate = df.format(c.getTime()); 
	}
	
	/**
	 * True once the current time has reached a fixed threshold, parsed in the default time zone;
	 * getTodayHolidayName, isTodayHoliday, isTodayBirthday and isTodayPreNewYear are gated by it.
	 * If the literal fails to parse the result is false.
	 */
	public static boolean isShowHolidayThemeTab() {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);
		Date strDate = null;
		try {
			strDate = sdf.parse("31/10/2014 00:00");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		if (CoverService.LOG_DEBUG) {
			if(strDate != null)
				Log.v("DotMatrix", LOG_PREFIX + "System.currentTimeMillis():" + System.currentTimeMillis() + " " + "strDate.getTime():" + strDate.getTime());
		}
		
		if (strDate != null) {
			if (System.currentTimeMillis() >= strDate.getTime()) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns the theme's holiday name: the persisted name while isUserSetHolidayTheme is set,
	 * otherwise today's entry in the day-key table, trying "MMdd" then "yyyyMMdd", or "" when
	 * nothing matches. Unlike getTodayHolidayName it applies neither the tab threshold nor the
	 * birthday and pre-New-Year start checks.
	 */
	public String getHolidayThemeName(){
		String curholidayname = "";
		if(null == mContext || null == mSolarHolidays){
			Log.v("DotMatrix",LOG_PREFIX + "Context or mSolarHolidays is null");
		}else if(isUserSetHolidayTheme){
			// isUserSetHolidayTheme is only updated by isShowHolidayTheme, so this branch reflects
			// its last run.
			curholidayname = DotMatrixUtil.getPreference(CURRENT_HOLIDAY_THEME_NAME, "", mContext);
			Log.d("DotMatrix",LOG_PREFIX + "UserSetHolidayTheme-getHolidayThemeName is:" + curholidayname);
		}else if(!mSolarHolidays.isEmpty()){
			if(mSolarHolidays.containsKey(mCurrentRegionType)){
				Map<String, String> RegionHoliday = mSolarHolidays.get(mCurrentRegionType);
				if(null != RegionHoliday){
					if(!TextUtils.isEmpty(mCurrentDate) && RegionHoliday.containsKey(mCurrentDate)){
						Log.d("DotMatrix",LOG_PREFIX + "getHolidayThemeName is:" + RegionHoliday.get(mCurrentDate));
						return RegionHoliday.get(mCurrentDate);
					}else if(!TextUtils.isEmpty(mCurrentYearDate) && RegionHoliday.containsKey(mCurrentYearDate)){
						Log.d("DotMatrix",LOG_PREFIX + "getHolidayThemeName is:" + RegionHoliday.get(mCurrentYearDate));
						return RegionHoliday.get(mCurrentYearDate);
					}
				}
			}	
		}
		return curholidayname;
	}
	
	/**
	 * Today's holiday name for the start-date comparison, or "". Once the tab threshold has
	 * passed, an "MMdd" match is returned unless it is the birthday or the pre-New-Year day and
	 * its start has not been reached, in which case "" is returned without trying the "yyyyMMdd"
	 * key.
	 */
	private String getTodayHolidayName() {
		if(null == mSolarHolidays)
			Log.v("DotMatrix",LOG_PREFIX + "mSolarHolidays is null");
		else{
			if(mSolarHolidays.isEmpty())
				return "";
			else{
				if(mSolarHolidays.containsKey(mCurrentRegionType)){
					Map<String, String> RegionHoliday = mSolarHolidays.get(mCurrentRegionType);
					
					if(isShowHolidayThemeTab()){
						if(null != RegionHoliday){	
			        		if(!TextUtils.isEmpty(mCurrentDate) && RegionHoliday.containsKey(mCurrentDate)){
			        			if(isTodayBirthday()){
			        				if(isNeedToShowBirthday())
			        					return RegionHoliday.get(mCurrentDate);
			        				else
			        					return "";
			        			}else if(isTodayPreNewYear()){
			        				if(isNeedToShowPreNewYear())
			        					return RegionHoliday.get(mCurrentDate);
			        				else
			        					return "";
			        			}else
			        				return RegionHoliday.get(mCurrentDate);
			        		}else if(!TextUtils.isEmpty(mCurrentYearDate) && RegionHoliday.containsKey(mCurrentYearDate)){
			        			return RegionHoliday.get(mCurrentYearDate);
			        		}
			        	}
					}	
				}	
			}
        }
		return "";
	}	
	
	/**
	 * Boolean form of getTodayHolidayName, except that the birthday and pre-New-Year tests come
	 * first, and a birthday or pre-New-Year day whose start has not been reached ends in false
	 * without trying the day-key matches.
	 */
	private boolean isTodayHoliday(){
		if(null == mSolarHolidays){
			Log.v("DotMatrix",LOG_PREFIX + "mSolarHolidays is null");
			return false;
		}
		else{
			if(mSolarHolidays.isEmpty())
				return false;
			else{
				if(mSolarHolidays.containsKey(mCurrentRegionType)){
					Map<String, String> RegionHoliday = mSolarHolidays.get(mCurrentRegionType);
					if(isShowHolidayThemeTab()){
						if(null != RegionHoliday){
				        	if(isTodayBirthday()){
				        		if(isNeedToShowBirthday())
				        			return true;
			        		}else if(isTodayPreNewYear()){
		        				if(isNeedToShowPreNewYear())
		        					return true;
		        			}else if(!TextUtils.isEmpty(mCurrentDate) && RegionHoliday.containsKey(mCurrentDate))
				        			return true;
				        	else if(!TextUtils.isEmpty(mCurrentYearDate) && RegionHoliday.containsKey(mCurrentYearDate))
				        			return true;
				        }
					}
				}
			}
        }		
		return false;
	}
	
	/**
	 * True when the tab threshold has passed and today's "MMdd" key maps to BIRTHDAY in the
	 * current region's table.
	 */
	public boolean isTodayBirthday(){
		if(null == mSolarHolidays)
			return false;
		else{
			Map<String, String> RegionHoliday = null;
			if(mSolarHolidays.containsKey(mCurrentRegionType))
				RegionHoliday = mSolarHolidays.get(mCurrentRegionType);
			if(isShowHolidayThemeTab()){
				if(null != RegionHoliday){		
					if(!TextUtils.isEmpty(mCurrentDate) && RegionHoliday.containsKey(mCurrentDate)){
					  String holidayname = RegionHoliday.get(mCurrentDate);
					  if(holidayname != null && holidayname.equalsIgnoreCase(BIRTHDAY)){
						if(CoverService.LOG_DEBUG)
							Log.d("DotMatrix", LOG_PREFIX + "Today is Birthday");
						return true;
					  }
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * True once the current time reaches the birthday start put by initStartDate. With no stored
	 * start the empty string fails to parse, the exception is printed and the result is false.
	 */
	public boolean isNeedToShowBirthday(){
		String birthdaystartday = "";
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);
		if(null != mRegionHolidaysStartDate && mRegionHolidaysStartDate.containsKey(BIRTHDAY)){
			birthdaystartday = mRegionHolidaysStartDate.get(BIRTHDAY);
		}
		Date strDate = null;
		try {
			strDate = sdf.parse(birthdaystartday);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		if (CoverService.LOG_DEBUG) {
			if(strDate != null)
				Log.v("DotMatrix", LOG_PREFIX + "System.currentTimeMillis():" + System.currentTimeMillis() + " " + "strDate.getTime():" + strDate.getTime());
		}
		
		if (strDate != null) {
			if (System.currentTimeMillis() >= strDate.getTime()) {
				return true;
			}
		}
		
		return false;		
	}
	
	/**
	 * With automatic holiday themes off, the result is whether the applied background theme is a
	 * holiday one, and that value also becomes isUserSetHolidayTheme. With them on, the user flags
	 * are refreshed against today's holiday start, and the result is true if the holiday theme was
	 * chosen inside the window, or today is a holiday and no normal theme was chosen inside it.
	 */
	public boolean isShowHolidayTheme(){
		if(null == mContext){
			Log.v("DotMatrix",LOG_PREFIX + "Context is null");
			return false;
		}
		if(CoverService.LOG_DEBUG){
			Log.v("DotMatrix",LOG_PREFIX + "Is today holiday:" + isTodayHoliday() + "," + 
		           "Show holiday theme auto:" + ThemeUtil.isShowHolidayThemeAuto(mContext));
		}
		String curTheme = null;
		try {
			curTheme = ThemeUtil.readThumbMeta2Prf("theme_meta", "current_bg_theme", mContext);
		} catch (IOException e) {
			e.printStackTrace();
		}
		boolean isHolidayTheme = false;
		// A theme counts as holiday when its stored name contains "holiday"; a failed read leaves
		// curTheme null and counts as non-holiday.
		if(curTheme != null && curTheme.contains("holiday"))
			isHolidayTheme = true;
		if(!ThemeUtil.isShowHolidayThemeAuto(mContext)){
			if(isHolidayTheme)
				isUserSetHolidayTheme = true; //User selected holiday theme
			else
				isUserSetHolidayTheme = false; //User selected non-holiday theme
		}else{
			// 0 when no theme time was ever saved; that is earlier than any parsed start, so both
			// flags end up cleared on a holiday with a start date.
			long themetimestamp = DotMatrixUtil.getPreference(SET_THEME_TIMESTAMP, 0L, mContext);
			if(isHolidayTheme){
				// The flag of the other mode is reset first so a choice made under the opposite
				// kind of theme does not linger.
				isUserSetNormalTheme = false;
				checkShowThemeStatus(themetimestamp, Mode.HOLIDAY_THEME); //Check if set user status, compare with start date
			}else{
				isUserSetHolidayTheme = false;
				checkShowThemeStatus(themetimestamp, Mode.NORMAL_THEME); //Check if set user status, compare with start date
			}
			// Example: today is a holiday and a normal theme applied before the holiday's start
			// leaves both flags false, so the holiday theme is shown; one applied after the start
			// sets isUserSetNormalTheme and the result is false.
			if(isUserSetHolidayTheme)
				return true;
			else if(isTodayHoliday() && !isUserSetNormalTheme)
				return true;
			else
				return false;
		}
		return isHolidayTheme;
	}
	
	/**
	 * Finds today's holiday through getTodayHolidayName, parses its start date and lets
	 * checkUserSetThemeFlag decide whether the theme time falls inside the holiday window. Fixed
	 * holidays use the static start strings; Chinese New Year, Mother's Day, Father's Day and the
	 * birthday are looked up in the region's start-date table. A start that is missing or fails to
	 * parse reaches checkUserSetThemeFlag as null, which clears both flags.
	 */
	private void checkShowThemeStatus(long comparetime, Mode type){
		if(null == mHolidaysStartDate)
			Log.v("DotMatrix", LOG_PREFIX + "mHolidaysStartDate is null");
		else{
			String holidayname = getTodayHolidayName();
			if(holidayname == null)
				Log.v("DotMatrix", LOG_PREFIX + "holidayname is null");
			else{
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);
				Date strDate = null;
				if(holidayname.equalsIgnoreCase(NEWYEAR)){
					try {
						strDate = sdf.parse(NEWYEAR_START_DATE);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					checkUserSetThemeFlag(comparetime, strDate, type);	
				}else if(holidayname.equalsIgnoreCase(HALLOWEEN)){
					try {
						strDate = sdf.parse(HALLOWEEN_START_DATE);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					checkUserSetThemeFlag(comparetime, strDate, type);	
				}else if(holidayname.equalsIgnoreCase(CHRISTMAS)){
					try {
						strDate = sdf.parse(CHRISTMAS_START_DATE);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					checkUserSetThemeFlag(comparetime, strDate, type);	
				}else if(holidayname.equalsIgnoreCase(VALENTINE)){
					try {
						strDate = sdf.parse(VALENTINE_START_DATE);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					checkUserSetThemeFlag(comparetime, strDate, type);	
				}else if(holidayname.equalsIgnoreCase(APRILFOOLS_DAY)){
					try {
						strDate = sdf.parse(APRIL_FOOL_START_DATE);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					checkUserSetThemeFlag(comparetime, strDate, type);	
				}else if(holidayname.equalsIgnoreCase(CHINESE_NEW_YEAR)){
					try {
						// If the region's table has no entry for this holiday, strDate stays null.
						if(mHolidaysStartDate.containsKey(mCurrentRegionType)){
			                Map<String, String> Holiday = mHolidaysStartDate.get(mCurrentRegionType);
			                if(null != Holiday && Holiday.containsKey(CHINESE_NEW_YEAR))
			                	strDate = sdf.parse(Holiday.get(CHINESE_NEW_YEAR));
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					checkUserSetThemeFlag(comparetime, strDate, type);	
				}else if(holidayname.equalsIgnoreCase(MOTHERS_DAY)){
					try {
						if(mHolidaysStartDate.containsKey(mCurrentRegionType)){
			                Map<String, String> Holiday = mHolidaysStartDate.get(mCurrentRegionType);
			                if(null != Holiday && Holiday.containsKey(MOTHERS_DAY))
			                	strDate = sdf.parse(Holiday.get(MOTHERS_DAY));
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					checkUserSetThemeFlag(comparetime, strDate, type);	
				}else if(holidayname.equalsIgnoreCase(FATHERS_DAY)){
					try {
						if(mHolidaysStartDate.containsKey(mCurrentRegionType)){
			                Map<String, String> Holiday = mHolidaysStartDate.get(mCurrentRegionType);
			                if(null != Holiday && Holiday.containsKey(FATHERS_DAY))
			                	strDate = sdf.parse(Holiday.get(FATHERS_DAY));
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					checkUserSetThemeFlag(comparetime, strDate, type);	
				}else if(holidayname.equalsIgnoreCase(PRE_NEW_YEAR_DAY)){
					try {
						strDate = sdf.parse(PRE_NEW_YEAR_START_DATE);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					checkUserSetThemeFlag(comparetime, strDate, type);	
				}else if(holidayname.equalsIgnoreCase(BIRTHDAY)){
					try {
						if(mHolidaysStartDate.containsKey(mCurrentRegionType)){
			                Map<String, String> Holiday = mHolidaysStartDate.get(mCurrentRegionType);
			                if(null != Holiday && Holiday.containsKey(BIRTHDAY))
			                	strDate = sdf.parse(Holiday.get(BIRTHDAY));
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					checkUserSetThemeFlag(comparetime, strDate, type);	
				}else if(TextUtils.isEmpty(holidayname)){
					// No holiday today: the applied theme is recorded as the user's choice for its
					// mode.
					if(type == Mode.HOLIDAY_THEME)
						isUserSetHolidayTheme = true; //User-selected holiday theme and today's holiday theme is ended
					else
						isUserSetNormalTheme = true;
				}
				Log.d("DotMatrix", LOG_PREFIX + "isUserSetHolidayTheme:" + isUserSetHolidayTheme + "," + 
						"isUserSetNormalTheme:" + isUserSetNormalTheme);
			}
		}
	}
	
	/**
	 * Sets the flag for the applied mode when the theme was set at or after the holiday start,
	 * otherwise clears both. Example: with Christmas starting at 23/12 00:00, a holiday theme set
	 * on 24/12 sets isUserSetHolidayTheme, while one set on 20/12 clears both flags and leaves the
	 * decision to the automatic holiday check.
	 */
	private void checkUserSetThemeFlag(long comparetime, Date strDate, Mode type){
		if (strDate != null && comparetime >= strDate.getTime()) {
			if(type == Mode.HOLIDAY_THEME)
				isUserSetHolidayTheme = true;
			else
				isUserSetNormalTheme = true;
		} else {
			isUserSetHolidayTheme = false;
			isUserSetNormalTheme = false;
		}
	}
	
	/**
	 * Compares year, month and day of month in the default time zone, ignoring the time of day.
	 */
	public static boolean isTheSameDay(Date d1, Date d2){
	    Calendar c1 = Calendar.getInstance();
	    Calendar c2 = Calendar.getInstance();
	    c1.setTime(d1);
	    c2.setTime(d2);
	    return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
	        && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)
	        && c1.get(Calendar.DATE) == c2.get(Calendar.DATE);
	}
	
	/**
	 * Compares only month and day of month, ignoring the year.
	 */
	public static boolean isTheSameDate(Date d1, Date d2){
		Calendar c1 = Calendar.getInstance();
	    Calendar c2 = Calendar.getInstance();
	    c1.setTime(d1);
	    c2.setTime(d2);
	    return c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)
	        && c1.get(Calendar.DATE) == c2.get(Calendar.DATE);
	}
	
	/**
	 * Show-date string for a holiday name in the current region, or "" when the table is missing
	 * or has no such entry; no year adjustment is applied.
	 */
	public String getShowDate(String holidayName){
		if(null == mHolidaysShowDate){
			Log.v("DotMatrix", LOG_PREFIX + "mHolidaysShowDate is null");
			return "";
		}else{                
	        Map<String, String> HolidayShowDate = null;
			if(mHolidaysShowDate.containsKey(mCurrentRegionType)){
	        	HolidayShowDate = mHolidaysShowDate.get(mCurrentRegionType);
	        	if(null != HolidayShowDate && HolidayShowDate.containsKey(holidayName)){
	        		return HolidayShowDate.get(holidayName);
	        	}
	        }
			if(CoverService.LOG_DEBUG)
				Log.d("DotMatrix", LOG_PREFIX + "Can't get Holiday:" + holidayName + " Date");
		}
		return "";
    }
	
	/**
	 * True when the tab threshold has passed and today's "MMdd" key maps to PRE_NEW_YEAR_DAY in
	 * the current region's table.
	 */
	public boolean isTodayPreNewYear(){
		if(null == mSolarHolidays){
			return false;
		}else{
			Map<String, String> RegionHoliday = null;
			if(mSolarHolidays.containsKey(mCurrentRegionType))
				RegionHoliday = mSolarHolidays.get(mCurrentRegionType);
			if(isShowHolidayThemeTab()){
				if(null != RegionHoliday){		
					if(!TextUtils.isEmpty(mCurrentDate) &&RegionHoliday.containsKey(mCurrentDate)){
						String holidayname = RegionHoliday.get(mCurrentDate);
						if(holidayname != null && holidayname.equalsIgnoreCase(PRE_NEW_YEAR_DAY)){
							if(CoverService.LOG_DEBUG)
								Log.d("DotMatrix", LOG_PREFIX + "Today is PreNewYear");
							return true;
						}
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * True once the current time reaches PRE_NEW_YEAR_START_DATE, 19:00 on 31 December of the year
	 * initStartDate used; false if the string fails to parse.
	 */
	private boolean isNeedToShowPreNewYear(){
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);
		Date strDate = null;
		try {
			strDate = sdf.parse(PRE_NEW_YEAR_START_DATE);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if(strDate != null &&  System.currentTimeMillis() >= strDate.getTime())
				return true;
		
		return false;
	}
	
	/**
	 * Parses a birthday string into a Calendar, returning null for an empty string or one that
	 * Time rejects with TimeFormatException.
	 */
	public static Calendar parseBirthday(String date) {
		try {
			if (!TextUtils.isEmpty(date)) {
				Time time = new Time();
				// Dates containing '-' are parsed as RFC 3339
				if (date.contains("-")) {
					time.parse3339(date);
				} else {
					time.parse(date);
				}
				TimeZone UTC = TimeZone.getTimeZone("UTC");
				TimeZone Current = TimeZone.getTimeZone(Time.getCurrentTimezone());
				Calendar cal = Calendar.getInstance();
				// The Calendar's zone follows the parsed Time's zone, falling back to the device's
				// current zone when none is set; the zone changes how fields are read, not the
				// instant.
				if (time.timezone == null) {
					cal.setTimeZone(Current);
				} else if (time.timezone.equals("UTC")) {
					cal.setTimeZone(UTC);
				} else {
					cal.setTimeZone(TimeZone.getTimeZone(time.timezone));
				}
				// toMillis(false) has Time honour its parsed daylight-saving flag when computing
				// the instant.
				cal.setTimeInMillis(time.toMillis(false));
				return cal;
			}
		} catch (TimeFormatException e) {
		}
		return null;
	}
	
	/**
	 * Formats an epoch-millisecond instant with the given pattern in Locale.US and the default
	 * time zone; the pattern "MMdd" produces the short day keys of the day-key table.
	 */
	public static String getDate(long milliSeconds, String dateFormat)
    {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.US);
        // Create a calendar object that will convert the date and time value in milliseconds to date.
         Calendar calendar = Calendar.getInstance();
         calendar.setTimeInMillis(milliSeconds);
         return formatter.format(calendar.getTime());
    }
	
	/**
	 * Applies a new birthday: clears the day-key and show-date tables, then rebuilds the show
	 * date, the day-key table and the start dates in that order, because initStartDate reads the
	 * show-date millis that initShowDate sets. Whether the show date is recomputed or read back
	 * depends on isUpdateBirthday as left by the last getInstance call.
	 */
	public void initBirthday(long birthday) {
		if(CoverService.LOG_DEBUG)
			Log.d("DotMatrix", LOG_PREFIX + "initBirthday");
		cleanHashMap();
		
		// Held in memory only; the constructor reads the birthday from the "birthday" preference.
		mBirthday = birthday;
		
		// Init show birthday date first
		initShowDate();
		// Then init the holiday date list
		initHolidayDate();
		
		// Finally init the whole event start date
		initStartDate();
				
		// Clearing the pending state lets later getInstance calls rebuild start dates again and
		// makes initShowDate read the persisted show date.
		isUpdateBirthday = false;
		DotMatrixUtil.setMultiProcessPreference("birthday_change", false, mContext);
	}
}
