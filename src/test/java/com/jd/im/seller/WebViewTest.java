/*
 * Opens WebViewActivity through the simulated device and drives its page client by hand, since the
 * test WebView loads nothing: the order details button on the orders list starts the screen, and
 * each test then calls shouldOverrideUrlLoading, onPageStarted and onPageFinished as the engine
 * would. The first test follows the passport redirect to the order page, whose host becomes the
 * screen's site. It then checks that the close button waits for the page to finish and that only
 * same-host links are loaded. The other tests cover an address given without a site, where links
 * leave as an ACTION_VIEW intent, and a missing address, which shows a toast and loads nothing.
 */
package com.jd.im.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.jd.im.seller.activity.JosOrdersInfoActivity;
import com.jd.im.seller.activity.WebViewActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubs.Device;
import stubs.StandIns;

/**
 * The web view. The web engine is outside the app: the tests do what it does,
 * calling the page client on a page's start and end and on a followed link or redirect.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
	@ClassRule
	public static final StandIns standIns = new StandIns();

	/**
	 * Looks the view up on whatever activity is current, so it is only valid once the
	 * WebViewActivity is in front.
	 */
	private static WebView webView(Device device) {
		return device.current().findViewById(R.id.webview);
	}

	@Test
	public void orderPageOpensInsideWithItsSiteAndTheCloseButtonWaitsForThePage() {
		// Reuses WorkPlatformTest's helper, which also waits for the order platform token that the
		// pending-order entry needs before its list can load.
		Device device = WorkPlatformTest.platform("seller01", "pass1234");
		device.click(device.current().findViewById(R.id.ll_pending_order_layout));
		// The details entry only exists after the pending-order list has loaded its rows, so the
		// test waits for it rather than clicking at once.
		assertTrue(device.runUntil(() -> device.find("查看详情") != null, 15000));
		device.click(device.find("查看详情"));
		assertTrue(device.runUntil(() -> device.current() instanceof WebViewActivity, 15000));
		WebView web = webView(device);
		ShadowWebView page = shadowOf(web);
		String orderPage = "http://order.shop.example/order/order_orderInfoPage.action?orderId=100001";
		// The screen loads the passport login address first, not the order page; the assertion
		// message prints the actual address when the prefix does not match.
		assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().startsWith("https://passport.example/uc/nplogin?t="));

		// The passport redirects to the return address: that page is the screen's site.
		assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, orderPage));
		// A true return together with the new last-loaded address shows the client loaded the
		// redirect itself instead of leaving it to the engine.
		assertEquals(orderPage, page.getLastLoadedUrl());
		page.getWebViewClient().onPageStarted(web, orderPage, null);
		assertFalse("no closing while the page loads", device.current().findViewById(R.id.title_right_btn).isClickable());
		page.getWebViewClient().onPageFinished(web, orderPage);
		assertTrue(device.current().findViewById(R.id.title_right_btn).isClickable());
		// The return value is ignored here; only the unchanged last-loaded address is checked on
		// the next line.
		page.getWebViewClient().shouldOverrideUrlLoading(web, "http://m.shop.example/product/2003.html");
		assertEquals("another site's link stays unfollowed", orderPage, page.getLastLoadedUrl());
		// A path on the same host as the order page is followed and loaded.
		page.getWebViewClient().shouldOverrideUrlLoading(web, "http://order.shop.example/order/list.action");
		assertEquals("http://order.shop.example/order/list.action", page.getLastLoadedUrl());

		// Once the page has finished, the close button leaves the web screen and the orders list
		// is in front again.
		device.click(device.current().findViewById(R.id.title_right_btn));
		assertTrue(device.current() instanceof JosOrdersInfoActivity);
		device.shutdown();
	}

	@Test
	public void withoutASiteInTheAddressLinksOpenInTheBrowser() {
		Device device = new Device();
		// Started directly with only the url extra, so nothing sets a site and every link is
		// treated as outside.
		device.launch(new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", "http://m.shop.example"));
		WebView web = webView(device);
		assertEquals("http://m.shop.example", shadowOf(web).getLastLoadedUrl());
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://m.shop.example/notice/501.html"));
		// Lets the activity act on the override before the checks that the web view stayed on its
		// first address and that an intent went out.
		device.step();
		assertEquals("http://m.shop.example", shadowOf(web).getLastLoadedUrl());
		Intent out = device.outsideIntents().get(0);
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertEquals(Uri.parse("http://m.shop.example/notice/501.html"), out.getData());
		device.shutdown();
	}

	@Test
	public void emptyAddressSaysSoAndLoadsNothing() {
		Device device = new Device();
		// No url extra at all, so the screen has no address to load.
		device.launch(new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class));
		assertEquals("您浏览地址为空，请重新进入", ShadowToast.getTextOfLatestToast());
		// Null means loadUrl was never called on the web view.
		assertNull(shadowOf(webView(device)).getLastLoadedUrl());
		device.shutdown();
	}
}
