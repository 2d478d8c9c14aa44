/*
 * Checks WebMediator, the singleton that lays a WebView over the activity, through Robolectric's
 * WebView shadow. Before every test the singleton is cleared by reflection and a fresh activity is
 * built. The WebView is then taken from the last frame in the content view, so each test sees the
 * view made by its own instance. The screen qualifier fixes the size at 1080 by 1920 dp at mdpi,
 * where one dp is one pixel, so expected sizes are plain fractions of those numbers. URL events
 * are checked through what UnityPlayer logs.
 */
package com.EvmeNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.EvmeNex.Plugins.UMMessageService;
import com.EvmeNex.Plugins.UMMessageServiceTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp-mdpi")
public class WebMediatorTest {

	private UMMessageService activity;
	private WebMediator mediator;
	private WebView webView;

	@Before
	public void setUp() throws Exception {
		// This must run before the activity and instance() are built, so that instance() makes a
		// new mediator over this test's activity and not the previous test's one.
		forgetInstance();
		activity = Robolectric.buildActivity(UMMessageService.class).setup().get();
		mediator = WebMediator.instance();
		webView = newestWebView();
	}

	private static void forgetInstance() throws Exception {
		Field instance = WebMediatorBase.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** The WebView in the frame that Init laid over the activity's content last. */
	private WebView newestWebView() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The frame is added over the activity's own views, so it is the last child of the content
		// view.
		FrameLayout frame = (FrameLayout) content.getChildAt(content.getChildCount() - 1);
		return (WebView) frame.getChildAt(0);
	}

	@Test
	public void instanceLaysOneHiddenWebViewOverTheActivity() {
		// A second call must return the same object: it is a singleton.
		assertSame(mediator, WebMediator.instance());
		FrameLayout frame = (FrameLayout) webView.getParent();
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, frame.getLayoutParams().width);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, frame.getLayoutParams().height);
		// The view starts hidden and is shown only through setVisiblity(true).
		assertEquals(View.GONE, webView.getVisibility());
		WebSettings settings = webView.getSettings();
		assertTrue(settings.getJavaScriptEnabled());
		assertFalse(settings.supportZoom());
		assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, settings.getCacheMode());
		// The page talks back through this bridge name; pollWebViewMessage reads what arrives
		// through it.
		assertNotNull(shadowOf(webView).getJavascriptInterface("UnityInterface"));
	}

	@Test
	public void loadsUrlsAndHtml() {
		mediator.setLoadUrl("https://example.com/page");
		assertEquals("https://example.com/page", shadowOf(webView).getLastLoadedUrl());
		mediator.setLoadData("<p>hi</p>");
		ShadowWebView.LoadData data = shadowOf(webView).getLastLoadData();
		assertEquals("<p>hi</p>", data.data);
		assertEquals("text/html", data.mimeType);
	}

	@Test
	public void urlEventsGoToUnityCloseHidesAndOtherUrlsLoad() {
		// The arrays pair up by index: "done" goes to OnDone and "quit" goes to OnQuit, both on
		// the game object "Web".
		mediator.setUrlEvent(new String[] { "done", "quit" }, "Web", new String[] { "OnDone", "OnQuit" });
		mediator.setVisiblity(true);
		WebViewClient client = shadowOf(webView).getWebViewClient();

		// A URL containing "quit" returns true, so the WebView does not load it, and Unity gets
		// "Web, OnQuit, quit".
		assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.com/quit"));
		assertEquals(Arrays.asList("Web, OnQuit, quit"), UMMessageServiceTest.unityMessages());
		// An unmatched URL returns false, so the WebView loads it itself and the view stays
		// visible.
		assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.com/other"));
		assertEquals(View.VISIBLE, webView.getVisibility());
		// The WebViewClose URL is handled by hiding the view rather than by sending a message.
		assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.com/WebViewClose"));
		assertEquals(View.GONE, webView.getVisibility());
	}

	@Test
	public void setVisiblityShowsAndHides() {
		mediator.setVisiblity(true);
		assertEquals(View.VISIBLE, webView.getVisibility());
		mediator.setVisiblity(false);
		assertEquals(View.GONE, webView.getVisibility());
	}

	@Test
	public void placesTheView() {
		// Margins leave the size at MATCH_PARENT (-1) and are set in the order left, top, right,
		// bottom.
		mediator.setMargins(1, 2, 3, 4);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webView.getLayoutParams();
		assertEquals(Arrays.asList(-1, -1, 1, 2, 3, 4), Arrays.asList(params.width, params.height,
				params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin));

		// Both fractions apply to the screen: 0.5 × 1080 = 540 and 0.25 × 1920 = 480, with the
		// view centered.
		mediator.setLayoutParams(0.5f, 0.25f);
		params = (FrameLayout.LayoutParams) webView.getLayoutParams();
		assertEquals(Arrays.asList(540, 480, Gravity.CENTER), Arrays.asList(params.width, params.height, params.gravity));

		// Here the height is a fraction of the computed width: 0.8 × 1080 = 864, then 0.5 × 864 =
		// 432.
		mediator.setLayoutParamsByWidth(0.8f, 0.5f, Gravity.BOTTOM);
		params = (FrameLayout.LayoutParams) webView.getLayoutParams();
		assertEquals(Arrays.asList(864, 432, Gravity.BOTTOM), Arrays.asList(params.width, params.height, params.gravity));
	}

	@Test
	public void clearCacheClearsDiskCacheFormDataAndHistory() {
		mediator.clearCache();
		ShadowWebView shadow = shadowOf(webView);
		assertTrue(shadow.wasClearCacheCalled() && shadow.didClearCacheIncludeDiskFiles());
		assertTrue(shadow.wasClearFormDataCalled());
		assertTrue(shadow.wasClearHistoryCalled());
	}

	@Test
	public void pollGetsWhatThePagePushes() throws Exception {
		// With an empty queue the poll returns null at once instead of waiting.
		assertNull(mediator.pollWebViewMessage());

		Object bridge = shadowOf(webView).getJavascriptInterface("UnityInterface");
		Method push = bridge.getClass().getMethod("pushMessage", String.class);
		// Without @JavascriptInterface, a WebView on API 17 and later does not expose the method
		// to page JavaScript.
		assertNotNull(push.getAnnotation(JavascriptInterface.class));
		push.setAccessible(true);
		// The call comes from a separate thread, as page JavaScript calls into a bridge off the
		// main thread.
		Thread page = new Thread(() -> {
			try {
				push.invoke(bridge, "score=10");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		page.start();
		String message = null;
		// Polls up to 500 times at 10 ms each, about five seconds, and stops at the first message.
		for (int i = 0; i < 500 && message == null; i++) {
			Thread.sleep(10);
			message = mediator.pollWebViewMessage();
		}
		// The join is bounded so that a stuck bridge call cannot hang the test.
		page.join(1000);
		assertEquals("score=10", message);
	}

	@Test
	public void unitysThreadCanPollAndMakeTheBackgroundTransparentBeforeInitRuns() throws Exception {
		// Drops the instance made in setUp, so that instance() is first called off the main
		// thread.
		forgetInstance();
		String[] polled = { "not polled" };
		Thread unity = new Thread(() -> {
			WebMediator early = WebMediator.instance();
			polled[0] = early.pollWebViewMessage();
			early.makeTransparentWebViewBackground();
		});
		Throwable[] failure = new Throwable[1];
		// An exception on another thread does not fail a JUnit test by itself, so it is caught
		// here and asserted on afterwards.
		unity.setUncaughtExceptionHandler((thread, e) -> failure[0] = e);
		unity.start();
		unity.join();
		// Running the main looper carries out the view setup and background change that were
		// posted from the other thread, and only then does newestWebView find the new frame.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(failure[0]);
		assertNull(polled[0]);
		// The transparent background asked for before the view existed must still end up on it.
		assertEquals(Color.TRANSPARENT, shadowOf(newestWebView()).getBackgroundColor());
	}
}
