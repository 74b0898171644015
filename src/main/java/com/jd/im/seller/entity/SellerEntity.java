/*
 * Serializable record of a seller account: identity, login credentials and preferences, server ip
 * and port, group, presence and online state. toString writes every field into one line.
 */
package com.jd.im.seller.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape, and adding or
 * renaming fields makes previously serialized copies fail to load.
 */
public class SellerEntity implements Serializable {

	public String pin;

	public String name;

	public String email;

	public String password;

	public int img;

	public String ip;

	public int port;

	public String group;

	public int count;

	public boolean isWaiter = false;

	public String sid;

	public long groupId;

	public int state;

	public String to;

	public int type;

	public int onlineWeb;

	public int presence;

	public String status;

	public String autoLogin;

	public String rembPwd;
	
	public int quickReplyState;

	@Override
	public String toString() {
		return "SellerEntity [pin=" + pin + ", name=" + name + ", email="
				+ email + ", password=" + password + ", img=" + img + ", ip="
				+ ip + ", port=" + port + ", group=" + group + ", count="
				+ count + ", isWaiter=" + isWaiter + ", sid=" + sid
				+ ", groupId=" + groupId + ", state=" + state + ", to=" + to
				+ ", type=" + type + ", onlineWeb=" + onlineWeb + ", presence="
				+ presence + ", status=" + status + ", autoLogin=" + autoLogin
				+ ", rembPwd=" + rembPwd + ", quick_reply_state="
				+ quickReplyState + "]";
	}

}
