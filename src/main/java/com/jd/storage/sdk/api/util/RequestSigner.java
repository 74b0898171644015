/*
 * Turns a string to sign and a secret key into a signature string; any GeneralSecurityException
 * from the Mac is rethrown as an unchecked ServiceException carrying code "111".
 */
package com.jd.storage.sdk.api.util;

import android.util.Base64;

import com.jd.storage.constant.StorageConstants;
import com.jd.storage.sdk.exception.ServiceException;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * <p>
 * Base64 (no line breaks) of HMAC-SHA1 over the UTF-8 string to sign, keyed with the
 * UTF-8 secret key. A null key throws NullPointerException.
 */
public class RequestSigner {

	public static String sign(String stringToSign, String secretKey) {
		Charset charset = Charset.forName(StorageConstants.charset);
		try {
			// A new Mac per call, so concurrent signing shares no state.
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(secretKey.getBytes(charset), "HmacSHA1"));
			// The string to sign is encoded in the same charset as the key, so non-ASCII paths are
			// signed as their UTF-8 bytes.
			return Base64.encodeToString(mac.doFinal(stringToSign.getBytes(charset)), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new ServiceException(e.getMessage(), "111", e);
		}
	}
}
