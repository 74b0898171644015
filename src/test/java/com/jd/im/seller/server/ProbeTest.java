package com.jd.im.seller.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jd.im.seller.AppSession;
import com.jd.im.seller.database.SellerDbHelper;
import com.jd.im.seller.entity.ServerEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Device;
import stubs.StandIns;

/**
 * The background probes. The service's timer runs HeartbeatTask every 30 minutes
 * after login; the tests run that task themselves instead of waiting half an hour.
 */
@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
	@ClassRule
	public static final StandIns standIns = new StandIns();

	@After
	public void releaseStandIn() {
		standIns.web.set("chat.domains", null);
		standIns.web.setDown("support.chat.example", false);
	}

	/** What the timer does every 30 minutes; returns when the probes are kept (total counts of the pin). */
	private static void probe(Device device, String pin, int total) {
		// The task is run on the test thread, but the rows are written later, so the caller waits
		// until the stored total reaches the expected value.
		new HeartbeatTask(device.service(JDSellerService.class)).run();
		assertTrue(device.runUntil(() -> counts(pin) == total, 10000));
	}

	@SuppressWarnings("unchecked")
	private static List<ServerEntity> track(String pin) {
		// The rows come back as a raw list, or null when the pin has none; null is turned into an
		// empty list so callers can loop and call isEmpty.
		List<ServerEntity> t = SellerDbHelper.getInstance().getTrackInfo(pin);
		return t == null ? new ArrayList<>() : t;
	}

	private static int counts(String pin) {
		int n = 0;
		for (ServerEntity s : track(pin)) {
			// One probe of three hosts adds three counts in total, whether each one succeeded or
			// failed.
			n += s.success + s.failure;
		}
		return n;
	}

	private static Map<String, String> byHost(String pin) {
		Map<String, String> m = new TreeMap<>();
		for (ServerEntity s : track(pin)) {
			// Each host maps to a "successes/failures" string, for example "2/0" after two
			// successful probes.
			m.put(s.host, s.success + "/" + s.failure);
		}
		return m;
	}

	/** Waits until the tasks queued so far on the service's task thread have run. */
	private static void drain(Device device) {
		CountDownLatch done = new CountDownLatch(1);
		// The latch task is queued behind whatever the relogin queued, so its countdown marks the
		// earlier tasks as done.
		TaskExecutor.execute(done::countDown);
		assertTrue(device.runUntil(() -> done.getCount() == 0, 30000));
	}

	@Test
	public void probesAreKeptPerUserAndTheNextLoginUploadsAndClearsThem() throws Exception {
		// Three hosts, one of which is expected to fail every probe.
		standIns.web.set("chat.domains", "chat3.example,chat5.example,nowhere.example");
		Device device = AppSession.login("seller01", "pass1234");
		probe(device, "seller01", 3);
		// The total is cumulative: after two runs of three hosts it is 6, not 3.
		probe(device, "seller01", 6);
		Map<String, String> kept = new TreeMap<>();
		kept.put("chat3.example", "2/0");
		kept.put("chat5.example", "2/0");
		kept.put("nowhere.example", "0/2");
		assertEquals("successes/failures per host", kept, byHost("seller01"));
		assertTrue(track("seller02").isEmpty());

		int reports = standIns.web.trackerReports().size();
		AppSession.relogin(device, "seller01", "pass1234");
		// The wait needs both conditions at once: exactly one new report and no rows left for
		// seller01.
		assertTrue("uploaded and cleared", device.runUntil(() -> standIns.web.trackerReports().size() == reports + 1
				&& track("seller01").isEmpty(), 10000));
		JSONObject report = standIns.web.trackerReports().get(reports);
		assertEquals("seller01", report.getString("pin"));
		Map<String, String> sent = new TreeMap<>();
		// The report holds three arrays of equal length, indexed together, which are rebuilt into
		// the same host-to-counts form as the stored rows.
		for (int i = 0; i < report.getJSONArray("serverChat").length(); i++) {
			sent.put(report.getJSONArray("serverChat").getString(i),
					report.getJSONArray("sucesssNum").getInt(i) + "/" + report.getJSONArray("failNum").getInt(i));
		}
		assertEquals(kept, sent);
		device.shutdown();
	}

	@Test
	public void statisticsGoOnlyWithTheirOwnUserAndStayWhenTheUploadFails() {
		Device device = AppSession.login("seller01", "pass1234");
		// With the default domain list, one run adds four counts.
		probe(device, "seller01", 4);
		int reports = standIns.web.trackerReports().size();

		AppSession.relogin(device, "seller02", "pass5678");
		drain(device);
		// seller01's rows must not be sent under seller02's login.
		assertEquals("seller02 has nothing to send", reports, standIns.web.trackerReports().size());
		// With the support host down, the upload fails and the rows must survive.
		standIns.web.setDown("support.chat.example", true);
		AppSession.relogin(device, "seller01", "pass1234");
		drain(device);
		assertEquals("kept after a failed upload", 4, counts("seller01"));

		standIns.web.setDown("support.chat.example", false);
		AppSession.relogin(device, "seller01", "pass1234");
		drain(device);
		// Once the host is back, the same rows go out in one report and are then cleared.
		assertEquals(reports + 1, standIns.web.trackerReports().size());
		assertTrue(track("seller01").isEmpty());
		device.shutdown();
	}
}
