/*
 * Sends one IM request and routes its reply, timeout or socket close back to a caller callback,
 * with an optional loading dialog and toasts. The Builder collects settings, and build() validates
 * them, registers a MessageImpl listener with IMListenerManage, and observes the activity
 * lifecycle when the context is an AppCompatActivity. send() gets the request entity from
 * OnRequestCallback and records its tid. Incoming messages are matched by action, tid and expected
 * type, and the "im" JSON is parsed into T and handed to OnResponseCallback. The listener is then
 * removed, after two matches in EXCEPTED_BOTH mode, and destroying the activity tears down dialog,
 * listener and observer.
 */
package com.cynonex.wave.ucm.ui.chat.base;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.cynonex.im.sdk.IMListenerManage;
import com.cynonex.im.sdk.common.IMUtil;
import com.cynonex.im.sdk.entity.IMBaseEntity;
import com.cynonex.im.sdk.entity.IMRequestEntity;
import com.cynonex.im.sdk.entity.IMTimeoutEntity;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.ui.chat.util.GsonUtil;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.view.dialog.UCMLoading;
import com.cynonex.wavesdk.R;
import com.garnelio.common.NetWorkStatusHelper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/************************************************************************
 ** 1.发送请求与监听响应是高度耦合的。
 ** 2.该类的对象有生命周期的限制，与 Activity/Fragment相互对应。
 ** 3.该类对象应能及时销毁，回收响应监听，避免资源浪费。
 ************************************************************************/
public class IMRequest<T> implements LifecycleEventObserver {

    public static final String TAG = "IMRequest";

    /**
     * Tid of the sent request, set in send() from the request entity and 0 before that; incoming
     * message tids and timeout map keys are compared against it.
     */
    private long mRequestTid;
    /**
     * Validated settings, read by every handler below.
     */
    private Builder<T> mBuilder;
    /**
     * Created on the first showLoading call and reused for later shows.
     */
    private UCMLoading mLoading;
    /**
     * Kept so the same instance that was added to IMListenerManage can be removed again.
     */
    private IMRequest<T>.MessageImpl mMessageImpl;
    /**
     * Held weakly so a pending request does not keep the activity alive.
     */
    private WeakReference<Context> mContext;
    /**
     * Matched messages so far, counted only in EXCEPTED_BOTH mode by canUnsubscribe.
     */
    private int count;

    /**
     * Validation runs first so mBuilder and mContext are set before the listener is registered and
     * getContext is used. Any exception is logged rather than thrown, so build() returns an
     * instance either way.
     */
    private IMRequest(Builder<T> builder) {
        try {
            checkParameter(builder);
            registerMessageListener();
            addLifecycleObserver();
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG, "IMRequest: %s", e.toString());
        }
    }

    /**
     * Requires a builder, a context, a type or class, and a non-empty action; fields are stored
     * only after every check passes.
     */
    private void checkParameter(Builder<T> builder) throws NullPointerException {
        if (builder == null) {
            throw new NullPointerException("the builder is null");
        }
        if (builder.context == null) {
            throw new NullPointerException("the context is null");
        }
        // Either responseType or response(Class) satisfies this check; getResult prefers type when
        // both are set.
        if (builder.type == null && builder.clz == null) {
            throw new NullPointerException("the gson type is null");
        }
        if (TextUtils.isEmpty(builder.action)) {
            throw new NullPointerException("the action is empty");
        }

        mBuilder = builder;
        mContext = new WeakReference<>(mBuilder.context);
    }

    /**
     * The listener receives all IM traffic from the manager, and filtering by tid, action and
     * account happens in the handlers below.
     */
    private void registerMessageListener() {
        mMessageImpl = new IMRequest.MessageImpl();
        IMListenerManage.instance().addMessageListener(mMessageImpl);
    }

    private void unregisterMessageListener() {
        IMListenerManage.instance().removeMessageListener(mMessageImpl);
    }

    /**
     * Only an AppCompatActivity context gets lifecycle cleanup; with any other context the
     * listener stays until a response, timeout or disconnect removes it.
     */
    private void addLifecycleObserver() {
        AppCompatActivity activity = getAppCompatActivity();
        if (null != activity) {
            activity.getLifecycle().addObserver(this);
        }
    }

    private void removeLifecycleObserver() {
        AppCompatActivity activity = getAppCompatActivity();
        if (null != activity) {
            activity.getLifecycle().removeObserver(this);
        }
    }

    /**
     * Returns null when the context has been collected or is not an AppCompatActivity.
     */
    private AppCompatActivity getAppCompatActivity() {
        Context context = getContext();
        if (context instanceof AppCompatActivity) {
            return (AppCompatActivity) context;
        }
        return null;
    }

    private Context getContext() {
        return mContext == null ? null : mContext.get();
    }

    private void showLoading() {
        Context context = getContext();
        if (null != context && (null == mLoading)) {
            mLoading = new UCMLoading(context);
        }

        if (!mLoading.isShowing()) {
            mLoading.show();
        }
    }

    private void dismissLoading() {
        if (null != mLoading && mLoading.isShowing()) {
            mLoading.dismiss();
        }
    }

    /**
     * Called only for matched replies with a non-zero code; a custom errorMsg takes priority over
     * the text ErrorCode maps from retCode.
     */
    private void showErrorToast(int retCode) {
        Context context = getContext();
        if (null != context && mBuilder.showErrorToast) {
            String msg;
            if (!TextUtils.isEmpty(mBuilder.errorMsg)) {
                msg = mBuilder.errorMsg;
            } else {
                msg = ErrorCode.getServerErrorCode(context, retCode);
            }
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            L.w(TAG, "showErrorToast context: " + context + ", showErrorToast: " + mBuilder.showErrorToast);
        }
    }

    /**
     * Message priority: failedMsg, then the network tip when no network is available, then the
     * generic network error.
     */
    private void showFailedToast() {
        Context context = getContext();
        if (null != context && mBuilder.showFailedToast) {
            String msg;
            if (!TextUtils.isEmpty(mBuilder.failedMsg)) {
                msg = mBuilder.failedMsg;
            } else if (!NetWorkStatusHelper.isNetAvailable(context)) {
                msg = context.getString(R.string.tip_network_error);
            } else {
                msg = context.getString(R.string.network_error);
            }
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            L.w(TAG, "showFailedToast context: " + context + ", showFailedToast: " + mBuilder.showFailedToast);
        }
    }

    public long getRequestTid() {
        return mRequestTid;
    }

    /**
     * If isRequested is true, the tid is stored and either the loading dialog is shown or
     * onRequestSending is called. If it is false, a failure toast is shown and the callback fires
     * at once with retCode 407, and the listener stays registered. A null callback or null entity
     * is only logged.
     */
    public void send() {
        if (null != mBuilder.onRequestCallback) {
            IMRequestEntity requestEntity = mBuilder.onRequestCallback.requestBody();
            if (null != requestEntity) {
                if (requestEntity.isRequested) {
                    // Must be stored before the reply arrives, or onResponse cannot match it.
                    mRequestTid = requestEntity.tid;
                    if (mBuilder.showLoading) {
                        showLoading();
                    } else if (null != mBuilder.onRequestSendCallback) {
                        mBuilder.onRequestSendCallback.onRequestSending();
                    }
                } else {
                    showFailedToast();
                    Response<T> response = new Response<>();
                    response.tid = requestEntity.tid;
                    response.account = mBuilder.account;
                    // mRequestTid is not updated on this path; the entity's tid goes only into the
                    // response.
                    response.retCode = 407;
                    onResponseCallback(false, response);
                }
            } else {
                L.e(TAG, "send: the request is null");
            }
        } else {
            L.e(TAG, "send: the request callback is null");
        }
    }

    /**
     * With no response callback the outcome is only logged and dropped.
     */
    private void onResponseCallback(boolean isSucceed, Response<T> response) {
        if (null != mBuilder.onResponseCallback) {
            mBuilder.onResponseCallback.onResponse(isSucceed, response);
        } else {
            L.e(TAG, "onResponseCallback: the onResponseCallback is null");
        }
    }

    /**
     * A message is accepted only when its action equals the builder action, its tid equals
     * mRequestTid and its type passes isExcepted. Example: with action "x", tid 12, type "resp",
     * error code 0 and EXCEPTED_RESPONSE, the callback gets success with the parsed result, then
     * loading is dismissed and the listener removed.
     */
    private void onResponse(int account, IMBaseEntity entity, String json) {
        IMBaseEntity.Im im = entity.getIm();
        if (null != im) {
            // A null action becomes "" so the comparison cannot throw.
            String action = im.getAction() == null ? "" : im.getAction();
            L.d(TAG, "onResponse action: %s, reqTid: %d,  respTid: %d", action, mRequestTid, im.getTid());
            if (action.equals(mBuilder.action) && mRequestTid == im.getTid() && isExcepted(im)) {
                int retCode = im.getErrorCode();
                boolean success = retCode == 0;
                L.d(TAG, "onResponse success: %b, respTid: %d", success, im.getTid());

                Response<T> response = new Response<>();
                response.account = account;
                response.retCode = retCode;
                response.tid = im.getTid();
                // On failure the result stays null and nothing is parsed.
                response.result = getResult(success, mBuilder, json);
                onResponseCallback(success, response);

                // The caller's callback runs before the dialog is dismissed and the listener
                // removed.
                dismissLoading();
                // In EXCEPTED_BOTH mode the first match keeps the listener, so a second matching
                // message still arrives.
                if (canUnsubscribe()) {
                    unregisterMessageListener();
                }

                if (!success) {
                    showErrorToast(retCode);
                }
            }
        } else {
            L.w(TAG, "onResponse: im response is null");
        }
    }

    /**
     * In EXCEPTED_BOTH mode the first call makes count 1 and returns false, and the second makes
     * count 2 and returns true. Other modes return true on the first match.
     */
    private boolean canUnsubscribe() {
        boolean isExcepted = true;
        if (Excepted.EXCEPTED_BOTH == mBuilder.excepted) {
            count++;
            L.d(TAG, "canUnsubscribe count: %d", count);
            if (count < 2) {
                isExcepted = false;
            }
        }

        return isExcepted;
    }

    /**
     * BOTH accepts any type, RESPONSE requires "resp", and any other value, including PUSH,
     * requires "push".
     */
    private boolean isExcepted(IMBaseEntity.Im im) {
        L.d(TAG, "isExcepted: %d", mBuilder.excepted);
        if (Excepted.EXCEPTED_BOTH == mBuilder.excepted) {
            return true;
        }

        if (mBuilder.excepted == Excepted.EXCEPTED_RESPONSE) {
            return "resp".equals(im.getType());
        } else {
            return "push".equals(im.getType());
        }
    }

    /**
     * The timeout map is keyed by tid, so only this request's tid triggers cleanup and a failure
     * callback with retCode 28.
     */
    private void onTimeout(int account, Map<Long, IMTimeoutEntity> timeout) {
        L.d(TAG, "onTimeout account: %d", account);
        if (timeout.containsKey(mRequestTid)) {
            unregisterMessageListener();
            dismissLoading();
            showFailedToast();

            Response<T> response = new Response<>();
            response.account = account;
            response.tid = mRequestTid;
            response.retCode = 28;
            onResponseCallback(false, response);
        }
    }

    /**
     * Acts only for the builder's account and only if handleSocketDisconnected was enabled
     * (default false). The socket close code and reason are passed through and no toast is shown.
     */
    private void onDisconnected(int account, int retCode, String reason) {
        L.d(TAG, "onDisconnected: %d %d %s", account, retCode, reason);
        if (account == mBuilder.account && mBuilder.handleSocketDisconnected) {
            unregisterMessageListener();
            dismissLoading();

            Response<T> response = new Response<>();
            response.account = account;
            response.tid = mRequestTid;
            response.retCode = retCode;
            response.reason = reason;
            onResponseCallback(false, response);
        }
    }

    /**
     * Parses the whole message, takes the "im" field as a string and deserializes it. A missing
     * "im" gives "", and malformed JSON is logged and yields null.
     */
    private T getResult(boolean success, Builder<T> builder, String json) {
        L.d(TAG, "getResult success: %b", success);
        if (!success) return null;
        T result = null;
        try {
            JSONObject object = new JSONObject(json);
            String imJson = object.optString("im");
            // This action always uses the IMUtil parser, ignoring type and clz; T must match what
            // that parser returns.
            if ("getUserGroupSessionList".equals(builder.action)) {
                result = (T) IMUtil.parseUserGroupSessionList(imJson);
            } else if (builder.type != null) {
                result = GsonUtil.fromJson(imJson, builder.type);
            } else if (builder.clz != null) {
                result = GsonUtil.fromJson(imJson, builder.clz);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            L.e(TAG, "getResult: %s", e.toString());
        }
        return result;
    }

    /**
     * A DESTROYED target state comes from ON_DESTROY; removing the listener here stops callbacks
     * into a dead screen.
     */
    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (Lifecycle.State.DESTROYED == event.getTargetState()) {
            dismissLoading();
            unregisterMessageListener();
            removeLifecycleObserver();
        }
    }

    /**
     * Typical chain:
     * newBuilder().with(ctx).action(...).response(Cls.class).onRequestCallback(...).onResponseCallback(...).build().send().
     */
    public static <T> IMRequest.Builder<T> newBuilder() {
        return new IMRequest.Builder<T>();
    }

    /**
     * Runs the base class handling first, then forwards to the outer request; while registered it
     * keeps the outer IMRequest reachable.
     */
    private class MessageImpl extends AbstractMessageListenerImpl {
        @Override
        public void onRequestTimeout(int account, Map<Long, IMTimeoutEntity> timeout) {
            super.onRequestTimeout(account, timeout);
            L.d(TAG, "onRequestTimeout account: %d, timeout: " + timeout, account);
            IMRequest.this.onTimeout(account, timeout);
        }

        @Override
        public void onResponse(int account, IMBaseEntity imBase, String json) {
            super.onResponse(account, imBase, json);
            IMRequest.this.onResponse(account, imBase, json);
        }

        @Override
        public void close(int account, int code, String reason, boolean remote) {
            super.close(account, code, reason, remote);
            L.w(TAG, "close: im socket account: %d errorCode: %d reason: %s", account, code, reason);
            IMRequest.this.onDisconnected(account, code, reason);
        }
    }

    /**
     * send() treats the returned isRequested flag as whether the request went out and its tid as
     * the key for matching the reply.
     */
    public interface OnRequestCallback {
        IMRequestEntity requestBody();
    }

    public interface OnRequestSendCallback {
        void onRequestSending();
    }

    /**
     * In EXCEPTED_BOTH mode this may be called for each of two matching messages.
     */
    public interface OnResponseCallback<T> {
        void onResponse(boolean isSucceed, Response<T> response);
    }

    /**
     * Values for Builder.excepted, deciding which message types onResponse accepts.
     */
    public @interface Excepted {
        int EXCEPTED_RESPONSE = 0;
        int EXCEPTED_PUSH = 1;
        int EXCEPTED_BOTH = 2;
    }

    /**
     * Defaults: every flag false, excepted RESPONSE, account 0.
     */
    public static class Builder<T> {
        private Context context;
        private boolean showLoading;
        private boolean showErrorToast;
        private boolean showFailedToast;
        private boolean handleSocketDisconnected = false;

        private String action;
        private String errorMsg;
        private String failedMsg;

        /**
         * Compared only in onDisconnected and copied into send-failure responses; matched replies
         * carry the message's own account.
         */
        private int account;
        private int excepted = Excepted.EXCEPTED_RESPONSE;
        private Class<T> clz;
        private Type type;

        private OnRequestCallback onRequestCallback;
        private OnRequestSendCallback onRequestSendCallback;
        private OnResponseCallback<T> onResponseCallback;

        public Builder<T> with(@NonNull Context context) {
            this.context = context;
            return this;
        }

        public Builder<T> action(@NonNull String action) {
            this.action = action;
            return this;
        }

        public Builder<T> onRequestCallback(OnRequestCallback callback) {
            this.onRequestCallback = callback;
            return this;
        }

        public Builder<T> onResponseCallback(@NonNull OnResponseCallback<T> callback) {
            this.onResponseCallback = callback;
            return this;
        }

        public Builder<T> onRequestSendCallback(OnRequestSendCallback callback) {
            this.onRequestSendCallback = callback;
            return this;
        }

        public Builder<T> showLoading(boolean showLoading) {
            this.showLoading = showLoading;
            return this;
        }

        public Builder<T> showFailedToast(boolean showFailedToast) {
            this.showFailedToast = showFailedToast;
            return this;
        }

        public Builder<T> showErrorToast(boolean showErrorToast) {
            this.showErrorToast = showErrorToast;
            return this;
        }

        public Builder<T> handleSocketDisconnected(boolean handleSocketDisconnected) {
            this.handleSocketDisconnected = handleSocketDisconnected;
            return this;
        }

        public Builder<T> errorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
            return this;
        }

        public Builder<T> failedMsg(String failedMsg) {
            this.failedMsg = failedMsg;
            return this;
        }

        public Builder<T> account(int account) {
            this.account = account;
            return this;
        }

        /**
         * Any int is accepted; values other than 0 and 2 behave like EXCEPTED_PUSH.
         */
        public Builder<T> excepted(@Excepted int excepted) {
            this.excepted = excepted;
            return this;
        }

        /**
         * Takes precedence over response(Class) in getResult.
         */
        public Builder<T> responseType(Type type) {
            this.type = type;
            return this;
        }

        public Builder<T> response(Class<T> clz) {
            this.clz = clz;
            return this;
        }

        /**
         * The listener is registered here, so a built request that is never sent still listens
         * until the activity is destroyed.
         */
        public IMRequest<T> build() {
            return new IMRequest<>(this);
        }
    }

    /**
     * Package-private fields are filled directly by IMRequest; reason is set only on disconnect
     * and result only on a successful reply.
     */
    public static class Response<T> {
        int retCode;
        int account;
        String reason;
        long tid;
        T result;

        public int getRetCode() {
            return retCode;
        }

        public int getAccount() {
            return account;
        }

        public long getTid() {
            return tid;
        }

        public T getResult() {
            return result;
        }

        /**
         * Returns "" instead of null.
         */
        public String getReason() {
            return reason == null ? "" : reason;
        }

        @Override
        public String toString() {
            return "Response{" +
                    "retCode=" + retCode +
                    ", account=" + account +
                    ", reason='" + reason + '\'' +
                    ", tid=" + tid +
                    ", result=" + result +
                    '}';
        }
    }
}
