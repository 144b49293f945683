package com.facebook;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Facebook SDK's app events, an ad service that is not rebuilt here:
 * it logs each activation and sends nothing.
 */
public class AppEventsLogger {

	private static final String TAG = "AppEventsLogger";

	public static void activateApp(Context context) {
		activateApp(context, null);
	}

	/**
	 * Only logs here; the Facebook SDK sends an app activation event.
	 */
	public static void activateApp(Context context, String applicationId) {
		Log.i(TAG, "activateApp " + context.getPackageName() + " app id " + applicationId);
	}
}
