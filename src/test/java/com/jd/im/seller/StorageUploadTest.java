package com.jd.im.seller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import com.jd.im.seller.message.SendWebMessage;
import com.jd.im.seller.server.FileUploadTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Device;
import stubs.StandIns;

/** A picture goes through the storage client that the login reply set up, and comes back as its link. */
@RunWith(RobolectricTestRunner.class)
public class StorageUploadTest {
	@ClassRule
	public static final StandIns standIns = new StandIns();

	/** A 1x1 PNG. */
	private static final byte[] PNG = java.util.Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

	private static SendWebMessage upload(Device device, File file) {
		SendWebMessage msg = new SendWebMessage();
		msg.displayType = 2;
		msg.displayContent = file.getPath();
		msg.content = file.getPath();
		msg.from = "seller01";
		msg.to = "buyer01";
		FileUploadTask task = new FileUploadTask(null);
		task.execute(msg);
		assertTrue("upload finished", device.runUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED, 15000));
		return msg;
	}

	private static byte[] get(String link) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(link).openConnection();
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toByteArray();
		}
	}

	@Test
	public void pictureReachesTheImageBucketAndComesBackAsItsLink() throws Exception {
		Device device = AppSession.login("seller01", "pass1234");
		File file = new File(device.current().getCacheDir(), "photo.png");
		Files.write(file.toPath(), PNG);

		SendWebMessage msg = upload(device, file);
		assertArrayEquals(PNG, standIns.web.storage().get("chat-img", "photo.png"));
		Matcher m = Pattern.compile("src=\"([^\"]+)\"").matcher(msg.content);
		assertTrue(String.valueOf(msg.content), m.find());
		assertEquals("http://storage.chat.example/outLinkServicePoint/chat-img/photo.png", m.group(1));
		assertArrayEquals(PNG, get(m.group(1)));

		// The same file again: the storage answers "exists" (106), which still counts as uploaded.
		msg = upload(device, file);
		assertTrue(String.valueOf(msg.content), msg.content.toString().contains(m.group(1)));
		device.shutdown();
	}
}
