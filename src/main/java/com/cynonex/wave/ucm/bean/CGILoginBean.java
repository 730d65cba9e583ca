/*
 * Plain holder for login data: user, full name, password, account index, sign, time, server, a
 * re-login flag and an HAInfoBean.
 */
package com.cynonex.wave.ucm.bean;

import com.cynonex.wave.ucm.network.entity.HAInfoBean;

public class CGILoginBean {
    public String user;
    public String fullName;
    public String password;
    public int accountIndex;
    public String sign;
    public long time;
    public String server;
    public boolean isReLogin;
    public HAInfoBean haInfoBean;
}
