/*
 * Drives the app as a user would for the UI tests. Each helper acts through the real screens of a
 * Device, then polls with a time limit until the activity the next step needs is current. login
 * and relogin assert that the main screen is reached, so a wrong account fails the test right
 * there. typeLogin alone does not wait, leaving the caller to check what follows a login attempt.
 */
package com.jd.im.seller;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TabHost;

import com.jd.im.seller.activity.LoginActivity;
import com.jd.im.seller.activity.SlideMenuActivity;

import org.robolectric.shadows.ShadowDialog;

import stubs.Device;

/** Test helper: the app started as Android starts it, logged in through its own login screen. */
public final class AppSession {

	private AppSession() {
	}

	/** Launches the app and waits for its login screen. */
	public static Device start() {
		Device device = new Device();
		device.launch();
		// The assertion fails the test if the login screen is not current within 10 s of launch.
		assertTrue(device.runUntil(() -> device.current() instanceof LoginActivity, 10000));
		return device;
	}

	/** Types the account into the login screen and presses login; does not wait for the answer. */
	public static void typeLogin(Device device, String pin, String password) {
		// Casts the current activity, so the device must already be on the login screen, as after
		// start or logout.
		LoginActivity login = (LoginActivity) device.current();
		((EditText) login.findViewById(R.id.username)).setText(pin);
		((EditText) login.findViewById(R.id.password)).setText(password);
		device.click(login.findViewById(R.id.loginBotton));
	}

	/** Starts the app and logs in with an account of stubs/data/accounts.json; returns on the main screen. */
	public static Device login(String pin, String password) {
		Device device = start();
		typeLogin(device, pin, password);
		// A 30 s limit, three times the startup one, since reaching the main screen waits on the
		// answer to the typed account.
		assertTrue("main screen after login", device.runUntil(() -> device.current() instanceof SlideMenuActivity, 30000));
		return device;
	}

	/** Logs out through the settings (更多 → 退出登录 → 注销) and waits for the login screen. */
	public static void logout(Device device) {
		((TabHost) device.current().findViewById(android.R.id.tabhost)).setCurrentTab(3);
		device.click(device.current().findViewById(R.id.btn_setting_logout));
		// The confirmation is the most recent dialog; its positive button performs the logout.
		device.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(device.runUntil(() -> device.current() instanceof LoginActivity, 10000));
	}

	/** Logs out through the settings and logs in again (the next login). */
	public static void relogin(Device device, String pin, String password) {
		logout(device);
		typeLogin(device, pin, password);
		assertTrue(device.runUntil(() -> device.current() instanceof SlideMenuActivity, 30000));
	}
}
