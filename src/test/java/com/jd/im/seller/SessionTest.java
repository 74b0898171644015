package com.jd.im.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jd.im.seller.activity.ErrorActivity;
import com.jd.im.seller.activity.LoginActivity;
import com.jd.im.seller.activity.SlideMenuActivity;
import com.jd.im.seller.config.ChatConfig;
import com.jd.im.seller.database.SellerDbHelper;
import com.jd.im.seller.entity.UserEntity;
import com.jd.im.seller.server.ServiceSettings;
import com.jd.im.seller.utils.SettingsStore;

import java.time.Duration;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.ChatClient;
import stubs.Data;
import stubs.Device;
import stubs.StandIns;

/** The app's start and login, auto-login, cancel, server messages and logout, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
	@ClassRule
	public static final StandIns standIns = new StandIns();

	/**
	 * Latest device of the running test; a test that restarts the app reassigns it after shutting
	 * down the earlier one, so only the last device reaches shutdown().
	 */
	private Device device;

	@After
	public void shutdown() {
		if (device != null) {
			device.shutdown();
		}
	}

	@Test
	public void manualLoginRoutesAuthenticatesAndSavesTheSession() throws Exception {
		// A notice queued before the login; it is delivered only after authentication and leaves
		// the pending list once the app confirms it.
		standIns.chat.push("fbpseller", "single_notice", new JSONObject().put("noticeId", 601).put("title", "t")
				.put("summary", "s").put("createdTime", Data.now()).put("receiver", "fbpseller"));
		int routes = standIns.web.routeRequests().size();
		device = AppSession.login("fbpseller", "fbp12345");
		assertTrue("the launcher screen leaves the back stack", device.log().contains("destroy StartActivity"));

		Map<String, String> route = standIns.web.routeRequests().get(routes);
		assertEquals("fbpseller", route.get("pin"));
		assertTrue(route.get("clientVer"), route.get("clientVer").startsWith("android-shop-"));
		// auth answered, login sent: the server hands out what waited and the app confirms it
		assertTrue(device.runUntil(() -> standIns.chat.pendingFor("fbpseller").isEmpty(), 10000));
		UserEntity saved = SellerDbHelper.getInstance().getAutoLoginEntity();
		assertEquals("fbpseller", standIns.chat.sessionOwner(saved.sid));
		// Host and port come from the route answer, not from the listed fallback servers.
		assertEquals("chat5.example:6180", saved.host + ":" + saved.port);
		// The storage settings come from the login reply; StorageUploadTest depends on the client
		// built here.
		assertEquals(Data.setting("storage.host"), SessionManager.getInstance().jssConfig.jssHostName);
		assertNotNull(SessionManager.getInstance().storageClient);
		// shop authorisation: fbp
		assertEquals(1, new SettingsStore(RuntimeEnvironment.getApplication(), ChatConfig.userKey).getColType());
	}

	@Test
	public void emptyFieldsAndWrongPasswordStayOnTheLoginScreen() {
		device = AppSession.start();
		int routes = standIns.web.routeRequests().size();
		// Each empty field shows its prompt in a dialog, which is dismissed so that the next find
		// sees the next prompt.
		AppSession.typeLogin(device, "", "pass1234");
		assertNotNull(device.find("请输入登录帐号"));
		ShadowDialog.getLatestDialog().dismiss();
		AppSession.typeLogin(device, "seller01", "");
		assertNotNull(device.find("请输入密码"));
		ShadowDialog.getLatestDialog().dismiss();
		// Validation fails before any route request is sent.
		assertEquals("nothing sent", routes, standIns.web.routeRequests().size());

		AppSession.typeLogin(device, "seller01", "wrong");
		assertTrue(device.runUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// Waits a little longer so a late move off the login screen would be caught.
		device.run(500);
		assertTrue(device.current() instanceof LoginActivity);
		assertFalse(standIns.chat.isOnline("seller01"));
	}

	@Test
	public void routeFailureFallsBackToTheListedChatServers() {
		standIns.web.setDown("chat.example", true);
		try {
			device = AppSession.login("seller02", "pass5678");
		} finally {
			standIns.web.setDown("chat.example", false);
		}
		// With no route answer, the host saved for auto-login is one of the listed chat servers.
		assertEquals("chat3.example", SellerDbHelper.getInstance().getAutoLoginEntity().host);
	}

	/** Logs seller02 in with the box ticked (remember the password, or log in by itself), then ends the run. */
	private void loginTicking(int box) {
		// Each call starts a fresh app; the shutdown at the end lets the next AppSession.start
		// meet the saved account as a new start would.
		device = AppSession.start();
		device.click(device.current().findViewById(box));
		AppSession.typeLogin(device, "seller02", "pass5678");
		assertTrue(device.runUntil(() -> device.current() instanceof SlideMenuActivity, 30000));
		device.shutdown();
	}

	@Test
	public void rememberedAccountLogsInByItselfOnTheNextStart() {
		loginTicking(R.id.account_auto_login);
		// Holding the chat answers keeps the automatic login in progress, so the filled form and
		// the auto-login area can be seen before it finishes.
		standIns.chat.hold(true);
		try {
			device = AppSession.start();
			// One held answer means exactly one login went out on its own at start.
			assertTrue(device.runUntil(() -> standIns.chat.heldAnswers() == 1, 10000));
			assertEquals("seller02", text(device, R.id.username));
			assertEquals("pass5678", text(device, R.id.password));
			assertEquals(View.VISIBLE, device.current().findViewById(R.id.ll_auto_login_area).getVisibility());
		} finally {
			// Releasing in finally keeps a failed assertion from leaving later tests blocked on
			// held answers.
			standIns.chat.hold(false);
		}
		assertTrue(device.runUntil(() -> device.current() instanceof SlideMenuActivity, 30000));
		assertTrue(standIns.chat.isOnline("seller02"));
	}

	@Test
	public void savedAccountsListFillsTheFormAndDeletes() {
		loginTicking(R.id.account_remember_pass);
		device = AppSession.start();
		((EditText) device.current().findViewById(R.id.username)).setText("");
		((EditText) device.current().findViewById(R.id.password)).setText("");
		device.click(device.current().findViewById(R.id.iv_login_activity_user_expand));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(R.id.lv_login_user_popmenu_list);
		// Position 0 is seller02, the only account that loginTicking saved.
		list.performItemClick(null, 0, 0);
		assertEquals("seller02", text(device, R.id.username));
		assertEquals("pass5678", text(device, R.id.password));

		View row = list.getAdapter().getView(0, null, list);
		// Presses the delete icon on a row freshly built by the adapter; the saved login item and
		// the list entry both go away.
		row.findViewById(R.id.iv_login_user_item_del).performClick();
		assertNull(SellerDbHelper.getInstance().getLoginItem("seller02"));
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void cancellingTheLoginStopsItInTheService() {
		device = AppSession.start();
		standIns.chat.hold(true);
		try {
			AppSession.typeLogin(device, "seller01", "pass1234");
			assertTrue(device.runUntil(() -> standIns.chat.heldAnswers() == 1, 10000));
			assertEquals("seller01", ServiceSettings.getInstance().userName);
			// The cancel comes while the chat answer is still held; one step lets the service drop
			// the login.
			ShadowDialog.getLatestDialog().cancel();
			device.step();
			assertNull("login dropped by the service", ServiceSettings.getInstance().userName);
		} finally {
			standIns.chat.hold(false);
		}
		// After the release the held answer arrives late, yet the app must stay on the login
		// screen and offline.
		device.run(3000);
		assertTrue(device.current() instanceof LoginActivity);
		assertFalse(standIns.chat.isOnline("seller01"));
		// Running the clock past the 60 s limit shows no toast, so the cancel also stopped the
		// time-out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("no time-out after the cancel", 0, ShadowToast.shownToastCount());
	}

	@Test
	public void sixtySecondsWithoutAnswerTimesTheLoginOut() {
		device = AppSession.start();
		standIns.chat.hold(true);
		try {
			AppSession.typeLogin(device, "seller01", "pass1234");
			assertTrue(device.runUntil(() -> standIns.chat.heldAnswers() == 1, 10000));
			assertEquals("seller01", ServiceSettings.getInstance().userName);
			// With the answer still held, 60 s on the main looper fire the login time-out; step()
			// then delivers its toast.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
			device.step();
			assertEquals("登录出错，请稍候重试", ShadowToast.getTextOfLatestToast());
			assertNull("login dropped by the service", ServiceSettings.getInstance().userName);
		} finally {
			standIns.chat.hold(false);
		}
		device.run(3000);
		assertTrue(device.current() instanceof LoginActivity);
		assertFalse(standIns.chat.isOnline("seller01"));
	}

	@Test
	public void loginElsewhereEndsTheSessionWithTheServersText() throws Exception {
		device = AppSession.login("seller01", "pass1234");
		// A second client connects straight to the chat port and logs in as the same seller;
		// try-with-resources closes it at the end.
		try (ChatClient elsewhere = new ChatClient("127.0.0.1", Integer.parseInt(Data.setting("chat.port")))) {
			elsewhere.login("seller01", "pass1234");
			assertTrue(device.runUntil(() -> device.current() instanceof LoginActivity
					&& device.find("您的账号已在别处登录") != null, 10000));
			device.run(1000);
			// The second client keeps the session, so the app does not log in again on its own.
			assertTrue("the app does not take the session back", standIns.chat.isOnline("seller01"));
		}
	}

	@Test
	public void code500LogsInAgainAndFailure88EndsTheSession() throws Exception {
		device = AppSession.login("seller01", "pass1234");
		String sid = ServiceSettings.getInstance().sessionToken;
		int routes = standIns.web.routeRequests().size();
		// A server message with code 500 must cause exactly one new route request and a new
		// session, with the app staying on the main screen.
		standIns.chat.send("seller01", "{\"type\":\"server_msg\",\"data\":{\"code\":500,\"msgtext\":\"网络断开\"}}");
		assertTrue(device.runUntil(() -> standIns.web.routeRequests().size() == routes + 1
				&& ServiceSettings.getInstance().isLoggedIn() && standIns.chat.isOnline("seller01"), 10000));
		assertNotEquals(sid, ServiceSettings.getInstance().sessionToken);
		assertTrue(device.current() instanceof SlideMenuActivity);

		// A failure frame with code 88 and type auth sends the app back to the login screen with
		// the server's text and ends its chat session.
		standIns.chat.send("seller01", "#{\"type\":\"failure\",\"id\":\"1\",\"from\":\"im.service.example\","
				+ "\"to\":\"seller01\",\"version\":\"1\",\"body\":{\"code\":88,\"msg\":\"会话已失效\",\"type\":\"auth\"}}");
		assertTrue(device.runUntil(() -> device.current() instanceof LoginActivity && device.find("会话已失效") != null, 10000));
		assertTrue(device.runUntil(() -> !standIns.chat.isOnline("seller01"), 5000));
	}

	@Test
	public void logoutEndsTheSessionAndTheNextStartDoesNotLogIn() {
		device = AppSession.start();
		device.click(device.current().findViewById(R.id.account_auto_login));
		AppSession.typeLogin(device, "seller01", "pass1234");
		assertTrue(device.runUntil(() -> device.current() instanceof SlideMenuActivity, 30000));
		String sid = ServiceSettings.getInstance().sessionToken;
		device.run(1000); // a logout in the link's first half second loses its login_out
		AppSession.logout(device);
		// sessionOwner turns null once the server has ended the session that this token belonged
		// to.
		assertTrue("session ended", device.runUntil(() -> standIns.chat.sessionOwner(sid) == null, 5000));
		assertNull(SellerDbHelper.getInstance().getAutoLoginEntity());
		assertEquals(View.GONE, device.current().findViewById(R.id.ll_auto_login_area).getVisibility());
		device.shutdown();

		// After logout the account name is still filled in, but no login starts by itself within 2
		// s.
		device = AppSession.start();
		assertEquals("seller01", text(device, R.id.username));
		device.run(2000);
		assertTrue(device.current() instanceof LoginActivity);
		assertFalse(standIns.chat.isOnline("seller01"));
	}

	@Test
	public void loggingInAgainRightAfterTheLogoutStaysLoggedIn() {
		device = AppSession.login("seller01", "pass1234");
		// Logs out and at once logs in as seller02, taking this token as the new session.
		AppSession.relogin(device, "seller02", "pass5678");
		String sid = ServiceSettings.getInstance().sessionToken;
		int routes = standIns.web.routeRequests().size();
		// past the 10 s retry that the ended session's link had asked for
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		device.run(2000);
		// The ended session's retry must not start another login, so no new route request appears.
		assertEquals("no second login", routes, standIns.web.routeRequests().size());
		assertEquals("seller02", standIns.chat.sessionOwner(sid));
		assertTrue(device.current() instanceof SlideMenuActivity);
	}

	@Test
	public void ongoingNotificationCountsUnreadInTheBackgroundAndHidesInFront() throws Exception {
		device = AppSession.login("fbpseller", "fbp12345");
		standIns.chat.push("fbpseller", "single_notice", new JSONObject().put("noticeId", 602).put("title", "t")
				.put("summary", "s").put("createdTime", Data.now()).put("receiver", "fbpseller"));
		assertTrue(device.runUntil(() -> standIns.chat.pendingFor("fbpseller").isEmpty(), 10000));
		device.run(2500);
		// While the app is in front, the ongoing notification stays hidden even with an unread
		// notice.
		assertNull("hidden in front", notification());

		device.home();
		Notification shown = notification();
		// Inflates the notification's RemoteViews so its unread count can be read like a normal
		// view.
		View bar = shown.contentView.apply(RuntimeEnvironment.getApplication(), null);
		assertEquals("1", ((TextView) bar.findViewById(R.id.tv_notification_bar_new_msg_num)).getText().toString());
		assertEquals(SlideMenuActivity.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

		device.returnToApp();
		assertNull("hidden again", notification());
	}

	@Test
	public void crashShowsTheErrorScreenAndOkSendsTheFeedbackAndQuitsClean() {
		device = AppSession.start();
		Throwable crash = new IllegalStateException("boom");
		// 300 frames make the crash text longer than the error screen keeps.
		StackTraceElement[] frames = new StackTraceElement[300];
		for (int i = 0; i < frames.length; i++) {
			frames[i] = new StackTraceElement("org.example.Lib", "m" + i, "Lib.java", i);
		}
		crash.setStackTrace(frames);
		try {
			// Calls the installed default handler directly; it ends by asking the process to exit,
			// which the test host refuses with a SecurityException.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			fail("the app asks to exit");
		} catch (SecurityException exitRefused) {
			// the host refuses the app's System.exit
		}
		device.step();
		assertTrue(device.current() instanceof ErrorActivity);
		String shown = ((TextView) device.current().findViewById(R.id.text_error_description)).getText().toString();
		// The screen's text is cut to 2047 characters yet still ends with the last frame.
		assertEquals(2047, shown.length());
		assertTrue(shown.endsWith("org.example.Lib.m299(299)\n"));

		int sent = standIns.web.feedback().size();
		((EditText) device.current().findViewById(R.id.feedback_edit)).setText("点了登录");
		device.click(device.current().findViewById(R.id.btn_ok));
		assertTrue("feedback sent", device.runUntil(() -> standIns.web.feedback().size() == sent + 1, 10000));
		// The feedback sent is the typed text, a CRLF, then the crash text exactly as shown.
		assertEquals("点了登录\r\n" + shown, standIns.web.feedback().get(sent).optString("adviceContent"));
		// (the login screen below belongs to the process a device would have killed)
		assertFalse(device.current() instanceof ErrorActivity);
	}

	@Test
	public void crashTextKeepsEachFrameOnce() {
		Throwable crash = new IllegalStateException("boom");
		crash.setStackTrace(new StackTraceElement[] { new StackTraceElement("a.A", "m0", "A.java", 10),
				new StackTraceElement("a.A", "m1", "A.java", 11), new StackTraceElement("a.A", "m2", "A.java", 12),
				new StackTraceElement("a.A", "m3", "A.java", 13), new StackTraceElement("a.A", "m4", "A.java", 14) });
		// Expected form: exception, a dash, then each frame as class.method(line) with its own
		// newline and no file name, each frame appearing once.
		assertEquals("java.lang.IllegalStateException: boom-a.A.m0(10)\na.A.m1(11)\na.A.m2(12)\na.A.m3(13)\na.A.m4(14)\n",
				CrashHandler.getStackTraceString(crash));
	}

	private static Notification notification() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Looks the ongoing notification up by this id; returns null when it is not shown.
		return shadowOf(nm).getNotification(201305);
	}

	private static String text(Device device, int id) {
		// Casts to EditText, so it serves only the editable login fields.
		return ((EditText) device.current().findViewById(id)).getText().toString();
	}
}
