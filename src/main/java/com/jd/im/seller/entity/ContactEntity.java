/*
 * Plain data holder for one contact's identity, contact details, group, level, avatar and remark.
 */
package com.jd.im.seller.entity;

public class ContactEntity {

	public String pin;

	public String name;

	public String address;

	public String email;

	public String phone;

	public Integer groupId;

	public int level;

	public String avatar;
	
	public String remark;
}
