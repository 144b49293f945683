package com.evvolor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvolor.stub.ShopBackend;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: Robolectric is the host. The application of the manifest is created by the
 * runner; this starts the backend stand-in, launches the launcher activity, follows each activity
 * that the app starts, prints each screen and saves a screenshot under target/screens, and stops
 * at the first screen that waits for the user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		// The shop's backend stand-in, on the port of controller_url
		Application app = RuntimeEnvironment.getApplication();
		// The server listens on the port of controller_url. A URL with no explicit port gives -1,
		// which InetSocketAddress rejects.
		ShopBackend backend = new ShopBackend(Uri.parse(app.getString(R.string.controller_url)).getPort(), false);
		System.out.println("Application: " + app.getClass().getName());
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Each started intent becomes the next screen; the loop ends when a screen starts nothing.
		for (int screen = 1; intent != null; screen++) {
			Activity activity = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
			show(screen, activity);
			intent = null;
			// The screen waits for the user when it starts nothing within a few seconds
			for (int i = 0; i < 50 && intent == null; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
				intent = shadowOf(app).getNextStartedActivity();
			}
		}
		backend.stop();
	}

	private void show(int screen, Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		System.out.println("Screen " + screen + ": " + activity.getClass().getSimpleName() + texts);
		// The decor view must already be laid out: createBitmap throws on a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// For example "target/screens/1-SplashActivity.png". The screen number keeps one file per
		// step when an activity repeats.
		File file = new File("target/screens/" + screen + "-" + activity.getClass().getSimpleName() + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  screenshot: " + file);
	}

	private void collectTexts(View view, StringBuilder texts) {
		// INVISIBLE and GONE views are skipped together with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty field shows its hint instead. With neither text nor hint, StringBuilder
			// appends "null".
			texts.append("\n  [").append(text.getText().length() > 0 ? text.getText() : text.getHint()).append("]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
