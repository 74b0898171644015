/*
 * Represents one entry in a recent-chat list: who the chat is with, the last message, time, counts
 * and its ChatInfo. Identity is the sid alone, so lists and hash sets treat two entries with the
 * same sid as the same chat.
 */
package com.jd.im.seller.entity;

import com.jd.im.seller.message.ChatInfo;

public class RecentChatEntity {

	public String duration;

	public String localFilePath;

	public String pin;

	public int img;

	public int count;

	public String from;

	public String to;

	public String time;

	public CharSequence msg;

	public String sid;

	public Boolean isComMsg;

	/**
	 * New entries start unmuted and with state 1, and the full constructor leaves muted, state, to
	 * and unread at their defaults.
	 */
	public Boolean muted = false;

	public ChatInfo chatInfo;

	public int state = 1;

	public int unread;

	public RecentChatEntity() {
	}

	public RecentChatEntity(String duration, String localFilePath, String pin,
			int img, int count, String from, String time, CharSequence msg,
			String sid, Boolean isComMsg, ChatInfo info) {
		this.duration = duration;
		this.localFilePath = localFilePath;
		this.pin = pin;
		this.img = img;
		this.count = count;
		this.from = from;
		this.time = time;
		this.msg = msg;
		this.sid = sid;
		this.isComMsg = isComMsg;
		this.chatInfo = info;
	}

	public int getImg() {
		return img;
	}

	public int getCount() {
		return count;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getTime() {
		return time;
	}

	/**
	 * Equality and hash depend only on sid. The other entry's sid must be non-null, or this throws
	 * NullPointerException.
	 */
	@Override
	public boolean equals(Object other) {
		if (other != null) {
			if (other == this) {
				return true;
			} else if (other instanceof RecentChatEntity) {
				return ((RecentChatEntity) other).sid.equals(sid);
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		// A null sid hashes to 0, so an entry stays hashable before its sid is set, and the hash
		// still depends only on sid, as equals does.
		return sid == null ? 0 : sid.hashCode();
	}

	public CharSequence getMsg() {
		return msg;
	}

	@Override
	public String toString() {
		// The trailing part comes from Object.toString, so it shows the class name and identity
		// hash code.
		return "RecentChatEntity [duration=" + duration
				+ ", localFilePath=" + localFilePath + ", pin=" + pin + ", img="
				+ img + ", count=" + count + ", from=" + from + ", to=" + to
				+ ", time=" + time + ", msg=" + msg + ", sid=" + sid
				+ ", isComMsg=" + isComMsg + ", chatinfo=" + chatInfo
				+ ", toString()=" + super.toString() + "]";
	}

}
