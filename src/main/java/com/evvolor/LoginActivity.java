/*
 * Login screen. It loads the saved email, password and remember flag from PreferencesUtil and may
 * start WebViewActivity right away with the stored credentials; either way it then fills the form.
 * Sign-in saves the form, checks it, checks the network and starts WebViewActivity with the
 * action, email and password extras. The new-user button starts WebViewActivity with a different
 * action. The preferences button goes through showPreferencesScreen(true). onRestart reloads the
 * preferences into the views already built, because onCreate does not run again when the user
 * returns.
 */
package com.evvolor;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvolor.util.PreferencesUtil;

/**
 * Login form.
 * If credentials are fill correctly then login in web page
 */
public class LoginActivity extends AbstractCommonActivity {

	//////////////////////////////////////////////////////
	// Params keys
	//////////////////////////////////////////////////////
	public static final String EXTRA_ACTION = "com.evvolor.ACTION";
	public static final String EXTRA_PARAM_URL = "com.evvolor.PARAM_URL";
	public static final String EXTRA_PARAM_EMAIL = "com.evvolor.PARAM_EMAIL";
	public static final String EXTRA_PARAM_PASSWORD = "com.evvolor.PARAM_PASSWORD";

	//////////////////////////////////////////////////////
	// Private attributes
	//////////////////////////////////////////////////////

	// Values for email and password at the time of the login attempt.
	private String mEmail;
	private String mPassword;
	private Boolean mRememberUser;

	// UI references.
	private EditText mEmailView;
	private EditText mPasswordView;
	private CheckBox mRememberUserView;
	
	boolean exit = false;

	//////////////////////////////////////////////////////
	// Life cycle events
	//////////////////////////////////////////////////////

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// Set before super.onCreate, so the locale is applied to the resources before the layout
		// and strings are loaded.
		initializeLanguage();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		ImageView imageLogo = (ImageView) findViewById(R.id.image_logo);
		loadDrawableFromAsset(imageLogo, getString(R.string.asset_image_logo));

		// Set up the login form.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		PreferencesUtil pref = new PreferencesUtil(this);
		mEmail = pref.getEmail();
		mPassword = pref.getPassword();
		mRememberUser = pref.isAutoLogin();

		// Set when the user arrives back from the connection error screen, so the form is shown
		// instead of another automatic attempt.
		boolean avoidAutoLogin = getIntent().getBooleanExtra(ErrorActivity.EXTRA_AVOID_AUTOLOGIN, false);
		
		// Auto-login needs the flag absent, remember on, and both stored values non-empty.
		// attemptLogin saves an empty password when remember is off, which turns this off too.
		if(!avoidAutoLogin && mRememberUser && mEmail != null && !"".equals(mEmail) && mPassword != null && !"".equals(mPassword)) {
			// When offline, checkConnection has already finished this activity and opened
			// ErrorActivity, so the form setup is skipped. After an auto-login start, setup goes
			// on and this screen stays under WebViewActivity.
			if(!checkConnection()) {
				return;
			}
			Intent intentWebView = new Intent(this, WebViewActivity.class);
			intentWebView.putExtra(EXTRA_ACTION, getString(R.string.login_action_login));
			intentWebView.putExtra(EXTRA_PARAM_EMAIL, mEmail);
			intentWebView.putExtra(EXTRA_PARAM_PASSWORD, mPassword);
			startActivity(intentWebView);
		}
		
		mEmailView = (EditText) findViewById(R.id.email);
		mEmailView.setText(mEmail);

		mPasswordView = (EditText) findViewById(R.id.password);
		mPasswordView.setText(mPassword);
		mPasswordView.setTypeface(Typeface.DEFAULT);
		mPasswordView
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView textView, int id,
							KeyEvent keyEvent) {
						// R.id.login is the custom IME action and IME_NULL is the Enter key. Any
						// other action returns false, so the default handling still runs.
						if (id == R.id.login || id == EditorInfo.IME_NULL) {
							attemptLogin();
							return true;
						}
						return false;
					}
				});

		mRememberUserView = (CheckBox) findViewById(R.id.check_remember_user);
		mRememberUserView.setChecked(mRememberUser);
		
		findViewById(R.id.sign_in_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						attemptLogin();
					}
				});

		findViewById(R.id.new_user_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						userNotRegistered();
					}
				});

		findViewById(R.id.preferences_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// true finishes this screen; PrefsActivity starts it again on back.
						showPreferencesScreen(true);
					}
				});

	}

	/**
	 * Runs when the user returns to this stopped activity. The saved values are read again and
	 * pushed into the existing views, so changes saved by attemptLogin or the preferences appear.
	 * No auto-login happens here.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		exit = false;
		PreferencesUtil pref = new PreferencesUtil(this);
		mEmail = pref.getEmail();
		mPassword = pref.getPassword();
		mRememberUser = pref.isAutoLogin();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		mEmailView.setText(mEmail);
		mEmailView.requestFocus();
		mPasswordView.setText(mPassword);
		mRememberUserView.setChecked(mRememberUser);
    }
	
    
	//////////////////////////////////////////////////////
	// Protected and private methods
	//////////////////////////////////////////////////////

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}
	
	
	private void userNotRegistered() {
		exit = false;
		if(checkConnection()) {
			Intent intentN = new Intent(this, WebViewActivity.class);
			intentN.putExtra(EXTRA_ACTION, getString(R.string.login_action_newuser));
			startActivity(intentN);
		}
		
	}

	private void attemptLogin() {
		exit = false;
		// Reset errors.
		mEmailView.setError(null);
		mPasswordView.setError(null);

		// Read form values
		mEmail = mEmailView.getText().toString();
		mPassword = mPasswordView.getText().toString();
		mRememberUser = mRememberUserView.isChecked();
		
		// Store user data in preferences 
		PreferencesUtil pref = new PreferencesUtil(this);
		// Saved before the checks below, so even an invalid entry replaces the stored email. The
		// password is stored only when remember is checked: email "a@b" with the box unchecked
		// stores ("a@b", "", false).
		pref.putData(mEmail, mRememberUser ? mPassword : "", mRememberUser);
		
		// Only a non-empty email containing "@" and a non-empty password pass; "x@" passes and
		// "user" does not. On failure the method returns without setting any field error.
		if (!TextUtils.isEmpty(mEmail) && mEmail.contains("@")
				&& !TextUtils.isEmpty(mPassword)) {
			if(checkConnection()) {
				Intent intentWebView = new Intent(this, WebViewActivity.class);
				intentWebView.putExtra(EXTRA_ACTION, getString(R.string.login_action_login));
				intentWebView.putExtra(EXTRA_PARAM_EMAIL, mEmail);
				intentWebView.putExtra(EXTRA_PARAM_PASSWORD, mPassword);
				startActivity(intentWebView);
			}
		}
	}
	
}
