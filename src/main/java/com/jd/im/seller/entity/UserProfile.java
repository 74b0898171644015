/*
 * Data holder for a user profile: nickname, avatar, signature, birthday, region, gender and
 * timestamps.
 */
package com.jd.im.seller.entity;

public class UserProfile {

	public int profileId;

	public String nickname;

	public String avatar;

	public String signature;

	public String birthday;

	public String region;

	public Long createTime;

	public Long updateTime;

	public Long lastLogin;

	public Integer gender;
}
