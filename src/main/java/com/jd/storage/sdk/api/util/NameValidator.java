/*
 * Checks bucket and object names against two rules: a byte length in the configured charset no
 * greater than a maximum, and no control characters or any of the path and wildcard characters
 * listed below.
 */
package com.jd.storage.sdk.api.util;

import com.jd.storage.constant.StorageConstants;

import java.nio.charset.Charset;

/**
 * <p>
 * 桶名与对象名的校验. Lengths count UTF-8 bytes (an English character is one).
 */
public class NameValidator {

	/**
	 * Characters a name may not hold besides control characters.
	 */
	private static final String invalidCharacters = "/\\:*?\"<>|";

	public static int getLength(String name) {
		// Non-ASCII characters weigh more: in UTF-8 a two-character Chinese name counts as 6
		// toward maxLength.
		return name.getBytes(Charset.forName(StorageConstants.charset)).length;
	}

	public static boolean isLengthValid(String name, int maxLength) {
		return getLength(name) <= maxLength;
	}

	public static boolean hasValidCharacters(String name) {
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// An empty name passes, as the loop finds nothing to reject.
			if (Character.isISOControl(c) || invalidCharacters.indexOf(c) >= 0) {
				return false;
			}
		}
		return true;
	}
}
