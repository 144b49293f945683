package com.evvolor;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;

public class SplashActivity extends AbstractCommonActivity {

	// Amount of miliseconds to display the splash
	private long ms = 0;
	/**
	 * The splash lasts 2000 ms, counted in 100 ms ticks.
	 */
	private long splashTime = 2000;

	// Flag to cancel activity
	private volatile boolean splashActive = true;
	/**
	 * Both flags are written on the UI thread and read by the timer thread, hence volatile.
	 */
	private volatile boolean paused = false;

	//////////////////////////////////////////////////////
	// Life cycle events
	//////////////////////////////////////////////////////
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		initializeLanguage();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		
		ImageView imageLogo = (ImageView) findViewById(R.id.image_logo);
		loadDrawableFromAsset(imageLogo, getString(R.string.asset_image_splash));
		// No timer is started when offline, since checkConnection already opened ErrorActivity.
		if(checkConnection()) {
			// Waits for the splash time, then opens the login screen
			Thread mythread = new Thread() {
				public void run() {
					try {
						// Only unpaused ticks count, so time in the background is not included. A
						// touch ends the loop early, and the finally block still opens login.
						while (splashActive && ms < splashTime) {
							if (!paused)
								ms = ms + 100;
							sleep(100);
						}
					} catch (Exception e) {
						// Ignored; the login screen is started anyway
					} finally {
	
						// transfer us to the main activity
						Intent mainActivity = new Intent(SplashActivity.this,
							LoginActivity.class);
	
						// Start the main activity
						SplashActivity.this.startActivity(mainActivity);
					}
				}
			};
			// Start the thread after it is defined.
			mythread.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
	}

	//////////////////////////////////////////////////////
	// Protected and private methods
	//////////////////////////////////////////////////////

	// Cancel the splash on any touch event
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN cancels the wait, but every touch is consumed.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			splashActive = false;
		}
		return true;
	}

}
