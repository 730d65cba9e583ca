/*
 * Lists int codes 1 to 7 naming where an invitee comes from.
 */
package com.cynonex.wave.ucm.ui.invite.bean;

public interface InviteType {
    int TYPE_FAVORITE = 1;
    int TYPE_LDAP = 2;
    int TYPE_PHONE = 3;
    int TYPE_CHAT = 4;
    int TYPE_EMAIL = 5;
    int TYPE_PERSONAL_CONTACT = 6;
    int TYPE_CALL_LINE = 7;
}
