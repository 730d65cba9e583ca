package com.cynonex.wave.ucm.bean.permission;

/**
 * The logout privilege of a user: p is "0" when the user may not log out.
 */
public class Logout {

    private String p;

    public String getP() {
        return p;
    }

    @Override
    public String toString() {
        return "Logout{p='" + p + "'}";
    }
}
