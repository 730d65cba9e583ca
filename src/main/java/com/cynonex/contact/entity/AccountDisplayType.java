package com.cynonex.contact.entity;

/**
 * @Description The type of account used to display in contact.
 */
public interface AccountDisplayType {
    //abnormal account
    String ACCOUNT_UNKNOWN = "account_unknown";
    //call line account
    String ACCOUNT_CALL_LINE = "account_call_line";
    //UCM department
    String ACCOUNT_DEPART = "account_depart";
    //UCM favorites
    String ACCOUNT_FAVORITES = "account_favorites";
    //UCM ldap
    String ACCOUNT_LDAP = "account_ldap";
    //UCM meetings
    String ACCOUNT_MEETINGS = "account_meetings";
    //UCM phone contacts
    String ACCOUNT_PHONE_CONTACTS = "account_phone_contacts";
    //UCM personal contacts
    String ACCOUNT_PERSONAL_CONTACTS = "account_personal_contacts";
    //UCM instant message
    String ACCOUNT_IM = "account_im";
    //UCM live chat visitor
    String ACCOUNT_LIVE_CHAT_VISITOR = "account_livechat_visitor";
}
