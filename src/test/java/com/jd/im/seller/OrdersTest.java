/*
 * Walks the order screens reached from the work platform. It covers the state-filtered list with
 * paging, refresh and token errors; the empty list of a shop with no orders; the search by order
 * number with its input check; and the web pages for an order and a product. platform, rows and
 * text come from WorkPlatformTest. rows gives the order ids a screen lists, which shows compares
 * while the replies come in.
 */
package com.jd.im.seller;

import static com.jd.im.seller.WorkPlatformTest.platform;
import static com.jd.im.seller.WorkPlatformTest.rows;
import static com.jd.im.seller.WorkPlatformTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.jd.im.seller.activity.JosOrderSearchActivity;
import com.jd.im.seller.activity.JosOrdersInfoActivity;
import com.jd.im.seller.activity.WebViewActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.Device;
import stubs.StandIns;

/** The orders list, the search by number, the order and product pages. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
	@ClassRule
	public static final StandIns standIns = new StandIns();

	/**
	 * List.equals compares element by element, so the order of the ids matters, not just which ids
	 * appear.
	 */
	private static boolean shows(Device device, Activity screen, List<String> ids) {
		return device.runUntil(() -> rows(screen).equals(ids), 15000);
	}

	/** Opens the state filter of the orders list and picks the state. */
	private static void filter(Device device, String state) {
		// The filter opens from the button that also shows the chosen state; the choice is then
		// tapped by its label.
		device.click(device.current().findViewById(R.id.btn_select_time));
		device.click(device.find(state));
	}

	@Test
	public void ordersListFiltersPagesRefreshesAndShowsGatewayErrors() {
		Device device = platform("seller01", "pass1234");
		device.click(device.current().findViewById(R.id.ll_order_query_track_layout));
		Activity orders = device.current();
		assertEquals("请选择订单状态", text(orders, R.id.btn_select_time_text));

		filter(device, "今日订单");
		assertTrue(shows(device, orders, Arrays.asList("100004", "100002", "100003", "100001")));
		assertNotNull("the row's item", device.find("保温杯 500ml"));
		assertEquals("今日订单", text(orders, R.id.btn_select_time_text));

		filter(device, "已锁定");
		assertTrue("last 29 days only", shows(device, orders, Arrays.asList("100005", "100010", "100015", "100020", "100023", "100025")));

		filter(device, "最近30天订单");
		// The 30-day filter has 25 orders listed twenty to a page, so the first load shows 20 rows
		// and a footer to load more.
		assertTrue(device.runUntil(() -> rows(orders).size() == 20, 15000));
		ListView list = orders.findViewById(R.id.vListView);
		assertEquals(1, list.getFooterViewsCount());
		// The footer is the list's last item. The view the adapter builds for it loads page 2 when
		// clicked.
		View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
		device.click(footer);
		assertTrue(device.runUntil(() -> rows(orders).size() == 25, 15000));
		assertEquals("100025", rows(orders).get(24));
		// Once the last page is in, the footer is removed.
		assertEquals(0, list.getFooterViewsCount());

		device.click(orders.findViewById(R.id.title_transfer_btn));
		// Refresh drops the loaded page 2, so the list is back to 20 rows.
		assertTrue("refresh starts at page 1 again", device.runUntil(() -> rows(orders).size() == 20, 15000));

		standIns.web.revokeAccessTokens();
		device.click(orders.findViewById(R.id.title_transfer_btn));
		// After the tokens are revoked, the gateway's error text appears in the empty view and no
		// rows remain.
		assertTrue(device.runUntil(() -> "无效的access_token".equals(text(orders, R.id.tv_empty)), 15000));
		assertEquals(0, rows(orders).size());
		device.shutdown();
	}

	@Test
	public void shopWithoutOrdersShowsItsEmptyTexts() {
		Device device = platform("jdhelper01", "help1234");
		// A waiting-delivery count of 0 shows the shop's numbers have loaded before the pending
		// tile is opened. That list opens preset to one state and shows its empty text.
		assertTrue(device.runUntil(() -> "0".equals(text(device.current(), R.id.tv_waiting_delivery_order_number)), 15000));
		// The tap goes to the label's parent, the tile itself.
		device.click((View) device.find("待处理订单").getParent());
		Activity orders = device.current();
		assertTrue(device.runUntil(() -> "暂无此订单数据".equals(text(orders, R.id.tv_empty)), 15000));
		assertEquals("待出库", text(orders, R.id.btn_select_time_text));
		device.shutdown();
	}

	private static void search(Device device, String number) {
		Activity screen = device.current();
		((EditText) screen.findViewById(R.id.et_order_id)).setText(number);
		device.click(screen.findViewById(R.id.btn_search));
	}

	@Test
	public void orderSearchByNumber() {
		Device device = platform("seller01", "pass1234");
		device.click(device.current().findViewById(R.id.ll_order_query_track_layout));
		device.click(device.find("订单搜索"));
		Activity screen = device.current();
		assertTrue(screen instanceof JosOrderSearchActivity);

		search(device, "100003");
		assertTrue(shows(device, screen, Arrays.asList("100003")));
		assertNotNull(device.find("蓝牙耳机 白色"));
		// Only the time part of the modified time is compared, so the date format does not matter.
		assertTrue("modified time asked for and shown", text(screen, R.id.modified_time).endsWith(" 10:26:30"));

		int toasts = ShadowToast.shownToastCount();
		// Eleven digits pass the input check and are searched. The toast count taken first tells a
		// new toast from an earlier one.
		search(device, "12345678901");
		assertTrue(device.runUntil(() -> ShadowToast.shownToastCount() > toasts, 15000));
		assertEquals("a long number is searched", "无此订单数据", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows(screen).size());

		search(device, "10000x");
		// A non-digit character puts an error on the field at once, so no waiting is needed.
		assertEquals("请输入正确订单号", ((EditText) screen.findViewById(R.id.et_order_id)).getError().toString());

		standIns.web.revokeAccessTokens();
		search(device, "100003");
		assertTrue(device.runUntil(() -> "无效的access_token".equals(ShadowToast.getTextOfLatestToast()), 15000));
		device.shutdown();
	}

	private static String loadedUrl(Activity web) {
		return shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	@Test
	public void detailButtonOpensTheOrderPageWithALoginTokenAndAnItemItsProductPage() throws Exception {
		Device device = platform("seller01", "pass1234");
		device.click(device.current().findViewById(R.id.ll_pending_order_layout));
		Activity orders = device.current();
		// The pending list holds six orders; the first detail button belongs to order 100001.
		assertTrue(device.runUntil(() -> rows(orders).size() == 6, 15000));

		device.click(device.find("查看详情"));
		assertTrue(device.runUntil(() -> device.current() instanceof WebViewActivity, 15000));
		String url = loadedUrl(device.current());
		String back = "http://order.shop.example/order/order_orderInfoPage.action?orderId=100001";
		// The order page is reached through a login address carrying a token, with the order page
		// as the return address. The dots and question mark are escaped so the pattern matches
		// them literally.
		assertTrue(url, url.matches("https://passport\\.example/uc/nplogin\\?t=\\w+&ReturnUrl=" + back.replace(".", "\\.").replace("?", "\\?")));

		device.back();
		assertTrue(device.current() instanceof JosOrdersInfoActivity);
		// Tapping an item's row opens that product's page in the web view.
		device.click((View) device.find("运动跑鞋 黑色 42").getParent());
		assertEquals("http://m.shop.example/product/2003.html", loadedUrl(device.current()));
		device.shutdown();
	}
}
