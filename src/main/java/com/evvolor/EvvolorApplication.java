/*
 * Application subclass that activates Facebook app-event logging at process start, using the app
 * id from resources.
 */
package com.evvolor;

import android.app.Application;

import com.facebook.AppEventsLogger;

public class EvvolorApplication extends Application {
	
	@Override
	public void onCreate() {
		super.onCreate();
		AppEventsLogger.activateApp(this, getString(R.string.app_id));
	}

	@Override
	  public void onTerminate() {
	    super.onTerminate();
	  }
}
