/*
 * Serializable record of a chat user: account fields, server ip, port and host, group, presence
 * and a ChatInfo. Equality and hash follow pin, ip and port, while ordering follows presence and
 * then pin, so two entries can compare as 0 yet be unequal when only their ip or port differ.
 */
package com.jd.im.seller.entity;

import com.jd.im.seller.message.ChatInfo;

import java.io.Serializable;

public class UserEntity implements Serializable, Comparable {

	/** pin */
	public String pin;

	public String name;

	/** 邮箱 */
	public String email;

	/** 密码 */
	public String password;

	public int img;

	/** ip */
	public String ip;

	/** port */
	public int port;

	public String group;

	public int count;

	public boolean isWaiter = false;

	public String sid;

	/** 组ID */
	public long groupId;

	public int state;

	public String to;

	/** 服务器地址 */
	public String host;

	public int type;

	public int onlineWeb;

	/** presence */
	public int presence;

	/** status */
	public String status;
	public ChatInfo chatInfo;

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public void setImg(int img) {
		this.img = img;
	}

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns 1 when this presence is lower than target's, -1 when it is higher, and pin order
	 * when they are equal, so an ascending sort lists higher presence first; presence 3 against 1
	 * gives -1. A null target gives -1, and equal presences need both pins non-null or this throws
	 * NullPointerException.
	 */
	public int comparePresence(UserEntity target) {
		int r = -1;
		if (target != null) {
			if (presence < target.presence) {
				r = 1;
			} else if (presence <= target.presence) {
				r = pin.compareTo(target.pin);
			}
		}

		return r;
	}

	@Override
	public int compareTo(Object other) {
		// The cast throws ClassCastException for anything but a UserEntity.
		return comparePresence((UserEntity) other);
	}

	public String getIp() {
		return ip;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public int getPort() {
		return port;
	}

	/**
	 * Equal means same pin (null-safe), ip and port, which the hash follows. The other entry's ip
	 * must be non-null, or this throws NullPointerException.
	 */
	@Override
	public boolean equals(Object oo) {
		if (oo instanceof UserEntity) {
			UserEntity e = (UserEntity) oo;
			if ((e.getPin() == null ? pin == null : e.getPin().equals(pin))
					&& e.getIp().equals(ip)
					&& e.getPort() == port) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Null fields add 0, so an entry with only port 6180 set hashes to 6180.
		return ((pin == null ? 0 : pin.hashCode()) * 31 + (ip == null ? 0 : ip.hashCode())) * 31 + port;
	}
	public int getImg() {
		return img;
	}
	public String getSid() {
		return sid;
	}
	@Override
	public String toString() {
		return "UserEntity [pin=" + pin + ", name=" + name + ", email="
				+ email + ", password=" + password + ", img=" + img + ", ip="
				+ ip + ", port=" + port + ", group=" + group + ", count="
				+ count + ", isWaiter=" + isWaiter + ", sid=" + sid
				+ ", groupId=" + groupId + ", state=" + state + ", to=" + to
				+ ", host=" + host + ", type=" + type + ", onlineWeb="
				+ onlineWeb + ", presence=" + presence + ", status=" + status
				+ ", chatinfo=" + chatInfo + "]";
	}

	

}
