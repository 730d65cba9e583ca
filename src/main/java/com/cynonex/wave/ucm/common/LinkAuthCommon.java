/*
 * Runs the two join-by-link authorization requests and turns each server reply into exactly one
 * listener call. getMCMAnonymousAuth and getMcmAccountAuthByUri pass fields of a LinkAuthBean to
 * HttpManager. When a reply arrives, its entity is checked in a fixed order. The first failing
 * check calls onFail with a code and a string resource text. If every check passes, onSuccess
 * receives the subject, extension, secret, sign, time and role flags. Every failure path also
 * dismisses the optional loading dialog.
 */
package com.cynonex.wave.ucm.common;

import android.content.Context;
import android.text.TextUtils;

import com.cynonex.wave.ucm.bean.json.MCMAnonymousAuthEntity;
import com.cynonex.wave.ucm.bean.json.McmAccountAuthAddrEntity;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.view.dialog.UCMLoading;
import com.cynonex.wavesdk.R;

public class LinkAuthCommon {

    /**
     * Anonymous join: asks the server for a join grant using only the link data. Host status comes
     * from the role field of the reply.
     */
    public static void getMCMAnonymousAuth(Context context, LinkAuthBean linkAuthBean, UCMLoading loading, LinkAuthListener callBack) {
        HttpManager.instance(context).getMCMAnonymousAuth(linkAuthBean.server, linkAuthBean.number,
                linkAuthBean.password, linkAuthBean.scheduleId, linkAuthBean.relatedInfo, linkAuthBean.joinMeetingValue, new HttpManager.ObjectRequestResult() {
                    @Override
                    public void onRequestError(String error) {
                        dismissProgressDialog(loading);
                        // A transport error always maps to one join-link error from ErrorCode, and
                        // the error text is ignored.
                        ErrorCode.ErrorBean errorBean = ErrorCode.errorBeanByJoinLink(context);
                        callBack.onFail(errorBean.errorCode, errorBean.res);
                    }

                    @Override
                    public void onRequestSuccess(Object object, int resultCode) {
                        if (resultCode == 0) {
                            MCMAnonymousAuthEntity entity = (MCMAnonymousAuthEntity) object;
                            // Checks run in order and the first match wins: timeout, then lock,
                            // then end. Example: a guest joining a conference that is both locked
                            // and ended gets 1107, not 1111.
                            if (entity.getTimeout() != 0) {
                                dismissProgressDialog(loading);
                                callBack.onFail(1108, context.getString(R.string.uri_timeout));
                                return;
                            }
                            // Only the exact role "admin" counts as host. A null role gives false,
                            // so the lock check applies.
                            boolean isHost = "admin".equals(entity.getRole());
                            if (!isHost && "yes".equals(entity.getIs_locked())) {
                                dismissProgressDialog(loading);
                                callBack.onFail(1107, context.getString(R.string.conf_lock));
                                return;
                            }
                            if (entity.isEnd()) {
                                dismissProgressDialog(loading);
                                callBack.onFail(1111, context.getString(R.string.conf_has_end));
                                return;
                            }
                            // This path never reports a link join or a wait, so both flags are
                            // false. The loading dialog is left as it is on success.
                            callBack.onSuccess(entity.getSubject(), entity.getExtension(), entity.getSecret(), entity.getSign(), entity.getTime(), isHost, false, false);
                        } else {
                            dismissProgressDialog(loading);
                            // A nonzero result is passed on as the error code, with its text
                            // looked up by ErrorCode.
                            callBack.onFail(resultCode, ErrorCode.getError(context, resultCode));
                        }
                    }
                });
    }

    /**
     * Account join: also sends the user, identification and skipAuth. The reply is checked for
     * existence, lock, start state and authentication, in that order.
     */
    public static void getMcmAccountAuthByUri(Context context, LinkAuthBean linkAuthBean, UCMLoading loading, LinkAuthListener callBack) {
        HttpManager.instance(context).getMcmAccountAuthByUri(linkAuthBean.server, linkAuthBean.number,
                linkAuthBean.password, linkAuthBean.user, linkAuthBean.scheduleId, linkAuthBean.identification, linkAuthBean.relatedInfo, linkAuthBean.skipAuth, new HttpManager.ObjectRequestResult() {
                    @Override
                    public void onRequestError(String error) {
                        dismissProgressDialog(loading);
                        ErrorCode.ErrorBean errorBean = ErrorCode.errorBeanByJoinLink(context);
                        callBack.onFail(errorBean.errorCode, errorBean.res);
                    }

                    @Override
                    public void onRequestSuccess(Object object, int resultCode) {
                        if (resultCode == 0) {
                            McmAccountAuthAddrEntity entity = (McmAccountAuthAddrEntity) object;
                            // Each check compares against the literal first, so null fields never
                            // match. For example, a null schedule_exist does not count as "no" and
                            // the flow continues.
                            boolean isLink = "host exists".equals(entity.getDescription());
                            if ("no".equals(entity.getSchedule_exist())) {
                                callBack.onFail(1109, context.getString(R.string.conf_not_exist));
                                dismissProgressDialog(loading);
                                return;
                            }
                            // The lock only stops non-admins, and skipAuth skips the lock check
                            // altogether.
                            if (!linkAuthBean.skipAuth && !"admin".equals(entity.getRole())) {
                                if ("yes".equals(entity.getIs_locked())) {
                                    callBack.onFail(1107, context.getString(R.string.conf_lock));
                                    dismissProgressDialog(loading);
                                    return;
                                }
                            }

                            // "no" gives 1110 and "end" gives 1111. Any other start value,
                            // including null, continues.
                            if ("no".equals(entity.getSchedule_start())) {
                                callBack.onFail(1110, context.getString(R.string.conf_not_start));
                                dismissProgressDialog(loading);
                                return;
                            } else {
                                if ("end".equals(entity.getSchedule_start())) {
                                    callBack.onFail(1111, context.getString(R.string.conf_has_end));
                                    dismissProgressDialog(loading);
                                    return;
                                }
                            }
                            if ("no".equals(entity.getAuthenticate())) {
                                callBack.onFail(1112, context.getString(R.string.auth_fail));
                                dismissProgressDialog(loading);
                                return;
                            }
                            // If the reply has no extension, the user from the bean is reported
                            // instead.
                            String user = TextUtils.isEmpty(entity.getExtension()) ? linkAuthBean.user : entity.getExtension();
                            callBack.onSuccess(entity.getSubject(),
                                    user, entity.getSecret(), entity.getSign(), entity.getTime(), "admin".equals(entity.getRole()), isLink, "yes".equals(entity.getNeed_wait()));
                        } else {
                            dismissProgressDialog(loading);
                            // -52 becomes 1113 with a password prompt only when the bean had no
                            // password. If a password was given, -52 is passed on like any other
                            // code.
                            if (resultCode == -52 && TextUtils.isEmpty(linkAuthBean.password)) {
                                callBack.onFail(1113, context.getString(R.string.join_conf_need_input_password));
                            } else {
                                callBack.onFail(resultCode, ErrorCode.getError(context, resultCode));
                            }
                        }
                    }
                });
    }

    /**
     * Accepts a null dialog and skips dismiss when the dialog is not showing, so repeated calls do
     * no harm.
     */
    private static void dismissProgressDialog(UCMLoading loading) {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    public interface LinkAuthListener {
        void onSuccess(String subject, String extension, String secret, String sign, long time, boolean host, boolean link, boolean needWait);

        void onFail(int errorCode, String error);
    }

    /**
     * Holds the request inputs. The anonymous path reads joinMeetingValue. The account path reads
     * user, identification and skipAuth instead.
     */
    public static class LinkAuthBean {
        public int account;
        public String server;
        public String number;
        public String password;
        public String scheduleId;
        public String identification;
        public String user;
        public boolean skipAuth;
        public String relatedInfo;
        public boolean isLinkJoin = false;
        public String joinMeetingValue;

        public LinkAuthBean(int account, String server, String number, String password, String scheduleId, String relatedInfo, String joinMeetingValue) {
            this.account = account;
            this.server = server;
            this.number = number;
            this.password = password;
            this.scheduleId = scheduleId;
            this.relatedInfo = relatedInfo;
            this.joinMeetingValue = joinMeetingValue;
        }

        /**
         * Adds the account-path fields. With the shorter constructor, user and identification stay
         * null and skipAuth stays false.
         */
        public LinkAuthBean(int account, String server, String number, String password, String scheduleId, String relatedInfo, String identification, String user, boolean skipAuth, String joinMeetingValue) {
            this(account, server, number, password, scheduleId, relatedInfo, joinMeetingValue);
            this.identification = identification;
            this.user = user;
            this.skipAuth = skipAuth;
        }
    }
}
