/*
 * Tests how the chat link recovers and how the network banner on the main screen follows it. A
 * drop from the server shows the banner, the service reconnects after ten seconds, and the old
 * link's threads end. Connectivity broadcasts take the link down and bring it back with the stored
 * session and no new route request. A restarted service resumes a stored session only when the
 * server still knows it. SocketManager is also driven directly against a local ServerSocket to
 * check line framing, skipped heartbeats and which closes count as drops, and ClientRouteTask is
 * checked to shut down its executor after answering.
 */
package com.jd.im.seller.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.im.seller.AppSession;
import com.jd.im.seller.R;
import com.jd.im.seller.database.SellerDbHelper;
import com.jd.im.seller.entity.UserEntity;
import com.jd.im.seller.model.BaseMessage;
import com.jd.im.seller.utils.JDToolkit;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stubs.ChatClient;
import stubs.Data;
import stubs.Device;
import stubs.StandIns;

/** The chat link drops and comes back; the network banner follows. */
@RunWith(RobolectricTestRunner.class)
public class ReconnectTest {
	@ClassRule
	public static final StandIns standIns = new StandIns();

	private Device device;

	@After
	public void shutdown() {
		if (device != null) {
			device.shutdown();
		}
	}

	@Test
	public void droppedLinkComesBackAndTheBannerFollows() {
		device = AppSession.login("seller01", "pass1234");
		View banner = device.current().findViewById(R.id.tab_network_break_setting);
		SocketManager dropped = device.service(JDSellerService.class).socketManager;
		// The old link's private threads are captured by reflection before the drop, because the
		// reconnect replaces them on the manager.
		Thread sending = ReflectionHelpers.getField(dropped, "sendThread");
		Thread dispatching = ReflectionHelpers.getField(dropped, "dispatchThread");
		standIns.chat.drop("seller01");
		assertTrue(device.runUntil(() -> banner.getVisibility() == View.VISIBLE, 10000));
		assertEquals("与服务器连接断开", bannerText(device));
		// the service tries again after 10 s
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(device.runUntil(() -> standIns.chat.isOnline("seller01") && banner.getVisibility() == View.GONE, 10000));
		// the dropped link's threads ended with it: no write on the dead link reports it again later
		assertFalse(sending.isAlive());
		assertFalse(dispatching.isAlive());
	}

	@Test
	public void networkLossAndReturnReachTheServiceThroughTheReceiver() throws Exception {
		device = AppSession.login("seller01", "pass1234");
		standIns.chat.push("seller01", "single_notice", new JSONObject().put("noticeId", 701).put("title", "t")
				.put("summary", "s").put("createdTime", Data.now()).put("receiver", "seller01"));
		// An empty pending queue means the notice was delivered, so the link is fully up before
		// the network is taken away.
		assertTrue(device.runUntil(() -> standIns.chat.pendingFor("seller01").isEmpty(), 10000));
		// The number of route requests so far, compared at the end to prove that the reconnect
		// asked for no new route.
		int routes = standIns.web.routeRequests().size();
		View banner = device.current().findViewById(R.id.tab_network_break_setting);
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			// Every known network is marked disconnected before the broadcast, so the receiver
			// finds no usable connection.
			shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(device.runUntil(() -> !standIns.chat.isOnline("seller01"), 10000));
		// the screen comes on: the service reports its state (4097) and the banner shows it
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		assertTrue(device.runUntil(() -> banner.getVisibility() == View.VISIBLE, 5000));
		assertEquals("当前网络连接不可用", bannerText(device));
		// in the background the ongoing notification (with its unread count) is gray while offline
		device.home();
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Applying the RemoteViews inflates the notification's layout, so its icon view can be
		// read.
		View bar = shadowOf(nm).getNotification(201305).contentView.apply(app(), null);
		assertEquals(R.drawable.icon_gray, shadowOf(((ImageView) bar.findViewById(R.id.im_notification_icon))
				.getDrawable()).getCreatedFromResId());
		device.returnToApp();

		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// NetworkInfo has no public setter for its type name, so the field is written by
		// reflection.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// the kept connection is resumed with the stored session at once
		assertTrue(device.runUntil(() -> standIns.chat.isOnline("seller01") && banner.getVisibility() == View.GONE, 10000));
		assertEquals("no new route", routes, standIns.web.routeRequests().size());
	}

	@Test
	public void restartedServiceResumesTheStoredSessionOnlyIfTheServerKnowsIt() throws Exception {
		String sid;
		try (ChatClient earlier = new ChatClient("127.0.0.1", Integer.parseInt(Data.setting("chat.port")))) {
			sid = earlier.login("seller01", "pass1234").getString("aid");
		} // the link went away without login_out: the server keeps the session
		int routes = standIns.web.routeRequests().size();
		device = restartServiceWithStoredSession(sid);
		assertTrue(device.runUntil(() -> ServiceSettings.getInstance().isLoggedIn(), 10000));
		assertTrue(standIns.chat.isOnline("seller01"));
		assertEquals("no new route", routes, standIns.web.routeRequests().size());
		device.shutdown();

		device = restartServiceWithStoredSession("unknown-session");
		// Runs the device for a while; no login may follow from an unknown session.
		device.run(2000);
		assertFalse(ServiceSettings.getInstance().isLoggedIn());
		assertFalse(standIns.chat.isOnline("seller01"));
	}

	@Test
	public void linkReportsItsOwnEndButNotTheAppsCloseAndSkipsHeartbeats() throws Exception {
		// The received queue collects every message that reaches the static handler; drops counts
		// onDisconnect calls.
		BlockingQueue<String> received = new LinkedBlockingQueue<>();
		AtomicInteger drops = new AtomicInteger();
		ReplyCallback dispatch = (message, count) -> received.add(message);
		SocketListener listener = new SocketListener() {
			public void onConnect(String id) {
			}

			public void onSocketReady(String id) {
			}

			public void onResponse(String id, BaseMessage message, int code) {
			}

			public void onException(String id, Throwable e) {
			}

			public void onDisconnect(String id) {
				drops.incrementAndGet();
			}
		};
		// The handler and listener are registered statically for every SocketManager, so the
		// finally block removes them and they cannot affect other tests.
		SocketManager.addMessageHandler(dispatch);
		SocketManager.addSocketListener(listener);
		// Port 0 picks a free port on the loopback address; the backlog of 2 covers the two
		// connects made in this test.
		try (ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
			connect(server);
			try (Socket peer = server.accept()) {
				// One JSON line, then a lone space with its own newline, which is the heartbeat
				// that must not be passed on as a message.
				peer.getOutputStream().write("{\"type\":\"a b\"}\n \n".getBytes(StandardCharsets.UTF_8));
				assertEquals("{\"type\":\"a b\"}", received.poll(5, TimeUnit.SECONDS));
				assertNull("a heartbeat is no message", received.poll(300, TimeUnit.MILLISECONDS));
			} // the server ends the link
			// Closing the peer at the end of the try block ends the link from the server side,
			// which must be reported exactly once.
			assertTrue(waitFor(() -> drops.get() == 1));

			SocketManager own = connect(server);
			try (Socket peer = server.accept()) {
				own.close();
				// The peer writes after the app closed its side; the count must still be 1 after
				// the 800 ms pause.
				peer.getOutputStream().write(' ');
				Thread.sleep(800);
				assertEquals("the app's own close is no dropped link", 1, drops.get());
			}
		} finally {
			SocketManager.removeSocketListener(listener);
			SocketManager.removeMessageHandler(dispatch);
		}
	}

	/** The route lookup answers and leaves no waiting thread behind. */
	@Test
	public void routeLookupEndsItsThread() throws Exception {
		CountDownLatch answered = new CountDownLatch(1);
		ClientRouteTask task = new ClientRouteTask("key", "seller01", "1.0", "sid", new ConnectionCallback() {
			public void onConnected(String host, String sessionId, String clientId, String ip, int port) {
				answered.countDown();
			}

			public void onConnectFailed(String host, Throwable e) {
			}
		});
		task.start();
		assertTrue(answered.await(10, TimeUnit.SECONDS));
		// A true return means the task's executor has shut down and no thread is left waiting.
		assertTrue(task.executor.awaitTermination(5, TimeUnit.SECONDS));
	}

	private static SocketManager connect(ServerSocket server) {
		SocketManager manager = new SocketManager();
		// The manager is pointed at the local server socket with a fixed session and account, then
		// connected at once.
		manager.setLoginInfo("127.0.0.1", server.getLocalPort(), "sid", "seller01", "pass1234");
		manager.connect();
		return manager;
	}

	private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls at most 250 times, 20 ms apart (about five seconds), then checks once more so the
		// last state decides.
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
		}
		return condition.getAsBoolean();
	}

	/** A previous run left its auto-login record; the system restarts the sticky service. */
	private static Device restartServiceWithStoredSession(String sid) {
		UserEntity saved = new UserEntity();
		saved.pin = "seller01";
		// The password is stored in the same encrypted form the app writes, so that the service's
		// auto-login can use it.
		saved.password = JDToolkit.encryptString("pass1234");
		saved.sid = sid;
		saved.host = "chat5.example";
		saved.port = 6180;
		SellerDbHelper.getInstance().saveAutoLoginEntity(saved);
		Device device = new Device();
		// Starts the service as the system would on restart; the step lets it read the stored
		// record and begin to connect.
		app().startService(new Intent(app(), JDSellerService.class));
		device.step();
		return device;
	}

	private static String bannerText(Device device) {
		// Reads the banner's status text from the current screen, so the main screen must be in
		// front.
		return ((TextView) device.current().findViewById(R.id.tv_network_statu)).getText().toString();
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
