/*
 * Uploads the same picture twice through FileUploadTask after a real login, so the storage client
 * built from the login reply is the one used. The second upload gets the storage's "exists"
 * answer, and the test checks that the message still ends up with the picture's link.
 */
package com.jd.im.seller;

import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import com.jd.im.seller.message.SendWebMessage;
import com.jd.im.seller.server.FileUploadTask;

import java.io.File;
import java.nio.file.Files;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Device;
import stubs.StandIns;

/** The storage client that the login reply set up, on a picture that the storage holds already. */
@RunWith(RobolectricTestRunner.class)
public class StorageUploadTest {
	@ClassRule
	public static final StandIns standIns = new StandIns();

	/** A 1x1 PNG. */
	private static final byte[] PNG = java.util.Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

	/**
	 * Builds a picture message (displayType 2) whose content is the file path, runs the task and
	 * waits up to 15 s for it to finish. The message is returned because the task rewrites its
	 * content.
	 */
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

	@Test
	public void pictureTheStorageHoldsAlreadyStillCountsAsUploaded() throws Exception {
		Device device = AppSession.login("seller01", "pass1234");
		File file = new File(device.current().getCacheDir(), "photo.png");
		Files.write(file.toPath(), PNG);
		upload(device, file);

		// The same file again: the storage answers "exists" (106), which still counts as uploaded.
		SendWebMessage msg = upload(device, file);
		// The message content is the failure text, so a failed check shows what the task wrote.
		assertTrue(String.valueOf(msg.content),
				msg.content.toString().contains("src=\"http://storage.chat.example/outLinkServicePoint/chat-img/photo.png\""));
		device.shutdown();
	}
}
