package com.evvolor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

public class Connectivity {

	/**
	 * Type of the active network in lower case (wifi, mobile), empty with no network
	 */
	public static String getType(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// Locale.US keeps "WIFI" as "wifi" whatever the device language; a Turkish locale would
		// give a dotless i.
		return info == null ? "" : info.getTypeName().toLowerCase(Locale.US);
	}
}
