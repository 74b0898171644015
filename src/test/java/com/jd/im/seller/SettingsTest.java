/*
 * Checks the settings tab of the main screen. The vibration and sound switches change their icons,
 * store their state in SettingsStore and decide how the next incoming chat message is announced.
 * The clear-cache button empties the cache folder, but only after a confirmation. A second
 * ChatClient logs in as a buyer and sends messages to the logged-in seller. Sound is counted
 * through completion listeners on the MediaPlayers that Robolectric creates, and vibration is read
 * from ShadowVibrator.
 */
package com.jd.im.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.widget.ImageView;
import android.widget.TabHost;

import com.jd.im.seller.activity.SlideMenuActivity;
import com.jd.im.seller.config.ChatConfig;
import com.jd.im.seller.utils.CacheDirUtils;
import com.jd.im.seller.utils.SettingsStore;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import stubs.ChatClient;
import stubs.Data;
import stubs.Device;
import stubs.StandIns;

/** The sound and vibration switches, clearing the cache. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@ClassRule
	public static final StandIns standIns = new StandIns();

	/** Opens the main screen's "更多" tab (the settings). */
	static SlideMenuActivity openSettings(Device device) {
		SlideMenuActivity main = (SlideMenuActivity) device.current();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		device.step();
		return main;
	}

	private static int image(SlideMenuActivity main, int id) {
		// Compares icons by the resource they were created from, which tells the on drawable from
		// the off one.
		return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void switchesDecideWhetherTheNextMessageVibratesOrSounds() throws Exception {
		List<MediaPlayer> players = new CopyOnWriteArrayList<>();
		// The listener is registered before login so that players the app creates while starting
		// are captured.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		Device device = AppSession.login("seller02", "pass5678");
		ChatClient buyer = new ChatClient("127.0.0.1", Integer.parseInt(Data.setting("chat.port")));
		assertEquals("auth_result", buyer.login("buyer01", "buy12345").optString("type"));
		device.run(500);
		AtomicInteger played = new AtomicInteger();
		// Only players created by this point get a counting listener, so the play counts below
		// rely on the app reusing these players.
		for (MediaPlayer p : players) {
			p.setOnCompletionListener(mp -> played.incrementAndGet());
		}

		SlideMenuActivity main = openSettings(device);
		assertNotNull(device.find("振动"));
		assertNotNull(device.find("声音"));
		assertEquals("vibration off at first", R.drawable.switch_btn_off, image(main, R.id.iv_switch_vibration_icon));
		assertEquals("sound on at first", R.drawable.switch_btn_on, image(main, R.id.iv_switch_sound_icon));
		device.click(main.findViewById(R.id.iv_switch_vibration_icon));
		device.click(main.findViewById(R.id.iv_switch_sound_icon));
		assertEquals(R.drawable.switch_btn_on, image(main, R.id.iv_switch_vibration_icon));
		assertEquals(R.drawable.switch_btn_off, image(main, R.id.iv_switch_sound_icon));
		// Switching vibration on gives a 500 ms sample vibration at once.
		assertEquals("the switch gives a sample vibration", 500, shadowVibrator(device).getMilliseconds());
		SettingsStore kept = new SettingsStore(RuntimeEnvironment.getApplication(), ChatConfig.userKey);
		// The store keeps 1 for on and 0 for off.
		assertEquals(1, kept.getVibrator());
		assertEquals(0, kept.getSound());

		// Waits out the sample vibration before the reset, so the next reading comes only from the
		// message.
		device.run(800);
		ShadowVibrator.reset();
		int before = played.get();
		buyer.say("seller02", "在吗");
		assertTrue("vibrates on the message", device.runUntil(() -> shadowVibrator(device).getMilliseconds() == 500, 10000));
		device.run(500);
		// The play count is unchanged, so no sound was played for the message.
		assertEquals("no sound", before, played.get());

		device.click(main.findViewById(R.id.iv_switch_vibration_icon));
		device.click(main.findViewById(R.id.iv_switch_sound_icon));
		assertEquals(R.drawable.switch_btn_off, image(main, R.id.iv_switch_vibration_icon));
		assertEquals(R.drawable.switch_btn_on, image(main, R.id.iv_switch_sound_icon));
		// Switching sound back on plays one sample, so the message's sound then brings the count
		// to before + 2.
		assertTrue("the switch plays a sample", device.runUntil(() -> played.get() == before + 1, 5000));
		device.run(500);
		ShadowVibrator.reset();
		buyer.say("seller02", "还在吗");
		assertTrue("sounds on the message", device.runUntil(() -> played.get() == before + 2, 10000));
		device.run(500);
		assertEquals("no vibration", 0, shadowVibrator(device).getMilliseconds());
		buyer.close();
		device.shutdown();
	}

	private static ShadowVibrator shadowVibrator(Device device) {
		return shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.os.Vibrator.class));
	}

	@Test
	public void clearCacheEmptiesTheCacheFolderAfterConfirming() throws Exception {
		Device device = AppSession.login("seller01", "pass1234");
		File cache = CacheDirUtils.getCacheDir();
		// Two files are placed in the cache so that the emptying can be checked.
		Files.write(new File(cache, "picture.png").toPath(), new byte[] {1, 2, 3});
		Files.write(new File(cache, "voice.spx").toPath(), new byte[] {4, 5});
		SlideMenuActivity main = openSettings(device);

		device.click(main.findViewById(R.id.btn_delete_cache));
		assertNotNull("asks first", device.find("是否清空缓存数据？"));
		// The dialog asks first, and the file is still there until the confirm button is pressed.
		assertTrue("nothing deleted before confirming", new File(cache, "picture.png").exists());
		device.click(device.find("确认"));
		assertTrue(device.runUntil(() -> "成功完成".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// Success is shown by a toast; by then the cache folder is empty and the progress dialog
		// is closed.
		assertEquals(0, cache.listFiles().length);
		assertFalse("progress closed", device.find("处理中...") != null);
		device.shutdown();
	}
}
