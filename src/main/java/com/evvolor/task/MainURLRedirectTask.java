/*
 * Builds a controller URL from string resources, the saved country, the device OS label and the
 * activity's version, then requests it on a background thread. It reports the URL the connection
 * ends on after following redirects. Back on the UI thread, a non-null result goes to the
 * activity's redirect handler. A null result sends the activity to its connection-error page,
 * using texts from resources.
 */
package com.evvolor.task;

import android.os.AsyncTask;
import android.util.Log;

import com.evvolor.R;
import com.evvolor.WebViewActivity;
import com.evvolor.util.Util;

import java.net.HttpURLConnection;
import java.net.URL;

public class MainURLRedirectTask extends AsyncTask<String, Void, String> {

	private static final String TAG = "MainURLRedirectTask";

	private WebViewActivity webViewActivity;

	public MainURLRedirectTask(WebViewActivity webViewActivity) {
		super();
		this.webViewActivity = webViewActivity;
	}

	protected String doInBackground(String... args) {

		String onlineVersionURL = null;

		try {
			// The path has the form controller_url + controller_uri + "/" + country + "/" + os +
			// "/" + version, for example ".../es/android/" followed by the version.
			String resourceURL = webViewActivity
					.getString(R.string.controller_url)
					+ webViewActivity.getString(R.string.controller_uri)
					+ "/"
					+ Util.getCountry(webViewActivity)
					+ "/"
					+ Util.getOS() + "/" + webViewActivity.getVersion();

			Log.d(TAG, "Invoking URL: " + resourceURL);

			URL url = new URL(resourceURL);

			// setFollowRedirects is static, so it applies to every HttpURLConnection in the
			// process, not just this one.
			HttpURLConnection.setFollowRedirects(true);

			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();
			urlConnection.setDoOutput(false);
			urlConnection.setRequestMethod("GET");

			// A non-numeric timeout resource only logs and keeps the connection's default read
			// timeout; the request still goes ahead.
			try {
				urlConnection
						.setReadTimeout(Integer.parseInt(webViewActivity
								.getResources().getString(
										R.string.limit_timeout_millis)));
			} catch (NumberFormatException nfe) {
				Log.d(TAG, "Error reading timeout value: " + nfe.getMessage());
			}

			try {
				// Triggers the request so the final URL after redirects is known
				urlConnection.getResponseCode();

				// After the response code has been read, getURL gives the address of the last
				// redirect target rather than resourceURL.
				onlineVersionURL = urlConnection.getURL().toString();

			} catch (Exception e) {
				Log.d(TAG, "Error obtaining URL: " + e.getMessage());
			} finally {
				urlConnection.disconnect();
			}

		} catch (Exception e) {
			// Any failure, such as a malformed URL or an unreadable resource, yields null, which
			// onPostExecute turns into the error page.
			Log.d(TAG, "Error obtaining response: " + e.getMessage());
			onlineVersionURL = null;
		}

		return onlineVersionURL;
	}

	protected void onPostExecute(String url) {
		if (url != null) {
			webViewActivity.onPostBackgroundRedirect(url);
		} else {
			String code = webViewActivity.getResources().getString(
					R.string.connection_error_code);
			String message = webViewActivity.getResources().getString(
					R.string.connection_error_message);
			String description = webViewActivity.getResources().getString(
					R.string.connection_error_description);
			webViewActivity.goToErrorPage(code, message, description, false);
		}
	}
}
