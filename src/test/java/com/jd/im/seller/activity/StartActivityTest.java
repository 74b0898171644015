package com.jd.im.seller.activity;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Device;

/** The launcher, started as Android starts it, leads to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@Test
	public void launcherLeadsToLoginScreenAndLeavesTheBackStack() {
		Device device = new Device();
		assertTrue(device.launch() instanceof StartActivity);
		assertTrue(device.runUntil(() -> device.current() instanceof LoginActivity, 10000));
		assertTrue(device.log().contains("destroy StartActivity"));
		device.shutdown();
	}
}
