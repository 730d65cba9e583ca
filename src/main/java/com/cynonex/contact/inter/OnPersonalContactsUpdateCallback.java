/*
 * Callback receiving a list of personal contacts, with the same signature as the list callback.
 */
package com.cynonex.contact.inter;

import com.cynonex.contact.entity.PersonalContacts;

import java.util.List;

public interface OnPersonalContactsUpdateCallback {

    void onPersonalContacts(List<PersonalContacts> list);
}
