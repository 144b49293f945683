/*
 * Downloads a bitmap from a URL on a background thread and, if one was decoded, puts it into the
 * given ImageView and makes the view visible. A class-wide cache of the last URL and bitmap lets a
 * repeat request for the same URL skip the network. A class-wide flag makes a task that starts
 * while another download runs return nothing.
 */
package com.evvolor.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class LogoLoadingTask extends AsyncTask<String, Void, Bitmap> {

	private static final String TAG = "LoadImageURLToImageView";

	private ImageView imageView;
	/**
	 * Shared by every instance; while it is true, any new task returns null without touching the
	 * network or the cache.
	 */
	private static boolean loading = false;
	private static String lastURLloaded = null;
	private static Bitmap lastBitmapLoaded = null;

	public LogoLoadingTask(ImageView imageView) {
		this.imageView = imageView;
	}

	protected Bitmap doInBackground(String... args) {

		Bitmap bitmap = null;

		if (args.length != 0 && imageView != null) {

			String stringURL = args[0];

			if (!loading && stringURL != null) {

				// A hit needs both a matching URL and a non-null stored bitmap, so a decode that
				// produced null is retried on the next request.
				if (stringURL.equals(lastURLloaded) && lastBitmapLoaded != null) {

					bitmap = lastBitmapLoaded;

				} else {

					loading = true;

					try {
						Log.d(TAG, "Attempting to load image: " + stringURL);
						URL url = new URL(stringURL);
						InputStream in = url.openConnection().getInputStream();
						bitmap = BitmapFactory.decodeStream(in);
						in.close();
						lastURLloaded = stringURL;
						lastBitmapLoaded = bitmap;
						loading = false;
					} catch (Exception e) {
						Log.d(TAG, "Error loading image: " + stringURL);
						// Clearing the flag on failure lets later tasks try again.
						loading = false;
						bitmap = null;
					}
				}
			}
		}
		return bitmap;
	}

	protected void onPostExecute(Bitmap bitmap) {

		// A null result leaves the view's current image and visibility unchanged.
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			imageView.setVisibility(View.VISIBLE);
		}

	}
}
