/*
 * Callback that receives a list of personal contacts in one call.
 */
package com.cynonex.contact.inter;

import com.cynonex.contact.entity.PersonalContacts;

import java.util.List;

public interface OnPersonalContactsListCallback {

    void onPersonalContacts(List<PersonalContacts> list);
}
