/*
 * Robolectric tests of WebViewActivity and its EvvolorWebViewClient against a local ShopBackend on
 * port 8089. Each test starts the server and builds the activity with an action and credentials,
 * then waits until the page is posted or another activity starts. It then drives the client's
 * callbacks, the buttons, the back key and the accelerometer, and checks the loaded URLs, the
 * views and the started intents. A custom WebView shadow captures postUrl, and setUp resets state
 * that outlives a test: the redirect base and the logo cache.
 */
package com.evvolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvolor.stub.ShopBackend;
import com.evvolor.task.LogoLoadingTask;
import com.evvolor.webclient.EvvolorWebViewClient;

import java.net.URLEncoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebViewActivityTest.ShadowPostingWebView.class)
public class WebViewActivityTest {

	/** ShadowWebView does not record postUrl: this one does. */
	@Implements(WebView.class)
	public static class ShadowPostingWebView extends ShadowWebView {
		String postedUrl;
		String postedBody;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			postedUrl = url;
			// Decoded with the platform charset; the bodies posted here are ASCII, such as
			// 'email=a%40b.c&password=p%26w'.
			postedBody = new String(postData);
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private ShopBackend backend;
	private WebViewActivity activity;
	private WebView webView;

	@Before
	public void setUp() throws Exception {
		// A device names its network; Robolectric's default one has no name
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// The URLs below end in '?wifi', the lower-cased type name, so the field must be 'WIFI'
		// for them to hold.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		// These statics survive from one test to the next, so each test starts with no redirect
		// base and no cached logo.
		WebViewActivity.serverURLRedirect = null;
		ReflectionHelpers.setStaticField(LogoLoadingTask.class, "lastURLloaded", null);
		ReflectionHelpers.setStaticField(LogoLoadingTask.class, "lastBitmapLoaded", null);
	}

	@After
	public void stopBackend() {
		if (backend != null) {
			backend.stop();
		}
	}

	private void open(boolean tracking, String action) throws Exception {
		// The app contacts this port; with no server there, as in the unreachable-controller test,
		// the activity opens the connection error instead.
		backend = new ShopBackend(8089, tracking);
		// The '&' in the password checks that the posted body is form-encoded as 'p%26w'.
		Intent intent = new Intent(app, WebViewActivity.class)
				.putExtra(LoginActivity.EXTRA_ACTION, action)
				.putExtra(LoginActivity.EXTRA_PARAM_EMAIL, "a@b.c")
				.putExtra(LoginActivity.EXTRA_PARAM_PASSWORD, "p&w");
		activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		webView = (WebView) activity.findViewById(R.id.webview);
		// Reaching the server takes real time, so open() returns only once the page is posted, an
		// error screen is started, or the waitFor limit passes.
		waitFor(() -> posting().postedUrl != null || shadowOf(app).peekNextStartedActivity() != null);
	}

	private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Polls up to 100 times, 50 ms apart, about 5 s, running pending main-looper tasks each
		// round so that posted callbacks get delivered; on timeout it returns quietly and leaves
		// the failure to the caller's assertion.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private ShadowPostingWebView posting() {
		return Shadow.extract(webView);
	}

	private EvvolorWebViewClient client() {
		return (EvvolorWebViewClient) shadowOf(webView).getWebViewClient();
	}

	private long appEventsActivations() {
		// Only activations logged with a null app id are counted, which separates the WebView's
		// activations from the launch one, logged with an id.
		return ShadowLog.getLogsForTag("AppEventsLogger").stream().filter(log -> log.msg.endsWith("app id null")).count();
	}

	private Intent nextStarted() {
		// Reads from the application's shadow, not the activity's, and consumes the intent, so
		// successive calls see successive starts.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void loginPostsTheFormToTheBaseAndActivatesTracking() throws Exception {
		open(true, "login");
		// The redirect reply gives the country base, kept in the static serverURLRedirect; the
		// login and register URLs are built on it from country, OS and version, with the network
		// type as the query.
		assertEquals("http://127.0.0.1:8089/es/", WebViewActivity.serverURLRedirect);
		assertEquals("http://127.0.0.1:8089/es/login/es/android/1.0?wifi", posting().postedUrl);
		assertEquals("email=a%40b.c&password=p%26w", posting().postedBody);
		// With tracking on, the backend answers '1' at track/fb, and the activity activates app
		// events exactly once.
		assertEquals(1, appEventsActivations());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.image_button_config).getVisibility());
	}

	@Test
	public void newUserPostsAnEmptyBodyToRegisterWithoutTracking() throws Exception {
		open(false, "newuser");
		assertEquals("http://127.0.0.1:8089/es/register/es/android/1.0?wifi", posting().postedUrl);
		assertEquals("", posting().postedBody);
		assertEquals(0, appEventsActivations());
	}

	@Test
	public void unreachableControllerOpensTheConnectionError() throws Exception {
		Intent intent = new Intent(app, WebViewActivity.class).putExtra(LoginActivity.EXTRA_ACTION, "login");
		activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent next = nextStarted();
		assertEquals(ErrorActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("E001", next.getStringExtra(ErrorActivity.EXTRA_PARAM_CODE));
	}

	@Test
	public void pageCommandsOpenErrorsAndReturnToLogin() throws Exception {
		open(false, "login");
		for (String command : new String[] { "loginko", "error" }) {
			assertTrue(client().shouldOverrideUrlLoading(webView, "evvolor://" + command + "?code=L1&m1=Bad+login&m2=Retry"));
			Intent next = nextStarted();
			assertEquals(ErrorActivity.class.getName(), next.getComponent().getClassName());
			assertEquals("L1", next.getStringExtra(ErrorActivity.EXTRA_PARAM_CODE));
			assertEquals("Bad+login", next.getStringExtra(ErrorActivity.EXTRA_PARAM_MESSAGE));
			assertEquals("Retry", next.getStringExtra(ErrorActivity.EXTRA_PARAM_MESSAGE2));
			assertTrue(next.getBooleanExtra(ErrorActivity.EXTRA_AVOID_AUTOLOGIN, false));
		}
		client().onPageFinished(webView, "evvolor://start");
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void baseAndWhiteListedUrlsStayOthersOpenInTheBrowser() throws Exception {
		open(false, "login");
		// URLs under the redirect base and white-listed hosts stay in the WebView (false); any
		// other URL is handed to an ACTION_VIEW intent.
		assertFalse(client().shouldOverrideUrlLoading(webView, "http://127.0.0.1:8089/es/catalog"));
		assertFalse(client().shouldOverrideUrlLoading(webView, "http://localhost:8089/help"));
		assertTrue(client().shouldOverrideUrlLoading(webView, "https://example.com/"));
		Intent next = nextStarted();
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals("https://example.com/", next.getDataString());
	}

	@Test
	public void toolbarAndBottomBarCallThePageAndConfigOpensSettings() throws Exception {
		open(false, "login");
		int[] buttons = { R.id.image_button_back, R.id.image_button_logo, R.id.image_button_info,
				R.id.image_button_shop_cart, R.id.layout_button_prev, R.id.layout_button_next };
		String[] calls = { "back", "logo", "info", "cart", "left", "right" };
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			assertEquals("javascript:tpz_" + calls[i] + "()", shadowOf(webView).getLastLoadedUrl());
		}
		webView.loadUrl("about:blank");
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("javascript:tpz_back()", shadowOf(webView).getLastLoadedUrl());

		activity.findViewById(R.id.image_button_config).performClick();
		Intent next = nextStarted();
		assertEquals(PrefsActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(next.getBooleanExtra(PrefsActivity.EXTRA_FROM_LOGIN_SCREEN, true));
		assertFalse(activity.isFinishing());
	}

	private void done(String json) throws Exception {
		client().shouldOverrideUrlLoading(webView, "evvolor://done?buttons=" + URLEncoder.encode(json, "UTF-8"));
	}

	@Test
	public void doneCommandSetsTheToolbarAndStopsAtAMissingKey() throws Exception {
		open(false, "login");
		ImageView logo = (ImageView) activity.findViewById(R.id.image_button_logo);
		// Lenient JSON with unquoted keys and single quotes: fontchar 'k' puts ic_alert on info,
		// units 3 fills the cart badge, and left takes its text.
		done("{back:{visible:false}, logo:{visible:true, src:'toolbar-logo.png'}, title:{text:'Shop'},"
				+ " info:{visible:true, fontchar:'k'}, cart:{visible:true, units:3},"
				+ " left:{visible:true, fontcharpos:-1, text:'Prev'}, right:{visible:false}}");
		assertEquals(View.GONE, activity.findViewById(R.id.image_button_back).getVisibility());
		assertEquals("Shop", ((TextView) activity.findViewById(R.id.title)).getText().toString());
		assertEquals(R.drawable.ic_alert, shadowOf(((ImageView) activity.findViewById(R.id.image_button_info)).getDrawable()).getCreatedFromResId());
		TextView badge = (TextView) activity.findViewById(R.id.image_text_shop_cart);
		assertEquals("3", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("Prev", ((TextView) activity.findViewById(R.id.text_button_right_prev)).getText().toString());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout_button_next).getVisibility());
		// The logo arrives from the backend asynchronously; 200 is the width the served image
		// decodes to.
		waitFor(() -> logo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 200);
		assertEquals(200, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());

		// This command names no title, info, cart, left or right: the title ends empty while the
		// badge keeps '3', so keys after the missing title are not applied; logo visible:false
		// gives INVISIBLE, not GONE.
		done("{back:{visible:true}, logo:{visible:false, src:''}}");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.image_button_back).getVisibility());
		assertEquals(View.INVISIBLE, logo.getVisibility());
		assertEquals("", ((TextView) activity.findViewById(R.id.title)).getText().toString());
		assertEquals("3", badge.getText().toString());
	}

	@Test
	public void shakeCallsThePage() throws Exception {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		open(false, "login");
		webView.loadUrl("about:blank");
		// At rest, 9.81 m/s² is about 1 g, under the 2.7 g threshold, so nothing is called; (30,
		// 5, 9.81) gives sqrt(900+25+96.2)/9.81 ≈ 31.96/9.81 ≈ 3.3 g, which fires tpz_shake.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 0, 9.81f }).build());
		assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 30, 5, 9.81f }).build());
		assertEquals("javascript:tpz_shake()", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void progressShowsWhileLoadingAndAFinishedPageShowsTheWebView() throws Exception {
		open(false, "login");
		client().onPageStarted(webView, "http://127.0.0.1:8089/es/home", null);
		// Starting a page shows the progress dialog and hides login_webview; finishing it
		// dismisses the dialog, shows login_webview and hides login_status.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.GONE, activity.findViewById(R.id.login_webview).getVisibility());
		client().onPageFinished(webView, "http://127.0.0.1:8089/es/home");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.login_webview).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.login_status).getVisibility());
	}

	@Test
	public void pageNotFinishedInTimeOpensTheTimeoutError() throws Exception {
		open(false, "login");
		// A client built over the activity's dialog with a 100 ms limit; a page started on it that
		// never finishes opens E003 and dismisses the dialog.
		EvvolorWebViewClient client = new EvvolorWebViewClient(activity, ShadowDialog.getLatestDialog(), 100);
		client.onPageStarted(webView, "http://127.0.0.1:8089/es/slow", null);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent next = nextStarted();
		assertEquals("E003", next.getStringExtra(ErrorActivity.EXTRA_PARAM_CODE));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
