/*
 * End-to-end UI tests of the seller app under Robolectric. Each test starts the app through
 * AppSession and logs seller01 in against the chat server that the StandIns rule runs. The other
 * side is played through ChatClient connections logged in as customers or colleagues. Waits go
 * through device.runUntil with a time limit, so the app keeps running while a condition is polled,
 * and await reads the other side on a worker thread meanwhile. Audio goes through the Microphone
 * source and the Speaker or DeadMicrophone shadows. The helpers at the end find rows, dispatch
 * touches and pick context-menu items.
 */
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
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Filterable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.jd.im.seller.activity.ChatActivity;
import com.jd.im.seller.activity.SlideMenuActivity;
import com.jd.im.seller.database.SellerDbHelper;
import com.jd.im.seller.entity.UserEntity;
import com.jd.im.seller.message.SendWebMessage;
import com.jd.im.seller.utils.CacheDirUtils;
import com.jd.im.seller.utils.CacheUtils;
import com.jd.im.seller.utils.Md5Utils;
import com.jd.im.seller.widget.AnimationTextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubs.ChatClient;
import stubs.Data;
import stubs.Device;
import stubs.StandIns;

/**
 * Chat with customers and colleagues, each from the app's start, logged in, against
 * the chat stand-in with a second connection as the customer.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	/** The stand-ins start afresh for each test, so that no customer stays handed over to another seller. */
	@Rule
	public final StandIns standIns = new StandIns();
	/**
	 * Set by the login helpers and shut down after each test.
	 */
	private Device device;

	@After
	public void shutdown() {
		// Null when a test failed before any login; the guard keeps the teardown from hiding that
		// failure behind a NullPointerException.
		if (device != null) {
			device.shutdown();
		}
	}

	/** A customer's message is stored, confirmed and listed in the chat tab with its badge. */
	@Test
	public void messageFromCustomerIsListedWithItsBadge() throws Exception {
		// chatTab logs in first, so the message reaches a seller who is already connected.
		SlideMenuActivity main = chatTab();
		try (ChatClient customer = customer("buyer01", "buy12345")) {
			customer.say("seller01", "你好，在吗？");
			ListView recent = (ListView) main.findViewById(R.id.conversation_list);
			// The list fills asynchronously as the message is handled, hence the wait; a count of
			// 1 means one conversation, not one message.
			assertTrue("listed", device.runUntil(() -> recent.getAdapter().getCount() == 1, 10000));
			View row = row(recent, 0);
			assertEquals("buyer01", text(row, R.id.conversation_item_user_name));
			assertEquals("你好，在吗？", text(row, R.id.conversation_item_content));
			assertEquals("1", text(row, R.id.recent_new_num));
			// pendingFor lists what the server still holds for seller01, so an empty result shows
			// the app confirmed the message.
			assertTrue("confirmed", device.runUntil(() -> standIns.chat.pendingFor("seller01").isEmpty(), 5000));
			List<SendWebMessage> stored = SellerDbHelper.getInstance().getMessages("buyer01");
			// The database keeps the message under the customer's pin; content is compared through
			// toString.
			assertEquals("你好，在吗？", stored.get(0).content.toString());
		}
	}

	/**
	 * In the open chat the customer's new line appears, with no sending state; the customer is
	 * offline as the server reports, another customer's message adds no line and leaves that, and
	 * the customer's own message marks the customer online again.
	 */
	@Test
	public void openChatShowsNewLinesAndTheCustomersPresence() throws Exception {
		// Both customers connect before the seller logs in; the second stays quiet until the
		// presence has been set to offline.
		try (ChatClient customer = customer("buyer01", "buy12345"); ChatClient other = customer("buyer02", "buy67890")) {
			SlideMenuActivity main = chatTab();
			ChatActivity chat = openChatFrom(device, customer, "seller01");
			ListView lines = (ListView) chat.findViewById(R.id.lv_chat_item);
			TextView presence = (TextView) chat.findViewById(R.id.summary_title_text);
			assertEquals("[在线]", presence.getText().toString());
			// The server pushes presence for seller01 as a map from customer pin to online flag;
			// false must flip the label.
			standIns.chat.push("seller01", "presence_web_customer", new JSONObject().put("buyer01", false));
			assertTrue(device.runUntil(() -> "[离线]".equals(presence.getText().toString()), 10000));
			other.say("seller01", "我是另一位");
			ListView recent = (ListView) main.findViewById(R.id.conversation_list);
			// A second conversation in the recent list shows the other customer's message was
			// handled, before checking that it changed neither presence nor the open chat.
			assertTrue(device.runUntil(() -> recent.getAdapter().getCount() == 2, 10000));
			assertEquals("[离线]", presence.getText().toString());
			// Still one line, the greeting from openChatFrom: the other customer's message must
			// not enter this chat.
			assertEquals(1, lines.getAdapter().getCount());

			customer.say("seller01", "在线等");
			assertTrue(device.runUntil(() -> lines.getAdapter().getCount() == 2, 10000));
			// A message from the customer counts as presence, so the label returns to online with
			// no presence push.
			assertEquals("[在线]", presence.getText().toString());
			assertEquals("在线等", text(row(lines, 1), R.id.tv_chatcontent));
			// The row of a received line has no progress view at all, not just a hidden one.
			assertNull("a customer's line has no sending state", row(lines, 1).findViewById(R.id.pb_msg_send_state));
		}
	}

	/** Text goes out (sending, then sent); without network it fails and the red button resends it. */
	@Test
	public void sendTextAndResendFailed() throws Exception {
		try (ChatClient customer = customer("buyer01", "buy12345")) {
			ChatActivity chat = openChat(customer);
			ListView lines = (ListView) chat.findViewById(R.id.lv_chat_item);

			((EditText) chat.findViewById(R.id.et_chat_editmessage)).setText("您好，已发货");
			chat.findViewById(R.id.bottom_right_btn).performClick();
			// Position 1, since position 0 holds the customer's greeting.
			SendWebMessage sent = (SendWebMessage) lines.getAdapter().getItem(1);
			// Status 0 is read before any step, while the send is still under way.
			assertEquals(0, sent.sendStatus);
			assertEquals(View.VISIBLE, row(lines, 1).findViewById(R.id.pb_msg_send_state).getVisibility());
			// step runs the app's pending work so the message leaves.
			device.step();
			JSONObject got = await(customer, "send_web_msg");
			assertEquals("您好，已发货", msgText(got));
			// The status turns to 1 later, on its own, and the progress view is then gone.
			assertTrue("sent", device.runUntil(() -> sent.sendStatus == 1, 10000));
			assertEquals(View.GONE, row(lines, 1).findViewById(R.id.pb_msg_send_state).getVisibility());

			// With every network shown as disconnected, the next line is marked failed (status 2)
			// after one step.
			setNetwork(false);
			((EditText) chat.findViewById(R.id.et_chat_editmessage)).setText("稍等");
			chat.findViewById(R.id.bottom_right_btn).performClick();
			device.step();
			assertEquals(2, ((SendWebMessage) lines.getAdapter().getItem(2)).sendStatus);
			View resend = row(lines, 2).findViewById(R.id.btn_msg_state);
			// The failed line's row shows the red resend button.
			assertEquals(View.VISIBLE, resend.getVisibility());

			setNetwork(true);
			// The network is back before the click, and the confirmation dialog must be accepted
			// before the resend happens.
			resend.performClick();
			AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
			confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			device.step();
			got = await(customer, "send_web_msg");
			assertEquals("稍等", msgText(got));
			// The resent line still goes to the customer's pin.
			assertEquals("buyer01", got.optString("to"));
			// Position 2 itself turns to sent, so the resend updates the failed line instead of
			// leaving it failed.
			assertTrue(device.runUntil(() -> ((SendWebMessage) lines.getAdapter().getItem(2)).sendStatus == 1, 10000));
		}
	}

	/** A smiley picked from the grid goes out as its text code and shows as its image. */
	@Test
	public void smileyFromGrid() throws Exception {
		try (ChatClient customer = customer("buyer01", "buy12345")) {
			ChatActivity chat = openChat(customer);
			// The smiley button reveals the grid panel.
			device.click(chat.findViewById(R.id.iv_chat_activity_smiley));
			assertEquals(View.VISIBLE, chat.findViewById(R.id.layout_ll_chat_smiley).getVisibility());
			GridView grid = (GridView) chat.findViewById(R.id.gv_smiley);
			assertEquals(91, grid.getAdapter().getCount());
			// The twelfth smiley of the grid is s11, drawn and inserted as such.
			ImageView icon = (ImageView) grid.getAdapter().getView(11, null, grid).findViewById(R.id.iv_smiley_icon);
			assertEquals(R.drawable.s11, shadowOf(icon.getDrawable()).getCreatedFromResId());
			// Clicking position 11 inserts its text code into the edit box, drawn there as the
			// image straight away.
			grid.performItemClick(null, 11, 11);
			EditText edit = (EditText) chat.findViewById(R.id.et_chat_editmessage);
			assertEquals("#E-s11", edit.getText().toString());
			assertEquals(R.drawable.s11, imageOf(edit.getText()));

			// The customer receives the code, not the picture.
			device.click(chat.findViewById(R.id.bottom_right_btn));
			assertEquals("#E-s11", msgText(await(customer, "send_web_msg")));
			ListView lines = (ListView) chat.findViewById(R.id.lv_chat_item);
			View line = row(lines, 1);
			TextView bubble = (TextView) line.findViewById(R.id.tv_chatcontent);
			assertEquals(R.drawable.s11, imageOf(bubble.getText()));
			// Drawn again into the same row, as the list recycles rows, it keeps only this text's smiley.
			lines.getAdapter().getView(1, line, lines);
			// drawables counts the smiley drawables the AnimationTextView holds; one left from the
			// earlier binding would make it 2.
			assertEquals(1, ((AnimationTextView) bubble).drawables.size());
		}
	}

	/**
	 * A picture from the gallery and one from the camera are uploaded to the storage and sent
	 * as their link, and still show as pictures when the chat is opened again. The gallery and
	 * camera are other apps: their result is fed back as Android hands it on. The logout drops the
	 * pictures kept in memory.
	 */
	@Test
	public void picturesSent() throws Exception {
		try (ChatClient customer = customer("buyer01", "buy12345")) {
			ChatActivity chat = openChat(customer);
			ListView lines = (ListView) chat.findViewById(R.id.lv_chat_item);

			// The file button hands over to the gallery: the outside intent is recorded instead of
			// another app starting.
			device.click(chat.findViewById(R.id.iv_chat_activity_sendfile));
			Intent pick = last(device.outsideIntents());
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			// A real PNG in the app's files directory plays the picked image.
			File photo = pngFile(new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png"));
			// The result comes back under request code 3 with the file's URI as data, as a gallery
			// pick returns it.
			shadowOf(chat).callOnActivityResult(3, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
			device.step();
			// The message carries the upload's link, which must lie under chat-img and serve back
			// the very bytes of the file.
			String link = imageLink(await(customer, "send_web_msg"));
			assertTrue(link, link.contains("/chat-img/"));
			assertArrayEquals(Files.readAllBytes(photo.toPath()), download(link));
			// The line reaches sent, and its row then shows the picture drawn from the file.
			assertTrue(device.runUntil(() -> ((SendWebMessage) lines.getAdapter().getItem(1)).sendStatus == 1, 10000));
			assertNotNull(((ImageView) row(lines, 1).findViewById(R.id.iv_chatimage)).getDrawable());

			device.click(chat.findViewById(R.id.iv_chat_activity_sendpic));
			Intent capture = last(device.outsideIntents());
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
			// The camera intent names, in EXTRA_OUTPUT, the file it should write; the test writes
			// the PNG there itself.
			Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			File shot = pngFile(new File(output.getPath()));
			// Request code 4 with no data: the camera's result carries nothing, and the app reads
			// the file it named.
			shadowOf(chat).callOnActivityResult(4, Activity.RESULT_OK, null);
			device.step();
			assertArrayEquals(Files.readAllBytes(shot.toPath()), download(imageLink(await(customer, "send_web_msg"))));

			// Reopened, the own pictures still show as pictures (read back from the database).
			device.back();
			ListView recent = (ListView) device.current().findViewById(R.id.conversation_list);
			// The top conversation is this customer's, opened again.
			recent.performItemClick(row(recent, 0), 0, 0);
			device.step();
			ListView reopened = (ListView) device.current().findViewById(R.id.lv_chat_item);
			// displayType 2 survives the round trip through the database.
			assertEquals(2, ((SendWebMessage) reopened.getAdapter().getItem(1)).displayType);
			assertEquals(View.VISIBLE, row(reopened, 1).findViewById(R.id.iv_chatimage).getVisibility());
			// A picture line hides its text bubble.
			assertEquals(View.GONE, row(reopened, 1).findViewById(R.id.tv_chatcontent).getVisibility());

			// A shot the camera left empty has nothing to upload: its line shows as failed.
			device.click(device.current().findViewById(R.id.iv_chat_activity_sendpic));
			Uri empty = last(device.outsideIntents()).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			// createNewFile leaves a zero-length file where the camera would have written.
			assertTrue(new File(empty.getPath()).createNewFile());
			shadowOf(device.current()).callOnActivityResult(4, Activity.RESULT_OK, null);
			device.step();
			// The failed line is the newest, so it is read at the last position.
			int last = reopened.getAdapter().getCount() - 1;
			assertTrue(device.runUntil(() -> ((SendWebMessage) reopened.getAdapter().getItem(last)).sendStatus == 2, 10000));

			// The logout drops the pictures kept in memory.
			Bitmap kept = CacheUtils.getBitmap(photo.getAbsolutePath());
			assertNotNull(kept);
			// Back to the main screen first, as AppSession.logout looks up the tab host of the
			// current activity.
			device.back();
			AppSession.logout(device);
			assertNull(CacheUtils.getBitmap(photo.getAbsolutePath()));
			// Dropping also recycles the bitmap, not just removes it from the cache.
			assertTrue(kept.isRecycled());
		}
	}

	/** The customer's picture is a placeholder that downloads on tap, then opens in a viewer. */
	@Test
	public void pictureFromCustomerDownloadsAndOpens() throws Exception {
		try (ChatClient customer = customer("buyer01", "buy12345")) {
			ChatActivity chat = openChat(customer);
			ListView lines = (ListView) chat.findViewById(R.id.lv_chat_item);
			// The app fetches the picture from this link, and download below reads the same URL to
			// compare bytes.
			String link = "http://m.shop.example/img/goods.gif";
			customer.send(new JSONObject().put("type", "send_web_msg").put("to", "seller01").put("data",
					new JSONObject().put("msgtext", new JSONObject().put("D", "<a rel=\"gallery\" href=\"" + link
							+ "\"><img class=\"message-img\" src=\"" + link + "\"/></a>"))));
			assertTrue(device.runUntil(() -> lines.getAdapter().getCount() == 2, 10000));
			View picture = row(lines, 1).findViewById(R.id.iv_chatimage);
			// The first tap starts the download rather than opening anything.
			picture.performClick();
			// The cache file is named by the MD5 digest of the link plus .png, which is where the
			// app must store it.
			File cached = new File(CacheDirUtils.getCacheDir(), Md5Utils.digest(link) + ".png");
			assertTrue("downloaded", device.runUntil(cached::exists, 10000));
			// Extra time lets the write finish after the file first appears, so the byte
			// comparison sees the whole file.
			device.run(300);
			assertArrayEquals(download(link), Files.readAllBytes(cached.toPath()));
			// The second tap, with the file cached, opens it.
			picture.performClick();
			device.step();
			Intent view = last(device.outsideIntents());
			// Opening goes through a chooser wrapping a view intent for the cached file's path.
			assertEquals(Intent.ACTION_CHOOSER, view.getAction());
			Intent target = view.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_VIEW, target.getAction());
			assertEquals(cached.getAbsolutePath(), target.getData().getPath());
		}
	}

	/**
	 * Holding the talk button records Speex (the native stand-in) from the microphone; under
	 * a second is refused, sliding up cancels, a longer one is uploaded and sent with its length;
	 * a tap plays it, a long press picks speaker or earpiece; a link that holds no voice shows its error.
	 */
	@Test
	@Config(shadows = Speaker.class)
	public void voiceRecordSendPlay() throws Exception {
		// Every AudioRecord reads from Microphone until clearSource in the finally block.
		ShadowAudioRecord.setSource(new Microphone());
		try (ChatClient customer = customer("buyer01", "buy12345")) {
			ChatActivity chat = openChat(customer);
			ListView lines = (ListView) chat.findViewById(R.id.lv_chat_item);
			device.click(chat.findViewById(R.id.iv_chat_activity_sendaudio));
			View talk = chat.findViewById(R.id.jd_dongdong_sdk_bottom_bar_audio_btn);
			assertEquals(View.VISIBLE, talk.getVisibility());

			// 400 ms is under the one-second minimum, so the recording is refused with a toast.
			hold(device, talk, 400, 0);
			assertEquals("时间太短！", ShadowToast.getTextOfLatestToast());
			// Slid 300 pixels up before release, a 1.6 s recording is cancelled though long enough
			// to send.
			hold(device, talk, 1600, -300);
			device.run(500);
			// After both attempts only the greeting line remains.
			assertEquals("nothing sent", 1, lines.getAdapter().getCount());

			// A 2.3 s hold goes out as duration 2.
			hold(device, talk, 2300, 0);
			JSONObject got = await(customer, "send_web_msg");
			String url = msgText(got);
			assertTrue(url, url.endsWith(".spx") && url.contains("/chat-file/"));
			assertEquals(2, got.getJSONObject("data").getInt("duration"));
			// More than 80 bytes shows encoded audio was uploaded, not an empty file.
			assertTrue(download(url).length > 80);
			SendWebMessage voice = (SendWebMessage) lines.getAdapter().getItem(1);
			assertEquals(4, voice.displayType);
			assertEquals("2", text(row(lines, 1), R.id.iv_audio_play_time));

			// A tap plays it: decoded samples reach the speaker, the icon animates meanwhile.
			ImageView play = (ImageView) row(lines, 1).findViewById(R.id.iv_chatimage);
			play.performClick();
			// The icon turns into an AnimationDrawable while playing and back once playback ends.
			assertTrue("playing", device.runUntil(() -> play.getDrawable() instanceof AnimationDrawable, 5000));
			assertTrue("played", device.runUntil(() -> !(play.getDrawable() instanceof AnimationDrawable), 10000));
			assertFalse(voice.isSending);
			// 8000 samples is one second at 8 kHz; the 2 s tone must bring at least that many to
			// the speaker.
			assertTrue(Speaker.samples.get() >= 8000);

			// A long press offers speaker or earpiece; the earpiece plays in call mode.
			play.performLongClick();
			Dialog mode = ShadowDialog.getLatestDialog();
			mode.findViewById(R.id.jd_dongdong_sdk_audio_mode_headset_btn).performClick();
			AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
			assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
			play.performLongClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.jd_dongdong_sdk_audio_mode_speaker_btn).performClick();
			assertEquals(AudioManager.MODE_NORMAL, audio.getMode());

			// The customer's voice message is downloaded on tap and played.
			customer.send(new JSONObject().put("type", "send_web_msg").put("to", "seller01").put("data",
					new JSONObject().put("duration", 2).put("msgtext", new JSONObject().put("D", url))));
			assertTrue(device.runUntil(() -> lines.getAdapter().getCount() == 3, 10000));
			assertEquals("2", text(row(lines, 2), R.id.iv_audio_play_time));
			// samples accumulates across the test, so the count taken before the tap measures this
			// playback alone.
			int before = Speaker.samples.get();
			ImageView heard = (ImageView) row(lines, 2).findViewById(R.id.iv_chatimage);
			heard.performClick();
			assertTrue("playing", device.runUntil(() -> heard.getDrawable() instanceof AnimationDrawable, 5000));
			assertTrue("played", device.runUntil(() -> !(heard.getDrawable() instanceof AnimationDrawable), 10000));
			assertTrue(Speaker.samples.get() - before >= 8000);

			// A voice link that holds no voice (a picture) shows its error on each tap.
			customer.send(new JSONObject().put("type", "send_web_msg").put("to", "seller01").put("data",
					new JSONObject().put("duration", 2).put("msgtext", new JSONObject().put("D", "http://m.shop.example/img/voice.spx"))));
			assertTrue(device.runUntil(() -> lines.getAdapter().getCount() == 4, 10000));
			// Tapped twice, to show the error is reported again and not only on the first failure.
			for (int i = 0; i < 2; i++) {
				// The toast count is taken before each tap, so only a new toast satisfies the
				// wait.
				int toasts = ShadowToast.shownToastCount();
				row(lines, 3).findViewById(R.id.iv_chatimage).performClick();
				assertTrue("error shown", device.runUntil(() -> ShadowToast.shownToastCount() > toasts
						&& ShadowToast.getTextOfLatestToast().toString().contains("IllegalArgumentException"), 5000));
			}
		} finally {
			// Cleared even when the test fails, so later tests do not read the tone.
			ShadowAudioRecord.clearSource();
		}
	}

	/** A microphone that cannot be opened ends the recording at once, tells so and sends nothing. */
	@Test
	@Config(shadows = DeadMicrophone.class)
	public void voiceRecordWithoutMicrophone() throws Exception {
		try (ChatClient customer = customer("buyer01", "buy12345")) {
			ChatActivity chat = openChat(customer);
			device.click(chat.findViewById(R.id.iv_chat_activity_sendaudio));
			View talk = chat.findViewById(R.id.jd_dongdong_sdk_bottom_bar_audio_btn);
			long t = SystemClock.uptimeMillis();
			// Only the press is sent; the recording must end by itself while the button is still
			// held.
			talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
			View overlay = chat.findViewById(R.id.jd_dongdong_sdk_audio_record_rl);
			assertTrue("ended while held", device.runUntil(() -> overlay.getVisibility() == View.GONE, 5000));
			assertEquals("录音失败", ShadowToast.getTextOfLatestToast());
			// A release two seconds later would be long enough for a recording, so sending nothing
			// shows the failure stopped it.
			talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, 10, 0));
			device.run(600);
			// Still just the greeting line.
			assertEquals(1, ((ListView) chat.findViewById(R.id.lv_chat_item)).getAdapter().getCount());
		}
	}

	/**
	 * Recent conversations with their badges: opening one reads it, one is deleted from its
	 * menu, and the chat tab's title button clears them all.
	 */
	@Test
	public void recentConversations() throws Exception {
		SlideMenuActivity main = chatTab();
		ListView recent = (ListView) main.findViewById(R.id.conversation_list);
		try (ChatClient one = customer("buyer01", "buy12345"); ChatClient two = customer("buyer02", "buy67890")) {
			one.say("seller01", "第一位");
			assertTrue(device.runUntil(() -> recent.getAdapter().getCount() == 1, 10000));
			two.say("seller01", "第二位");
			two.say("seller01", "还在吗");
			// Three unread in all: one from the first customer, two from the second.
			assertTrue(device.runUntil(() -> "3".equals(badge(main, "chat")), 10000));
			// The conversation with the newest message sorts to the top.
			assertEquals("buyer02", text(row(recent, 0), R.id.conversation_item_user_name));
			assertEquals("2", text(row(recent, 0), R.id.recent_new_num));
			assertEquals("还在吗", text(row(recent, 0), R.id.conversation_item_content));

			// Opening the second row, the first customer's conversation, marks it read.
			recent.performItemClick(row(recent, 1), 1, 1);
			device.step();
			assertTrue(device.current() instanceof ChatActivity);
			device.back();
			assertEquals(main, device.current());
			// The count is hidden but keeps its place (INVISIBLE), and the tab badge drops from 3
			// to 2.
			assertEquals(View.INVISIBLE, row(recent, 1).findViewById(R.id.recent_new_num).getVisibility());
			assertEquals("2", badge(main, "chat"));

			// Long press on the read conversation, then "删除该会话" in its menu.
			contextMenu(device, recent, 1, "删除该会话");
			// One row left, and the deleted customer's stored messages are gone as well.
			assertEquals(1, recent.getAdapter().getCount());
			assertEquals("buyer02", text(row(recent, 0), R.id.conversation_item_user_name));
			assertTrue(SellerDbHelper.getInstance().getMessages("buyer01").isEmpty());

			// The title button clears every conversation once the dialog is confirmed.
			device.click(main.findViewById(R.id.title_right_btn));
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			device.step();
			assertEquals(0, recent.getAdapter().getCount());
			assertEquals(View.VISIBLE, main.findViewById(R.id.tv_empty).getVisibility());
			assertEquals("操作完成", ShadowToast.getTextOfLatestToast());
			// With nothing unread the badge is hidden, which badge reports as null.
			assertNull(badge(main, "chat"));
		}
	}

	/**
	 * The colleague list: pulled down it asks the server (user_group) and groups the
	 * colleagues, online ones first; search by name opens a chat, which goes out as send_sts_msg.
	 */
	@Test
	public void colleagues() throws Exception {
		// A colleague account connected as a client, to receive send_sts_msg.
		try (ChatClient colleague = customer("seller02", "pass5678")) {
			SlideMenuActivity main = chatTab();
			// The title's left button toggles the chat tab between recent conversations and the
			// colleague list.
			device.click(main.findViewById(R.id.title_left_btn));
			ExpandableListView list = (ExpandableListView) main.findViewById(R.id.friend_listview);
			assertTrue(list.isShown());
			// Before the first refresh no group is known: all colleagues go to the default group.
			assertEquals(1, list.getExpandableListAdapter().getGroupCount());
			assertEquals("我的同事", list.getExpandableListAdapter().getGroup(0));

			refresh(device, list);
			ExpandableListAdapter groups = list.getExpandableListAdapter();
			assertEquals(3, groups.getGroupCount());
			// The online group comes first, then the server's groups in their order.
			assertEquals("在线好友", groups.getGroup(0));
			assertEquals("售前组", groups.getGroup(1));
			assertEquals("售后组", groups.getGroup(2));
			assertEquals("小李", ((UserEntity) groups.getChild(0, 0)).getName());
			for (int i = 0; i < groups.getChildrenCount(0); i++) {
				assertEquals(1, ((UserEntity) groups.getChild(0, i)).presence);
			}
			// 售后组: 小李 online, 小赵 offline, the online one listed first.
			View after = groups.getGroupView(2, false, null, list);
			// The group header counts members as online/total.
			assertEquals("1/2", text(after, R.id.tv_online_offline_num));
			View zhao = groups.getChildView(2, 1, true, null, list);
			assertEquals("小赵", text(zhao, R.id.name_item));
			assertEquals("离线", text(zhao, R.id.id_item));

			AutoCompleteTextView search = (AutoCompleteTextView) main.findViewById(R.id.actv_friends_search);
			search.setText("小李");
			// 小李 is in both groups, so both rows match.
			assertTrue(device.runUntil(() -> search.getAdapter().getCount() == 2, 5000));
			// The filtering part, which Android runs on a worker thread, leaves the shown rows alone.
			ReflectionHelpers.callInstanceMethod(((Filterable) search.getAdapter()).getFilter(), "performFiltering",
					ClassParameter.from(CharSequence.class, "无此人"));
			// Had the worker-thread filtering changed the shown rows, the count would now be 0.
			assertEquals(2, search.getAdapter().getCount());
			// The first match is the colleague with pin seller02.
			assertEquals("seller02", ((UserEntity) search.getAdapter().getItem(0)).pin);
			// The listener is called directly with position 0; the view arguments go unused.
			search.getOnItemClickListener().onItemClick(null, null, 0, 0);
			device.step();
			ChatActivity chat = (ChatActivity) device.current();
			// The chat title shows the colleague's name rather than the pin.
			assertEquals("小李", ((TextView) chat.findViewById(R.id.title_text)).getText().toString());
			((EditText) chat.findViewById(R.id.et_chat_editmessage)).setText("帮我看一下这位顾客");
			device.click(chat.findViewById(R.id.bottom_right_btn));
			// Colleague messages go out as send_sts_msg, with the text under msgtext.Message.D.
			JSONObject got = await(colleague, "send_sts_msg");
			assertEquals("seller01", got.optString("from"));
			JSONObject msgtext = got.getJSONObject("data").getJSONObject("msgtext");
			assertEquals("帮我看一下这位顾客", msgtext.getJSONObject("Message").optString("D"));

			// A failed line resent from its red button goes to the colleague's pin, not the shown name.
			setNetwork(false);
			((EditText) chat.findViewById(R.id.et_chat_editmessage)).setText("收到请回复");
			device.click(chat.findViewById(R.id.bottom_right_btn));
			// The network is back before the resend, so only the first try fails.
			setNetwork(true);
			ListView lines = (ListView) chat.findViewById(R.id.lv_chat_item);
			// The failed line is the chat's last row.
			row(lines, lines.getAdapter().getCount() - 1).findViewById(R.id.btn_msg_state).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			device.step();
			got = await(colleague, "send_sts_msg");
			assertEquals("seller02", got.optString("to"));
			assertEquals("收到请回复", got.getJSONObject("data").getJSONObject("msgtext").getJSONObject("Message").optString("D"));

			// A group sent without a name is left out; the groups after it are still kept.
			int toasts = ShadowToast.shownToastCount();
			// The server pushes a user_group list whose first entry has no groupname.
			standIns.chat.send("seller01", "{\"type\":\"user_group\",\"to\":\"seller01\",\"data\":"
					+ "[{\"groupid\":3},{\"groupid\":2,\"groupname\":\"售后组\"}]}");
			// A toast marks that the pushed list was processed.
			assertTrue(device.runUntil(() -> ShadowToast.shownToastCount() > toasts, 10000));
			// Two groups remain, the online group and the named one, so the nameless entry was
			// dropped.
			assertEquals(2, groups.getGroupCount());
			assertEquals("售后组", groups.getGroup(1));
		}
	}

	/** A customer is handed to a colleague, found by name on the transfer screen, with a reason (transfer_user). */
	@Test
	public void transferToColleague() throws Exception {
		try (ChatClient colleague = customer("seller02", "pass5678"); ChatClient one = customer("buyer01", "buy12345")) {
			SlideMenuActivity main = chatTab();
			// The transfer screen lists the colleagues that the colleague list has fetched.
			device.click(main.findViewById(R.id.title_left_btn));
			// One refresh fills the colleague list the transfer screen reads; the second click
			// toggles back to recent conversations.
			refresh(device, main.findViewById(R.id.friend_listview));
			device.click(main.findViewById(R.id.title_left_btn));

			ChatActivity chat = openChatFrom(device, one, "seller01");
			device.click(chat.findViewById(R.id.title_transfer_btn));
			ViewPager pages = (ViewPager) device.current().findViewById(R.id.vp_transfer_pager);
			ExpandableListView friends = (ExpandableListView) pages.findViewById(R.id.pdlv_friend);
			// The first child of the first group is the colleague.
			assertEquals("seller02", ((UserEntity) friends.getExpandableListAdapter().getChild(0, 0)).pin);
			// Pulled down, the page reloads them, and the search finds them still.
			refresh(device, friends);
			AutoCompleteTextView search = (AutoCompleteTextView) pages.findViewById(R.id.actv_friends_search);
			search.setText("小李");
			// Still two matches after the page's own refresh.
			assertTrue(device.runUntil(() -> search.getAdapter().getCount() == 2, 5000));
			search.getOnItemClickListener().onItemClick(null, null, 0, 0);
			device.step();
			Activity reason = device.current();
			// The reason screen's title is 转接- followed by the chosen pin.
			assertEquals("转接-seller02", ((TextView) reason.findViewById(R.id.title_text)).getText().toString());
			// Reason option 2 with an order number produces the reason text checked below.
			device.click(reason.findViewById(R.id.rb_tansfer_reason_2));
			((EditText) reason.findViewById(R.id.et_order_number)).setText("100001");
			device.click(reason.findViewById(R.id.title_right_btn));
			// The colleague receives it as if the customer wrote: from is the customer, the
			// handing seller is in f and the reason in r.
			JSONObject handed = await(colleague, "send_web_msg");
			assertEquals("buyer01", handed.optString("from"));
			JSONObject text = handed.getJSONObject("data").getJSONObject("msgtext");
			assertEquals("#A_转接", text.optString("D"));
			assertEquals("seller01", text.optString("f"));
			assertEquals("客户要求转接[100001]", text.optString("r"));
			// Confirming returns to the chat instead of leaving it.
			assertEquals(chat, device.current());
		}
	}

	/**
	 * A customer is handed to a skill group, asked from the server and listed by name
	 * (transfer_request_jd, then transfer_to_jdserver); the group's member takes over.
	 */
	@Test
	public void transferToSkillGroup() throws Exception {
		// The helper account is the skill group's member and receives the hand-over.
		try (ChatClient helper = customer("jdhelper01", "help1234"); ChatClient customer = customer("buyer02", "buy67890")) {
			ChatActivity chat = openChat(customer);
			device.click(chat.findViewById(R.id.title_transfer_btn));
			Activity choose = device.current();
			// The skill-group tab loads its list from the server, hence the wait for a non-null
			// adapter.
			device.click(choose.findViewById(R.id.ll_tab_transfer_jd));
			ListView skills = (ListView) choose.findViewById(R.id.vp_transfer_pager).findViewById(R.id.lv_jd_skill_group);
			assertTrue(device.runUntil(() -> skills.getAdapter() != null && skills.getAdapter().getCount() == 2, 10000));
			assertEquals("平台客服-售前", text(skills.getAdapter().getView(0, null, skills), R.id.name_item));
			skills.performItemClick(null, 0, 0);
			device.step();
			Activity reason = device.current();
			assertEquals("转接-平台客服-售前", ((TextView) reason.findViewById(R.id.title_text)).getText().toString());
			// Confirmed with no reason picked, the default reason 非本人负责的业务 goes out.
			device.click(reason.findViewById(R.id.title_right_btn));
			JSONObject handed = await(helper, "send_web_msg");
			assertEquals("buyer02", handed.optString("from"));
			assertEquals("非本人负责的业务", handed.getJSONObject("data").getJSONObject("msgtext").optString("r"));
		}
	}

	/**
	 * Quick replies: the server's list arrives after login (setting_reply_request); in
	 * Settings one is added (with the 300-character counter), edited and deleted.
	 */
	@Test
	public void quickRepliesEditedInSettings() throws Exception {
		device = AppSession.login("seller01", "pass1234");
		SlideMenuActivity main = (SlideMenuActivity) device.current();
		// The three replies arrive from the server after login and are stored before the settings
		// screen opens.
		assertTrue(device.runUntil(() -> SellerDbHelper.getInstance().getQuickReplyMsgs().size() == 3, 10000));
		// Tabs are counted from 1, so tab 4 is index 3, the same tab AppSession.logout uses.
		tab(device, main, 4);
		device.click(main.findViewById(R.id.btn_setting_quick_reply));
		Activity replies = device.current();
		ListView list = (ListView) replies.findViewById(R.id.lv_quick_reply_list);
		assertEquals(Arrays.asList("感谢您的光临，再见！", "请稍等，马上为您查询。", "您好，有什么可以帮您？"), items(list));

		device.click(replies.findViewById(R.id.btn_add_quickreply_item));
		Activity editor = device.current();
		EditText content = (EditText) editor.findViewById(R.id.et_quick_reply_content);
		TextView counter = (TextView) editor.findViewById(R.id.tv_quick_reply_char_count);
		// The counter shows the characters left out of 300.
		assertEquals("300/300", counter.getText().toString());
		type(content, "亲，已为您备注");
		// Seven characters typed leave 293.
		assertEquals("293/300", counter.getText().toString());
		content.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("the keyboard's action id shows", String.valueOf(EditorInfo.IME_ACTION_DONE), ShadowToast.getTextOfLatestToast());
		// With the 7 characters already there, 400 more still stop the field at 300.
		type(content, new String(new char[400]).replace('\0', '好'));
		assertEquals(300, content.length());
		assertEquals("0/300", counter.getText().toString());
		// setText replaces the overflow with the reply to be saved.
		content.setText("亲，已为您备注");
		device.click(editor.findViewById(R.id.title_right_btn));
		// Saving returns to the list, where the new reply is first.
		assertEquals(replies, device.current());
		assertEquals("亲，已为您备注", items(list).get(0));

		contextMenu(device, list, 0, "编辑");
		editor = device.current();
		content = (EditText) editor.findViewById(R.id.et_quick_reply_content);
		assertEquals("亲，已为您备注", content.getText().toString());
		// The text is appended, as the editor opens with the cursor at the end of the existing
		// reply.
		type(content, "，明天发货");
		device.click(editor.findViewById(R.id.title_right_btn));
		assertEquals("亲，已为您备注，明天发货", items(list).get(0));

		// Row 1 is 感谢您的光临，再见！, pushed to second place by the new reply.
		contextMenu(device, list, 1, "删除");
		assertEquals(Arrays.asList("亲，已为您备注，明天发货", "请稍等，马上为您查询。", "您好，有什么可以帮您？"), items(list));
	}

	/** A quick reply picked from the chat's list goes out. */
	@Test
	public void quickReplySentFromTheChat() throws Exception {
		try (ChatClient customer = customer("buyer01", "buy12345")) {
			ChatActivity chat = openChat(customer);
			// The replies must be stored before the popup can list them.
			assertTrue(device.runUntil(() -> SellerDbHelper.getInstance().getQuickReplyMsgs().size() == 3, 10000));
			device.click(chat.findViewById(R.id.btn_bottom_left_multy_button_content_2));
			// The popup window is found through the application's shadow.
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(popup.isShowing());
			ListView offered = (ListView) popup.getContentView().findViewById(R.id.lv_quick_reply_popmenu_list);
			offered.performItemClick(null, 0, 0);
			device.step();
			assertEquals("感谢您的光临，再见！", msgText(await(customer, "send_web_msg")));
			// Picking a reply sends it at once and closes the popup.
			assertFalse(popup.isShowing());
		}
	}

	/**
	 * The customer's orders from the chat's title button (order_msg), paged; without an
	 * answer in 10 s the form says so.
	 */
	@Test
	public void customerOrders() throws Exception {
		try (ChatClient customer = customer("buyer01", "buy12345")) {
			ChatActivity chat = openChat(customer);
			device.click(chat.findViewById(R.id.title_right_btn));
			Activity orders = device.current();
			// The bottom bar appears once the order_msg answer is in.
			assertTrue(device.runUntil(() -> orders.findViewById(R.id.layout_bottom_bar).isShown(), 10000));
			// Page 1 of 9, each page showing one order.
			assertEquals("1/9", text(orders, R.id.bottom_text));
			assertEquals("100001", text(orders, R.id.tv_order_number));
			assertEquals("等待出库", text(orders, R.id.tv_order_status));
			// The previous button is disabled on the first page.
			assertFalse(orders.findViewById(R.id.bottom_left_btn).isEnabled());
			device.click(orders.findViewById(R.id.bottom_right_btn));
			assertEquals("2/9", text(orders, R.id.bottom_text));
			assertEquals("100004", text(orders, R.id.tv_order_number));
			device.click(orders.findViewById(R.id.bottom_left_btn));
			assertEquals("100001", text(orders, R.id.tv_order_number));
			device.back();
			assertEquals(chat, device.current());

			// The chat server goes away: no answer comes, and after 10 s the form says so.
			standIns.chat.stop();
			// The server is restarted even if an assertion below fails.
			try {
				device.click(chat.findViewById(R.id.title_right_btn));
				Activity waiting = device.current();
				assertTrue(ShadowDialog.getLatestDialog().isShowing());
				// idleFor advances the main looper's clock by 10 s at once, firing the app's
				// timeout with no real waiting.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
				assertEquals("数据获取超时", text(waiting, R.id.tv_order_hint));
				assertFalse(ShadowDialog.getLatestDialog().isShowing());
			} finally {
				standIns.chat.start();
			}
		}
	}

	/** A link in a customer's message opens in the browser. */
	@Test
	public void linkInMessageOpens() throws Exception {
		try (ChatClient customer = customer("buyer01", "buy12345")) {
			ChatActivity chat = openChat(customer);
			ListView lines = (ListView) chat.findViewById(R.id.lv_chat_item);
			customer.say("seller01", "<a href=\"http://m.shop.example/product/2001.html\">这件商品</a>");
			assertTrue(device.runUntil(() -> lines.getAdapter().getCount() == 2, 10000));
			TextView bubble = (TextView) row(lines, 1).findViewById(R.id.tv_chatcontent);
			// The bubble shows only the link text; the anchor becomes a clickable span.
			assertEquals("这件商品", bubble.getText().toString());
			device.click(bubble);
			Intent view = last(device.outsideIntents());
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals("http://m.shop.example/product/2001.html", view.getDataString());
		}
	}

	// ---- helpers

	static ChatClient customer(String pin, String password) throws Exception {
		// Connects on the port from the test settings and requires auth_result, so a bad account
		// fails the test at once.
		ChatClient c = new ChatClient("127.0.0.1", Integer.parseInt(Data.setting("chat.port")));
		assertEquals("auth_result", c.login(pin, password).optString("type"));
		return c;
	}

	/** Logs seller01 in; the customer writes first and the seller opens the conversation. */
	ChatActivity openChat(ChatClient customer) throws Exception {
		// Assigns the field so that shutdown closes the device.
		device = AppSession.login("seller01", "pass1234");
		return openChatFrom(device, customer, "seller01");
	}

	/** The customer writes first; the seller opens the conversation from the chat tab. */
	static ChatActivity openChatFrom(Device device, ChatClient customer, String seller) throws Exception {
		SlideMenuActivity main = (SlideMenuActivity) device.current();
		// The chat tab is shown before its list is watched.
		tab(device, main, 2);
		// The customer writes first, so a conversation exists to open.
		customer.say(seller, "你好");
		ListView recent = (ListView) main.findViewById(R.id.conversation_list);
		assertTrue(device.runUntil(() -> recent.getAdapter().getCount() > 0, 10000));
		// Row 0 is opened; with one customer writing, that is the customer's conversation.
		recent.performItemClick(row(recent, 0), 0, 0);
		device.step();
		return (ChatActivity) device.current();
	}

	/** Logs seller01 in and opens the main screen's chat tab. */
	SlideMenuActivity chatTab() {
		device = AppSession.login("seller01", "pass1234");
		SlideMenuActivity main = (SlideMenuActivity) device.current();
		tab(device, main, 2);
		return main;
	}

	static void tab(Device device, SlideMenuActivity main, int tab) {
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(tab - 1);
		// step lets the tab switch take effect before the caller looks up its views.
		device.step();
	}

	/** The row view the list's adapter gives for this position (what the list draws). */
	static View row(ListView list, int position) {
		// A new view on each call, not the one on screen, so changes made to it do not reach the
		// list.
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The next message of this type the other side gets, while the app runs on (10 s at most). */
	JSONObject await(ChatClient other, String type) throws Exception {
		// receive blocks, so it runs on its own thread while runUntil keeps the app going; the
		// extra second over receive's 10 s lets a timeout come back as null.
		ExecutorService reader = Executors.newSingleThreadExecutor();
		try {
			Future<JSONObject> next = reader.submit(() -> other.receive(type, 10000));
			device.runUntil(next::isDone, 11000);
			JSONObject msg = next.get();
			assertNotNull("no " + type, msg);
			return msg;
		} finally {
			// Shuts the reader down in every case; shutdown does not interrupt a receive still
			// running.
			reader.shutdown();
		}
	}

	static String msgText(JSONObject msg) throws Exception {
		JSONObject data = msg.getJSONObject("data");
		Object t = data.get("msgtext");
		// msgtext arrives either as an object or as a JSON string, depending on the form; both are
		// read the same way.
		JSONObject m = t instanceof JSONObject ? (JSONObject) t : new JSONObject(t.toString());
		return m.optString("D");
	}

	static void setNetwork(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Every network info is set, so the app sees the same state whichever network it checks.
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			shadowOf(info).setConnectionStatus(on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		}
	}

	/** The drawable resource of the one image span in the text. */
	static int imageOf(CharSequence text) {
		ImageSpan[] spans = ((Spanned) text).getSpans(0, text.length(), ImageSpan.class);
		assertEquals(1, spans.length);
		return shadowOf(spans[0].getDrawable()).getCreatedFromResId();
	}

	static <T> T last(List<T> list) {
		// Throws IndexOutOfBoundsException on an empty list.
		return list.get(list.size() - 1);
	}

	/** A small real PNG image, as a camera or the gallery would have it. */
	static File pngFile(File file) throws IOException {
		// 8 by 6 pixels with one coloured pixel, so the file is a real, non-blank PNG.
		BufferedImage image = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
		image.setRGB(3, 2, 0xff8800);
		// mkdirs, as the camera's output folder need not exist yet.
		file.getParentFile().mkdirs();
		ImageIO.write(image, "png", file);
		return file;
	}

	/** The image link of a picture message (the href of its gallery link). */
	static String imageLink(JSONObject msg) throws Exception {
		String html = msgText(msg);
		assertTrue(html, html.contains("message-img"));
		// The first href in the message text is taken.
		Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
		assertTrue(html, m.find());
		return m.group(1);
	}

	static byte[] download(String url) throws IOException {
		// Reads the whole response, to compare what the app uploaded or downloaded byte for byte.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** Holds the view for ms of real time, releasing at y (negative: slid up). */
	static void hold(Device device, View view, long ms, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// device.run lets real time pass with the app running, so the recorder captures ms of
		// audio.
		device.run(ms);
		if (y < 0) {
			// The move is sent only when sliding up, so a plain hold is just a press and a
			// release.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, 10, y, 0));
		// 600 ms more lets the app finish the recording and any send after release.
		device.run(600);
	}

	/** A speaker for Robolectric's AudioTrack, which leaves out short samples: takes them in real time. */
	@Implements(AudioTrack.class)
	public static class Speaker extends ShadowAudioTrack {
		/**
		 * Static and atomic: the playback thread adds to it, the test thread reads it.
		 */
		static final AtomicInteger samples = new AtomicInteger();

		@Implementation
		protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
			samples.addAndGet(size);
			try {
				// Sleeps size/8000 s, so 8000 samples take one second, as audio at 8 kHz would.
				Thread.sleep(size * 1000L / 8000);
			} catch (InterruptedException e) {
				// Restores the interrupt flag so the player's thread can still stop.
				Thread.currentThread().interrupt();
			}
			return size;
		}
	}

	/** A microphone the system refuses (as without the permission): the recorder stays uninitialised. */
	@Implements(AudioRecord.class)
	public static class DeadMicrophone {
		@Implementation
		protected int native_setup(Object record, Object attributes, int[] sampleRate, int channelMask,
				int channelIndexMask, int audioFormat, int buffSizeInBytes, int[] session, Parcel attribution,
				long nativeRecord, int maxSharedAudioHistoryMs, int halInputFlags) {
			return AudioRecord.ERROR;
		}

		@Implementation
		protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
			// A fixed positive buffer size, so building the recorder gets as far as native_setup,
			// which then refuses it.
			return 640;
		}
	}

	/** A microphone: 8 kHz samples of a tone, delivered in real time. */
	static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
		/**
		 * Sample counter kept across reads, so the tone runs on without a jump between buffers.
		 */
		private long n;

		@Override
		public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
			for (int i = 0; i < size; i++, n++) {
				// A 440 Hz sine sampled at 8 kHz with amplitude 8000, well within the short range.
				data[offset + i] = (short) (8000 * Math.sin(n * 2 * Math.PI * 440 / 8000));
			}
			try {
				// Sleeping per read paces delivery at 8000 samples a second: 800 samples take 100
				// ms.
				Thread.sleep(size * 1000L / 8000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return size;
		}
	}

	/** The badge of a main-screen tab ("chat", "message"), or null when hidden. */
	static String badge(SlideMenuActivity main, String tag) {
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		// The indicator is found through the tab spec's shadow; its second child is the badge
		// text.
		ViewGroup indicator = (ViewGroup) shadowOf(shadowOf(tabs).getSpecByTag(tag)).getIndicatorAsView();
		TextView badge = (TextView) indicator.getChildAt(1);
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
	}

	/** Clicks the item of this text in a list dialog (a context menu, a chooser). */
	static void clickItem(AlertDialog dialog, String item) {
		ListView list = dialog.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Items are matched by their string form; the first match is clicked, and no match
			// fails the test.
			if (item.equals(String.valueOf(list.getAdapter().getItem(i)))) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError("no item " + item);
	}

	/** Pulls the list down past its refresh threshold and lets go. */
	static void pullDown(Device device, View list) {
		long t = SystemClock.uptimeMillis();
		// The pull runs from y 10 down to 900 in moves 50 ms apart.
		int[] ys = { 10, 60, 400, 900 };
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
		for (int i = 1; i < ys.length; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, 50, ys[i], 0));
		}
		// Released 250 ms after the press, at the deepest point.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, 50, ys[ys.length - 1], 0));
		device.step();
	}

	/** Pulls the colleague list down and waits until the server's list is in. */
	static void refresh(Device device, View list) {
		int toasts = ShadowToast.shownToastCount();
		pullDown(device, list);
		// Waits for a new toast reading 刷新成功, so an older toast does not count.
		assertTrue(device.runUntil(() -> ShadowToast.shownToastCount() > toasts
				&& "刷新成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
	}

	/** The texts of a list of maps (SimpleAdapter rows). */
	static List<String> items(ListView list) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The first value of each row's map is taken as its text.
			texts.add(String.valueOf(((Map<?, ?>) list.getAdapter().getItem(i)).values().iterator().next()));
		}
		return texts;
	}

	/** Types text at the cursor, as the keyboard does. */
	static void type(EditText edit, String text) {
		// Inserts at the selection start, so the existing text stays and the field's input filters
		// apply as they do to typing.
		edit.getText().insert(edit.getSelectionStart(), text);
	}

	/** Long press on a row of the list, then the item of its context menu. */
	static void contextMenu(Device device, ListView list, int position, String item) {
		// A step first, so the list has laid out its rows.
		device.step();
		// The row on screen, found by adjusting the position for header views and scrolling.
		View row = list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
		// The long-click listener is called directly, then the context menu is shown for the same
		// row.
		list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
		assertTrue(list.showContextMenuForChild(row));
		// The context menu shows as an alert dialog, whose item with that text is clicked.
		clickItem(ShadowAlertDialog.getLatestAlertDialog(), item);
		device.step();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
