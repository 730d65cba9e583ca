package com.cynonex.contact.entity;

/**
 * @Description The account types, like personal, conference
 */
public interface AccountType {
    //personal contact
    String ACCOUNT_PERSONAL = "personal";
    //sip account
    String ACCOUNT_SIP = "SIP";
    //fxs1 account
    String ACCOUNT_FXS1 = "FXS1";
    //fxs2 account
    String ACCOUNT_FXS2 = "FXS2";
    //iax account
    String ACCOUNT_IAX = "IAX";
    //conference account
    String ACCOUNT_CONFERENCE = "conference_room";
    //video account
    String ACCOUNT_VIDEO = "videoconf_room";
    //ldap account
    String ACCOUNT_LDAP = "ldap";
    //sip web rtc accounts
    String ACCOUNT_SIP_WEB = "SIP(WebRTC)";
}
