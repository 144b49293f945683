/*
 * Drives a WebView's page lifecycle for the activity. A page start shows a progress dialog and
 * launches a watchdog thread that sends the activity to a timeout error page if the page has not
 * finished within limitTimeoutMillis. A finished page clears the flag, runs any command URL,
 * reveals the web view and dismisses the dialog. URLs with the command prefix go to the activity's
 * command handler. URLs on the redirect server's host or matching an asset-loaded white-list regex
 * stay in the WebView; all others open externally.
 */
package com.evvolor.webclient;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvolor.R;
import com.evvolor.WebViewActivity;
import com.evvolor.dialog.BorderlessProgressDialog;
import com.evvolor.util.Util;

import java.io.IOException;
import java.util.regex.Pattern;

public class EvvolorWebViewClient extends WebViewClient {

	private static final String TAG = "EvvolorWebViewClient";
	
	private WebViewActivity webViewActivity;

	/**
	 * May be null at construction, in which case the first onPageStarted creates one.
	 */
	private Dialog dialog;
	
	/**
	 * Compiled lazily from the asset on first use and then reused.
	 */
	private Pattern whiteListPattern;
	
	private int limitTimeoutMillis;
	
	/**
	 * Written on the UI thread and read by the watchdog thread, hence volatile; true means the
	 * current page has not finished.
	 */
	volatile boolean timeout; 
	
	public EvvolorWebViewClient(WebViewActivity webViewActivity, Dialog dialog, int limitTimeoutMillis) {
		this.webViewActivity = webViewActivity;
		this.dialog = dialog;
		this.limitTimeoutMillis = limitTimeoutMillis;
		this.timeout = true;
	}

	@Override
	public void onPageStarted(final WebView view, String url, Bitmap favicon) {
		if (dialog == null) {
			dialog = BorderlessProgressDialog.show(webViewActivity, "", "");
		} else {
			if (!dialog.isShowing()) {
				try {
					dialog.show();	
				} catch (Exception e) {
					Log.d(TAG, "Dialog show error: " + e.getMessage());
				}
			}
		}
		super.onPageStarted(view, url, favicon);

		// Shows the timeout error page if the page hasn't finished loading in time
		timeout = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// An interrupt only ends the wait early; the flag is still checked afterwards.
					Thread.sleep(limitTimeoutMillis);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (timeout) {
					if (dialog != null) {
						try {
							dialog.dismiss();
						} catch (Exception e) {
							Log.d(TAG, "Dialog dismiss error: " + e.getMessage());
						}	
					}
					String code = webViewActivity.getString(R.string.connection_timeout_code);
					String message = webViewActivity.getString(R.string.connection_timeout_message);
					String description = webViewActivity.getString(R.string.connection_timeout_description);
					webViewActivity.goToErrorPage(code, message, description, true);
				}
			}
		}).start();

	}

	@Override
	public void onPageFinished(final WebView view, String url) {
		super.onPageFinished(view, url);
		timeout = false;
		// A command URL that reaches page-finish also has its command executed here.
		checkIsCommandAndExecute(url);
		showWebView(true);
		try {
			// Any exception, including one from a dialog that was never created, is only logged.
			dialog.dismiss();
		} catch (Exception e) {
			Log.d(TAG, "Dialog dismiss error: " + e.getMessage());
		}		
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		// Only the dialog is dismissed; the timeout flag is left as it is.
		super.onReceivedError(view, errorCode, description, failingUrl);
		try {
			dialog.dismiss();	
		} catch (Exception e) {
			Log.d(TAG, "Dialog dismiss error: " + e.getMessage());
		}		
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {		
		if (!checkIsCommandAndExecute(url)) {
			if (!checkIsInternalURL(url)) {
				webViewActivity.openExternalURL(url);
				return true;				
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	
	private void showWebView(boolean show) {
		webViewActivity.showWebView(show);
	}

	private boolean checkIsCommandAndExecute(String url) {
		if (url.startsWith(webViewActivity.getString(R.string.cmd))) {
			webViewActivity.executeCommandFromURL(url);
			return true;
		} else {
			return false;
		}
	}
	
	private boolean checkIsInternalURL(String url) {
		// serverURLRedirect is a static field of the activity; while it is null, only the white
		// list decides.
		if (WebViewActivity.serverURLRedirect != null && 
				isServerHost(url, WebViewActivity.serverURLRedirect)) {
			return true;
		} else {
			try {
				// The entire URL must match the pattern, because matches is used rather than find;
				// a failure to load the asset counts as external.
				return getWhiteListPattern().matcher(url).matches();
			} catch (Exception e) {
				Log.d(TAG, "Problem reading white-list file: " + e.getMessage());
				return false;
			}
		}
	}

	private boolean isServerHost(String url, String server) {
		// A server string without a parseable host, such as a bare host name, is compared as is;
		// the comparison ignores case, and a URL without a host is never internal.
		String serverHost = Uri.parse(server).getHost();
		if (serverHost == null) {
			serverHost = server;
		}
		String host = Uri.parse(url).getHost();
		return host != null && host.equalsIgnoreCase(serverHost);
	}

	
	private Pattern getWhiteListPattern() throws Resources.NotFoundException, IOException {
		// The whole file content is compiled as one regular expression, so any line breaks in it
		// become part of the pattern.
		if (whiteListPattern == null) {
			String whiteListFile = Util.loadFile(webViewActivity.getResources(),
					webViewActivity.getResources().getString(
							R.string.asset_white_list));
			whiteListPattern = Pattern.compile(whiteListFile);
		}
		return whiteListPattern;
	}
	
}
