/*
 * Callbacks for contact time zones: list and update results carry an int result plus
 * ContactsTimeZone entries, while deletion reports only a list of imIds.
 */
package com.cynonex.im.sdk.callback;

import com.cynonex.contact.entity.ContactsTimeZone;

import java.util.List;

public interface IMContactsTimezoneListener extends IListener {
    /**
     * 获取联系人时区列表回调
     */
    void onContactsTimezoneList(int requestId, int result, List<ContactsTimeZone> dataList);


    /**
     * 修改联系人时区回调
     */
    void onUpdateContactsTimezone(int requestId, int result, List<ContactsTimeZone> dataList);

    /**
     * 删除联系人时区回调
     */
    void onDeleteContactsTimeZone(int requestId, List<Long> imIds);
}
