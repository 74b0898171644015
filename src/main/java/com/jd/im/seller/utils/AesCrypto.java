/*
 * Encrypts a string with AES in CBC mode with PKCS5 padding. encryptAes turns the hex key into raw
 * bytes with hexToBytes, encrypts the GBK bytes of the input under a fixed IV, and returns the
 * result as upper-case hex via bytesToHex. Any failure, checked or not, leaves encryptAes
 * unchanged through rethrow.
 */
package com.jd.im.seller.utils;

import android.annotation.SuppressLint;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto
{
	/**
	 * 字符串加密，key 为十六进制字符串，返回大写十六进制密文
	 */
	@SuppressLint("DefaultLocale")
	public static String encryptAes(String src, String key)
	{
		try
		{

			if (key == null)
			{
				throw new Exception("Key 不能为空！");
			}
			// An odd-length key makes hexToBytes return null, and SecretKeySpec then throws;
			// cipher.init also fails unless the key decodes to 16, 24 or 32 bytes, that is 32, 48
			// or 64 hex characters.
			byte[] raw = hexToBytes(key);

			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");// 生成密码器
			IvParameterSpec iv = new IvParameterSpec(
					"0102030405060708".getBytes());
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);// 加密
			// A null src throws NullPointerException here, which rethrow passes on like any other
			// failure.
			byte[] encrypted = cipher.doFinal(src.getBytes("gbk"));// 加密
			return bytesToHex(encrypted).toUpperCase();// 返回十六进制字符串
		} catch (Throwable e)
		{
			// The call never returns normally; writing it as a throw only lets the compiler accept
			// the method without a return statement or a throws clause.
			throw rethrow(e);
		}
	}

	/**
	 * 将二进制转换成十六进制
	 */
	@SuppressLint("DefaultLocale")
	public static String bytesToHex(byte[] bs)
	{
		String hs = "";
		for (int i = 0; i < bs.length; i++)
		{
			// Masking with 0xFF drops sign extension: byte -1 becomes 255 and prints "ff" rather
			// than "ffffffff". A byte such as 0x0A prints as "a", so a "0" is prepended to keep
			// two characters per byte.
			String stmp = Integer.toHexString(bs[i] & 0XFF);
			if (stmp.length() == 1)
			{
				hs += "0" + stmp;
			} else
			{
				hs += stmp;
			}
		}
		return hs.toUpperCase();
	}

	/**
	 * 将十六进制字符串转换为二进制字节，null 或奇数长度时返回 null
	 */
	public static byte[] hexToBytes(String strIn)
	{
		byte[] arrB = null;
		// Example: "0A1F" gives {0x0A, 0x1F} and "" gives an empty array; non-hex characters make
		// parseInt throw NumberFormatException.
		if (strIn == null || (strIn.length() % 2) == 1)
			return null;
		int iLen = strIn.length();// 16进制字符串长度
		int iTmp = iLen / 2;// 计算16进制转换为2进制后的字节数组长度
		arrB = new byte[iTmp];
		for (int i = 0; i != iTmp; i++)
		{
			// 每两位16进制字符转换为一个字节
			arrB[i] = (byte) Integer.parseInt(strIn.substring(i * 2, i * 2 + 2),
					16);
		}
		return arrB;
	}

	// 原样抛出异常，不做包装
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// Generic casts are erased at runtime, so the original throwable propagates as is, even
		// when it is a checked exception.
		throw (T) thrown;
	}

}
