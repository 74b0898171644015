/*
 * Named list of users with unread, online and offline counters.
 */
package com.jd.im.seller.entity;

import java.util.List;

public class UserGroup {

    private String name;

    private List<UserEntity> items;

    public UserGroup() {
    }

    public UserGroup(String name, List<UserEntity> items) {
        this.name = name;
        this.items = items;
    }

    /**
     * The no-argument constructor leaves items null, so this and getItem then throw
     * NullPointerException.
     */
    public int size() {
        return items.size();
    }

    public UserEntity getItem(int index) {
        return items.get(index);
    }

    public String getName() {
        return name;
    }

    public int unreadCount;

    public int onlineCount;

    public int offlineCount;
}
