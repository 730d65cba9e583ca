/*
 * Callback that receives a list of contact time-zone entries in one call.
 */
package com.cynonex.contact.inter;

import com.cynonex.contact.entity.ContactsTimeZone;

import java.util.List;

public interface OnContactsTimezoneListCallback {

    void onContactsTimezoneList(List<ContactsTimeZone> list);

}
