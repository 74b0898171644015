/*
 * Builds the text a request signature depends on: path segments percent-encoded for a URL, and the
 * canonical string to sign. Headers are lower-cased and sorted before any is read, so neither the
 * case of names nor the order of the caller's map changes the result. The signature is an HMAC of
 * this text, so any difference from what the server builds makes it fail.
 */
package com.jd.storage.sdk.api.util;

import com.jd.storage.constant.ServicePoint;
import com.jd.storage.constant.StorageConstants;
import com.jd.storage.sdk.exception.ServiceException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * <p>
 * URL编码与待签名串.
 */
public class UrlEncoder {

	/**
	 * Lower-case names of the headers that are no user metadata.
	 */
	public static Collection reservedHeaders = Arrays.asList("content-type", "content-md5",
			"content-length", "content-encoding", "content-disposition", "cache-control",
			"expires", "date", "token");

	/**
	 * Encodes one path segment in UTF-8: space as %20, "*" as %2A, "~" kept, "/" as %2F.
	 */
	public static String encode(String value) {
		try {
			// URLEncoder does form encoding, so its output is adjusted for a path: "a b*~" comes
			// out as "a+b*%7E" and then as "a%20b%2A~".
			return URLEncoder.encode(value, StorageConstants.charset).replace("+", "%20")
					.replace("*", "%2A").replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException(e);
		}
	}

	/**
	 * The string to sign, lines joined by "\n":
	 * <pre>
	 * VERB
	 * Content-Type value (or empty)
	 * Date value (or expires, when given)
	 * lower-case-name:value of each header starting with headerPrefix (only for a non-empty prefix), sorted by name, one a line
	 * the request path URL-decoded (UTF-8), e.g. /platform/jss_img/a b.png
	 * </pre>
	 * followed by "?k=v&..." of the query parameters sorted by name when any are given. The
	 * service point is part of the path already.
	 */
	public static String buildStringToSign(String verb, String rawPath, Map headers,
			String expires, String headerPrefix, Map queryParams, ServicePoint servicePoint)
			throws UnsupportedEncodingException {
		// Names that differ only in case collapse into one entry, with the last iterated winning;
		// values are trimmed, and non-strings go through String.valueOf, so a null value becomes
		// "null".
		Map lowerHeaders = new TreeMap();
		for (Iterator i = headers.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			lowerHeaders.put(((String) entry.getKey()).toLowerCase(), String.valueOf(entry.getValue()).trim());
		}
		StringBuilder buf = new StringBuilder();
		buf.append(verb).append("\n");
		buf.append(lowerHeaders.containsKey("content-type") ? lowerHeaders.get("content-type") : "").append("\n");
		// A non-null expires takes the Date line even when a Date header is present.
		if (expires != null) {
			buf.append(expires).append("\n");
		} else {
			buf.append(lowerHeaders.containsKey("date") ? lowerHeaders.get("date") : "").append("\n");
		}
		// E.g. with prefix "X-JSS-", headers {"x-jss-b":"2","X-JSS-A":" 1 "} give the lines
		// "x-jss-a:1" then "x-jss-b:2".
		if (headerPrefix != null && headerPrefix.length() > 0) {
			String prefix = headerPrefix.toLowerCase();
			for (Iterator i = lowerHeaders.entrySet().iterator(); i.hasNext();) {
				Map.Entry entry = (Map.Entry) i.next();
				if (((String) entry.getKey()).startsWith(prefix)) {
					buf.append(entry.getKey()).append(":").append(entry.getValue()).append("\n");
				}
			}
		}
		// Decoded, not re-encoded, so "/a%20b.png" and "/a b.png" sign the same; a malformed
		// escape makes URLDecoder throw IllegalArgumentException.
		buf.append(URLDecoder.decode(rawPath, StorageConstants.charset));
		if (queryParams != null && !queryParams.isEmpty()) {
			char separator = '?';
			// Copied into a TreeMap for name order and appended without encoding: {b=2, a=1} gives
			// "?a=1&b=2".
			for (Iterator i = new TreeMap(queryParams).entrySet().iterator(); i.hasNext();) {
				Map.Entry entry = (Map.Entry) i.next();
				buf.append(separator).append(entry.getKey()).append("=").append(entry.getValue());
				separator = '&';
			}
		}
		return buf.toString();
	}
}
