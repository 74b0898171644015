/*
 * Data holder for one chat message: ids, sender, receiver, content, type, status, time and media
 * paths.
 */
package com.jd.im.seller.entity;

public class MessageEntity {

	public String thumb;

	public String mediaPath;

	public String msgId;

	public String sender;

	public String receiver;

	public String extra;
	
	public Integer time;

	public String content;

	public int msgType;

	public Integer status;
}
