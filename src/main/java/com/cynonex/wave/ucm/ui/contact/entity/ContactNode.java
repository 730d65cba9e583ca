package com.cynonex.wave.ucm.ui.contact.entity;

/**
 * One step of contact navigation: type 1 holds a contact, type 2 a department.
 */
public class ContactNode {
    private final int type;
    private final Object data;

    public ContactNode(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
