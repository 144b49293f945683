/*
 * Robolectric tests of SplashActivity: app-event activation at launch, the logo, a touch leading
 * to LoginActivity, and the no-network path to ErrorActivity with code E001.
 */
package com.evvolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void launchActivatesAppEventsShowsSplashAndOpensLoginOnTouch() throws Exception {
		// The activation is already logged before any activity is built, so it comes from creating
		// the application, and it names the app id.
		assertTrue(ShadowLog.getLogsForTag("AppEventsLogger").get(0).msg.endsWith("app id evvolor"));
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		assertNotNull(((ImageView) splash.findViewById(R.id.image_logo)).getDrawable());

		splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// The login intent may appear only later, so the test polls ten times, 150 ms apart, for
		// about 1.5 s at most; if none arrives, next stays null and the assertion fails with a
		// NullPointerException.
		Intent next = null;
		for (int i = 0; i < 10 && next == null; i++) {
			Thread.sleep(150);
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void noNetworkOpensConnectionError() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(ErrorActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("E001", next.getStringExtra(ErrorActivity.EXTRA_PARAM_CODE));
		assertTrue(splash.isFinishing());
	}
}
