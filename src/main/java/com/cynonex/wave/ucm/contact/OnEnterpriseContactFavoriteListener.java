/*
 * Single callback reporting a favorite operation's success, with an int code.
 */
package com.cynonex.wave.ucm.contact;

public interface OnEnterpriseContactFavoriteListener {

    void onFavoriteSuccess(int code);
}
