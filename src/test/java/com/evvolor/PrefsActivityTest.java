/*
 * Robolectric tests of PrefsActivity, whose preference fragment sits in android.R.id.content. They
 * check the country list and the version summary, then where the back key leads. It goes to
 * LoginActivity when opened from the login screen or when the country changed. When opened from
 * elsewhere with the country unchanged, it only finishes.
 */
package com.evvolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsActivityTest {

	/**
	 * EXTRA_FROM_LOGIN_SCREEN decides where back leads; the WebView screen opens settings with
	 * false.
	 */
	private PrefsActivity open(boolean fromLogin) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrefsActivity.class)
				.putExtra(PrefsActivity.EXTRA_FROM_LOGIN_SCREEN, fromLogin);
		return Robolectric.buildActivity(PrefsActivity.class, intent).setup().get();
	}

	private static PreferenceFragment fragment(PrefsActivity prefs) {
		return (PreferenceFragment) prefs.getFragmentManager().findFragmentById(android.R.id.content);
	}

	@Test
	public void showsCountryAndVersionAndBackGoesToLogin() {
		PrefsActivity prefs = open(true);
		ListPreference country = (ListPreference) fragment(prefs).findPreference("com.evvolor.PREF_COUNTRY");
		// The default country is 'es', with two entries to choose from.
		assertEquals("es", country.getValue());
		assertEquals(2, country.getEntries().length);
		assertEquals("1.0.0", fragment(prefs).findPreference("com.evvolor.PREF_VERSION").getSummary());

		assertTrue(prefs.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		Intent next = shadowOf(prefs).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(prefs.isFinishing());
	}

	@Test
	public void changedCountryReopensLoginInItsLanguage() {
		PrefsActivity prefs = open(false);
		((ListPreference) fragment(prefs).findPreference("com.evvolor.PREF_COUNTRY")).setValue("pt");
		prefs.onKeyDown(KeyEvent.KEYCODE_BACK, null);

		Intent next = shadowOf(prefs).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// Building the login from the returned intent shows that the new country's language
		// reaches its configuration: picking 'pt' yields locale language 'pt'.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertEquals("pt", login.getResources().getConfiguration().locale.getLanguage());
	}

	@Test
	public void unchangedCountryFromTheWebViewJustCloses() {
		PrefsActivity prefs = open(false);
		prefs.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		// Nothing is started: not opened from login and with no change, back only finishes.
		assertNull(shadowOf(prefs).getNextStartedActivity());
		assertTrue(prefs.isFinishing());
	}
}
