/*
 * Stand-in for the Vivo push SDK's action listener, which no registry here serves: gets the
 * state after push is turned on or off (0 is success).
 */
package com.vivo.push;

public interface IPushActionListener {

    void onStateChanged(int state);
}
