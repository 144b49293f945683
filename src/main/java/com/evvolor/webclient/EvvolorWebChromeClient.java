/*
 * Chrome client that adds nothing to the WebChromeClient defaults.
 */
package com.evvolor.webclient;

import android.webkit.WebChromeClient;

public class EvvolorWebChromeClient extends WebChromeClient {
}
