/*
 * Integer codes 0 to 3 naming the contact, department, personal contact and contact time zone
 * tables.
 */
package com.cynonex.im.sdk.db.enums;

public interface DBSeqType {
    /**
     * 通讯录表.
     */
    int TYPE_CONTACT = 0;
    /**
     * 部门表.
     */
    int TYPE_DEPARTMENT = 1;
    /**
     * 个人通讯录表.
     */
    int TYPE_PERSONAL_CONTACT = 2;

    /**
     * 联系人对应的时区表.
     */
    int TYPE_CONTACTS_TIME_ZONE = 3;
}
