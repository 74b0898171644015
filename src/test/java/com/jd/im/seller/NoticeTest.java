/*
 * Drives the message centre tab and the system, price, after-sale and order notice screens.
 * Notices come from login delivery and from pushes through standIns.chat. messageCentre logs in,
 * waits until nothing is pending for the pin and the four SellerDbHelper unread counts add up to
 * the expected total, then shows the third tab. Tests then open a screen, push notices and check
 * rows, unread counts and what clear removes. The device is kept in a field so the @After method
 * shuts it down even when an assertion fails.
 */
package com.jd.im.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.jd.im.seller.activity.AfterSaleNoticeActivity;
import com.jd.im.seller.activity.MessageCenterFragmentActivity;
import com.jd.im.seller.activity.OrderNoticeActivity;
import com.jd.im.seller.activity.ProductNoticeActivity;
import com.jd.im.seller.activity.SystemNoticeActivity;
import com.jd.im.seller.activity.WebViewActivity;
import com.jd.im.seller.database.SellerDbHelper;
import com.jd.im.seller.entity.ContactEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.Device;
import stubs.StandIns;

/**
 * The message centre and the four notice screens, with notices that the chat stand-in
 * delivers (stubs/data/chat.json: seller01 has one system, price, after-sale and order notice
 * waiting) or pushes live.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
	/** New stand-ins each test: the chat server delivers the waiting notices only once. */
	@Rule
	public final StandIns standIns = new StandIns();
	/**
	 * Set by messageCentre, or directly by a test, so shutdown can reach it.
	 */
	private Device device;

	@After
	public void shutdown() {
		if (device != null) {
			device.shutdown();
		}
	}

	/** Logs in and opens the main screen's third tab once the notices waiting for the pin are in. */
	private Device messageCentre(String pin, String password, int waiting) {
		device = AppSession.login(pin, password);
		Device device = this.device;
		// Both conditions are needed: an empty pending list only shows delivery happened, while
		// the summed unread counts show the notices were stored. For seller01 the total is 4, one
		// of each kind.
		assertTrue("notices delivered", device.runUntil(() -> standIns.chat.pendingFor(pin).size() == 0
				&& SellerDbHelper.getInstance().getSystemUnreadCount() + SellerDbHelper.getInstance().getProductUnreadCount()
						+ SellerDbHelper.getInstance().getOrderUnreadCount()
						+ SellerDbHelper.getInstance().getAfterSaleUnreadCount() == waiting, 15000));
		// What a tap on the tab does (Robolectric's TabHost keeps the indicators but no TabWidget).
		((TabHost) device.current().findViewById(android.R.id.tabhost)).setCurrentTab(2);
		device.step();
		assertEquals("消息中心", text(device, R.id.title_text));
		return device;
	}

	private static String text(Device device, int id) {
		TextView view = (TextView) device.current().findViewById(id);
		// A hidden view reads as empty text, so a hidden unread badge compares equal to "".
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
	}

	private static int rows(Device device, int listId) {
		return ((ListView) device.current().findViewById(listId)).getAdapter().getCount();
	}

	/**
	 * source and type decide where a unified notice goes. Here source 2 or 3 with type 20 lands on
	 * the price screen, and source 4 with type 30 or 31 on the after-sale screen.
	 */
	private static JSONObject unified(String content, int source, int type) throws Exception {
		return new JSONObject().put("title", "t" + type).put("content", content).put("receiver", "seller01")
				.put("time", "2025-03-01 12:00:00").put("source", source).put("type", type).put("buzid", "1")
				.put("extend", "").put("url", "");
	}

	/**
	 * noticeLogId is the id plus 9000, e.g. 9502 for notice 502, and the url ends in the id.
	 */
	private static JSONObject system(int id, String title, String summary) throws Exception {
		return new JSONObject().put("createdTime", "2025-03-01 12:00:00").put("noticeId", id).put("noticeLogId", 9000 + id)
				.put("outNoticeId", 0).put("receiver", "seller01").put("summary", summary).put("title", title).put("type", 1)
				.put("url", "http://m.shop.example/notice/" + id + ".html");
	}

	private static JSONObject order(String id, String content, int type) throws Exception {
		return new JSONObject().put("message_id", id).put("content", content).put("time", "2025-03-01 12:00:00")
				.put("handle_pin", "seller01").put("orderId", "100001").put("venderid", "8001").put("type", type);
	}

	/**
	 * Taps the title bar's right button, then the confirm text in the dialog it opens. Must be
	 * called on a notice screen.
	 */
	private static void clear(Device device) {
		device.click(device.current().findViewById(R.id.title_right_btn));
		device.click(device.find("确认"));
	}

	@Test
	public void messageCentreShowsEachKindAndUpdatesLive() throws Exception {
		Device device = messageCentre("seller01", "pass1234", 4);
		assertEquals("系统升级通知", text(device, R.id.message_system_item_content));
		assertEquals("您关注的商品 2001 已降价。", text(device, R.id.message_product_item_content));
		assertEquals("您有新的订单 100001，请及时处理。", text(device, R.id.message_order_item_content));
		assertEquals("订单 100003 的顾客申请退货。", text(device, R.id.message_aftersale_item_content));
		// Only the end of the order row's time is compared, so the date part may be formatted in
		// any way.
		assertTrue(text(device, R.id.message_order_item_create_time).endsWith("09:13:00"));
		for (int id : new int[] {R.id.unread_system_message_num, R.id.unread_product_message_num,
				R.id.unread_order_message_num, R.id.unread_aftersale_message_num}) {
			// Each kind starts with exactly one unread notice, the four that messageCentre waited
			// for.
			assertEquals("1", text(device, id));
		}

		// One push per kind; each must update its own row and raise its badge from 1 to 2. The
		// wait is keyed on the after-sale row, and the other rows are checked afterwards.
		standIns.chat.push("seller01", "unified_notice_message", unified("商品 2002 触发价格门。", 3, 20));
		standIns.chat.push("seller01", "single_notice", system(502, "维护完成", "服务已恢复。"));
		standIns.chat.push("seller01", "vender_order_msg", order("om-9", "订单 100009 已锁定。", 3));
		standIns.chat.push("seller01", "unified_notice_message", unified("订单 100004 退款。", 4, 30));
		assertTrue("rows updated live", device.runUntil(() -> text(device, R.id.message_aftersale_item_content).equals("订单 100004 退款。")
				&& text(device, R.id.unread_aftersale_message_num).equals("2"), 10000));
		assertEquals("商品 2002 触发价格门。", text(device, R.id.message_product_item_content));
		assertEquals("2", text(device, R.id.unread_product_message_num));
		assertEquals("维护完成", text(device, R.id.message_system_item_content));
		assertEquals("2", text(device, R.id.unread_system_message_num));
		assertEquals("订单 100009 已锁定。", text(device, R.id.message_order_item_content));
		assertEquals("2", text(device, R.id.unread_order_message_num));
	}

	/** The message centre as a screen of its own, re-created (a rotation), still shows one list. */
	@Test
	public void messageCentreScreenRecreatedShowsOneList() {
		device = AppSession.login("seller02", "pass5678");
		// setup takes the activity to resumed, and recreate rebuilds it as a configuration change
		// would. The container must then hold one child, not a second fragment added over the
		// restored one.
		ActivityController<MessageCenterFragmentActivity> screen = Robolectric.buildActivity(MessageCenterFragmentActivity.class).setup();
		screen.recreate();
		assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.fl_message_center_fragment_container)).getChildCount());
		screen.pause().stop().destroy();
	}

	@Test
	public void systemNoticesAreListedMarkedReadAndCleared() throws Exception {
		Device device = messageCentre("seller01", "pass1234", 4);
		device.click(device.current().findViewById(R.id.system_message_layout));
		assertTrue(device.current() instanceof SystemNoticeActivity);
		assertTrue(device.find("系统升级通知") != null && device.find("本周六凌晨系统升级，届时暂停服务两小时。") != null);
		// Opening the list marks its notices read, so the system count drops from 1 to 0.
		assertEquals(0, SellerDbHelper.getInstance().getSystemUnreadCount());

		standIns.chat.push("seller01", "single_notice", system(502, "维护完成", "服务已恢复。"));
		assertTrue(device.runUntil(() -> rows(device, R.id.lv_system_notice_list) == 2, 10000));
		// A notice arriving while the list is open is shown and counted as read at once.
		assertEquals(0, SellerDbHelper.getInstance().getSystemUnreadCount());
		assertTrue(device.find("维护完成") != null && device.find("服务已恢复。") != null);

		clear(device);
		assertEquals(0, rows(device, R.id.lv_system_notice_list));
		assertEquals(0, SellerDbHelper.getInstance().getSystemNotices().size());
		device.back();
		// Back on the message centre, the row falls back to its empty text and the badge is
		// hidden, which text reports as "".
		assertEquals("暂无系统消息", text(device, R.id.message_system_item_content));
		assertEquals("", text(device, R.id.unread_system_message_num));
	}

	@Test
	public void priceAndAfterSaleNoticesKeepToTheirScreens() throws Exception {
		Device device = messageCentre("seller01", "pass1234", 4);
		device.click(device.current().findViewById(R.id.product_message_layout));
		assertTrue(device.current() instanceof ProductNoticeActivity);
		assertTrue(device.find("【京东价修改】") != null && device.find("您关注的商品 2001 已降价。") != null);
		assertEquals(1, rows(device, R.id.lv_product_notice_list));

		standIns.chat.push("seller01", "unified_notice_message", unified("订单 100004 退款。", 4, 30));
		standIns.chat.push("seller01", "unified_notice_message", unified("商品 2002 触发价格门。", 3, 20));
		assertTrue(device.runUntil(() -> device.find("商品 2002 触发价格门。") != null, 10000));
		// A live row gets a bracketed title chosen from its type, like the stored price notice.
		assertTrue("live row titled by its kind", device.find("【价格门】") != null);
		// Two pushes, but only the source-3 one belongs here. The after-sale push stays unread,
		// which makes that count 2 with the one from login.
		assertEquals("after-sale notice stays off the price list", 2, rows(device, R.id.lv_product_notice_list));
		assertEquals(0, SellerDbHelper.getInstance().getProductUnreadCount());
		assertEquals(2, SellerDbHelper.getInstance().getAfterSaleUnreadCount());
		clear(device);
		assertTrue(device.find("暂无价格消息!") != null);
		device.back();
		// Opened with none stored, the screen clears a live notice too.
		device.click(device.current().findViewById(R.id.product_message_layout));
		standIns.chat.push("seller01", "unified_notice_message", unified("商品 2003 已降价。", 2, 20));
		assertTrue(device.runUntil(() -> device.find("商品 2003 已降价。") != null, 10000));
		clear(device);
		assertEquals(0, rows(device, R.id.lv_product_notice_list));
		device.back();

		device.click(device.current().findViewById(R.id.aftersale_message_layout));
		assertTrue(device.current() instanceof AfterSaleNoticeActivity);
		// Both after-sale notices are listed: the one from login and the one pushed while the
		// price screen was open. Clearing the price list kept them.
		assertEquals(2, rows(device, R.id.lv_aftersale_notice_list));
		assertTrue(device.find("【退款】") != null && device.find("订单 100004 退款。") != null);
		assertEquals(0, SellerDbHelper.getInstance().getAfterSaleUnreadCount());
		standIns.chat.push("seller01", "unified_notice_message", unified("工单 77 待处理。", 4, 31));
		// Type 31 gets its own bracketed title, different from type 30's.
		assertTrue(device.runUntil(() -> device.find("【待处理工单】") != null && device.find("工单 77 待处理。") != null, 10000));
		assertEquals(0, SellerDbHelper.getInstance().getAfterSaleUnreadCount());
		clear(device);
		assertTrue(device.find("暂无售后消息!") != null);
		assertEquals(0, SellerDbHelper.getInstance().getAfterSaleNotices().size());
	}

	@Test
	public void orderNoticesShowTheirKindAndKeepTheirMessageId() throws Exception {
		Device device = messageCentre("seller01", "pass1234", 4);
		device.click(device.current().findViewById(R.id.order_message_layout));
		assertTrue(device.current() instanceof OrderNoticeActivity);
		assertTrue(device.find("【新订单】") != null && device.find("您有新的订单 100001，请及时处理。") != null);
		assertEquals(0, SellerDbHelper.getInstance().getOrderUnreadCount());

		standIns.chat.push("seller01", "vender_order_msg", order("om-9", "订单 100009 已锁定。", 3));
		assertTrue(device.runUntil(() -> device.find("【锁定订单】") != null, 10000));
		assertEquals(0, SellerDbHelper.getInstance().getOrderUnreadCount());
		List<String> ids = new ArrayList<>();
		// getOrderNotices returns ContactEntity rows whose name holds the message_id, newest
		// first, so om-9 comes before om-1.
		for (Object n : SellerDbHelper.getInstance().getOrderNotices()) {
			ids.add(((ContactEntity) n).name);
		}
		assertEquals("[om-9, om-1]", ids.toString());

		clear(device);
		assertTrue(device.find("暂无订单消息!") != null);
		assertEquals(0, SellerDbHelper.getInstance().getOrderNotices().size());
	}

	@Test
	public void linkInNoticeOpensWebView() throws Exception {
		// seller02 has one notice waiting at login, so the total to wait for is 1.
		Device device = messageCentre("seller02", "pass5678", 1);
		standIns.chat.push("seller02", "single_notice",
				system(503, "新规则", "新规则见 http://m.shop.example/notice/503.html"));
		// Waits until the pushed notice is stored as unread before opening the system list.
		assertTrue(device.runUntil(() -> SellerDbHelper.getInstance().getSystemUnreadCount() == 1, 10000));
		device.click(device.current().findViewById(R.id.system_message_layout));
		ListView list = (ListView) device.current().findViewById(R.id.lv_system_notice_list);
		// getView builds the first row directly, without a layout pass, so its content TextView
		// can be inspected.
		TextView content = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_system_notice_item_content);
		// What LinkMovementMethod does on a tap: the first clickable span at the touched offset.
		assertTrue(content.getMovementMethod() instanceof LinkMovementMethod);
		Spanned text = (Spanned) content.getText();
		int at = text.toString().indexOf("http");
		// The span at the offset where the link starts is the one a tap there would fire. Its
		// click must open WebViewActivity with the full url.
		text.getSpans(at, at, ClickableSpan.class)[0].onClick(content);
		device.step();
		assertTrue(device.current() instanceof WebViewActivity);
		assertEquals("http://m.shop.example/notice/503.html",
				shadowOf((android.webkit.WebView) device.current().findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
