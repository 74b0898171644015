/*
 * Static helpers for requests and responses: a Guava Joiner on one separator, the text of the Date
 * header, and the conversion of response headers into a metadata map with their prefix removed.
 */
package com.jd.storage.sdk.api.util;

import com.google.common.base.Joiner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * <p>
 * Joiners, the Date header's format and metadata taken from headers.
 */
public class CodecUtils {

	public static Joiner createJoiner(char separator) {
		return Joiner.on(separator);
	}

	/**
	 * RFC 1123 date in GMT, e.g. "Tue, 04 Mar 2014 08:12:31 GMT".
	 */
	public static String formatDate(Date date) {
		// A new formatter per call, as SimpleDateFormat holds state and is not thread-safe;
		// Locale.US keeps day and month names in English whatever the device's locale.
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(date);
	}

	/**
	 * Headers as metadata: a name starting with metaPrefix or else headerPrefix (non-empty ones)
	 * loses that prefix; other names stay as they are.
	 */
	public static Map extractMetadata(Map headers, String headerPrefix, String metaPrefix) {
		Map metadata = new HashMap();
		for (Iterator i = headers.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			String key = (String) entry.getKey();
			// The meta prefix is tried first, so a name matching both loses only the meta prefix:
			// with header prefix "x-h-" and meta prefix "x-h-meta-", "x-h-meta-color" becomes
			// "color".
			if (metaPrefix != null && metaPrefix.length() > 0 && key.startsWith(metaPrefix)) {
				key = key.substring(metaPrefix.length());
			} else if (headerPrefix != null && headerPrefix.length() > 0 && key.startsWith(headerPrefix)) {
				key = key.substring(headerPrefix.length());
			}
			// Later entries overwrite earlier ones, so two headers stripped to the same name keep
			// whichever is iterated last.
			metadata.put(key, entry.getValue());
		}
		return metadata;
	}
}
