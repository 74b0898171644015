package com.jd.im.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jd.im.seller.adapter.OrderNoticeAdapter;
import com.jd.im.seller.adapter.ProductNoticeAdapter;
import com.jd.im.seller.config.ChatConfig;
import com.jd.im.seller.database.SellerDbHelper;
import com.jd.im.seller.entity.ContactEntity;
import com.jd.im.seller.entity.MessageEntity;
import com.jd.im.seller.message.HistoryMessage;
import com.jd.im.seller.message.OrderNoticeMessage;
import com.jd.im.seller.message.ProductDetail;
import com.jd.im.seller.message.UnifiedNoticeMessage;
import com.jd.im.seller.server.MessageFactory;
import com.jd.im.seller.server.ServiceSettings;
import com.jd.im.seller.utils.SettingsStore;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the notice screens rest on: how the chat server's notices are read, which kind a
 * stored notice belongs to (by source and by account), read state, the unread counts, and the row
 * titles by kind.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeRulesTest {

	private static void signIn(String pin) {
		new SettingsStore(RuntimeEnvironment.getApplication(), ChatConfig.userKey).setName(pin);
	}

	private static String message(String type, Object data) throws Exception {
		return new JSONObject().put("type", type).put("msg_id", "m1").put("data", data).toString();
	}

	private static UnifiedNoticeMessage unified(String content, int source, int type) throws Exception {
		JSONObject data = new JSONObject().put("title", "t").put("content", content).put("receiver", "r")
				.put("time", "2025-03-01 12:00:00").put("source", source).put("type", type);
		// data as a string holding JSON, as the server may send it
		return (UnifiedNoticeMessage) MessageFactory.parseMessage(message("unified_notice_message", data.toString()));
	}

	private static OrderNoticeMessage order(String id, int type) throws Exception {
		return (OrderNoticeMessage) MessageFactory.parseMessage(message("vender_order_msg", new JSONObject()
				.put("message_id", id).put("content", "c").put("time", "12:00").put("handle_pin", "p")
				.put("orderId", "1").put("venderid", "8001").put("type", type)));
	}

	private static JSONObject notice(int id) throws Exception {
		return new JSONObject().put("createdTime", "2025-03-01").put("noticeId", id).put("noticeLogId", 1)
				.put("outNoticeId", 0).put("receiver", "r").put("summary", "s" + id).put("title", "n" + id)
				.put("type", 1).put("url", "http://m.shop.example/" + id);
	}

	@Test
	public void noticeListIsParsedButOnlySingleNoticesAreForStoring() throws Exception {
		HistoryMessage list = (HistoryMessage) MessageFactory.parseMessage(
				message("notice_list", new org.json.JSONArray().put(notice(1)).put(notice(2))));
		assertEquals(11, list.type);
		assertEquals(2, list.items.size());
		assertFalse(list.hasMore);

		HistoryMessage single = (HistoryMessage) MessageFactory.parseMessage(message("single_notice", notice(3).toString()));
		assertTrue(single.hasMore);
		ProductDetail n = (ProductDetail) single.items.get(0);
		assertEquals(Arrays.asList("n3", "s3", "2025-03-01", "http://m.shop.example/3", 3L),
				Arrays.asList(n.image, n.category, n.name, n.remark, n.id));

		OrderNoticeMessage o = order("om-5", 2);
		assertEquals(16, o.type);
		assertEquals(Arrays.asList("om-5", 2, "8001"), Arrays.asList(o.message_id, o.noticeType, o.venderId));
		UnifiedNoticeMessage u = unified("x", 3, 20);
		assertEquals(17, u.type);
		assertEquals(Arrays.asList(3, 20), Arrays.asList(u.source, u.noticeType));
	}

	@Test
	public void priceAndAfterSaleNoticesSplitBySourceAndAccount() throws Exception {
		SellerDbHelper db = SellerDbHelper.getInstance();
		signIn("seller02");
		db.addProductNotice(unified("other account", 2, 11));
		signIn("seller01");
		db.addProductNotice(unified("price 2", 2, 10));
		db.addProductNotice(unified("price 3", 3, 20));
		db.addProductNotice(unified("after-sale", 4, 30));
		db.addProductNotice(unified("unknown source", 5, 1));

		assertEquals(2, db.getProductUnreadCount());
		assertEquals(1, db.getAfterSaleUnreadCount());
		assertEquals("price 3", ((MessageEntity) db.getProductNotices().get(0)).content);
		assertEquals(2, db.getProductNotices().size());
		assertEquals("price 3", db.getLatestProductNotice().content);
		assertEquals("after-sale", db.getLatestAfterSaleNotice().content);

		db.updateProductNoticeStatus(1);
		assertEquals(0, db.getProductUnreadCount());
		assertEquals(1, db.getAfterSaleUnreadCount());
		db.deleteAllProductNotices();
		assertEquals(0, db.getProductNotices().size());
		assertEquals(1, db.getAfterSaleNotices().size());
		db.updateAfterSaleNoticeStatus(1);
		assertEquals(0, db.getAfterSaleUnreadCount());

		signIn("seller02");
		assertEquals(1, db.getProductUnreadCount());
	}

	@Test
	public void unreadCountsAddAllFourKinds() throws Exception {
		SellerDbHelper db = SellerDbHelper.getInstance();
		signIn("seller01");
		HistoryMessage system = (HistoryMessage) MessageFactory.parseMessage(message("single_notice", notice(4)));
		system.messageType = 0; // as the service stores it: unread
		db.addSystemNotices(system);
		db.addOrderNotice(order("om-1", 1));
		db.addOrderNotice(order("om-2", 3));
		db.addProductNotice(unified("price", 2, 10));
		db.addProductNotice(unified("after-sale", 4, 31));

		SessionManager sessions = SessionManager.getInstance();
		sessions.refreshAll();
		assertEquals(5, sessions.totalCount);
		assertEquals(5, ServiceSettings.getInstance().getTotalUnreadCount());
		assertEquals("om-2", ((ContactEntity) db.getOrderNotices().get(0)).name);

		db.updateOrderNoticeStatus(1);
		db.updateSystemNoticeStatus(1);
		sessions.refreshAll();
		assertEquals(2, sessions.totalCount);
		db.deleteAllOrderNotices();
		db.deleteAllSystemNotices();
		assertEquals(0, db.getOrderNotices().size() + db.getSystemNotices().size());
		assertEquals(2, ServiceSettings.getInstance().getTotalUnreadCount());
	}

	private static String title(android.widget.BaseAdapter adapter, int row) {
		Context app = RuntimeEnvironment.getApplication();
		int id = adapter instanceof OrderNoticeAdapter ? R.id.tv_order_item_title : R.id.tv_product_item_title;
		return ((TextView) adapter.getView(row, null, new FrameLayout(app)).findViewById(id)).getText().toString();
	}

	@Test
	public void rowTitlesFollowTheKind() {
		Context app = RuntimeEnvironment.getApplication();
		int[][] kinds = {{3, 20}, {2, 11}, {4, 36}, {5, 1}};
		MessageEntity[] notices = new MessageEntity[kinds.length];
		for (int i = 0; i < kinds.length; i++) {
			notices[i] = new MessageEntity();
			notices[i].time = kinds[i][0];
			notices[i].status = kinds[i][1];
			notices[i].msgId = "own title";
		}
		ProductNoticeAdapter prices = new ProductNoticeAdapter(app, Arrays.asList((Object[]) notices));
		assertEquals(Arrays.asList("【价格门】", "【促销价修改】", "【即将超时处理自主售后消息】", "own title"),
				Arrays.asList(title(prices, 0), title(prices, 1), title(prices, 2), title(prices, 3)));

		ContactEntity deleted = new ContactEntity();
		deleted.groupId = 2;
		ContactEntity unknown = new ContactEntity();
		unknown.groupId = 7;
		OrderNoticeAdapter orders = new OrderNoticeAdapter(app, Arrays.asList(deleted, unknown));
		assertEquals(Arrays.asList("【删除订单】", "【未知类型订单通知】"), Arrays.asList(title(orders, 0), title(orders, 1)));
	}
}
