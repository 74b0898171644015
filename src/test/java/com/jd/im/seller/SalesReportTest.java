package com.jd.im.seller;

import static com.jd.im.seller.WorkPlatformTest.platform;
import static com.jd.im.seller.WorkPlatformTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;

import com.jd.im.seller.activity.JosOperationStateInfoActivity;
import com.jd.im.seller.shopsales.OperationStateLoader;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.Device;
import stubs.StandIns;

/** The shop's sales report by day, week and month. */
@RunWith(RobolectricTestRunner.class)
public class SalesReportTest {
	@ClassRule
	public static final StandIns standIns = new StandIns();

	/**
	 * Figure views in the same order as the expected-value array in dayWeekAndMonthFigures, so
	 * index i of one must match index i of the other.
	 */
	private static final int[] FIGURES = {R.id.tv_onlProNum, R.id.tv_uv, R.id.tv_pv, R.id.tv_ordQtty, R.id.tv_ordProNum,
			R.id.tv_ordAmount, R.id.tv_ordCustNum, R.id.tv_onlCount};

	/**
	 * Gives the form the day button shows and the day timeId uses; the first seven characters of
	 * it give the year-month form that the month checks compare against.
	 */
	private static String day(Calendar c) {
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	private static Activity openReport(Device device) {
		// Clicks the view around the label rather than the label text itself.
		device.click((View) device.find("经营概况").getParent());
		assertTrue(device.current() instanceof JosOperationStateInfoActivity);
		return device.current();
	}

	/** Waits until the report shows figures with this page view count, or the no-data text. */
	private static boolean shows(Device device, Activity report, String pvOrText) {
		// Picks the check by which panel is visible: with the scroll view shown, the page-view
		// figure must equal pvOrText; otherwise the no-data text must. Returns false if neither
		// matches within 15 s.
		return device.runUntil(() -> report.findViewById(R.id.scroll_view).getVisibility() == View.VISIBLE
				? pvOrText.equals(text(report, R.id.tv_pv))
				: pvOrText.equals(text(report, R.id.tv_no_data)), 15000);
	}

	/** Waits until the report shows figures with another page view count than these. */
	private static boolean showsOther(Device device, Activity report, String pv) {
		// Only asks for a page-view count different from the previous period's, because the week
		// and month totals are not fixed by the test; this also proves the old period's figures
		// were replaced.
		return device.runUntil(() -> report.findViewById(R.id.scroll_view).getVisibility() == View.VISIBLE
				&& !pv.equals(text(report, R.id.tv_pv)), 15000);
	}

	private static String timeId(Activity report) {
		// Reads the screen's private stateLoader field by reflection, so renaming that field
		// breaks this helper.
		return ((OperationStateLoader) ReflectionHelpers.getField(report, "stateLoader")).timeId;
	}

	/** Picks the day in the report's day picker. */
	private static void pickDay(Device device, Calendar c) {
		device.click(device.current().findViewById(R.id.ll_select_day));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar months are zero-based, like the DatePicker's, so the month passes through
		// unchanged.
		picker.getDatePicker().updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		device.click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	@Test
	public void dayWeekAndMonthFigures() {
		Device device = platform("seller01", "pass1234");
		Activity report = openReport(device);
		Calendar c = Calendar.getInstance();
		// The report opens on yesterday, so the first wait expects yesterday's figures.
		c.add(Calendar.DATE, -1);
		assertTrue("yesterday at first", shows(device, report, "1331"));
		assertEquals(day(c), text(report, R.id.btn_select_day_text));
		String[] yesterday = {"41", "419", "1331", "23", "25", "2369.5", "20", "39"};
		for (int i = 0; i < FIGURES.length; i++) {
			assertEquals(yesterday[i], text(report, FIGURES[i]));
		}
		assertNotNull("each figure has its label", device.find("客户单价"));

		// Moves from yesterday back two more days, to three days before today.
		c.add(Calendar.DATE, -2);
		pickDay(device, c);
		assertTrue(shows(device, report, "1365"));
		assertEquals(day(c), text(report, R.id.btn_select_day_text));

		Calendar monday = Calendar.getInstance();
		// DAY_OF_WEEK runs Sunday=1 to Saturday=7, so (d+5)%7 is the number of days since Monday:
		// on Wednesday (4) it is 2, so adding -7-2 = -9 days lands on the previous week's Monday;
		// on Sunday (1) it is 6, giving -13.
		monday.add(Calendar.DATE, -7 - (monday.get(Calendar.DAY_OF_WEEK) + 5) % 7);
		device.click(report.findViewById(R.id.ll_select_week));
		assertEquals("last week, from its Monday", day(monday), timeId(report));
		assertTrue(showsOther(device, report, "1365"));
		String week = text(report, R.id.tv_pv);
		// The week's products-in-operation figure must be filled in, not left at -1.
		assertNotEquals("products in operation", "-1", text(report, R.id.tv_onlCount));

		Calendar month = Calendar.getInstance();
		month.add(Calendar.MONTH, -1);
		month.set(Calendar.DAY_OF_MONTH, 1);
		device.click(report.findViewById(R.id.ll_select_month));
		// Confirms the month picker with its preset month, which the next line expects to be last
		// month.
		device.click(((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		// substring(0, 7) keeps the year and month of the first day of last month, the form the
		// month timeId takes.
		assertEquals("last month", day(month).substring(0, 7), timeId(report));
		assertTrue(showsOther(device, report, week));
		assertEquals(day(month).substring(0, 7), text(report, R.id.btn_select_month_text));
		assertNotEquals("-1", text(report, R.id.tv_onlCount));
		device.shutdown();
	}

	@Test
	public void dayWithoutDataAndGatewayErrorShowTheirTexts() {
		Device device = platform("seller01", "pass1234");
		Activity report = openReport(device);
		assertTrue(shows(device, report, "1331"));
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -100);
		pickDay(device, c);
		assertTrue("the gateway's message", shows(device, report, "no data"));

		// With the tokens revoked the week query fails, and the failure text takes the place of
		// the figures.
		standIns.web.revokeAccessTokens();
		device.click(report.findViewById(R.id.ll_select_week));
		assertTrue(shows(device, report, "查询失败..."));
		device.shutdown();
	}
}
