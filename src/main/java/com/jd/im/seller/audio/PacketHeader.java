package com.jd.im.seller.audio;

import android.util.Log;

import java.io.Serializable;

/**
 * The header is a fixed 80 bytes: an 8-byte magic, a 20-byte signature, then thirteen 4-byte ints
 * from offset 28 (8 + 20 + 13 * 4 = 80).
 */
public class PacketHeader implements Serializable
{
	// 28 bytes
	public byte[] magic;
	public byte[] signature;

	// 52 bytes
	public int type;
	public int seq;
	public int flags;
	public int length;
	public int ack;
	public int window;
	public int checksum;
	public int sessionId;
	public int timestamp;
	public int reserved1;
	public int reserved2;
	public int status;
	public int extra;

	public PacketHeader()
	{
		magic = new byte[8];
		signature = new byte[20];
	}

	public static int getHeaderSize()
	{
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
			i = (int) (i + ((packet[j + offset] & 0xFF) << j * 8));
		}

		return i;
	}

	public static PacketHeader parse(byte[] packet)
	{
		// A null packet or one under 80 bytes yields null; bytes beyond 80 are ignored.
		if (packet == null || packet.length < getHeaderSize())
		{
			return null;
		}

		PacketHeader packetHeader = new PacketHeader();

		System.arraycopy(packet, 0, packetHeader.magic, 0, 8);
		System.arraycopy(packet, 8, packetHeader.signature, 0, 20);
		packetHeader.type = readInt(packet, 28);
		packetHeader.seq = readInt(packet, 32);
		packetHeader.flags = readInt(packet, 36);
		packetHeader.length = readInt(packet, 40);
		packetHeader.ack = readInt(packet, 44);
		packetHeader.window = readInt(packet, 48);
		packetHeader.checksum = readInt(packet, 52);
		packetHeader.sessionId = readInt(packet, 56);
		packetHeader.timestamp = readInt(packet, 60);
		packetHeader.reserved1 = readInt(packet, 64);
		packetHeader.reserved2 = readInt(packet, 68);
		packetHeader.status = readInt(packet, 72);
		packetHeader.extra = readInt(packet, 76);
		Log.i("hh", "78: " + packetHeader.status);
		return packetHeader;
	}
}
