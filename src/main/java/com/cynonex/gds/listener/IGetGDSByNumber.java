/*
 * Single callback reporting success or failure as one boolean.
 */
package com.cynonex.gds.listener;

public interface IGetGDSByNumber {
    void callBack(boolean isSuccess);
}
