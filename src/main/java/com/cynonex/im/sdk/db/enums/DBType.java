/*
 * Integer codes 0 to 2 naming the account, contact version and contact tables.
 */
package com.cynonex.im.sdk.db.enums;

public interface DBType {
    /**
     * 账号信息表.
     */
    int TYPE_ACCOUNT = 0;
    /**
     * 通讯录版本表.
     */
    int TYPE_CONTACT_VER = 1;
    /**
     * 通讯录表.
     */
    int TYPE_CLOUD_CONTACT = 2;
}
