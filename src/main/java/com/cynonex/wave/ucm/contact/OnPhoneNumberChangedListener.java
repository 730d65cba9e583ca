/*
 * Adds to OnChangeListener a callback that delivers a list of ContactNumber entries.
 */
package com.cynonex.wave.ucm.contact;

import com.cynonex.wave.ucm.ui.contact.entity.ContactNumber;

import java.util.List;

public interface OnPhoneNumberChangedListener extends OnChangeListener {

    void phoneContactNumbers(List<ContactNumber> numbers);
}
