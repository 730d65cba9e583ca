/*
 * Resolves the public web URL prefix used for temporary chat links and reports each outcome
 * through InnerListener, tagged with the scene passed to startRequest. A prefix already held by
 * the manager makes startRequest return at once without a callback. Otherwise a stored preference
 * value is used, and an HTTP request is issued only when that value is empty.
 * mOnRequestGetHttpServerUrl stops a second call from issuing another request while one is
 * running, and that second call's scene gets no callback. Every accepted URL passes through
 * setPublicUrl, which prepends https when no scheme is present.
 */
package com.cynonex.wave.ucm.ui.setting.tempchatlink;

import android.app.Application;
import android.text.TextUtils;

import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.network.HttpManager;

public class TempLinkUrlPrefixManager {
    public static final String TAG = TempLinkUrlPrefixManager.class.getSimpleName();
    public static final String HTTP = "http://";
    public static final String HTTPS = "https://";

    /**
     * True while a server request is running; both callbacks clear it before the listener runs.
     */
    private boolean mOnRequestGetHttpServerUrl;
    private boolean mLoaded;
    /**
     * Set to true only by setPublicUrl; a failed request leaves it false from the reset before the
     * request.
     */
    private boolean mSuccess;
    private String mPublicUrl;
    private InnerListener mListener;

    public interface InnerListener {
        void onUrlPrefixLoaded(TempLinkRequestScenes scenes, boolean success);
    }

    public void setListener(InnerListener listener) {
        mListener = listener;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public String getPublicUrl() {
        return mPublicUrl;
    }

    // request url prefix
    public void startRequest(TempLinkRequestScenes scenes) {
        // Once a prefix is held, later calls fire no callback, so the value must be read through
        // getPublicUrl.
        if (!TextUtils.isEmpty(mPublicUrl)) {
            return;
        }

        Application application = UCMConfig.instance().getAppContext();
        // A previously stored prefix avoids the network call and is reported as a success straight
        // away.
        String publicUrl = SharePreferenceUtil.getPublicWebUrl(application, 0);

        UCMLog.i(TAG, "startRequest: publicUrl: " + publicUrl);
        if (!TextUtils.isEmpty(publicUrl)) {
            setPublicUrl(scenes, publicUrl);
            return;
        }

        if (mOnRequestGetHttpServerUrl) {
            return;
        }

        mOnRequestGetHttpServerUrl = true;
        // Reset before the request so that isLoaded and isSuccess read false while it runs.
        mLoaded = false;
        mSuccess = false;

        HttpManager.instance(application).getHttpServer(0, new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestError(String errorCode) {
                UCMLog.i(TAG, "startRequest error");
                mOnRequestGetHttpServerUrl = false;
                // A failed request still counts as loaded, with mSuccess left false.
                mLoaded = true;
                if (mListener != null) {
                    mListener.onUrlPrefixLoaded(scenes, false);
                }
            }

            @Override
            public void onRequestSuccess(Object object, int responseCode) {
                mOnRequestGetHttpServerUrl = false;
                mLoaded = true;
                // A non-zero response code or a null body is treated as a failure.
                if (responseCode != 0 || object == null) {
                    UCMLog.i(TAG, "startRequest failed");
                    if (mListener != null) {
                        mListener.onUrlPrefixLoaded(scenes, false);
                    }
                    return;
                }

                UCMLog.i(TAG, "startRequest success");
                // The success payload is expected to be a String; any other type would fail this
                // cast.
                String publicWebUrl = (String) object;
                if (TextUtils.isEmpty(publicWebUrl)) {
                    if (mListener != null) {
                        mListener.onUrlPrefixLoaded(scenes, false);
                    }
                    return;
                }

                setPublicUrl(scenes, publicWebUrl);
            }
        });
    }

    private void setPublicUrl(TempLinkRequestScenes scenes, String publicUrl) {
        if (!publicUrl.startsWith(HTTPS) && !publicUrl.startsWith(HTTP)) {
            publicUrl = HTTPS + publicUrl;
        }

        UCMLog.i(TAG, "setPublicUrl:" + publicUrl);
        mLoaded = true;
        mSuccess = true;
        mPublicUrl = publicUrl;
        if (mListener != null) {
            mListener.onUrlPrefixLoaded(scenes, true);
        }
    }
}
