/*
 * Orders departments by ascending father id, so departments that share a parent end up next to
 * each other.
 */
package com.cynonex.wave.ucm.contact.component;

import com.cynonex.im.sdk.db.entity.IMDepartment;

import java.util.Comparator;

public class ContactDepartmentComparator implements Comparator<IMDepartment> {

    @Override
    public int compare(IMDepartment self, IMDepartment other) {
        return Long.compare(self.getFatherId(), other.getFatherId());
    }
}
