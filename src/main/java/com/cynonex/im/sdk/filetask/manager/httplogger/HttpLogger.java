/*
 * Routes each OkHttp logging line to the SDK debug log, tagged as OkhttpLog[tag] with the caller's
 * tag inserted.
 */
package com.cynonex.im.sdk.filetask.manager.httplogger;

import com.cynonex.im.sdk.common.IMLog;

public class HttpLogger implements HttpLoggingInterceptor.Logger {
    /**
     * Okhttp log print class
     * */

    @Override
    public void log(Object tag,String message) {
        IMLog.d(String.format("OkhttpLog[%s]", tag), message);
    }
}
