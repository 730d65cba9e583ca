/*
 * Callbacks for personal contacts: listing yields an int result and UCMContactAccount list, while
 * delete, modify and add each report a ContactsBaseResponse; all four are abstract.
 */
package com.cynonex.im.sdk.callback;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.entity.ContactsBaseResponse;

import java.util.List;

public interface IMPersonalContactsListener extends IListener {

    void onPersonalContactsList(int requestId, int result, List<UCMContactAccount> dataList);

    void onPersonalContactsDelete(int requestId, ContactsBaseResponse baseResponse);

    void onPersonalContactsModify(int requestId, ContactsBaseResponse baseResponse);

    void onPersonalContactsAdd(int requestId, ContactsBaseResponse baseResponse);
}
