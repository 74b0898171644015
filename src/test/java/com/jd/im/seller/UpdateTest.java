package com.jd.im.seller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.jd.im.seller.activity.SlideMenuActivity;
import com.jd.im.seller.activity.VersionActivity;
import com.jd.im.seller.utils.AppUpdater;
import com.jd.im.seller.utils.CacheDirUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubs.Data;
import stubs.Device;
import stubs.StandIns;

/** The version screen, the update check at the app's start, the APK download. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	@ClassRule
	public static final StandIns standIns = new StandIns();

	@After
	public void releaseStandIn() {
		for (String key : new String[] {"update.latest", "update.minimum", "update.unsupported"}) {
			standIns.web.set(key, null);
		}
		standIns.web.setDown("chat.seller.example", false);
	}

	@Test
	public void versionScreenShowsTheAppVersion() {
		Device device = AppSession.login("seller01", "pass1234");
		SlideMenuActivity main = SettingsTest.openSettings(device);
		device.click(main.findViewById(R.id.btn_setting_version_infor));
		assertTrue(device.current() instanceof VersionActivity);
		assertNotNull(device.find("V1.0.0"));
		device.click(device.current().findViewById(R.id.title_left_btn));
		assertTrue(device.current() instanceof SlideMenuActivity);
		device.shutdown();
	}

	@Test
	public void checkOfALoggedInSellerKeepsThePinOutOfTheLog() {
		Device device = AppSession.login("seller01", "pass1234");
		int checks = standIns.web.versionChecks().size();
		// A direct check with no listener; the pin it sends must reach the server but never the
		// log.
		AppUpdater.checkUpgrade(device.current(), null);
		assertTrue(device.runUntil(() -> standIns.web.versionChecks().size() > checks, 10000));
		assertEquals("seller01", standIns.web.versionChecks().get(checks).get("pin"));
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse("pin kept out of the log: " + item.msg, String.valueOf(item.msg).contains("pin=seller01"));
		}
		device.shutdown();
	}

	@Test
	public void newVersionAtStartIsDownloadedAndHandedToTheInstaller() throws Exception {
		// A latest version of 2.0 against the app's 1.0.0 makes the check at start offer an
		// update.
		standIns.web.set("update.latest", "2.0");
		Device device = AppSession.start();
		assertTrue("may-update dialog", device.runUntil(() -> device.find("立即更新") != null, 10000));
		assertNotNull(device.find("稍候再说"));
		assertNotNull(device.find(Data.setting("update.info")));
		List<Map<String, String>> checks = standIns.web.versionChecks();
		assertEquals("1.0.0", checks.get(checks.size() - 1).get("version"));
		assertEquals("APK", checks.get(checks.size() - 1).get("clientType"));

		device.click(device.find("立即更新"));
		File apk = new File(CacheDirUtils.getCacheDirPath(), "ExampleSellerIM.apk");
		// outsideIntents holds intents that leave the app; the first one must be the installer for
		// the downloaded file.
		assertTrue("installer called", device.runUntil(() -> !device.outsideIntents().isEmpty(), 30000));
		Intent installer = device.outsideIntents().get(0);
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(Uri.fromFile(apk), installer.getData());
		assertArrayEquals(Files.readAllBytes(Data.projectFile(Data.setting("update.apk")).toPath()), Files.readAllBytes(apk.toPath()));
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("正在下载示例商家客服安装包", shadowOf(progress).getTitle());
		// The progress dialog reached 100% and was closed after the download.
		assertEquals("已下载 : 100%", shadowOf(progress).getMessage().toString());
		assertFalse(progress.isShowing());

		// The one who asked hears that the check is done, and of no failure.
		List<Integer> results = new CopyOnWriteArrayList<>();
		// With a listener, the caller hears 0 once, after the download, and no other result.
		AppUpdater.checkUpgrade(device.current(), results::add);
		assertTrue(device.runUntil(() -> device.find("立即更新") != null, 10000));
		device.click(device.find("立即更新"));
		assertTrue(device.runUntil(() -> results.contains(0), 30000));
		assertEquals(Arrays.asList(0), results);
		device.shutdown();
	}

	/** Starts a check from the screen and returns the dialog it opens. */
	private static AlertDialog check(Device device, Activity screen) {
		// Counts the dialogs shown so far so that the wait only ends on a new one.
		int shown = ShadowDialog.getShownDialogs().size();
		AppUpdater.checkUpgrade(screen, null);
		assertTrue(device.runUntil(() -> ShadowDialog.getShownDialogs().size() > shown, 10000));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("更新提示", shadowOf(d).getTitle());
		return d;
	}

	@Test
	public void eachAnswerOfTheCheckShowsItsDialog() {
		int checks = standIns.web.versionChecks().size();
		Device device = AppSession.start();
		assertTrue(device.runUntil(() -> standIns.web.versionChecks().size() > checks, 10000));
		device.run(500);
		// An up-to-date answer shows no dialog.
		assertNull("up to date: no dialog", device.find("更新提示"));
		Activity login = device.current();

		standIns.web.set("update.latest", "2.0");
		// An unsupported version shows only the positive button, so updating is the only choice.
		standIns.web.set("update.unsupported", "2.0");
		AlertDialog unsupported = check(device, login);
		assertEquals(View.VISIBLE, unsupported.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		assertEquals("no way out but to update", View.GONE, unsupported.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		unsupported.dismiss();

		standIns.web.set("update.unsupported", null);
		// A minimum of 2.0 shows the dialog with both confirm and cancel; cancelling closes it.
		standIns.web.set("update.minimum", "2.0");
		AlertDialog must = check(device, login);
		assertEquals("确定", must.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("取消", must.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		device.click(must.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertFalse(must.isShowing());

		// A may-update answer that comes after the user pressed login (silent mode) shows nothing.
		standIns.web.set("update.minimum", null);
		int shown = ShadowDialog.getShownDialogs().size();
		List<Integer> results = new CopyOnWriteArrayList<>();
		AppUpdater.checkUpgrade(login, results::add);
		// Silent mode is set right after the check starts, before its answer arrives; the listener
		// still gets 0 but no new dialog appears.
		AppUpdater.setSilentMode(true);
		assertTrue(device.runUntil(() -> results.contains(0), 10000));
		device.run(500);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		device.shutdown();
	}

	@Test
	public void failedCheckSaysWhy() {
		// With the update host down, the check's failure toast contains the exception's name.
		standIns.web.setDown("chat.seller.example", true);
		Device device = AppSession.start();
		assertTrue(device.runUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Exception"), 10000));
		device.shutdown();
	}
}
