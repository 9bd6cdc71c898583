/*
 * Collects device and environment facts: identifiers from settings and telephony, locale codes,
 * the first line of /proc/cpuinfo, the last known location, network state and screen metrics.
 * Every method is static and no mutable state is shared. Most methods guard a null context and
 * permission checks and fall back to "unknown", null or a DEFAULT_* constant. The screen getters
 * call getScreenOrientation and, in landscape, swap the DisplayMetrics axes so values come out in
 * portrait terms; with isCountStatusBar false they subtract DEFAULT_STATUSBAR_HEIGHT.
 */
package com.dalvevan.beluga.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class DroidHelper {

    /**
     * default screen density derived from DisplayMetrics.density
     */
    public final static float DEFAULT_SCREEN_DENSITY = 1.5f;

    /**
     * default screen height derived from DisplayMetrics.heightPixels
     */
    public final static int DEFAULT_SCREEN_HEIGHT = 800;

    /**
     * default screen width derived from DisplayMetrics.widthPixels
     */
    public final static int DEFAULT_SCREEN_WIDTH = 480;

    /**
     * default statusbar height
     */
    public final static int DEFAULT_STATUSBAR_HEIGHT = 38;
    
    public static final String NETWORK_TYPE_UNKNOWN = "UNKNOWN";

    public static final String PHONE_TYPE_CDMA = "CDMA";

    public static final String PHONE_TYPE_GSM = "GSM";

    public static final String PHONE_TYPE_NONE = "NONE";

    public final static String TAG = DroidHelper.class.getSimpleName();

    /**
     * Reads Settings.Secure.ANDROID_ID through the context's content resolver; a null context, or
     * a null or empty value, yields "unknown".
     */
    public static final String getAndroidId(final Context pContext) {
        String android_id = "unknown";

        if (pContext != null) {
            android_id = Settings.Secure.getString(pContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(android_id)) {
                android_id = "unknown";
            }
        }

        return android_id;
    }

    /**
     * Get country of current android device. Default country is "unknown"
     * 
     * @return country code
     */
    public static final String getCountry(final Context context) {
        String country = "unknown";
        if (context != null) {
            try {
                // The value comes from the default Locale, not from the context, which only gates
                // the lookup. An empty country code, as a language-only locale gives, becomes
                // "unknown".
                country = Locale.getDefault().getCountry();
                if (TextUtils.isEmpty(country)) {
                    country = "unknown";
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return country;
    }

    /**
     * Returns the text after the first colon of the first line of /proc/cpuinfo, trimmed. It
     * returns "unknown" when the file cannot be read or the line is empty.
     */
    public static final String getCpu() {
        String cpu = "unknown";

        try {
            final FileReader fr = new FileReader("/proc/cpuinfo");
            final BufferedReader br = new BufferedReader(fr, 1024);
            final String line = br.readLine();
            br.close();
            fr.close();
            LogHelper.d(TAG, "cpu info : " + line);

            if (!TextUtils.isEmpty(line)) {
                // indexOf returns -1 when there is no colon, so the substring then starts at 0 and
                // keeps the whole line; for "Processor : X" the result is "X".
                cpu = line.substring(line.indexOf(':') + 1);
                cpu = cpu.trim();
            }
        } catch (final IOException e) {
            e.printStackTrace();
        }

        return cpu;
    }

    /**
     * Return unique device's ID
     * 
     * @param pContext
     * @return "unknown" or valid device id (IMEI)
     */
    public static final String getDeviceId(final Context pContext) {
        String device_id = "unknown";

        if (pContext != null) {
            final PackageManager pm = pContext.getPackageManager();
            final boolean permission_allowed = (PackageManager.PERMISSION_GRANTED == pm.checkPermission(
                    Manifest.permission.READ_PHONE_STATE, pContext.getPackageName()));

            final TelephonyManager tm = (TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE);
            // Without READ_PHONE_STATE granted to this package, tm is never queried and device_id
            // keeps "unknown".
            if (permission_allowed) {
                device_id = tm.getDeviceId();
                // LogHelper.d discards its arguments, so this line writes nothing.
                LogHelper.d(TAG, "subscriber id : " + tm.getSubscriberId());
            }

            // TelephonyManager.getDeviceId can return null, so the fallback is applied again after
            // the call.
            if (device_id == null) {
                device_id = "unknown";
            }
        }

        return device_id;
    }

    /**
     * Get language of current android device. Default language is "unknown"
     * 
     * @return language code
     */

    public static final String getLanguage(final Context context) {
        String language = "unknown";
        if (context != null) {
            try {
                language = Locale.getDefault().getLanguage();
                if (TextUtils.isEmpty(language)) {
                    language = "unknown";
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return language;
    }
    
    /**
     * Returns a cached last known location, not a fresh fix. GPS is tried first, and only with the
     * fine permission; then the network provider is tried if it is present and enabled and the
     * coarse permission is granted. Null is returned for a null context, no location permission,
     * no LocationManager, no providers, or when neither provider has a cached fix.
     */
    public static Location getLocationInfo(final Context pContext) {
    	if (pContext == null) {
			return null;
		}
    	final PackageManager pm = pContext.getPackageManager();

		final boolean coarse_location_permission_allowed = (PackageManager.PERMISSION_GRANTED == pm.checkPermission(
		        Manifest.permission.ACCESS_COARSE_LOCATION, pContext.getPackageName()));

		final boolean fine_location_permission_allowed = (PackageManager.PERMISSION_GRANTED == pm.checkPermission(
		        Manifest.permission.ACCESS_FINE_LOCATION, pContext.getPackageName()));
		
		// Either permission is enough to go on; each provider below checks the permission it
		// needs.
		if (!coarse_location_permission_allowed && !fine_location_permission_allowed ) {
			LogHelper.i(TAG, "not granded location permission");
			return null;
		}
		Location location = null;
		LocationManager locationManager = (LocationManager)pContext.getSystemService(Context.LOCATION_SERVICE);
		
		if (locationManager == null) {
			return null;
		}
		List<String> providers = locationManager.getAllProviders();
		
		if (providers == null || providers.isEmpty()) {
			return null;
		}
		
		// GPS provide the most accuracy value
		if (providers.contains(LocationManager.GPS_PROVIDER) && fine_location_permission_allowed) {
			location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		} 
		
		//Attempt to get Location From NetWork
		if (location == null) {
			// Reached when GPS was skipped or had no cached fix.
			if (providers.contains(LocationManager.NETWORK_PROVIDER) 
					&& locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) 
					&& coarse_location_permission_allowed) {
				
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		}
		return location;
	}

    /**
     * 获得移动设备网络运营商名称(中国移动，中国联通，中国电信等)
     * 
     * @param pContext
     * @return
     */
    public static final String getNetworkOperator(final Context pContext) {
        // A null context returns null here, not "unknown" as the identifier getters above do.
        if (pContext == null) {
            return null;
        } else {
            final TelephonyManager tm = (TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getNetworkOperatorName();
        }
    }
    
    /**
     * This method retrieves network type.
     * 
     * @param context
     *            Valid Android context reference
     * @return Type of the active network as reported by NetworkInfo.getType(),
     *         or 1 when it cannot be determined
     */
    public final static int getNetworkType(final Context context) {
        // A missing permission, no active network or any exception all report Wi-Fi.
        int iNetworkType = ConnectivityManager.TYPE_WIFI;
        try {
            if (context != null) {
                PackageManager pm = context.getPackageManager();
                if (PackageManager.PERMISSION_GRANTED == pm.checkPermission(
                        Manifest.permission.ACCESS_NETWORK_STATE, context.getPackageName())) {
            		ConnectivityManager connectivityManager = (ConnectivityManager) context
    						.getSystemService(Context.CONNECTIVITY_SERVICE);
    		
					if (connectivityManager == null) {
						return iNetworkType;
					}	
					NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
					// Only a connected or connecting network replaces the default. For mobile data
					// getType returns ConnectivityManager.TYPE_MOBILE, which is 0.
					if (activeNetInfo != null && activeNetInfo.isConnectedOrConnecting()) {
					    iNetworkType = activeNetInfo.getType();
					}
                }
    		}   
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return iNetworkType;
    }
    
    
    /**
     * Get device screen resolution with or without status bar.
     * 
     * @param pContext
     *            Validate device context
     * @param isCountStatusBar
     *            Indicate whether to count the status bar
     * @return [width]*[height]
     */
    public static final String getResolution(final Context pContext, final boolean isCountStatusBar) {
        // Starts at 480 by 800 so a null context or a missing WindowManager still yields a string;
        // with isCountStatusBar false that becomes "480*762".
        int width = DroidHelper.DEFAULT_SCREEN_WIDTH, height = DroidHelper.DEFAULT_SCREEN_HEIGHT;

        if (pContext != null) {
            final WindowManager wm = (WindowManager) pContext.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                final DisplayMetrics dm = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(dm);

                final int orentation = getScreenOrientation(pContext);
                // In landscape the axes are swapped: metrics of 1920 by 1080 give width 1080 and
                // height 1920, so the result is "1080*1920", or "1080*1882" without the status
                // bar.
                if (orentation == Configuration.ORIENTATION_LANDSCAPE) {
                    width = dm.heightPixels;
                    height = dm.widthPixels;
                } else {
                    width = dm.widthPixels;
                    height = dm.heightPixels;
                }
            }
        }

        if (!isCountStatusBar) {
            height = height - DEFAULT_STATUSBAR_HEIGHT;
        }

        return width + "*" + height;
    }

    /**
     * Get device screen density
     * 
     * @param pContext
     *            Valid device context
     * @return device screen density in float format
     */
    public static final float getScreenDensity(final Context pContext) {
        // Falls back to 1.5 when the context or WindowManager is missing. Otherwise it returns
        // DisplayMetrics.density, the dp-to-pixel scale, which is 1.0 at 160 dpi.
        float log_density = DroidHelper.DEFAULT_SCREEN_DENSITY;

        if (pContext != null) {
            final WindowManager wm = (WindowManager) pContext.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                final DisplayMetrics dm = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(dm);

                log_density = dm.density;
            }
        }

        return log_density;
    }
    

    /**
     * Get device screen height in pixels
     * 
     * @param pContext
     *            Valid device context
     * @param isCountStatusBar
     *            Indicate whether to count the height of status bar. true -
     *            count it
     * @return device screen height
     */

    public static final int getScreenHeight(final Context pContext, final boolean isCountStatusBar) {
        int height = DroidHelper.DEFAULT_SCREEN_HEIGHT;
        if (pContext != null) {
            final WindowManager wm = (WindowManager) pContext.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                final DisplayMetrics dm = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(dm);

                final int orentation = getScreenOrientation(pContext);
                // Landscape reads widthPixels so the value is the portrait height; landscape
                // metrics of 1920 by 1080 give 1920, or 1882 when the status bar is left out.
                if (orentation == Configuration.ORIENTATION_LANDSCAPE) {
                    height = dm.widthPixels;
                } else {
                    height = dm.heightPixels;
                }
            }
        }

        if (!isCountStatusBar) {
            height = height - DEFAULT_STATUSBAR_HEIGHT;
        }

        return height;
    }

    /**
     * Get device current screen orientation
     * 
     * @param pContext
     *            Valid device context
     * @return screen orientation which would be one of PORTRAIT or LANDSCAPE
     */
    public static final int getScreenOrientation(final Context pContext) {
        // Defaults to portrait for a null context; otherwise returns the raw
        // Configuration.orientation. The screen getters compare it only with
        // ORIENTATION_LANDSCAPE, so any other value is handled as portrait.
        int orientation = Configuration.ORIENTATION_PORTRAIT;

        if (pContext != null) {
            orientation = pContext.getResources().getConfiguration().orientation;
        }

        return orientation;
    }

    /**
     * Get device screen width in pixels
     * 
     * @param pContext
     *            Valid device context
     * @param isCountStatusBar
     *            Indicate whether to count the height of status bar. true -
     *            count it
     * @return device screen width
     */

    public static final int getScreenWidth(final Context pContext, final boolean isCountStatusBar) {
        int width = DroidHelper.DEFAULT_SCREEN_WIDTH;
        if (pContext != null) {
            final WindowManager wm = (WindowManager) pContext.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                final DisplayMetrics dm = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(dm);

                final int orentation = getScreenOrientation(pContext);
                if (orentation == Configuration.ORIENTATION_LANDSCAPE) {
                    // Mirrors getScreenHeight: landscape reads heightPixels so the width is the
                    // portrait width.
                    width = dm.heightPixels;
                } else {
                    width = dm.widthPixels;
                }
            }
        }

        if (!isCountStatusBar) {
            width = width - DEFAULT_STATUSBAR_HEIGHT;
        }

        return width;
    }

    /**
     * True as soon as any entry of getAllNetworkInfo is in state CONNECTED; networks that are
     * still connecting do not count. A null context, service or array gives false.
     */
    public static boolean isNetworkAvailable(final Context pContext) {
        boolean availible = false;
        if (pContext != null) {
            final ConnectivityManager cm = (ConnectivityManager) pContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                final NetworkInfo[] ni = cm.getAllNetworkInfo();
                if (ni != null) {
                    for (int i = 0; i < ni.length; i++) {
                        if (ni[i].getState() == NetworkInfo.State.CONNECTED) {
                            availible = true;
                            break;
                        }
                    }

                }

            }
        }
        return availible;
    }

}
