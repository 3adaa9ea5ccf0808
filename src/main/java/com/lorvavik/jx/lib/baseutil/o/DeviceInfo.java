/*
 * Static holder for the app context and a distribution channel, supplying version, screen,
 * device-identity and network details. init must run before any method that reads appContext, or
 * those calls fail. netConn and getNetType instead treat a missing context as "no network".
 * getDeviceID combines the IMEI and Android ID, persists both in SharedPreferences, and caches
 * their MD5 hash for the rest of the process.
 */
package com.lorvavik.jx.lib.baseutil.o;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceInfo {
	private static Context appContext;

	public static final String CHANNEL_NORMAL = "okay";

	/**
	 * Public and mutable; every reset goes through setChannel, which falls back to CHANNEL_NORMAL.
	 */
	public static String channel = DeviceInfo.CHANNEL_NORMAL;

	/**
	 * Filled on the first getDeviceID call and then reused, so later changes to the stored values
	 * have no effect until the process restarts.
	 */
	private static String mDeviceId;

	private DeviceInfo() {

	}

	public static void init(Context context) {
		init(context, DeviceInfo.CHANNEL_NORMAL);
	}

	/**
	 * The context is stored as given and kept for the life of the process.
	 */
	public static void init(Context context, String channel) {
		appContext = context;
		setChannel(channel);
	}

	/**
	 * Any failure, including a missing context, is caught and returns "0.0.1".
	 */
	public static String getVersionName() {
		String versionName = "0.0.1";
		try {
			versionName = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return versionName;
	}

    /**
     * Only NameNotFoundException is caught, and it gives 0.
     */
    public static int getVersionCode(){
        int versionCode=0;
        try {
            versionCode= appContext.getPackageManager().getPackageInfo(appContext.getPackageName(),0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return  versionCode;
    }

	public static String getDeviceVersionName() {
		String mDeviceVersionName = "0.0.1";
		try {
			if (Build.VERSION.RELEASE != null && Build.VERSION.RELEASE.length() != 0) {
				mDeviceVersionName = Build.VERSION.RELEASE;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mDeviceVersionName;
	}



	/**
	 * The value comes from the resources' current metrics and is returned as a decimal string of
	 * the pixel width.
	 */
	public static String getWidthPixels() {
		DisplayMetrics dm = new DisplayMetrics();
		dm = appContext.getResources().getDisplayMetrics();
		return String.valueOf(dm.widthPixels);
	}

	public static String getHeightPixels() {
		DisplayMetrics dm = new DisplayMetrics();
		dm = appContext.getResources().getDisplayMetrics();
		return String.valueOf(dm.heightPixels);
	}

	public static String getChannel() {
		return channel;
	}

	public static void setChannel(String channel) {
		if (channel != null && !channel.isEmpty()) {
			DeviceInfo.channel = channel;
		} else {
			DeviceInfo.channel = DeviceInfo.CHANNEL_NORMAL;
		}
	}

	public static String getIMEI() {
		TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
		String imeistring = null;
		// 未获得读取手机状态权限时不读取设备号
		int result = appContext.getPackageManager().checkPermission(
				"android.permission.READ_PHONE_STATE", appContext.getPackageName());
		// 0 is PackageManager.PERMISSION_GRANTED, so getDeviceId is only called when
		// READ_PHONE_STATE is granted.
		if (result == 0) {
			imeistring = tm.getDeviceId();
		} else {
			imeistring = "";
		}
		// No permission, a null id or an empty id all become "isFake", so callers never get null
		// or an empty string.
		if (imeistring == null || "".equals(imeistring)) {
			imeistring = "isFake";
		}
		return imeistring;
	}

	/**
	 * Reads keys "i" and "a" from the "bids" preferences, computing and committing each missing
	 * one synchronously. Once saved, the values stay fixed even if permission or settings change
	 * later. The result is 32 uppercase hex characters.
	 */
	public static String getDeviceID() {
		if (mDeviceId == null) {
			SharedPreferences preferences = appContext.getSharedPreferences("bids", 0);
			String imei = preferences.getString("i", null); // IMEI
			if (imei == null) {
				imei = getIMEI();
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("i", imei);
				editor.commit();
			}

			String androidId = preferences.getString("a", null); // Android-ID
			if (androidId == null) {
				androidId = getAndroidId(appContext);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("a", androidId);
				editor.commit();
			}

			// getBytes uses the platform default charset.
			mDeviceId = toMd5(("com.lorvavik" + imei + androidId).getBytes(), true);
		}
		return mDeviceId;
	}

	public static String getLocalMacAddress() {
		WifiManager wifi = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	/**
	 * An empty string replaces null, so the hashed input never contains the literal "null".
	 */
	private static String getAndroidId(Context context) {
		String androidid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(androidid))
			return "";
		return androidid;
	}

	/**
	 * Returns "" if MD5 is unavailable instead of throwing.
	 */
	public static String toMd5(byte[] data, boolean upperCase) {
		String result = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();
			md.update(data);
			result = toHexString(md.digest(), "", upperCase);
		} catch (NoSuchAlgorithmException e) {
		}
		return result;
	}

	public static String toHexString(byte[] b, String separator, boolean isUpperCase) {
		StringBuilder sb = new StringBuilder();
		for (byte aB : b) {
			// Masking with 0xFF turns a signed byte into 0–255, e.g. -1 becomes "ff". A one-digit
			// result such as "a" gets a leading zero and becomes "0a". The separator follows every
			// byte, including the last.
			String hex = Integer.toHexString(aB & 0xFF);
			if (isUpperCase) {
				hex = hex.toUpperCase();
			}
			if (hex.length() == 1) {
				sb.append("0");
			}
			sb.append(hex).append(separator);
		}
		return sb.toString();
	}

	/**
	 * False when there is no context, no active network, or the active one reports as unavailable.
	 */
	public static boolean netConn() {
		boolean result = false;
		if (appContext != null) {
			ConnectivityManager conn = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo localNetworkInfo;
			localNetworkInfo = conn.getActiveNetworkInfo();
			if (localNetworkInfo != null) {
				result = localNetworkInfo.isAvailable();
			}
		}
		return result;
	}

	/**
	 * Returns 2 for mobile and 3 for Wi-Fi. It returns 1 for no context, no active network, or any
	 * other type such as Ethernet.
	 */
	public static int getNetType() {
		if (appContext == null) {
            return 1;
        }
        ConnectivityManager iConnectivityManager;
        NetworkInfo networkInfo;
        iConnectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        networkInfo = iConnectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return 1;
        }
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_MOBILE) {
            return 2;
        } else if (nType == ConnectivityManager.TYPE_WIFI) {
            return 3;
        }
        else
        {
            return 1;
        }
	}

}
