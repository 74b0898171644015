package com.jd.im.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jd.im.seller.activity.LoginActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Device;
import stubs.StandIns;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@ClassRule
	public static final StandIns standIns = new StandIns();

	@Test
	public void loginFromLauncherReachesMainScreen() {
		Device device = AppSession.login("seller01", "pass1234");
		assertTrue(standIns.chat.isOnline("seller01"));
		device.shutdown();
	}

	@Test
	public void emptyFieldsAndWrongPasswordStayOnTheLoginScreen() {
		Device device = AppSession.start();
		int routes = standIns.web.routeRequests().size();
		AppSession.typeLogin(device, "", "pass1234");
		assertNotNull(device.find("请输入登录帐号"));
		ShadowDialog.getLatestDialog().dismiss();
		AppSession.typeLogin(device, "seller01", "");
		assertNotNull(device.find("请输入密码"));
		ShadowDialog.getLatestDialog().dismiss();
		assertEquals("nothing sent", routes, standIns.web.routeRequests().size());

		AppSession.typeLogin(device, "seller01", "wrong");
		assertTrue(device.runUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
		device.run(500);
		assertTrue(device.current() instanceof LoginActivity);
		assertFalse(standIns.chat.isOnline("seller01"));
		device.shutdown();
	}
}
