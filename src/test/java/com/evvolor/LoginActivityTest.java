/*
 * Robolectric tests of LoginActivity's form: sign-in by button or keyboard action, field checks,
 * the no-network path, auto-login from saved preferences, and the buttons and menu item that lead
 * to registration and settings. Each test takes the next started intent from the activity's shadow
 * and checks its target class and extras. A valid sign-in is expected to open WebViewActivity with
 * action 'login' and to store the form through PreferencesUtil.
 */
package com.evvolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evvolor.util.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * Starts a fresh, resumed LoginActivity and types the form; nothing is submitted here, so each
	 * test chooses how to sign in.
	 */
	private LoginActivity fill(String email, String password, boolean remember) {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.email)).setText(email);
		((EditText) login.findViewById(R.id.password)).setText(password);
		((CheckBox) login.findViewById(R.id.check_remember_user)).setChecked(remember);
		return login;
	}

	/**
	 * Every WebView route names its purpose in EXTRA_ACTION, 'login' or 'newuser' in these tests.
	 */
	private static void assertWebView(Intent next, String action) {
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(action, next.getStringExtra(LoginActivity.EXTRA_ACTION));
	}

	@Test
	public void signInSavesTheFormAndOpensTheWebView() {
		LoginActivity login = fill("a@b.c", "secret", true);
		login.findViewById(R.id.sign_in_button).performClick();

		Intent next = shadowOf(login).getNextStartedActivity();
		assertWebView(next, "login");
		assertEquals("a@b.c", next.getStringExtra(LoginActivity.EXTRA_PARAM_EMAIL));
		assertEquals("secret", next.getStringExtra(LoginActivity.EXTRA_PARAM_PASSWORD));
		// A new PreferencesUtil over the same context reads what the click stored: the password is
		// kept and auto-login switched on because remember was checked.
		PreferencesUtil pref = new PreferencesUtil(login);
		assertEquals("secret", pref.getPassword());
		assertTrue(pref.isAutoLogin());
	}

	@Test
	public void keyboardActionSignsInAndForgetsAPasswordNotRemembered() {
		LoginActivity login = fill("a@b.c", "secret", false);
		((EditText) login.findViewById(R.id.password)).onEditorAction(R.id.login);

		assertWebView(shadowOf(login).getNextStartedActivity(), "login");
		// With remember unchecked, the stored password is the empty string, not the typed one.
		assertEquals("", new PreferencesUtil(login).getPassword());
	}

	@Test
	public void badFieldsStayOnTheForm() {
		// Three bad forms, an empty email, an email without '@' and an empty password, must each
		// start nothing.
		for (String[] form : new String[][] { { "", "secret" }, { "ab.c", "secret" }, { "a@b.c", "" } }) {
			LoginActivity login = fill(form[0], form[1], false);
			login.findViewById(R.id.sign_in_button).performClick();
			assertNull(shadowOf(login).getNextStartedActivity());
		}
	}

	@Test
	public void noNetworkOpensTheErrorScreen() {
		LoginActivity login = fill("a@b.c", "secret", true);
		// Clearing the active network before the click sends sign-in down the error path instead
		// of to the WebView.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		login.findViewById(R.id.sign_in_button).performClick();
		assertEquals(ErrorActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rememberedCredentialsLogInAtOnceUnlessAvoided() {
		// Saved credentials with auto-login on make a plain launch go straight to the WebView; the
		// second launch carries the avoid flag, so it stays on the form yet still fills the
		// password from preferences.
		new PreferencesUtil(RuntimeEnvironment.getApplication()).putData("a@b.c", "secret", true);
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		assertWebView(shadowOf(login).getNextStartedActivity(), "login");

		Intent avoid = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
				.putExtra(ErrorActivity.EXTRA_AVOID_AUTOLOGIN, true);
		login = Robolectric.buildActivity(LoginActivity.class, avoid).setup().get();
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("secret", ((EditText) login.findViewById(R.id.password)).getText().toString());
	}

	@Test
	public void newUserButtonOpensTheWebViewToRegister() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.new_user_button).performClick();
		assertWebView(shadowOf(login).getNextStartedActivity(), "newuser");
	}

	@Test
	public void settingsOpenFromTheButtonAndTheMenu() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// Fires the options-menu item directly; only the button path is also checked for the
		// from-login extra and for closing the login screen.
		login.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.action_settings, 0);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(PrefsActivity.class.getName(), next.getComponent().getClassName());

		login.findViewById(R.id.preferences_button).performClick();
		next = shadowOf(login).getNextStartedActivity();
		assertEquals(PrefsActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra(PrefsActivity.EXTRA_FROM_LOGIN_SCREEN, false));
		assertTrue(login.isFinishing());
	}
}
