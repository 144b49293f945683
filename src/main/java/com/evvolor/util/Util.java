/*
 * Static helpers for device and locale details: an OS label from the build brand and model, and
 * the country saved in preferences. They also read the app's version name, switch the locale on a
 * Resources object, and load a whole asset file into a string.
 */
package com.evvolor.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class Util {

	public static String getOS() {
		// Checks run in order and ignore case, so a BlackBerry brand wins over any model match;
		// anything unmatched is labelled "android".
		if (Build.BRAND.toLowerCase().contains("blackberry")) {
			return "blackberry";
		} else if (Build.MODEL.toLowerCase().contains("kindle")) {
			return "kindle";
		} else if (Build.MODEL.toLowerCase().contains("tpz")) {
			return "tpz";
		} else {
			return "android";
		}
	}	
	
	public static String getCountry(Context context) {
		PreferencesUtil preferencesUtil = new PreferencesUtil(context);
		String country = preferencesUtil.getCountry();
		// The "es" fallback applies only to null, since PreferencesUtil already returns its
		// resource default when the key is unset.
		if(country == null){
			country = "es";
		}
		return country;
	}

	/**
	 * Returns the saved country value with the same null fallback as getCountry.
	 */
	public static String getLanguage(Context context) {
		PreferencesUtil preferencesUtil = new PreferencesUtil(context);
		String country = preferencesUtil.getCountry();
		if(country == null){
			country = "es";
		}
		return country;
	}	
	
	public static String getVersionName(Context context, Class cls) {
		try {
			ComponentName comp = new ComponentName(context, cls);
			// The package name comes from the component built for cls; an unknown package returns
			// null instead of throwing.
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
			return pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
	
	public static void setLocaleByCountry(String country, Resources res) {
        Configuration conf = new Configuration(res.getConfiguration());
        // The country string is used as the locale's language, and lookups through res afterwards
        // use the updated configuration.
        conf.locale = new Locale(country);
        res.updateConfiguration(conf, res.getDisplayMetrics());
	}
	
	public static String loadFile(Resources res, String assetURI)
			throws IOException {
		InputStream is = res.getAssets().open(assetURI);
		// Reads once into a buffer sized by available(), and toString turns the bytes into a
		// String using the platform's default charset.
		int size = is.available();
		byte[] buffer = new byte[size];
		is.read(buffer);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(buffer);
		baos.close();
		is.close();
		return baos.toString();
	}

}
