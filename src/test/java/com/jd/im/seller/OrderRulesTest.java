/*
 * Feeds reply strings straight into onResponse of the order detail, order search and sales-state
 * loaders. It checks that an unreadable reply sets the result code to -1, and that page counts
 * follow from order_total.
 */
package com.jd.im.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jd.im.seller.http.OrderDetailRequest;
import com.jd.im.seller.http.OrderSearch;
import com.jd.im.seller.shopsales.OperationStateLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules the order screens rest on (replies that can't be read, paging). */
@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest {

	@Test
	public void unreadableRepliesAreFailuresNotEmptyResults() {
		String busy = "<html><body>502 Bad Gateway</body></html>";
		OrderDetailRequest detail = new OrderDetailRequest();
		detail.onResponse(busy);
		// -1 keeps an unreadable reply apart from any code the server sends, including the one for
		// a missing order.
		assertEquals("not \"no such order\"", -1, detail.apiResultCode);
		OrderSearch search = new OrderSearch();
		search.onResponse(busy);
		assertEquals(-1, search.apiResultCode);
		OrderSearch next = page(40);
		// reset on a search that already holds a good page must not leave that page's success code
		// behind when the next reply fails.
		next.reset();
		next.onResponse(busy);
		assertEquals("not the page before", -1, next.apiResultCode);
		OperationStateLoader sales = new OperationStateLoader();
		sales.onResponse(busy);
		assertEquals(-1, sales.errorCode);
	}

	private static OrderSearch page(int total) {
		OrderSearch search = new OrderSearch();
		search.onResponse("{\"order_search_response\":{\"code\":\"0\",\"order_search\":{\"order_total\":" + total
				+ ",\"order_info_list\":[]}}}");
		assertEquals(0, search.apiResultCode);
		return search;
	}

	@Test
	public void pagesAreTwentyOrdersEach() {
		// Twenty orders a page, rounded up: 40 gives 2, 41 gives 3, and zero orders still count as
		// one page.
		assertEquals(2, page(40).pageCount);
		assertEquals(3, page(41).pageCount);
		OrderSearch none = page(0);
		assertEquals(1, none.pageCount);
		assertFalse(none.hasNextPage());
		OrderSearch two = page(21);
		assertTrue(two.hasNextPage());
		// 21 orders make 2 pages, so once page is set to 2 there is no next page.
		two.page = 2;
		assertFalse(two.hasNextPage());
	}
}
