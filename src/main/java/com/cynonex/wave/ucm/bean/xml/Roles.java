/*
 * Wraps a user's role names: each entry child element goes straight into the list with no wrapper
 * element, so User.isHost and User.isMe can test for "admin" and "you".
 */
package com.cynonex.wave.ucm.bean.xml;

import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;
import java.util.List;

public class Roles {

    @XStreamImplicit(itemFieldName="entry")
    private List<String> entries;

    public Roles() { }

    /**
     * A fresh empty list is returned when none was parsed, so entries added to that list are not
     * kept.
     */
    public List<String> getEntries() {
        return (entries == null) ? new ArrayList<>() : entries;
    }

    public void setEntries(List<String> entries) {
        this.entries = entries;
    }

    @Override
    public String toString() {
        return "Roles{" +
                "entries=" + entries +
                '}';
    }
}
