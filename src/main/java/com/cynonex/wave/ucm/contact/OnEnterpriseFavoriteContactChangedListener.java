/*
 * Adds to OnChangeListener a callback that delivers changed enterprise favorite contact accounts.
 */
package com.cynonex.wave.ucm.contact;

import com.cynonex.contact.entity.UCMContactAccount;

import java.util.List;

public interface OnEnterpriseFavoriteContactChangedListener extends OnChangeListener {

    void onEnterpriseFavoriteContactChanged(List<UCMContactAccount> accounts);

}
