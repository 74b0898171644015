/*
 * Checks that each of the four tabs of SlideMenuActivity brings its own fragment to the screen
 * after login. It also checks that the work platform shows the user name saved at login.
 * shownFragments collects, by tag, the fragments whose views are really on screen, and each tab
 * must leave exactly one.
 */
package com.jd.im.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.jd.im.seller.activity.SlideMenuActivity;
import com.jd.im.seller.fragment.MessageCenterFragment;
import com.jd.im.seller.fragment.RecentChatFragment;
import com.jd.im.seller.fragment.SettingsFragment;
import com.jd.im.seller.fragment.WorkPlatformFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Device;
import stubs.StandIns;

/** After login the main screen's four tabs each show their own fragment. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	@ClassRule
	public static final StandIns standIns = new StandIns();

	@Test
	public void eachTabShowsItsFragment() {
		Device device = AppSession.login("seller01", "pass1234");
		SlideMenuActivity main = (SlideMenuActivity) device.current();
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		Class<?>[] expected = { WorkPlatformFragment.class, RecentChatFragment.class, MessageCenterFragment.class,
				SettingsFragment.class };
		// From the last tab back to the first, so that each choice changes the tab (a tap on the tab
		// bar calls setCurrentTab; Robolectric's TabHost keeps no indicator views to tap).
		for (int i = 3; i >= 0; i--) {
			tabs.setCurrentTab(i);
			device.step();
			// selectedTab is a static field counted from 1, so tab index i is expected as i + 1,
			// e.g. index 3 as 4.
			assertEquals(i + 1, SlideMenuActivity.selectedTab);
			assertEquals("tab " + (i + 1), expected[i], shownFragments(main).get(0).getClass());
			assertEquals("only one fragment shown", 1, shownFragments(main).size());
		}
		// The work platform shows the logged-in user (stored by the login screen) and the shop.
		View platform = shownFragments(main).get(0).getView();
		assertEquals("seller01", ((TextView) platform.findViewById(R.id.tv_user_name)).getText().toString());
		assertNotNull(device.find("更多"));
		device.shutdown();
	}

	private static List<Fragment> shownFragments(SlideMenuActivity main) {
		List<Fragment> shown = new ArrayList<>();
		// Five tags are probed though only four tabs are checked. A tag with no fragment yields
		// null and is skipped.
		for (String tag : new String[] { "platform", "chat", "friends", "message", "more" }) {
			Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
			// isVisible alone would accept a fragment whose view exists but is not displayed;
			// isShown on the view also requires every ancestor to be visible.
			if (f != null && f.isVisible() && f.getView() != null && f.getView().isShown()) {
				shown.add(f);
			}
		}
		// Fails here with a clear message, rather than with an index error in the caller, when no
		// fragment is displayed.
		assertTrue("a fragment is shown", !shown.isEmpty());
		return shown;
	}
}
