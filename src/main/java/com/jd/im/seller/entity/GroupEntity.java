/*
 * Data holder for a group's names, id, status, working hours, type and seller name.
 */
package com.jd.im.seller.entity;

public class GroupEntity {

    public String name;

    public String groupName;

    public long groupId;

    public Integer status;

    public String workTime;

    public int type;

    public String sellerName;

    private int img;

    private String label;

    /**
     * Prints the private img and label alongside the public fields, with label written under the
     * key lable.
     */
    @Override
    public String toString() {
        return "GroupEntity [img=" + img + ", name=" + name + ", lable="
                + label + ", groupName=" + groupName + ", groupId=" + groupId
                + ", status=" + status + ", workTime=" + workTime + ", type="
                + type + ", sellerName=" + sellerName + "]";
    }


}
