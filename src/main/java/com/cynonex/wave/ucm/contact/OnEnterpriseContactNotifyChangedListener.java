/*
 * Server notices for enterprise contact, department and account status changes; only the status
 * notice carries data, as ContactStatusList entries.
 */
package com.cynonex.wave.ucm.contact;

import com.cynonex.im.sdk.entity.ExtensionStatusList;

import java.util.List;

public interface OnEnterpriseContactNotifyChangedListener {

    /**
     * 企业通讯录更新服务器通知
     */
    void onContactChanged();

    /**
     * 企业通讯录部门更新服务器通知
     */
    void onDepartmentChanged();

    /**
     * 联系人账号状态变更服务器通知
     */
    void onAccountStatusChanged(List<ExtensionStatusList.ContactStatusList> statusLists);

}
