package com.jd.im.seller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.jd.im.seller.AppSession;
import com.jd.im.seller.R;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.Device;
import stubs.StandIns;

/**
 * The shop page jump. Nothing in the app starts BaseForShopJumpActivity and it has
 * no subclass, so it is tested as the class it is: a shop screen built on it would set its return
 * address and the chat user's pin and session on the login token request and send it.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopJumpTest {
	@ClassRule
	public static final StandIns standIns = new StandIns();

	private static BaseForShopJumpActivity jump(String returnAddress, String sid) {
		BaseForShopJumpActivity jump = Robolectric.buildActivity(BaseForShopJumpActivity.class).setup().get();
		jump.returnUrl = returnAddress;
		jump.helper.clientPin = jump.chatUser.pin;
		jump.helper.clientSid = sid != null ? sid : jump.chatUser.sid;
		jump.helper.start();
		return jump;
	}

	@Test
	public void getsALoginTokenAndOpensThePassportPageWithItsReturnAddress() throws Exception {
		Device device = AppSession.login("seller01", "pass1234");
		String back = "http://m.shop.example/product/2001.html";
		jump(back, null);
		assertTrue(device.runUntil(() -> device.current() instanceof WebViewActivity, 15000));
		String url = shadowOf((WebView) device.current().findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(url, url.matches("http://passport\\.example/uc/nplogin\\?t=\\w+&ReturnUrl=" + back.replace(".", "\\.")));
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setInstanceFollowRedirects(false);
		assertEquals("the passport takes the token", 302, c.getResponseCode());
		assertEquals(back, c.getHeaderField("Location"));
		device.shutdown();
	}

	@Test
	public void refusedTokenShowsWhyAndOpensNothing() {
		Device device = AppSession.login("seller01", "pass1234");
		jump("http://m.shop.example/product/2001.html", "no-such-session");
		assertTrue(device.runUntil(() -> "用户访问权限获取失败，请稍候重试".equals(ShadowToast.getTextOfLatestToast()), 15000));
		device.step();
		assertTrue(device.current() instanceof SlideMenuActivity);
		device.shutdown();
	}
}
