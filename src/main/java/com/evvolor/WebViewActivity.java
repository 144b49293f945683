/*
 * Shows a web application inside a WebView and bridges it to native controls. onCreate configures
 * the WebView, shows a loading view and starts a background redirect task, but loads no page
 * itself. onPostBackgroundRedirect stores the resolved base URL in a static field, may activate
 * app event logging, and posts either a login form or an empty body to the start page. Command
 * URLs passed to executeCommandFromURL open an error screen, return to login, or rebuild the
 * native buttons from a JSON parameter. Native buttons, the back key and a shake each call a
 * JavaScript function in the page; the shake listener is registered only between onResume and
 * onPause.
 */
package com.evvolor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.evvolor.dialog.BorderlessProgressDialog;
import com.evvolor.listener.ShakeDetector;
import com.evvolor.task.LogoLoadingTask;
import com.evvolor.task.MainURLRedirectTask;
import com.evvolor.util.Connectivity;
import com.evvolor.util.StringParams;
import com.evvolor.util.Util;
import com.evvolor.webclient.EvvolorWebChromeClient;
import com.evvolor.webclient.EvvolorWebViewClient;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends AbstractCommonActivity {

	private static final String TAG = "WebViewActivity";
	
	private WebView myWebView;
	
	/**
	 * Base URL resolved by the redirect task, null until then or after a failed redirect. It is
	 * static, so every instance shares it and it outlives this activity; updateButtons prepends it
	 * to relative logo paths.
	 */
	public static String serverURLRedirect;
	
	/**
	 * showWebView keeps this loading view and mWebView opposite: exactly one of the two is
	 * visible.
	 */
	private View mLoginStatusView;
	/**
	 * Container view toggled by showWebView, not the WebView itself, which is myWebView.
	 */
	private View mWebView;
	
	/**
	 * Created in onCreate; the detector is attached to the sensor manager only while the activity
	 * is resumed.
	 */
	private Sensor mAccelerometer;
	private ShakeDetector mShakeDetector;
	private SensorManager mSensorManager;
	
	/**
	 * Shown as soon as the activity is created and handed, together with the timeout, to the web
	 * view client.
	 */
	BorderlessProgressDialog dialog;
	
	/**
	 * Keys of the top-level objects in the buttons JSON read by updateButtons, one object per
	 * native control.
	 */
	private static final String JSON_BUTTON_BACK = "back";
	private static final String JSON_BUTTON_LOGO = "logo";
	private static final String JSON_BUTTON_TITLE = "title";
	private static final String JSON_BUTTON_INFO = "info";
	private static final String JSON_BUTTON_CART = "cart";
	private static final String JSON_BUTTON_LEFT = "left";
	private static final String JSON_BUTTON_RIGHT = "right";
	
	/**
	 * Per-button properties inside each of those objects; not every button reads every property.
	 */
	private static final String JSON_BUTTON_PROPERTY_FONTCHAR = "fontchar";
	private static final String JSON_BUTTON_PROPERTY_FONTCHARPOS = "fontcharpos";
	private static final String JSON_BUTTON_PROPERTY_UNITS = "units";
	private static final String JSON_BUTTON_PROPERTY_SRC = "src";
	private static final String JSON_BUTTON_PROPERTY_TEXT = "text";
	private static final String JSON_BUTTON_PROPERTY_VISIBLE = "visible";
	
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Window flags are added before the content view is set, so the screen stays on while this
		// activity is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		
		// Set up the action bar.
		setupActionBar();
		
		// Must come before any findViewById call below, which would otherwise return null.
		setContentView(R.layout.activity_webview);
				
		// Set up the login form.
		mWebView = findViewById(R.id.login_webview);
        mLoginStatusView = findViewById(R.id.login_status);
		
        // Starts on the loading view; the page becomes visible only when something calls
        // showWebView(true).
        showWebView(false);
		
		myWebView = (WebView) findViewById(R.id.webview);
		dialog = BorderlessProgressDialog.show(this, "", "");
		
		// The timeout comes from a string resource; for example "30000" becomes 30000, while a
		// non-numeric value is logged and the client receives null.
		Integer timeoutConnection = null;
		try {
			timeoutConnection = Integer.parseInt(getResources().getString(R.string.limit_timeout_millis));
		} catch (NumberFormatException nfe) {
			Log.d(TAG, "Error reading timeout value: " + nfe.getMessage());
		}
		myWebView.setWebViewClient(new EvvolorWebViewClient(this, dialog, timeoutConnection));
		myWebView.setWebChromeClient(new EvvolorWebChromeClient());
		myWebView.setVerticalScrollbarOverlay(true);
		myWebView.setHorizontalScrollBarEnabled(false);
		WebSettings webSettings = myWebView.getSettings();
		// JavaScript, pop-up windows and geolocation are enabled because the native buttons and
		// the shake work only by calling functions in the loaded page.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setSaveFormData(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportMultipleWindows(true);
		webSettings.setBuiltInZoomControls(false);
		
		// The application cache lives in the app's own cache directory.
		String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
		webSettings.setAppCachePath(appCachePath);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		
		// Needs the content view, since it looks up the toolbar views by id.
		initializeButtons();
		
		// ShakeDetector initialization
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mShakeDetector = new ShakeDetector();
		mShakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {
			
			@Override
			public void onShake(int count) {
				Log.d(TAG, "shake count: " + count);
				// Every shake detected is forwarded to the page function tpz_shake; the count is
				// only logged.
				myWebView.loadUrl("javascript:tpz_shake()");
			}
		});
		
		/*
		 * 1) Redirect to most accurate domain
		 */
		new MainURLRedirectTask(this).execute("");
	}
	
	/**
	 * A null URL means no server was reached: the server-down error screen opens with fromApp
	 * false, so no avoid-autologin flag is set. The field is assigned before the check, so a null
	 * also clears any earlier value.
	 */
	public void onPostBackgroundRedirect(String urlRedirect) {
		serverURLRedirect = urlRedirect;
		if (urlRedirect == null) {
			String code = this.getResources().getString(R.string.serverdown_error_code);
			String message = this.getResources().getString(R.string.serverdown_error_message);
			String description = this.getResources().getString(R.string.serverdown_error_description);
			goToErrorPage(code, message, description, false);
		} else {
			// Execute track/fb
			String stringURL =  serverURLRedirect + "track/fb";
			// Reads only the first byte of the response; for example a body starting with '1'
			// activates the logger, while "0" or an empty body (read returns -1) does not. Any
			// exception is swallowed so tracking never blocks loading the start page.
			try {
				URL url = new URL(stringURL);
				InputStream in = new BufferedInputStream(url.openConnection().getInputStream());			        
				int res = in.read();
				in.close();
				if (res == '1') {
					AppEventsLogger.activateApp(this);
				}
			} catch (Exception e) {
			}
			
			/*
			 * 2) Redirect to start page
			 */
			Intent intent = getIntent();
			String action = intent.getStringExtra(LoginActivity.EXTRA_ACTION);
			// The resource is compared against the extra, so a missing action falls to the
			// register branch.
			if (this.getString(R.string.login_action_login).equals(action)) {
				String email = intent.getStringExtra(LoginActivity.EXTRA_PARAM_EMAIL);
				String password = intent.getStringExtra(LoginActivity.EXTRA_PARAM_PASSWORD);
				String emailParam = this.getString(R.string.login_param_email);
				String passwordParam = this.getString(R.string.login_param_password);
				// Invoke service with parameters
				stringURL = serverURLRedirect + this.getString(R.string.login_uri) + this.getCountryVersionURI();
				Log.d(TAG, "Invoking URL: " + stringURL);
				// The body is "<emailParam>=<encoded email>&<passwordParam>=<encoded password>",
				// with parameter names taken from resources.
				myWebView.postUrl(stringURL, EncodingUtils.getBytes(emailParam + "=" + encodeFormValue(email) + "&" + passwordParam + "=" + encodeFormValue(password), "BASE64"));
			} else {
				// Invoke main URI
				stringURL = serverURLRedirect + this.getString(R.string.register_uri) + this.getCountryVersionURI();
				Log.d(TAG, "Invoking URL: " + stringURL);
				myWebView.postUrl(stringURL, EncodingUtils.getBytes("", "BASE64"));
			}
		}
	}
	
	/**
	 * Connectivity.getType becomes the whole query string, with no key in front of it.
	 */
	private String getCountryVersionURI() {
		return "/" + Util.getCountry(this) + "/" + Util.getOS() + "/" + this.getVersion() + "?" + Connectivity.getType(this);
	}
	
	private String encodeFormValue(String value) {
		// String.valueOf turns a null extra into the literal text "null" before encoding, so a
		// missing email or password is still sent.
		String text = String.valueOf(value);
		try {
			// With UTF-8, for example, "a b&c" becomes "a+b%26c"; an unsupported encoding name
			// logs and returns the text unencoded.
			return URLEncoder.encode(text, this.getString(R.string.encoding));
		} catch (UnsupportedEncodingException e) {
			Log.d(TAG, "Error encoding: " + e.getMessage());
			return text;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean result;
		
		// The back key never reaches the default handling, so it does not close the activity; the
		// page's tpz_back decides what happens.
		if (keyCode == KeyEvent.KEYCODE_BACK) {   
			myWebView.loadUrl("javascript:tpz_back()");
		   	result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}
	
	public void showWebView(boolean show) {
		mLoginStatusView.setVisibility(show ? View.GONE : View.VISIBLE);
        mWebView.setVisibility(show ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Pulls code, message and description out of a command URL's parameters.
	 */
	private void goToErrorPage(String url, boolean fromApp) {
		String errorCode = StringParams.readParamFromURL(url, this.getString(R.string.cmd_error_param_code));
		String errorMessage = StringParams.readParamFromURL(url, this.getString(R.string.cmd_error_param_m1));
		String errorDescription = StringParams.readParamFromURL(url, this.getString(R.string.cmd_error_param_m2));
		goToErrorPage(errorCode, errorMessage, errorDescription, fromApp);
	}
	
	/**
	 * fromApp adds the avoid-autologin extra; this activity is not finished, so it stays beneath
	 * the error screen.
	 */
	public void goToErrorPage(String errorCode, String errorMessage, String errorDescription, boolean fromApp) {
		Intent intent = new Intent(this, ErrorActivity.class);
		intent.putExtra(ErrorActivity.EXTRA_PARAM_CODE, errorCode);
		intent.putExtra(ErrorActivity.EXTRA_PARAM_MESSAGE, errorMessage);
		intent.putExtra(ErrorActivity.EXTRA_PARAM_MESSAGE2, errorDescription);
		if (fromApp) {
			intent.putExtra(ErrorActivity.EXTRA_AVOID_AUTOLOGIN, true);
		}
		this.startActivity(intent);
	}
	
	/**
	 * Prefixes are tested in order and only the first match acts; a URL matching none is ignored.
	 * The start command replaces this activity with the login screen.
	 */
	public void executeCommandFromURL(String url) {
		if (url.startsWith(this.getString(R.string.cmd_loginko))) {
			goToErrorPage(url, true);
		} else if (url.startsWith(this.getString(R.string.cmd_error))) {
			goToErrorPage(url, true);
		} else if (url.startsWith(this.getString(R.string.cmd_done))) {
			String buttonsJSON = StringParams.readParamFromURL(url, this.getString(R.string.cmd_done_param_buttons));
			updateButtons(buttonsJSON);
		} else if (url.startsWith(this.getString(R.string.cmd_start))) {
			Intent intent = new Intent(this, LoginActivity.class);
            this.startActivity(intent);
            this.finish();
		}
	}
	
	public void openExternalURL(String url) {
		// Hands the URL to whatever app handles ACTION_VIEW; startActivity throws
		// ActivityNotFoundException if none can.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		this.startActivity(browserIntent);
	}
	
	private void updateButtons(String buttonsJSON) {
		try {
			// The JSON arrives URL-encoded inside a parameter; if decoding fails, the raw text is
			// parsed as is.
			buttonsJSON = URLDecoder.decode(buttonsJSON, this.getString(R.string.encoding));
		} catch (UnsupportedEncodingException e) {
			Log.d(TAG, "Error decoding: " + e.getMessage());
		}
		try {
			// Back, logo, info, cart, left and right must each have a visible flag, the logo a src
			// and the title a text. A missing one throws JSONException, which skips every later
			// button and leaves it in its previous state.
			JSONObject mainObject = new JSONObject(buttonsJSON);
			
			// Back button
			boolean visible = mainObject.getJSONObject(JSON_BUTTON_BACK).getBoolean(JSON_BUTTON_PROPERTY_VISIBLE);
			ImageView imageButtonBack = (ImageView) findViewById(R.id.image_button_back);
			imageButtonBack.setVisibility(visible ? View.VISIBLE : View.GONE);
			
			// Logo button
			visible = mainObject.getJSONObject(JSON_BUTTON_LOGO).getBoolean(JSON_BUTTON_PROPERTY_VISIBLE);
			ImageView imageButtonLogo = (ImageView) findViewById(R.id.image_button_logo);
			String logoSRC = mainObject.getJSONObject(JSON_BUTTON_LOGO).getString(JSON_BUTTON_PROPERTY_SRC);
			// A hidden logo becomes INVISIBLE, keeping its space in the bar; a visible logo with
			// empty src keeps its current image. Only a non-empty src starts a load, and that
			// branch leaves the visibility unchanged.
			if (!visible || logoSRC == null || "".equals(logoSRC)) {
				imageButtonLogo.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
			} else {
				// Any src starting with "http", including https, is used as is; otherwise, for
				// example, "/img/l.png" becomes serverURLRedirect + "/img/l.png".
				if (logoSRC.indexOf("http") == 0) {
					// Absolute path
					new LogoLoadingTask(imageButtonLogo).execute(logoSRC);
				} else {
					// Relative path
					new LogoLoadingTask(imageButtonLogo).execute(serverURLRedirect + logoSRC);
				}
			}
			
			// Title
			TextView title = (TextView) findViewById(R.id.title);
			// Cleared first so a previous page's title does not survive; the text "null" is also
			// treated as empty, since a JSON null can be returned as that text.
			title.setText("");
			String text = mainObject.getJSONObject(JSON_BUTTON_TITLE).getString(JSON_BUTTON_PROPERTY_TEXT);
			if (text != null && !text.equals("") && !text.equals("null")) {
				title.setText(text);
			}
			
			// Config button
			ImageView imageButtonConfig = (ImageView) findViewById(R.id.image_button_config);
			// There is no config key: this button follows the logo's visible flag, the last value
			// stored in visible.
			imageButtonConfig.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
			
			// Info button
			visible = mainObject.getJSONObject(JSON_BUTTON_INFO).getBoolean(JSON_BUTTON_PROPERTY_VISIBLE);
			ImageView imageButtonInfo = (ImageView) findViewById(R.id.image_button_info);
			imageButtonInfo.setVisibility(visible ? View.VISIBLE : View.GONE);
			if (visible) {
				setViewFontChar(imageButtonInfo, mainObject.getJSONObject(JSON_BUTTON_INFO), R.drawable.ic_bar_info);
			}
			
			// Shop cart button
			visible = mainObject.getJSONObject(JSON_BUTTON_CART).getBoolean(JSON_BUTTON_PROPERTY_VISIBLE);
			ImageView imageButtonShopCart = (ImageView) findViewById(R.id.image_button_shop_cart);
			imageButtonShopCart.setVisibility(visible ? View.VISIBLE : View.GONE);
			if (visible) {
				setViewFontChar(imageButtonShopCart, mainObject.getJSONObject(JSON_BUTTON_CART), R.drawable.ic_bar_shopcart);
			}
			// Missing or non-numeric units count as 0. For example units 3 shows "3"; 0 shows
			// nothing; a negative value sets its text but stays hidden because of units > 0.
			int units = 0;
			try {
				units = mainObject.getJSONObject(JSON_BUTTON_CART).getInt(JSON_BUTTON_PROPERTY_UNITS);
			} catch (JSONException e) {
				Log.d(TAG, "Property " + JSON_BUTTON_PROPERTY_UNITS + " not found or value is null: " + e.getMessage());
			}
			TextView imageTextShopCart = (TextView) findViewById(R.id.image_text_shop_cart);
			imageTextShopCart.setText(units == 0 ? "" : units + "");
			imageTextShopCart.setVisibility(visible && units > 0 ? View.VISIBLE : View.GONE);
			
			// Previous/Next buttons
			boolean visibleLeft = mainObject.getJSONObject(JSON_BUTTON_LEFT).getBoolean(JSON_BUTTON_PROPERTY_VISIBLE);
			boolean visibleRight = mainObject.getJSONObject(JSON_BUTTON_RIGHT).getBoolean(JSON_BUTTON_PROPERTY_VISIBLE);
			LinearLayout rlLeft = (LinearLayout) findViewById(R.id.layout_button_prev);
			LinearLayout rlRight = (LinearLayout) findViewById(R.id.layout_button_next);
			if (visibleLeft) {
				TextView textButtonLeftPrev = (TextView) findViewById(R.id.text_button_left_prev);
				ImageView imageButtonPrev = (ImageView) findViewById(R.id.image_button_prev);
				TextView textButtonRightPrev = (TextView) findViewById(R.id.text_button_right_prev);
				// A missing fontcharpos throws and becomes 0, icon only; a present value that is
				// not an Integer, such as a string or JSON null, leaves null and shows text only.
				// Then -1 adds the text view named right, 1 the one named left, and any other
				// integer hides both texts and leaves the icon as it was.
				Integer fontCharPos = null;
				try {
					Object value = mainObject.getJSONObject(JSON_BUTTON_LEFT).get(JSON_BUTTON_PROPERTY_FONTCHARPOS);
					if (value != null && (value instanceof Integer)) {
						fontCharPos = (Integer) value;
					}
				} catch (Exception e) {
					fontCharPos = 0;
				}
				if (fontCharPos == null) {
					textButtonLeftPrev.setVisibility(View.VISIBLE);
					textButtonLeftPrev.setText(mainObject.getJSONObject(JSON_BUTTON_LEFT).getString(JSON_BUTTON_PROPERTY_TEXT));
					imageButtonPrev.setVisibility(View.GONE);
					textButtonRightPrev.setVisibility(View.GONE);
				} else {
					textButtonLeftPrev.setVisibility(View.GONE);
					textButtonRightPrev.setVisibility(View.GONE);
					if (fontCharPos == 0 || fontCharPos == -1 || fontCharPos == 1) {
						imageButtonPrev.setVisibility(View.VISIBLE);
						setViewFontChar(imageButtonPrev, mainObject.getJSONObject(JSON_BUTTON_LEFT), R.drawable.ic_bottombar_prev);
						if (fontCharPos == -1) {
							textButtonRightPrev.setVisibility(View.VISIBLE);
							textButtonRightPrev.setText(mainObject.getJSONObject(JSON_BUTTON_LEFT).getString(JSON_BUTTON_PROPERTY_TEXT));
						} else if (fontCharPos == 1) {
							textButtonLeftPrev.setVisibility(View.VISIBLE);
							textButtonLeftPrev.setText(mainObject.getJSONObject(JSON_BUTTON_LEFT).getString(JSON_BUTTON_PROPERTY_TEXT));
						}		
					}
				}
			}
			// Same rules as the left button, applied to the next-button views and the right
			// object.
			if (visibleRight) {
				TextView textButtonLeftNext = (TextView) findViewById(R.id.text_button_left_next);
				ImageView imageButtonNext = (ImageView) findViewById(R.id.image_button_next);
				TextView textButtonRightNext = (TextView) findViewById(R.id.text_button_right_next);
				Integer fontCharPos = null;
				try {
					Object value = mainObject.getJSONObject(JSON_BUTTON_RIGHT).get(JSON_BUTTON_PROPERTY_FONTCHARPOS);
					if (value != null && (value instanceof Integer)) {
						fontCharPos = (Integer) value;
					}
				} catch (Exception e) {
					fontCharPos = 0;
				}
				if (fontCharPos == null) {
					textButtonLeftNext.setVisibility(View.VISIBLE);
					textButtonLeftNext.setText(mainObject.getJSONObject(JSON_BUTTON_RIGHT).getString(JSON_BUTTON_PROPERTY_TEXT));
					imageButtonNext.setVisibility(View.GONE);
					textButtonRightNext.setVisibility(View.GONE);
				} else {
					textButtonLeftNext.setVisibility(View.GONE);
					textButtonRightNext.setVisibility(View.GONE);
					if (fontCharPos == 0 || fontCharPos == -1 || fontCharPos == 1) {
						imageButtonNext.setVisibility(View.VISIBLE);
						setViewFontChar(imageButtonNext, mainObject.getJSONObject(JSON_BUTTON_RIGHT), R.drawable.ic_bottombar_next);
						if (fontCharPos == -1) {
							textButtonRightNext.setVisibility(View.VISIBLE);
							textButtonRightNext.setText(mainObject.getJSONObject(JSON_BUTTON_RIGHT).getString(JSON_BUTTON_PROPERTY_TEXT));
						} else if (fontCharPos == 1) {
							textButtonLeftNext.setVisibility(View.VISIBLE);
							textButtonLeftNext.setText(mainObject.getJSONObject(JSON_BUTTON_RIGHT).getString(JSON_BUTTON_PROPERTY_TEXT));
						}
					}
				}
			}
			if (visibleLeft != visibleRight) {
				// Keep the space of the hidden button so the layout stays aligned to center
				rlLeft.setVisibility(visibleLeft ? View.VISIBLE : View.INVISIBLE);
				rlRight.setVisibility(visibleRight ? View.VISIBLE : View.INVISIBLE);
			} else {
				// When both buttons share a state, hidden ones collapse, so with both hidden the
				// bar takes no space.
				rlLeft.setVisibility(visibleLeft ? View.VISIBLE : View.GONE);
				rlRight.setVisibility(visibleRight ? View.VISIBLE : View.GONE);
			}
		
		} catch (JSONException e) {
			Log.d(TAG, "Unable to read JSON: " + e.getMessage());
		}
	}
	
	/**
	 * Listeners are attached once; updateButtons later changes only visibility and images. Each
	 * tap gives haptic feedback even when the system setting disables it, then calls a page
	 * function, except config, which opens the native preferences screen.
	 */
	private void initializeButtons() {
		ImageView imageButtonBack = (ImageView) findViewById(R.id.image_button_back);
		imageButtonBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP,
			              HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
				myWebView.loadUrl("javascript:tpz_back()");
			}
		});
		ImageView imageButtonLogo = (ImageView) findViewById(R.id.image_button_logo);
		imageButtonLogo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP,
			              HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
				myWebView.loadUrl("javascript:tpz_logo()");
			}
		});
		ImageView imageButtonConfig = (ImageView) findViewById(R.id.image_button_config);
		imageButtonConfig.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP,
			              HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
				showPreferencesScreen(false);
			}
		});
		ImageView imageButtonInfo = (ImageView) findViewById(R.id.image_button_info);
		imageButtonInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP,
			              HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
				myWebView.loadUrl("javascript:tpz_info()");
			}
		});
		ImageView imageButtonShopCart = (ImageView) findViewById(R.id.image_button_shop_cart);
		imageButtonShopCart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP,
			              HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
				myWebView.loadUrl("javascript:tpz_cart()");
			}
		});
			
		LinearLayout rlLeft = (LinearLayout) findViewById(R.id.layout_button_prev);
		rlLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP,
			              HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
				myWebView.loadUrl("javascript:tpz_left()");
			}
		});
		LinearLayout rlRight = (LinearLayout) findViewById(R.id.layout_button_next);
		rlRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP,
			              HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
				myWebView.loadUrl("javascript:tpz_right()");
			}
		});
	}
	
	/**
	 * Picks the icon from the button's fontchar letter, compared case-insensitively; for example
	 * "R" and "w" both give the shop cart. A missing key, an empty value or an unknown letter
	 * falls back to defaultDrawableId.
	 */
	private void setViewFontChar(ImageView imageView, JSONObject object, int defaultDrawableId) {
		String fontChar = null;
		try {
			fontChar = object.getString(JSON_BUTTON_PROPERTY_FONTCHAR);
		} catch (JSONException e) {
		}
		
		if (fontChar == null || "".equals(fontChar)) {
			imageView.setImageDrawable(getResources().getDrawable(defaultDrawableId));
		} else {
			int id;
			if ("e".equalsIgnoreCase(fontChar)) {
				id = R.drawable.ic_bottombar_prev;
			} else if ("n".equalsIgnoreCase(fontChar)) {
				id = R.drawable.ic_bar_info;
			} else if ("r".equalsIgnoreCase(fontChar) || "w".equalsIgnoreCase(fontChar)) {
				id = R.drawable.ic_bar_shopcart;
			} else if ("f".equalsIgnoreCase(fontChar)) {
				id = R.drawable.ic_bottombar_next;
			} else if ("m".equalsIgnoreCase(fontChar)) {
				id = R.drawable.ic_action_add;
			} else if ("l".equalsIgnoreCase(fontChar)) {
				id = R.drawable.ic_action_cancel;
			} else if ("k".equalsIgnoreCase(fontChar)) {
				id = R.drawable.ic_alert;
			} else {
				id = defaultDrawableId;
			}
			imageView.setImageDrawable(getResources().getDrawable(id));
		}
	}
	
	/**
	 * onResume() register the accelerometer for listening the events
	 */
	@Override
	public void onResume() {
	    super.onResume();
	    // Registering here rather than in onCreate pairs each resume with the unregister in
	    // onPause, so events stop while the activity is not in the foreground.
	    mSensorManager.registerListener(mShakeDetector, mAccelerometer,	SensorManager.SENSOR_DELAY_UI);
	}

	/**
	 * onPause() unregister the accelerometer for stop listening the events
	 */
	@Override
	public void onPause() {
	    mSensorManager.unregisterListener(mShakeDetector);
	    super.onPause();
	}
}
