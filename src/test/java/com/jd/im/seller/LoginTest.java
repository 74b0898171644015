package com.jd.im.seller;

import static org.junit.Assert.assertTrue;

import com.jd.im.seller.activity.SlideMenuActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Device;
import stubs.StandIns;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private static StandIns standIns;

	@BeforeClass
	public static void startStandIns() throws Exception {
		standIns = StandIns.start();
	}

	@AfterClass
	public static void stopStandIns() {
		standIns.stop();
	}

	@Test
	public void loginFromLauncherReachesMainScreen() {
		Device device = AppSession.login("seller01", "pass1234");
		assertTrue(standIns.chat.isOnline("seller01"));
		device.shutdown();
	}

	@Test
	public void secondLoginInSameJvm() {
		Device device = AppSession.login("seller02", "pass5678");
		assertTrue(device.current() instanceof SlideMenuActivity);
		device.shutdown();
	}
}
