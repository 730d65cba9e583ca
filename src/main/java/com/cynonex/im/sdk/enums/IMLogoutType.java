/*
 * Logout reasons as int constants. Most reuse a status number shown in their names, such as 462 or
 * 804, while 100001 to 100003 are locally assigned and DEFAULT is -1. Several codes carry the same
 * meaning, for instance 803, 804 and 805 all mark registration as forbidden.
 */
package com.cynonex.im.sdk.enums;

/**
 * sdk退出的状态，状态并不是错误码，是多个错误码或者多个业务的集合
 */
public interface IMLogoutType {

    int DEFAULT = -1;

    int SERVER_CHANGE_462 = 462;

    int ERROR_437 = 437;

    int SERVER_CHANGE_467 = 467;

    int FORBIDDEN = 473;

    //1 服务器修改
    int SERVER_CHANGE_LOCAL = 100001;

    //1 CGI中 服务器修改
    int CGI_SERVER_CONFIG_CHANGE = 100002;

    //1 密码修改
    int PASSWORD_CHANGER = 470;

    //1 密码修改(wave)
    int SERVER_PWD_CHANGE_471 = 471;

    //1 需要Wave服务重新登录
    int SERVER_DISABLE_WAVE_483 = 483;

    //1 CGI中 注册禁止
    int CGI_REGISTER_FORBIDDEN = 100003;

    int SERVER_504 = 504;

    //1 用户不匹配
    int SERVER_505 = 505;

    //1 不在线
    int SERVER_609 = 609;

    //1 注册禁止
    int SERVER_803 = 803;

    //1 注册禁止
    int SERVER_804 = 804;

    //1 注册禁止
    int SERVER_805 = 805;

}
