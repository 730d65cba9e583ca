/*
 * Stand-in for the Xiaomi push SDK's logger interface, which no registry here serves: the
 * Xiaomi stand-in logs through the one set with Logger.setLogger.
 */
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {

    void setTag(String tag);

    void log(String content);

    void log(String content, Throwable t);
}
