/*
 * Extends OnChangeListener with the changed enterprise contact accounts and with lists of contact
 * statuses from ExtensionStatusList.
 */
package com.cynonex.wave.ucm.contact;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.entity.ExtensionStatusList;

import java.util.List;

public interface OnEnterpriseContactChangedListener extends OnChangeListener {

    void onEnterpriseContactChanged(List<UCMContactAccount> accounts);

    void onContactStatusChanged(List<ExtensionStatusList.ContactStatusList> statusLists);

}
