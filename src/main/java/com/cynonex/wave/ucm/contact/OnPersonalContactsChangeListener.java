/*
 * Delivers the changed personal contacts as a list of UCMContactAccount entries.
 */
package com.cynonex.wave.ucm.contact;

import com.cynonex.contact.entity.UCMContactAccount;

import java.util.List;

public interface OnPersonalContactsChangeListener {
    void onPersonalContactsChanged(List<UCMContactAccount> accounts);
}
