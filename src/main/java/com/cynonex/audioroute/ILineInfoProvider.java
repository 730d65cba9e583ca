/*
 * Single-method source from which callers fetch the current call's ILineInfo.
 */
package com.cynonex.audioroute;

public interface ILineInfoProvider {
    /** 获取当前通话信息 */
    ILineInfo getLineInfo();
}
