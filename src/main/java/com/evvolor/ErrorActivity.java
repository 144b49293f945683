/*
 * Error screen built from intent extras: a logo, two URL-decoded messages and a go-back button.
 * Both the button and the back key call goToLoginScreen, which finishes this screen and opens
 * LoginActivity with CLEAR_TOP, passing on the avoid-autologin flag. The extra keys are public so
 * that callers such as checkConnection can fill the intent.
 */
package com.evvolor;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Show error on screen and go back login after click in the go back login button
 * If press back key go back to login
 */
public class ErrorActivity extends AbstractCommonActivity {
	
	//////////////////////////////////////////////////////
	// Constants
	//////////////////////////////////////////////////////
	private static final String TAG = "ErrorActivity";

	//////////////////////////////////////////////////////
	// Params keys
	//////////////////////////////////////////////////////
	public static final String EXTRA_PARAM_CODE = "com.evvolor.ERROR_PARAM_CODE";
	public static final String EXTRA_PARAM_MESSAGE = "com.evvolor.ERROR_PARAM_MESSAGE";
	public static final String EXTRA_PARAM_MESSAGE2 = "com.evvolor.ERROR_PARAM_MESSAGE2";
	/**
	 * Read as a boolean that defaults to false, both here and in LoginActivity.onCreate.
	 */
	public static final String EXTRA_AVOID_AUTOLOGIN = "com.evvolor.ERROR_AVOID_AUTOLOGIN";
	
	//////////////////////////////////////////////////////
	// Life cycle events
	//////////////////////////////////////////////////////
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_error);
		
		ImageView imageLogo = (ImageView) findViewById(R.id.image_logo);
		loadDrawableFromAsset(imageLogo, getString(R.string.asset_image_logo));

		Intent intent = getIntent();
		String code = intent.getStringExtra(EXTRA_PARAM_CODE);
		String message = intent.getStringExtra(EXTRA_PARAM_MESSAGE);
		String message2 = intent.getStringExtra(EXTRA_PARAM_MESSAGE2);

		try {
			// Both messages are decoded with the charset named in R.string.encoding, so
			// "No+network%21" becomes "No network!". If that charset is unsupported, the failure
			// is logged. In that case any message not yet decoded is shown raw.
			message = URLDecoder.decode(message, getString(R.string.encoding));
			message2 = URLDecoder.decode(message2, getString(R.string.encoding));
		} catch (UnsupportedEncodingException e) { 
			Log.d(TAG, "Error decoding: " + e.getMessage());
		}
		
		TextView m1 = (TextView) findViewById(R.id.error_message1);
		m1.setText(message);
		
		TextView m2 = (TextView) findViewById(R.id.error_message2);
		m2.setText(message2);
		
		findViewById(R.id.go_back_button).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						goToLoginScreen();
					}
				});
	}

	
	//////////////////////////////////////////////////////
	// Protected and private methods
	//////////////////////////////////////////////////////

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// super still inflates the common menu with its settings entry.
		super.onCreateOptionsMenu(menu);
		return true;
	}
	
	/**
	 * finish comes first, so the error screen does not stay on the back stack. CLEAR_TOP removes
	 * the activities above an existing LoginActivity in the task. The flag is added only when
	 * true, since LoginActivity reads it with a default of false.
	 */
	private void goToLoginScreen() {
		finish();

		boolean avoidAutoLogin = getIntent().getBooleanExtra(EXTRA_AVOID_AUTOLOGIN, false);

		Intent loginIntent = new Intent(this, LoginActivity.class);
		if(avoidAutoLogin) {
			loginIntent.putExtra(EXTRA_AVOID_AUTOLOGIN, avoidAutoLogin);
		}
		startActivity(loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		
	}
	
	/**
	 * Back is consumed and leads to the login screen. Other keys return false without calling
	 * super, so Activity's own key handling does not run for them.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Intercept the back button
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Return true to avoid calling superclass (which would call finish)
        	goToLoginScreen();
            return true;
        }
        return false;
    }

	
}
