/*
 * Single callback for department changes, carrying no data.
 */
package com.cynonex.wave.ucm.contact;

public interface OnEnterpriseDepartmentChangedListener {

    void onDepartmentChanged();

}
