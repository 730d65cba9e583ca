/*
 * XStream model for an "entry" element; its single value field has no accessor, so only toString
 * exposes it.
 */
package com.cynonex.wave.ucm.entity.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias(value = "entry")
public class Entry {

    private String value;

    @Override
    public String toString() {
        return "Entry{" +
                "value='" + value + '\'' +
                '}';
    }
}
