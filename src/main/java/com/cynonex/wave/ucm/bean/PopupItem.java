/*
 * Pairs a display name with an integer id for popup entries, and declares the allowed ids as an
 * IntDef annotation.
 */
package com.cynonex.wave.ucm.bean;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PopupItem {
    private String itemName;
    private int itemId;


    public PopupItem(String itemName, int itemId) {
        this.itemName = itemName;
        this.itemId = itemId;
    }

    public String getItemName() {
        // Null names are returned as "" so callers can display them directly.
        return itemName==null?"":itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    /**
     * SOURCE retention keeps this annotation only for compile-time and lint checks; at run time
     * the ids are plain ints.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            Id.CHAT_SESSION_TOP
            , Id.CHAT_SESSION_SETTING
            , Id.CHAT_SESSION_HIDDEN
            , Id.CHAT_SESSION_DELETE
            , Id.CHAT_SESSION_CLEAR
            , Id.CHAT_SESSION_DND
    })
    public  @interface Id {
        // Values run 0 to 5 with no gaps; a new id must be added both here and to the IntDef list
        // above, or lint will reject it where the annotation is applied.
        int CHAT_SESSION_TOP        =   0x00;
        int CHAT_SESSION_SETTING    =   0x01;
        int CHAT_SESSION_HIDDEN     =   0x02;
        int CHAT_SESSION_DELETE     =   0x03;
        int CHAT_SESSION_CLEAR      =   0x04;
        int CHAT_SESSION_DND        =   0x05;
    }
}
