/*
 * Wraps the app's default SharedPreferences and resolves the preference keys and default country
 * from string resources once, at construction. Login data and country are written with commit.
 * Reads fall back to an empty string, the default country, or false when a key was never stored.
 */
package com.evvolor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evvolor.R;

public class PreferencesUtil {
	
	private SharedPreferences settings;
	private String keyPrefEmail;
	private String keyPrefPassword;
	private String keyPrefCountry;
	private String keyPrefAutologin;
	private String defaultCountry;
	
	/**
	 * Keys come from resources, so changing a key resource makes values stored under the old key
	 * unreachable.
	 */
	public PreferencesUtil(Context context) {
		settings = PreferenceManager.getDefaultSharedPreferences(context);
		keyPrefEmail = context.getString(R.string.key_pref_email);
		keyPrefPassword = context.getString(R.string.key_pref_password);
		keyPrefCountry = context.getString(R.string.key_pref_country);
		keyPrefAutologin = context.getString(R.string.key_pref_autologin);
		defaultCountry = context.getString(R.string.settings_countries_default);
	}
	
	/**
	 * All three values go into one editor and one commit, so they are stored together; commit
	 * blocks until the write finishes and reports success as a boolean that is ignored here.
	 */
	public void putData(String email, String password, boolean autologin) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(keyPrefEmail, email);
		editor.putString(keyPrefPassword, password);
		editor.putBoolean(keyPrefAutologin, autologin);
		editor.commit();
	}
	
	public String getEmail() {
		return settings.getString(keyPrefEmail, "");
	}

	public String getPassword() {
		return settings.getString(keyPrefPassword, "");
	}
	
	public void putCountry(String country) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(keyPrefCountry, country);
		editor.commit();
	}
	
	public String getCountry() {
		// Returns defaultCountry until putCountry has been called at least once.
		return settings.getString(keyPrefCountry, defaultCountry);
	}

	public boolean isAutoLogin() {
		return settings.getBoolean(keyPrefAutologin, false);
	}
	
	
}
