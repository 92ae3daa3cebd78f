/*
 * Gathers device, network and app facts for analytics and serialises them. collectIdentifiers must
 * run first to fill the static identifier fields and appContext; the getters read Android services
 * from the context passed to them. getDeviceInfoJson calls the getters and puts each result
 * through putNonEmpty, so empty values never reach the JSON. getTotalMemory caches its result in a
 * static field, and getUsedMemory builds on it. Most failures are caught and printed, and the
 * getter then returns its default.
 */
package com.tornero.analytics;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides some information related with specific device.
 *
 */
public class MetricsCollector {

	/**
	 * Null until collectIdentifiers runs.
	 */
	static Context appContext;

	public static String mcc = "";
	public static String mnc = "";
	public static String deviceId = "";
	public static String packageName = "";
	public static String subscriberId = "";
	public static String androidId = "";

	public static void collectIdentifiers(Context context) {
		try {
			try {
				appContext = context;
				try {
					// Read in its own try, so a failure here still lets the telephony values be
					// collected.
					androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// The telephony identifiers are read only when hasPermission reports the
				// phone-state permission as both requested and granted.
				if (hasPermission(appContext, Manifest.permission.READ_PHONE_STATE)) {
					TelephonyManager telephonyManager = ((TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE));
					subscriberId = telephonyManager.getSubscriberId();
					deviceId = telephonyManager.getDeviceId();
					if (subscriberId != null) {
						// Example: subscriber ID "310260123456789" gives mcc "310" and mnc
						// "260123456789". An ID shorter than 3 characters throws, and the outer
						// catch handles it.
						mcc = subscriberId.substring(0, 3);
						mnc = subscriberId.substring(3);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				// replace missing identifiers with empty strings
				try {
					// Runs even after an exception, so a null returned by getSubscriberId or
					// getDeviceId ends up as "".
					if (deviceId == null) {
						deviceId = "";
					}
					if (mcc == null) {
						mcc = "";
					}
					if (mnc == null) {
						mnc = "";
					}
					if (subscriberId == null) {
						subscriberId = "";
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			// A null context makes this throw; the outermost catch absorbs it, leaving packageName
			// unchanged.
			packageName = appContext.getApplicationInfo().packageName;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns true only if the manifest lists the permission and it is granted at run time; any
	 * lookup failure gives false.
	 */
	public static boolean hasPermission(Context context, String permissionName) {
		try {
			// Extract all the permissions for our package
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
			if (info.requestedPermissions != null) {
				for (String permission : info.requestedPermissions) {
					// Look if permission is in the list
					if (permission.equals(permissionName)) {
						return (context.checkCallingOrSelfPermission(permissionName) == PackageManager.PERMISSION_GRANTED);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	static String getOs() {
		return "Android";
	}

	static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}
	
	
    /**
     * Total RAM in megabytes; 0 means not yet known, so a failed lookup is tried again on the next
     * call.
     */
    private static long totalMemory = 0;

    public static long getUsedMemory(Context ctx){
        long usedMemory = 0;
        if(ctx != null){
            final ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            final ActivityManager.MemoryInfo memInf = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memInf);
            // Total MB minus available MB, where the trailing usedMemory is still 0. Example: 2048
            // MB total and 1073741824 bytes free give 2048 - 1024 = 1024.
            usedMemory = getTotalMemory(ctx) - memInf.availMem / 1048576L + usedMemory;
        }
        return usedMemory;
    }
    
   
	@SuppressLint("NewApi")
	public static long getTotalMemory(Context context) {
		try {
			if (totalMemory == 0) {
				try {
					// ActivityManager.MemoryInfo.totalMem exists from API 16; earlier devices or a
					// failure fall through to /proc/meminfo.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
						ActivityManager.MemoryInfo memInf = new ActivityManager.MemoryInfo();
						activityManager.getMemoryInfo(memInf);
						totalMemory = memInf.totalMem / 1048576L;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				if (totalMemory == 0) { // File based version
					// The first line of /proc/meminfo is the MemTotal line in kB; the last run of
					// digits is kept and divided by 1024. Example: "MemTotal: 2048000 kB" gives
					// 2000. A line without digits leaves value empty, parseLong throws, and 0 is
					// returned.
					RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
					String load = reader.readLine();
					// Get the Number value from the string
					Pattern p = Pattern.compile("(\\d+)");
					Matcher m = p.matcher(load);
					String value = "";
					while (m.find()) {
						value = m.group(1);
					}
					reader.close();
					totalMemory = Long.parseLong(value);
					totalMemory /= 1024;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return totalMemory;		
	}

	static String getDeviceName() {
		return Build.MANUFACTURER + "_x_" + Build.MODEL;
	}

	public static String getResolution(Context context) {
		String s = "";
		try {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			// Gives a string such as "1080x1920", or "" if the display lookup fails.
			s = metrics.widthPixels + "x" + metrics.heightPixels;
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return s;
	}

	public static String getDensityName(Context context) {
		int densityDpi = context.getResources().getDisplayMetrics().densityDpi;

		// 120(DENSITY_LOW) 160(DENSITY_MEDIUM) 213(DENSITY_TV) 240(DENSITY_HIGH) 320(DENSITY_XHIGH)
		// 400(DENSITY_400) 480(DENSITY_XXHIGH) 640(DENSITY_XXXHIGH)
		String densityName = "" ;
			// Only these eight dpi values are named; any other density returns "", which
			// putNonEmpty then leaves out of the JSON.
			switch (densityDpi) {
			case 640:
				densityName = "XXXHDPI";
				break;
			case 480:
				densityName = "XXHDPI";
				break;
			case 400:
				densityName = "XMHDPI";
				break;
			case 320:
				densityName = "XHDPI";
				break;
			case 240:
				densityName = "HDPI";
				break;
			case 213:
				densityName = "TVDPI";
				break;
			case 160:
				densityName = "MDPI";
				break;
			case 120:
				densityName = "LDPI";
				break;
		}
			return densityName;
	}

	static String getCarrierName(Context context) {
        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String carrierName = "";
        if (manager != null) {
            carrierName = manager.getNetworkOperatorName();
        }
        // Empty and null names both become "".
        if (carrierName == null || carrierName.length() == 0) {
            carrierName = "";
        }
        return carrierName;
	}

	static String getLocale() {
		Locale locale = Locale.getDefault();
		// Example: "en_US"; a locale without a country gives "en_".
		return locale.getLanguage() + "_" + locale.getCountry();
	}

	static String getAppVersionName(Context ctx) {
        // The package lookup overwrites this fallback, so the fallback survives only when
        // getPackageInfo throws.
        String appVersionName = AnalyticsTracker.SDK_VERSION;
        try {
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            appVersionName = pInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appVersionName;
	}
	static String getAppVersionCode(Context ctx) {
        String appVersionCode = AnalyticsTracker.SDK_VERSION;
        try {
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            int versionCode = pInfo.versionCode;
            appVersionCode = "" + versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appVersionCode;
	}

	static String getInstallerPackage(Context ctx) {
		String installerPackage = "";
		if (Build.VERSION.SDK_INT >= 3) {
        	try {
        	    installerPackage = ctx.getPackageManager().getInstallerPackageName(ctx.getPackageName());
        	} catch (Exception e) {
        	    e.printStackTrace();
        	}
        	if (installerPackage == null || installerPackage.length() == 0) {
            	installerPackage = "";
        	}
		}
		return installerPackage;
	}

	/**
	 * Takes alternating key and value arguments; an empty or odd-length list returns without
	 * change. Example: ("a","x","b","") adds only a. A JSONException, such as one from a null key,
	 * stops the loop and is ignored, keeping the pairs already put.
	 */
	static void putNonEmpty(JSONObject obj, String... keyValuesPair) {
		try {
			if (keyValuesPair.length <= 0 || keyValuesPair.length % 2 != 0) {
				return;
			}
			for (int i = 0; i < keyValuesPair.length; i += 2) {
				String key = keyValuesPair[i];
				String val = keyValuesPair[i + 1];
				if (val != null && val.length() > 0) {
					obj.put(key, val);
				}
			}
		} catch (JSONException e) {
		}
	}

	/**
	 * "_ram" is sent as a string, and "0" is non-empty, so the field appears even when memory
	 * could not be read.
	 */
	public static String getDeviceInfoJson(Context context) {
		JSONObject obj = new JSONObject();
		putNonEmpty(obj, "_device", getDeviceName(),
				"_os", getOs(), "_os_version", getOsVersion(),
				"_carrier", getCarrierName(context),
				"_resolution", getResolution(context), "_density", getDensityName(context), "_locale",
				getLocale(), "_app_version", getAppVersionName(context), "_app_vercode", getAppVersionCode(context), "_store",
				getInstallerPackage(context), "_ram", getTotalMemory(context) + "", "sh", getScreenHeight(context) + "", "sw", getScreenWidth(context) + "");
		return obj.toString();
	}

	/**
	 * Reads the resources' display metrics, which may differ from the window-manager metrics that
	 * getResolution uses.
	 */
	public static String getScreenWidth(Context c) {
		String width = "";
		try {
			DisplayMetrics display = c.getResources().getDisplayMetrics();
			width = "" + display.widthPixels;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return width;
	}

	public static String getScreenHeight(Context c) {
		String height = "";
		try {
			DisplayMetrics display = c.getResources().getDisplayMetrics();
			height = "" + display.heightPixels;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return height;
	}
}
