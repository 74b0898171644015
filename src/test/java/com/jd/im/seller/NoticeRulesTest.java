/*
 * Calls MessageFactory.parseMessage directly on JSON envelopes built by message, and checks which
 * message class and numeric type each notice kind becomes. It also checks one rule of
 * OrderNoticeAdapter. The helpers unified, order and notice build the data payloads. No device or
 * server is used, only the Robolectric application for the adapter's context.
 */
package com.jd.im.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jd.im.seller.adapter.OrderNoticeAdapter;
import com.jd.im.seller.entity.ContactEntity;
import com.jd.im.seller.message.HistoryMessage;
import com.jd.im.seller.message.OrderNoticeMessage;
import com.jd.im.seller.message.UnifiedNoticeMessage;
import com.jd.im.seller.server.MessageFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the notice screens rest on: how the chat server's notices are read and listed. */
@RunWith(RobolectricTestRunner.class)
public class NoticeRulesTest {

	private static String message(String type, Object data) throws Exception {
		// msg_id is the same for every message because no check reads it. data may be an object,
		// an array or a string, and the tests pass all three.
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
		// A notice_list array becomes a HistoryMessage of type 11 with every entry and hasMore
		// false. A single_notice becomes the same class with one item and hasMore true, which the
		// test name reads as the mark of a notice to store.
		assertEquals(11, list.type);
		assertEquals(2, list.items.size());
		assertFalse(list.hasMore);

		HistoryMessage single = (HistoryMessage) MessageFactory.parseMessage(message("single_notice", notice(3).toString()));
		assertTrue(single.hasMore);
		assertEquals(1, single.items.size());

		OrderNoticeMessage o = order("om-5", 2);
		// vender_order_msg maps to type 16 and unified_notice_message to type 17. The payload's
		// own type field is kept apart, as noticeType.
		assertEquals(16, o.type);
		assertEquals(Arrays.asList("om-5", 2, "8001"), Arrays.asList(o.message_id, o.noticeType, o.venderId));
		UnifiedNoticeMessage u = unified("x", 3, 20);
		assertEquals(17, u.type);
		assertEquals(Arrays.asList(3, 20), Arrays.asList(u.source, u.noticeType));
	}

	/** A notice list reloaded into the list it already shows keeps its notices. */
	@Test
	public void noticesReloadedIntoTheShownListStay() {
		List<ContactEntity> shown = new ArrayList<>(Arrays.asList(new ContactEntity(), new ContactEntity()));
		OrderNoticeAdapter adapter = new OrderNoticeAdapter(RuntimeEnvironment.getApplication(), shown);
		// replaceItems receives the very list the adapter already holds; clearing and refilling it
		// must still leave both entries.
		adapter.replaceItems(shown);
		assertEquals(2, adapter.getCount());
	}
}
