/*
 * Drives the feedback screen end to end. Each test logs in through AppSession, reaches
 * FeedbackActivity from the settings with openFeedback, and types text with submit. It then checks
 * the toast, which screen is current and the records the StandIns web service received. Tests
 * share one StandIns, so each reads the feedback count before acting and asserts on the
 * difference, not on absolute sizes.
 */
package com.jd.im.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.jd.im.seller.activity.FeedbackActivity;
import com.jd.im.seller.activity.SlideMenuActivity;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.Device;
import stubs.StandIns;

/** Feedback from the settings to the feedback service. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
	/**
	 * A class rule, so server state set here outlives each test and must be put back by the test
	 * that changed it.
	 */
	@ClassRule
	public static final StandIns standIns = new StandIns();

	/** Logs in and opens the feedback screen from the settings. */
	private static FeedbackActivity openFeedback(Device device) {
		// Relies on SettingsTest.openSettings returning the main screen with the settings tab
		// shown, where the feedback button is.
		SlideMenuActivity main = SettingsTest.openSettings(device);
		device.click(main.findViewById(R.id.btn_setting_feedback));
		return (FeedbackActivity) device.current();
	}

	/**
	 * Sets the text directly and taps the title bar's right button, the screen's submit action.
	 * Nothing is checked here, so blank or oversized text reaches the screen exactly as given.
	 */
	private static void submit(Device device, FeedbackActivity screen, String text) {
		((EditText) screen.findViewById(R.id.et_feedback)).setText(text);
		device.click(screen.findViewById(R.id.title_right_btn));
	}

	@Test
	public void feedbackWithDeviceDetailsReachesTheServiceAndCloses() throws Exception {
		Device device = AppSession.login("seller01", "pass1234");
		int sent = standIns.web.feedback().size();
		FeedbackActivity screen = openFeedback(device);
		submit(device, screen, "消息提醒有时会延迟");
		assertTrue("closed", device.runUntil(() -> device.current() instanceof SlideMenuActivity, 10000));
		assertEquals("提交成功，感谢您的反馈！", ShadowToast.getTextOfLatestToast());
		// The screen reference is kept after it closes so the test can check that a successful
		// submit also empties the input box.
		assertEquals("", ((EditText) screen.findViewById(R.id.et_feedback)).getText().toString());

		assertEquals(sent + 1, standIns.web.feedback().size());
		JSONObject advice = standIns.web.feedback().get(sent);
		assertEquals("seller01", advice.getString("advicePin"));
		String content = advice.getString("adviceContent");
		// The typed text is followed by CRLF and a block between < and > holding device details,
		// one per line: the phone model, app version 1.0.0 and SDK level 35.
		assertTrue(content, content.startsWith("消息提醒有时会延迟\r\n<\n"));
		assertTrue(content, content.contains("手机型号:"));
		assertTrue(content, content.contains("软件版本号:1.0.0\n"));
		assertTrue(content, content.contains("SDK版本号:35\n"));
		assertTrue(content, content.endsWith(">"));
		assertEquals("21", advice.getString("from"));
		device.shutdown();
	}

	@Test
	public void emptyOrTooLongFeedbackIsRefusedUnsent() {
		Device device = AppSession.login("seller01", "pass1234");
		int sent = standIns.web.feedback().size();
		FeedbackActivity screen = openFeedback(device);
		submit(device, screen, "   ");
		assertEquals("反馈信息不完整，请重新填写！", ShadowToast.getTextOfLatestToast());
		// 501 copies of one character, one more than the 500-character limit the refusal toast
		// names.
		submit(device, screen, new String(new char[501]).replace('\0', '字'));
		assertEquals("反馈内容最多为500字，请重新填写！", ShadowToast.getTextOfLatestToast());
		// Runs the device a while, so a request sent by mistake would have time to arrive before
		// the count is compared.
		device.run(1000);
		assertEquals(sent, standIns.web.feedback().size());
		assertTrue(device.current() == screen);
		device.shutdown();
	}

	/** The failure is shown from the shared background worker, which must stay free for later requests. */
	@Test
	public void failureShowsItsTextAndLaterFeedbackStillGoes() {
		Device device = AppSession.login("seller01", "pass1234");
		int sent = standIns.web.feedback().size();
		FeedbackActivity screen = openFeedback(device);
		standIns.web.setDown("support.chat.example", true);
		try {
			submit(device, screen, "第一次");
			// String.valueOf turns a missing toast text into "null", so startsWith never meets a
			// null.
			assertTrue(device.runUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("系统错误:"), 10000));
			device.step();
			// One more step lets the failure handling finish; after it the hint area must be GONE
			// again.
			assertEquals("hint hidden again", View.GONE, screen.findViewById(R.id.ll_feedback_hint_area).getVisibility());
			assertTrue("stays open", device.current() == screen);
		} finally {
			// Put back in finally because the server state belongs to the class rule; otherwise
			// later tests would find the host still down.
			standIns.web.setDown("support.chat.example", false);
		}
		submit(device, screen, "第二次");
		assertTrue(device.runUntil(() -> device.current() instanceof SlideMenuActivity, 10000));
		assertEquals(sent + 1, standIns.web.feedback().size());
		device.shutdown();
	}
}
