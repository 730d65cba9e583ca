/*
 * Sends an authorization request through HttpManager, either the anonymous request or the account
 * request, and turns the reply into a Toast or a call to LinkAuthCallBack. Each rejection path
 * dismisses the loading dialog and shows a message. The success path leaves the dialog showing and
 * hands subject, extension, secret, sign, time and admin status to the callback. onRequestError
 * goes to ErrorCode.error, and a nonzero errorCode is shown as the text ErrorCode.getError returns
 * for it.
 */
package com.cynonex.wave.ucm.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.cynonex.wave.ucm.bean.json.MCMAnonymousAuthEntity;
import com.cynonex.wave.ucm.bean.json.McmAccountAuthAddrEntity;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wavesdk.R;

public class LinkAuth {

    /*
     * 匿名用户登录
     */
    public static void getMCMAnonymousAuth(final Context context, String server, String confId,
                                           String displayName, String mcm_token, String confPass,
                                           String voip_password, final ProgressDialog loading, final LinkAuthCallBack callBack) {
        // Both result callbacks run after the request completes, which is why context, loading and
        // callBack are captured as finals. callBack must be non-null, because the success path
        // calls it without a check.
        HttpManager.instance(context).getMCMAnonymousAuth(server, confId, displayName, mcm_token, confPass,
                voip_password, new HttpManager.ObjectRequestResult() {
                    @Override
                    public void onRequestError(String message) {
                        dismissProgressDialog(loading);
                        ErrorCode.error(context);
                    }

                    @Override
                    public void onRequestSuccess(Object object, int errorCode) {
                        if (errorCode == 0) {
                            // The cast assumes HttpManager delivers an MCMAnonymousAuthEntity for
                            // this request; any other object type would throw ClassCastException.
                            MCMAnonymousAuthEntity entity = (MCMAnonymousAuthEntity) object;
                            // Checks run in order: a nonzero timeout, then a lock that only admins
                            // bypass, then an ended meeting. The first check that matches shows
                            // its message and stops.
                            if (entity.getTimeout() != 0) {
                                dismissProgressDialog(loading);
                                Toast.makeText(context, R.string.uri_timeout, Toast.LENGTH_LONG).show();
                                return;
                            }
                            boolean admin = "admin".equals(entity.getRole());
                            if (!admin && "yes".equals(entity.getIs_locked())) {
                                dismissProgressDialog(loading);
                                Toast.makeText(context, R.string.conf_lock, Toast.LENGTH_LONG).show();
                                return;
                            }
                            if (entity.isEnd()) {
                                dismissProgressDialog(loading);
                                Toast.makeText(context, R.string.conf_has_end, Toast.LENGTH_LONG).show();
                                return;
                            }
                            // The anonymous path always passes false for canJoinConf, and the
                            // extension fills the callback's uri slot.
                            callBack.onSuccess(entity.getSubject(), entity.getExtension(), entity.getSecret(),
                                    entity.getSign(), entity.getTime(), admin, false);
                        } else {
                            dismissProgressDialog(loading);
                            Toast.makeText(context, ErrorCode.getError(context, errorCode), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * 登录时请求链接授权
     *
     * @param context
     * @param server
     * @param kwargs
     * @param user
     * @param passcode
     * @param confPass
     * @param uri
     * @param accountId
     * @param skip_auth
     * @param loading
     * @param callBack
     */
    public static void getMcmAccountAuthByUri(final Context context, String server, String kwargs, String user,
                                              String passcode, String confPass, String uri, String accountId, boolean skip_auth,
                                              final ProgressDialog loading, final LinkAuthCallBack callBack) {
        // skip_auth is forwarded with the request and reused below to bypass the lock check.
        HttpManager.instance(context).getMcmAccountAuthByUri(server, kwargs, uri, user, passcode,
                confPass, accountId, skip_auth, new HttpManager.ObjectRequestResult() {
                    @Override
                    public void onRequestError(String message) {
                        dismissProgressDialog(loading);
                        ErrorCode.error(context);
                    }

                    @Override
                    public void onRequestSuccess(Object object, int errorCode) {
                        if (errorCode == 0) {
                            McmAccountAuthAddrEntity entity = (McmAccountAuthAddrEntity) object;
                            // canJoinConf is true only when the description is exactly "host
                            // exists"; any other text, or null, gives false.
                            boolean canJoinConf = "host exists".equals(entity.getDescription());
                            // Rejections are checked in order: meeting missing, locked, not
                            // started, ended, then failed authentication. Each one shows its own
                            // message, dismisses the dialog and returns.
                            if ("no".equals(entity.getSchedule_exist())) {
                                Toast.makeText(context, R.string.conf_not_exist, Toast.LENGTH_LONG).show();
                                dismissProgressDialog(loading);
                                return;
                            }
                            // A locked meeting blocks only non-admins, and only when skip_auth is
                            // false.
                            if (!skip_auth && !"admin".equals(entity.getRole()) && "yes".equals(entity.getIs_locked())) {
                                Toast.makeText(context, R.string.conf_lock, Toast.LENGTH_LONG).show();
                                dismissProgressDialog(loading);
                                return;
                            }
                            // schedule_start uses "no" for not started and "end" for finished; any
                            // other value lets the join continue.
                            if ("no".equals(entity.getSchedule_start())) {
                                Toast.makeText(context, R.string.conf_not_start, Toast.LENGTH_LONG).show();
                                dismissProgressDialog(loading);
                                return;
                            }
                            if ("end".equals(entity.getSchedule_start())) {
                                Toast.makeText(context, R.string.conf_has_end, Toast.LENGTH_LONG).show();
                                dismissProgressDialog(loading);
                                return;
                            }
                            if ("no".equals(entity.getAuthenticate())) {
                                Toast.makeText(context, R.string.auth_fail, Toast.LENGTH_LONG).show();
                                dismissProgressDialog(loading);
                                return;
                            }
                            // An empty or null extension from the server falls back to the user
                            // name passed in.
                            String extension = TextUtils.isEmpty(entity.getExtension()) ? user : entity.getExtension();
                            callBack.onSuccess(entity.getSubject(), extension, entity.getSecret(),
                                    entity.getSign(), entity.getTime(), "admin".equals(entity.getRole()),
                                    canJoinConf);
                        } else {
                            dismissProgressDialog(loading);
                            Toast.makeText(context, ErrorCode.getError(context, errorCode), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Tolerates a null dialog and one that is no longer showing, so every exit path can call it.
     */
    private static void dismissProgressDialog(ProgressDialog loading) {
        if (null != loading && loading.isShowing()) {
            loading.dismiss();
        }
    }


    /**
     * Success callback. The second parameter is named uri, but both callers pass the extension
     * there.
     */
    public interface LinkAuthCallBack {
        void onSuccess(String subject, String uri, String pwd, String sign, long time,
                       boolean admin, boolean canJoinConf);
    }

}
