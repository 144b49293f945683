/*
 * Robolectric tests of ErrorActivity, each building it from an intent that carries an error code
 * and two URL-encoded messages, then checking what is shown and which intent leaves the screen.
 * When the avoid-auto-login extra arrives, the go-back button is expected to pass it on to
 * LoginActivity. The back-key path is checked without that extra.
 */
package com.evvolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ErrorActivityTest {

	/**
	 * Messages are given URL-encoded, with '+' and percent escapes, so the assertions below prove
	 * the activity decodes them; the extra is added only on request, letting the second test check
	 * that its absence is kept.
	 */
	private ErrorActivity open(boolean avoidAutoLogin) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ErrorActivity.class)
				.putExtra(ErrorActivity.EXTRA_PARAM_CODE, "E9")
				.putExtra(ErrorActivity.EXTRA_PARAM_MESSAGE, "Wrong+password")
				.putExtra(ErrorActivity.EXTRA_PARAM_MESSAGE2, "Try%20again%3F");
		if (avoidAutoLogin) {
			intent.putExtra(ErrorActivity.EXTRA_AVOID_AUTOLOGIN, true);
		}
		return Robolectric.buildActivity(ErrorActivity.class, intent).setup().get();
	}

	@Test
	public void showsDecodedMessagesAndButtonReturnsToLoginWithoutAutoLogin() {
		ErrorActivity error = open(true);
		assertNotNull(((ImageView) error.findViewById(R.id.image_logo)).getDrawable());
		assertEquals("Wrong password", ((TextView) error.findViewById(R.id.error_message1)).getText().toString());
		assertEquals("Try again?", ((TextView) error.findViewById(R.id.error_message2)).getText().toString());

		error.findViewById(R.id.go_back_button).performClick();
		Intent next = shadowOf(error).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra(ErrorActivity.EXTRA_AVOID_AUTOLOGIN, false));
		// The button both starts LoginActivity and finishes the error screen.
		assertTrue(error.isFinishing());
	}

	@Test
	public void backKeyReturnsToLoginKeepingAutoLogin() {
		ErrorActivity error = open(false);
		assertTrue(error.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		Intent next = shadowOf(error).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(next.hasExtra(ErrorActivity.EXTRA_AVOID_AUTOLOGIN));
	}
}
