/*
 * Settings screen built from R.xml.prefs, through a PreferenceFragment on API 11 and later or the
 * deprecated activity methods below that. Either path shows the version name as the summary of the
 * version entry. The country is recorded at creation. On back, if the country changed or the
 * screen was opened from login, LoginActivity is started with CLEAR_TOP, and then this screen
 * finishes.
 */
package com.evvolor;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.view.KeyEvent;

import com.evvolor.util.PreferencesUtil;
import com.evvolor.util.Util;

public class PrefsActivity extends PreferenceActivity {

	//////////////////////////////////////////////////////
	// Constants
	//////////////////////////////////////////////////////
	private static final String TAG = "PrefsActivity";

	//////////////////////////////////////////////////////
	// Params keys
	//////////////////////////////////////////////////////
	public static final String EXTRA_FROM_LOGIN_SCREEN = "com.evvolor.FROM_LOGIN_SCREEN";
	
	//////////////////////////////////////////////////////
	// Private attributes
	//////////////////////////////////////////////////////
	private String country;

	//////////////////////////////////////////////////////
	// Life cycle events
	//////////////////////////////////////////////////////
	@SuppressWarnings("deprecation")
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PreferencesUtil p = new PreferencesUtil(this);
		// Snapshot compared in onKeyDown to detect a country change.
		this.country = p.getCountry();
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.AddResourceApi11AndGreater();
		} else {
			// call the deprecated method
			this.AddResourceApiLessThan11();
		}
	}

	//////////////////////////////////////////////////////
	// Protected and private methods
	//////////////////////////////////////////////////////
	protected void AddResourceApiLessThan11(){
		addPreferencesFromResource(R.xml.prefs);
		// The key must match the one in prefs.xml. If the entry is missing, the summary is simply
		// not set.
		Preference pref = findPreference("com.evvolor.PREF_VERSION");
		if(pref != null) {
			pref.setSummary(Util.getVersionName(this, this.getClass()));
		}
		
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void AddResourceApi11AndGreater()
	{
		// Replacing android.R.id.content makes the fragment fill the whole window.
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, new MyPreferenceFragment())
				.commit();	
	}

	/**
	 * Back always finishes this screen and is consumed. LoginActivity is restarted when the
	 * country changed or when this screen was opened from login. Otherwise the user returns to
	 * whatever opened the settings.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			PreferencesUtil p = new PreferencesUtil(this);
			String tmpCountry = p.getCountry();
			
			if(tmpCountry.equals(this.country)) {
				boolean fromLoginScreen = getIntent().getBooleanExtra(EXTRA_FROM_LOGIN_SCREEN, false);
				if(fromLoginScreen) {
					Log.d(TAG,"From login screen");
					Intent i = new Intent(this, LoginActivity.class);
					startActivity(i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				} else {
					Log.d(TAG,"Go back");
				}
			} else {
				// Stores the new country as the current one, then restarts LoginActivity.
				this.country = tmpCountry;
				Intent i = new Intent(this, LoginActivity.class);
				startActivity(i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}		
		return result;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class MyPreferenceFragment extends PreferenceFragment {
		@Override 
		public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.prefs);
            Preference pref = findPreference("com.evvolor.PREF_VERSION");
            if(pref != null) {
            	// Same version summary as the pre-11 path, but it uses the preference's own
            	// context.
            	pref.setSummary(Util.getVersionName(pref.getContext(), pref.getClass()));
            }
		}
	}
}
