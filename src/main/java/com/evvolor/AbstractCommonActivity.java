/*
 * Base activity for the app's screens. It locks the orientation by screen size, adds a settings
 * entry to the options menu, and offers helpers that subclasses call while they build their
 * screens. The helpers use the country from Util to set the locale and to pick the asset folder
 * for images. They also check the network, sending the user to ErrorActivity when offline, and
 * open PrefsActivity. Subclasses that localize call initializeLanguage before super.onCreate, so
 * resources are set before any layout is inflated.
 */
package com.evvolor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ImageView;

import com.evvolor.util.Util;

import java.io.IOException;
import java.io.InputStream;

public class AbstractCommonActivity extends Activity {
	
	//////////////////////////////////////////////////////
	// Constants
	//////////////////////////////////////////////////////
	private static final String TAG = "AbstractCommonActivity";
	
	//////////////////////////////////////////////////////
	// Life cycle events
	//////////////////////////////////////////////////////
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Masking screenLayout gives the size class. Small and normal screens are below LARGE and
		// get portrait, where the sensor may still flip it upside down; large and xlarge screens
		// get landscape.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		} else {
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE );
		}		
	}
	
	
	//////////////////////////////////////////////////////
	// Protected and private methods
	//////////////////////////////////////////////////////

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.common, menu);
	    // Attaching the intent to the menu item makes selecting it start PrefsActivity with no
	    // onOptionsItemSelected code. R.menu.common must contain action_settings, or findItem
	    // returns null and setIntent throws.
	    Intent callPrefActivity = new Intent(getApplicationContext(),PrefsActivity.class);
		MenuItem prefActivity = menu.findItem(R.id.action_settings);
		prefActivity.setIntent(callPrefActivity);

	    return true;
	}
	
	
	protected void setupActionBar() {
		// requestWindowFeature must run before setContentView, or Android throws. The same layout
		// serves as both the content and the custom title.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_webview_top);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.activity_webview_top);
	}

	
	protected void initializeLanguage() {
		String country = Util.getCountry(this);
		Util.setLocaleByCountry(country, getResources());
	}

	public String getVersion() {
		String versionName = Util.getVersionName(this, this.getClass());
		// Drops the last dot-separated part: "1.2.3" gives "1.2". With no dot, lastDot becomes the
		// length, so "7" is returned whole.
		int lastDot = versionName.lastIndexOf(".");
		if(lastDot<0) {
			lastDot = versionName.length();
		}
		return versionName.substring(0,lastDot); 	
	}
	
	public boolean checkConnection() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
		// When there is no active network, or it is neither connected nor connecting, this
		// activity finishes and ErrorActivity opens with the flag that skips auto-login. The
		// method then returns false, and callers must stop their own flow.
		if (connectivityManager.getActiveNetworkInfo() == null || 
				!connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting()) {
			
			finish();

			Intent errorIntent = new Intent(this, ErrorActivity.class);
			errorIntent.putExtra(ErrorActivity.EXTRA_PARAM_CODE, getResources().getString(R.string.connection_error_code));
			errorIntent.putExtra(ErrorActivity.EXTRA_PARAM_MESSAGE, getResources().getString(R.string.connection_error_message));
			errorIntent.putExtra(ErrorActivity.EXTRA_PARAM_MESSAGE2, getResources().getString(R.string.connection_error_description));
			errorIntent.putExtra(ErrorActivity.EXTRA_AVOID_AUTOLOGIN, true);
			startActivity(errorIntent);
			return false;
		}	

		return true;
	}
	
	/**
	 * Passing true finishes the caller and tells PrefsActivity it came from the login screen, so
	 * its back key starts LoginActivity again. Passing false keeps the caller below the
	 * preferences.
	 */
	protected void showPreferencesScreen(boolean send) {
		if(send) {
			finish();
		}
		
		Intent intentPrefs = new Intent(this, PrefsActivity.class);
		intentPrefs.putExtra(PrefsActivity.EXTRA_FROM_LOGIN_SCREEN, send);
		startActivity(intentPrefs);
		
	}

	
	protected void loadDrawableFromAsset(ImageView imageLogo, String path) {
		try {
			// The path is relative to the country's asset folder: country "es" with path
			// "logo.png" opens "es/logo.png". On IOException the error is only logged and the
			// ImageView keeps its previous image.
			InputStream istr = this.getAssets().open(Util.getCountry(this) + "/" + path);
			Drawable d = Drawable.createFromStream(istr, null);
			istr.close();
			imageLogo.setImageDrawable(d);
		} catch (IOException e) {
			Log.d(TAG, "Error loading image from asset: " + e.getMessage());
		}
	}

}
