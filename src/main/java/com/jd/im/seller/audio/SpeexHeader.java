/*
 * Parses a Speex header packet. parse is the only method that fills a header: it copies the two
 * byte strings and reads thirteen little-endian ints through readInt. It returns null for a packet
 * that is too short.
 */
package com.jd.im.seller.audio;

import android.util.Log;

import java.io.Serializable;

/**
 * libspeex's SpeexHeader, a fixed 80 bytes: the 8-byte speexString, the 20-byte speexVersion,
 * then thirteen 4-byte ints from offset 28 (8 + 20 + 13 * 4 = 80).
 */
public class SpeexHeader implements Serializable
{
	// 28 bytes
	public byte[] speexString;
	/**
	 * The no-arg constructor gives speexString 8 bytes and speexVersion 20 bytes, exactly the
	 * lengths parse copies into them.
	 */
	public byte[] speexVersion;

	// 52 bytes
	public int speexVersionId;
	public int headerSize;
	public int rate;
	public int mode;
	public int modeBitstreamVersion;
	public int nbChannels;
	public int bitrate;
	public int frameSize;
	public int vbr;
	public int framesPerPacket;
	public int extraHeaders;
	public int reserved1;
	public int reserved2;

	public SpeexHeader()
	{
		speexString = new byte[8];
		speexVersion = new byte[20];
	}

	public static int getHeaderSize()
	{
		// This constant is also the minimum packet length that parse accepts.
		return 80;
	}

	/**
	 * The int is little-endian, so the byte at offset is the lowest. For example, bytes 01 02 00
	 * 00 give 0x0201 = 513, and a high last byte gives a negative int.
	 */
	private static int readInt(byte[] packet, int offset)
	{
		int i = 0;
		for (int j = 0; j < 4; j++)
		{
			// Masking with & 0xFF stops a byte such as 0x80 from being sign-extended to 0xFFFFFF80
			// before the shift. With the mask, the bytes FF FF FF FF add up to 0xFFFFFFFF, which
			// is the int -1.
			i = i + ((packet[j + offset] & 0xFF) << j * 8);
		}

		return i;
	}

	public static SpeexHeader parse(byte[] packet)
	{
		// A null packet or one under 80 bytes yields null; bytes beyond 80 are ignored.
		if (packet == null || packet.length < getHeaderSize())
		{
			return null;
		}

		SpeexHeader speexHeader = new SpeexHeader();

		System.arraycopy(packet, 0, speexHeader.speexString, 0, 8);
		System.arraycopy(packet, 8, speexHeader.speexVersion, 0, 20);
		// The offsets step by 4 from 28 to 76, so the last int ends at byte 80, the length checked
		// above.
		speexHeader.speexVersionId = readInt(packet, 28);
		speexHeader.headerSize = readInt(packet, 32);
		speexHeader.rate = readInt(packet, 36);
		speexHeader.mode = readInt(packet, 40);
		speexHeader.modeBitstreamVersion = readInt(packet, 44);
		speexHeader.nbChannels = readInt(packet, 48);
		speexHeader.bitrate = readInt(packet, 52);
		speexHeader.frameSize = readInt(packet, 56);
		speexHeader.vbr = readInt(packet, 60);
		speexHeader.framesPerPacket = readInt(packet, 64);
		speexHeader.extraHeaders = readInt(packet, 68);
		speexHeader.reserved1 = readInt(packet, 72);
		speexHeader.reserved2 = readInt(packet, 76);
		// Every parse logs reserved1 at info level under the tag "hh".
		Log.i("hh", "78: " + speexHeader.reserved1);
		return speexHeader;
	}
}
