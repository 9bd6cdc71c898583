package com.dalvevan.beluga.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Help class to use preference settings
 */
public class PreferencesHelper {
	
	private static final String		TAG							= PreferencesHelper.class.getSimpleName();
	
	//==================================================================================================
	//constants
	public static final String		PREF_FILE					= "beluga_analitics";
	/** last version code to upgrade, default: 1 */
	public static final String		KEY_LAST_VERSION			= "lv";
	/** activated or not, default: false */
	public static final String		KEY_IS_ACTIVATED			= "ia";
	/** last active date */
	public static final String		KEY_LAST_ACTIVE_DATE		= "lad";
	/** last stop time  */
	public static final String		KEY_LAST_STOP_TIME			= "lst";
	/** continue session millis , default: 60 * 1000 */
	public static final String		KEY_CONTINUE_SESSION_MILLIS	= "csm";

	public static final long		DEFAULT_CONTINUE_SESSION_MILLIS = 60 * 1000L;
	public static final long		MIN_CONTINUE_SESSION_MILLIS = 1000L;
	public static final long		MAX_CONTINUE_SESSION_MILLIS = Long.MAX_VALUE;
	/** times an ad type has shown on the day under KEY_SHOW_DAY, followed by the ad type */
	public static final String		KEY_SHOW_TIMES				= "st";
	/** day of the show times, followed by the ad type */
	public static final String		KEY_SHOW_DAY				= "sd";
	/** last show time, followed by the ad type */
	public static final String		KEY_LAST_SHOW_TIME			= "lsht";
	/** interval between two push notifications, default: 24 * 60 * 60 * 1000 */
	public static final String		KEY_PUSH_INTERVAL			= "pi";


    /**
     * Clears every key in the analytics preference file, not only the keys defined here. Returns
     * false for a null context or when commit() fails.
     */
    public static boolean clearConfig(Context context) {
        boolean result = false;
        if (context != null) {
            SharedPreferences pref = getPreferences(context, PREF_FILE);
            if (pref != null) {
                Editor editor = pref.edit();
                editor.clear();
                result = editor.commit();
            }
        }
        return result;
    }
	
	/**
	 * get continue session millis
	 */
	public static long getContinueSessionMillis(Context context) {
		// Any stored value below 1000 ms falls back to the default. For example, a stored 500
		// reads as 60000. A missing key also reads as 60000.
		long result = DEFAULT_CONTINUE_SESSION_MILLIS;
		
		SharedPreferences pref = getPreferences(context);
		if (pref != null) {
			result = pref.getLong(KEY_CONTINUE_SESSION_MILLIS, DEFAULT_CONTINUE_SESSION_MILLIS);
			// No long can exceed Long.MAX_VALUE, so only values below the minimum are rejected
			// here.
			if (result < MIN_CONTINUE_SESSION_MILLIS || result > MAX_CONTINUE_SESSION_MILLIS) {
				result = DEFAULT_CONTINUE_SESSION_MILLIS;
			}
		}
		return result;
	}
	
	/**
	 * get last version code to upgrade
	 * if not exists, return 1
	 */
	public static int getLastVersion(Context context) {
		// Returns 1 both when the preferences are unavailable and when the key was never written.
		int result = 1;
		SharedPreferences pref = getPreferences(context);
		if (pref != null) {
			result = pref.getInt(KEY_LAST_VERSION, 1);
		}
		return result;
	}
	
	/**
	 * get last active date
	 * return "" maybe
	 */
	public static String getLastActiveDate(Context context) {
		String result = "";
		SharedPreferences pref = getPreferences(context);
		if (pref != null) {
			result = pref.getString(KEY_LAST_ACTIVE_DATE, "");
		}
		return result;
	}
	
	/**
	 * get last stop time
	 */
	public static long getLastStopTime(Context context) {
		// -1 means no stop time is stored, or the context was null.
		long result = -1L;
		SharedPreferences pref = getPreferences(context);
		if (pref != null) {
			result = pref.getLong(KEY_LAST_STOP_TIME, -1);
		}
		return result;
	}
	
	/**
	 * is active or not
	 * If not exists in SharedPreferences, return false;
	 */
	public static boolean isActivated(Context context) {
		boolean result = false;
		SharedPreferences pref = getPreferences(context);
		if (pref != null) {
			result = pref.getBoolean(KEY_IS_ACTIVATED, false);
		}
		return result;
	}
	
	/**
	 * set activated.
	 */
	public static boolean setActivated(Context context) {
		// Only ever writes true. Nothing in this class sets the flag back to false except
		// clearConfig().
		boolean result = false;
		SharedPreferences pref = getPreferences(context);
		if (pref != null) {
			Editor editor = pref.edit();
			editor.putBoolean(KEY_IS_ACTIVATED, true);
			result = editor.commit();
		}
		return result;
	}
	
	/**
	 * set continue session millis
	 */
	public static boolean setContinueSessionMillis(Context context, long millis) {
		boolean result = false;
		if (context != null) {
			// An out-of-range value is replaced by the default and still written. A true result
			// therefore does not mean the given value was stored.
			if (millis < MIN_CONTINUE_SESSION_MILLIS || millis > MAX_CONTINUE_SESSION_MILLIS) {
				millis = DEFAULT_CONTINUE_SESSION_MILLIS;
			}
			SharedPreferences pref = getPreferences(context);
			if (pref != null) {
				Editor editor = pref.edit();
				editor.putLong(KEY_CONTINUE_SESSION_MILLIS, millis);
				// commit() writes synchronously, and each setter returns its result.
				result = editor.commit();
			}
		}
		return result;
	}
	
	/**
	 * set the lastest version code to upgrade
	 */
	public static boolean setLastVersion(Context context, int lastVersion) {
		boolean result = false;
		// Zero and negative versions are rejected without writing anything.
		if (lastVersion > 0) {
			SharedPreferences pref = getPreferences(context);
			if (pref != null) {
				Editor editor = pref.edit();
				editor.putInt(KEY_LAST_VERSION, lastVersion);
				result = editor.commit();
			}
		}
		return result;
	}
	
	/**
	 * set the lastest active date
	 */
	public static boolean setLastActiveDate(Context context, String lastActiveDate) {
		boolean result = false;
		// Null or empty dates are ignored, so this method can't erase a stored date.
		if (!TextUtils.isEmpty(lastActiveDate)) {
			SharedPreferences pref = getPreferences(context);
			if (pref != null) {
				Editor editor = pref.edit();
				editor.putString(KEY_LAST_ACTIVE_DATE, lastActiveDate);
				result = editor.commit();
			}
		}
		return result;
	}
	
	/**
	 * set the lastest stop time
	 */
	public static boolean setLastStopTime(Context context, long lastStopTime) {
		boolean result = false;
		if (context != null) {
			SharedPreferences pref = getPreferences(context);
			if (pref != null) {
				Editor editor = pref.edit();
				// Any long is accepted, including -1, which reads back as "no stop time".
				editor.putLong(KEY_LAST_STOP_TIME, lastStopTime);
				result = editor.commit();
			}
		}
		return result;
	}
	/**
	 * get the times the ad type has shown today; 0 when the stored times are of another day
	 */
	public static int getShowTimes(Context context, int adType) {
		int result = 0;
		SharedPreferences pref = getPreferences(context);
		if (pref != null && getToday().equals(pref.getString(KEY_SHOW_DAY + adType, ""))) {
			result = pref.getInt(KEY_SHOW_TIMES + adType, 0);
		}
		return result;
	}

	/**
	 * set the times the ad type has shown today
	 */
	public static boolean saveShowTimes(Context context, int adType, int showTimes) {
		boolean result = false;
		SharedPreferences pref = getPreferences(context);
		if (pref != null) {
			Editor editor = pref.edit();
			editor.putString(KEY_SHOW_DAY + adType, getToday());
			editor.putInt(KEY_SHOW_TIMES + adType, showTimes);
			result = editor.commit();
		}
		return result;
	}

	private static String getToday() {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}

	/**
	 * get the last time the ad type showed, 0 if never
	 */
	public static long getLastShowTime(Context context, int adType) {
		long result = 0L;
		SharedPreferences pref = getPreferences(context);
		if (pref != null) {
			result = pref.getLong(KEY_LAST_SHOW_TIME + adType, 0L);
		}
		return result;
	}

	/**
	 * set the last time the ad type showed
	 */
	public static boolean saveLastShowTime(Context context, int adType, long lastShowTime) {
		boolean result = false;
		SharedPreferences pref = getPreferences(context);
		if (pref != null) {
			Editor editor = pref.edit();
			editor.putLong(KEY_LAST_SHOW_TIME + adType, lastShowTime);
			result = editor.commit();
		}
		return result;
	}

	/**
	 * get the interval between two push notifications, one day if not set
	 */
	public static long getPushInterval(Context context) {
		long result = 24 * 60 * 60 * 1000L;
		SharedPreferences pref = getPreferences(context);
		if (pref != null) {
			result = pref.getLong(KEY_PUSH_INTERVAL, result);
		}
		return result;
	}

	/**
	 * set the interval between two push notifications
	 */
	public static boolean savePushInterval(Context context, long pushInterval) {
		boolean result = false;
		SharedPreferences pref = getPreferences(context);
		if (pref != null) {
			Editor editor = pref.edit();
			editor.putLong(KEY_PUSH_INTERVAL, pushInterval);
			result = editor.commit();
		}
		return result;
	}

    public static SharedPreferences getPreferences(Context context) {
        return getPreferences(context, PREF_FILE);
    }

    public static SharedPreferences getPreferences(Context context, String prefFile) {
        return getPreferences(context, prefFile, Context.MODE_PRIVATE);
    }

    /**
     * Returns null for a null context or an empty file name. Every getter above treats null as
     * "return the default".
     */
    public static SharedPreferences getPreferences(Context context, String prefFile, int mode) {
        SharedPreferences result = null;
        if (context != null && !TextUtils.isEmpty(prefFile)) {
            result = context.getSharedPreferences(prefFile, mode);
        }

        return result;
    }
	
}
