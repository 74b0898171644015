package com.jd.im.seller.audio;

import java.io.Serializable;

/**
 * JNI wrapper for the Speex codec, used by both recording and playback. A library load failure is
 * only printed, so the class still initialises and its native calls then throw
 * UnsatisfiedLinkError.
 */
public class Speex implements Serializable {
	static {
		try {
			System.loadLibrary("stlport_shared");
			System.loadLibrary("speex");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public native int open(int compression);
	public void openDefault() {
		// Passes 6 as the compression argument.
		open(6);
	}
	
	public native int decode(byte encbytes[], int size, short decdata[]);

	public native int encode(short decdata[], int size, byte encbytes[]);
	
	public native int getEncodeFrameSize();
	
	public native void close();
	
	/**
	 * Writes a header for the given rate, channels and payload length into the caller's buffer.
	 */
	public native void creatSpeexHeader(int rate, int channels, int length, byte headerbuffer[]);
	
}
