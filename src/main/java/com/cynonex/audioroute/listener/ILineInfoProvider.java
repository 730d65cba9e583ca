/*
 * Supplies the ILineInfo of whatever object implements it.
 */
package com.cynonex.audioroute.listener;

public interface ILineInfoProvider {
    ILineInfo getLineInfo();
}
