/*
 * Adds to OnChangeListener a callback that delivers changed phone contacts as UCMContactInfo
 * entries.
 */
package com.cynonex.wave.ucm.contact;

import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;

import java.util.List;

public interface OnPhoneContactChangedListener extends OnChangeListener {

    void onPhoneContactChanged(List<UCMContactInfo> contacts);
}
