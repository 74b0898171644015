/*
 * Logs in to the simulated device and checks the work platform that follows. After login, the
 * order platform token is fetched, saved per pin and reused on the next start, and the
 * pending-delivery count appears and can be reloaded. An FBP shop hides the pending-order block
 * and lists its orders without a time filter. The quick menu on inner screens returns to the
 * slide-menu screen on the chosen tab and closes the screens above it. The static helpers
 * platform, rows and text are also used by WebViewTest.
 */
package com.jd.im.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.im.seller.activity.JosOperationStateInfoActivity;
import com.jd.im.seller.activity.JosOrderSearchActivity;
import com.jd.im.seller.activity.JosOrdersInfoActivity;
import com.jd.im.seller.activity.SlideMenuActivity;
import com.jd.im.seller.http.OAuthTokenRequest;
import com.jd.im.seller.order.OrderInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.Device;
import stubs.StandIns;

/** Shop type at login, the work platform with its token, the quick menu. */
@RunWith(RobolectricTestRunner.class)
public class WorkPlatformTest {
	@ClassRule
	public static final StandIns standIns = new StandIns();

	/** Logs in and waits until the work platform has its token. */
	static Device platform(String pin, String password) {
		// The token request runs in the background after login, so the device is returned only
		// after the token check below passes.
		Device device = AppSession.login(pin, password);
		assertTrue("order platform token", device.runUntil(OAuthTokenRequest::hasToken, 15000));
		return device;
	}

	/** The orders the list shows now (the footer not counted). */
	static List<String> rows(Activity screen) {
		ListView list = screen.findViewById(R.id.vListView);
		List<String> ids = new ArrayList<>();
		// The footer is subtracted from getCount: with four orders and one footer, getCount is 5
		// and the loop reads positions 0 to 3, each cast to OrderInfo.
		for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
			ids.add(((OrderInfo) list.getItemAtPosition(i)).orderId);
		}
		return ids;
	}

	static String text(Activity screen, int id) {
		// Throws ClassCastException if the id is not a TextView and NullPointerException if the
		// screen has no such view.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void platformGetsTokenShowsPendingCountAndRefreshes() {
		Device device = platform("seller01", "pass1234");
		Activity main = device.current();
		assertTrue(device.runUntil(() -> "6".equals(text(main, R.id.tv_waiting_delivery_order_number)), 15000));
		assertEquals("seller01", text(main, R.id.tv_user_name));
		// The saved token read back for this pin must equal the one held in memory.
		assertEquals("token saved for the next start", OAuthTokenRequest.accessToken,
				OAuthTokenRequest.loadToken(main, "seller01"));

		View refresh = main.findViewById(R.id.title_right_btn);
		TextView count = main.findViewById(R.id.tv_waiting_delivery_order_number);
		// Clearing the count first means the later wait for "6" can only pass on freshly loaded
		// data, not the old text.
		count.setText("");
		refresh.performClick();
		// The refresh button carries a running animation while the reload is in flight; it is
		// cleared when the answer arrives.
		assertNotNull("turns while reloading", refresh.getAnimation());
		assertTrue(device.runUntil(() -> refresh.getAnimation() == null && "6".contentEquals(count.getText()), 15000));

		device.shutdown();

		// The next start (a new process) takes the saved token instead of asking for another.
		String saved = OAuthTokenRequest.accessToken;
		// The token is a static field that would survive into the next Device in the same JVM, so
		// clearing it imitates a new process.
		OAuthTokenRequest.accessToken = null;
		device = platform("seller01", "pass1234");
		// An equal token shows it came from storage rather than a fresh request.
		assertEquals(saved, OAuthTokenRequest.accessToken);

		standIns.web.revokeAccessTokens();
		device.click(device.current().findViewById(R.id.title_right_btn));
		assertTrue(device.runUntil(() -> "无效的access_token".equals(ShadowToast.getTextOfLatestToast()), 15000));
		device.shutdown();
	}

	@Test
	public void fbpShopSearchesTheFbpOrdersWithoutStateFilter() {
		Device device = platform("fbpseller", "fbp12345");
		// For the FBP account, the pending-order block is not shown at all.
		assertEquals(View.GONE, device.current().findViewById(R.id.ll_pending_order_layout).getVisibility());
		device.click(device.current().findViewById(R.id.ll_order_query_track_layout));
		Activity orders = device.current();
		assertTrue(orders instanceof JosOrdersInfoActivity);
		assertEquals(View.GONE, orders.findViewById(R.id.btn_select_time).getVisibility());
		// The FBP orders are expected in exactly this order, since the lists are compared with
		// equals.
		List<String> expected = Arrays.asList("200001", "200002", "200003", "200004");
		assertTrue(device.runUntil(() -> rows(orders).equals(expected), 15000));
		device.shutdown();
	}

	/** Opens the quick menu of the screen and picks an entry. */
	private static void quick(Device device, String entry) {
		// The quick menu is opened from its title label, and then the entry is found by its
		// visible text.
		device.click(device.find("快捷"));
		device.click(device.find(entry));
	}

	@Test
	public void quickMenuReturnsToTheMainScreenOnTheChosenTab() {
		Device device = platform("seller01", "pass1234");
		// Clicks the container holding the tab label, not the label itself.
		device.click((View) device.find("订单查询与追踪").getParent());
		quick(device, "会话");
		assertTrue(device.current() instanceof SlideMenuActivity);
		assertEquals("会话", text(device.current(), R.id.title_text));

		device.click((View) device.find("工作台").getParent());
		// Reaches a second inner screen, the operation state screen, to check that the quick menu
		// works there too.
		device.click(device.current().findViewById(R.id.ll_state_operation_layout));
		assertTrue(device.current() instanceof JosOperationStateInfoActivity);
		quick(device, "更多");
		assertEquals("更多", text(device.current(), R.id.title_text));

		device.click((View) device.find("工作台").getParent());
		device.click(device.current().findViewById(R.id.ll_order_query_track_layout));
		device.click(device.find("订单搜索"));
		assertTrue(device.current() instanceof JosOrderSearchActivity);
		quick(device, "消息");
		assertTrue(device.current() instanceof SlideMenuActivity);
		assertEquals("消息中心", text(device.current(), R.id.title_text));
		// Two JosOrdersInfoActivity instances were opened in this test; both destroy entries must
		// be logged, including the one still below the search screen when the menu was used.
		assertEquals("the orders list below is closed too", 2, Collections.frequency(device.log(), "destroy JosOrdersInfoActivity"));
		device.shutdown();
	}
}
