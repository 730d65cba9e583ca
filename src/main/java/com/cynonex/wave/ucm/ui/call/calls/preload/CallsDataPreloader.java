/*
 * Singleton that fetches the calls list ahead of the screen that shows it, and hands the result to
 * one InnerListener. Delivery needs three things in any order: a listener, the first load of local
 * contacts, and a finished request. Whichever comes last triggers callback, which reports once,
 * unregisters from call pushes and marks the preloader destroyed. Until then, seq-numbered add and
 * delete pushes edit the stored list in place, and a gap or mismatch in seq restarts the fetch. A
 * -10001 response puts the fetch on hold until PingManage reports a refreshed login.
 */
package com.cynonex.wave.ucm.ui.call.calls.preload;

import android.app.Application;

import com.cynonex.im.sdk.manager.CdrSeqManager;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.OnLocalContactFirstLoadedListener;
import com.cynonex.wave.ucm.contact.component.LocalContactFirstLoadHelper;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.network.PingManage;
import com.cynonex.wave.ucm.ui.call.calls.CallsApiModel;
import com.cynonex.wave.ucm.ui.call.calls.CallsListenerManager;
import com.cynonex.wave.ucm.ui.call.calls.CdrModel;

import java.util.List;
import java.util.Set;

public class CallsDataPreloader implements PingManage.IRefreshLogin,
    CallsListenerManager.InnerListener, OnLocalContactFirstLoadedListener {

  public static final String TAG = CallsDataPreloader.class.getSimpleName();

  private static CallsDataPreloader INSTANCE;

  private final Application mContext;

  private InnerListener mListener;

  private LoadStatus mLoadStatus = LoadStatus.IDLE;

  private boolean mDestroyed;

  private boolean mContactLoaded;

  private CallsPreloadResult mResult;

  /**
   * Seq of the newest stored record. -1 means unknown, which makes isResultIllegal ignore every
   * push until a successful response sets it.
   */
  private long mSeq = -1;

  private CallsDataPreloader() {
    mContext = UCMConfig.instance().getAppContext();

    // Registered at construction so a contacts-loaded event that fires before any listener is set
    // is not missed.
    LocalContactFirstLoadHelper.getInstance().addListener(this);
  }

  public static CallsDataPreloader getInstance() {
    if (INSTANCE == null) {
      INSTANCE = new CallsDataPreloader();
    }

    return INSTANCE;
  }

  public void setListener(InnerListener listener) {
    mListener = listener;

    // Calling at once lets a listener that arrives after the data and contacts are ready get the
    // result right away.
    callback();
  }

  public boolean canGetData() {
    if (mDestroyed) {
      return false;
    }

    // True from startLoad onward, even while still LOADING, and false once the result has been
    // delivered.
    return mLoadStatus != LoadStatus.IDLE;
  }

  private void startReload() {
    // Resetting to IDLE lets startLoad's guard pass. The old mResult stays, but callback will not
    // deliver it while the status is LOADING.
    mLoadStatus = LoadStatus.IDLE;

    startLoad();
  }

  public void startLoad() {
    UCMLog.i(TAG, "startLoad: destroyed: " + mDestroyed + ", loadStatus: " + mLoadStatus);

    if (mDestroyed) {
      return;
    }

    if (mLoadStatus != LoadStatus.IDLE) {
      return;
    }

    mLoadStatus = LoadStatus.LOADING;
    // Clearing seq makes pushes that arrive during the request count as illegal, so they are
    // ignored.
    mSeq = -1;

    CallsListenerManager.getInstance().register(this);

    doLoad();

  }

  private void doLoad() {
    HttpManager instance = HttpManager.instance(mContext);
    instance.getCallsList(0, 0L, new HttpManager.ObjectRequestResult() {
      @Override
      public void onRequestError(String message) {
        UCMLog.i(TAG, "onRequestError: " + message);
        mResult = CallsPreloadResult.newBuilder()
            .success(false)
            .error(message)
            .build();
        mLoadStatus = LoadStatus.FINISHED;

        callback();

      }

      @Override
      public void onRequestSuccess(Object response, int code) {
        UCMLog.i(TAG, "onRequestSuccess: code=" + code);

        // The status stays LOADING here; refreshLogin later runs doLoad again with no new
        // startLoad.
        if (code == -10001) {
          UCMLog.i(TAG, "onRequestSuccess: relogin");
          needWaitingPingOk();
          return;
        }

        if (code != 0) {
          UCMLog.i(TAG, "onRequestSuccess: failed");
          mResult = CallsPreloadResult.newBuilder()
              .success(false)
              .build();
          mLoadStatus = LoadStatus.FINISHED;

          callback();

          return;
        }

        CallsApiModel model = (CallsApiModel) response;

        List<CdrModel> list = model.getList();

        if (list.isEmpty()) {
          // An empty list takes its seq from CdrSeqManager. Otherwise the first entry is taken as
          // the newest, which matches new records being inserted at index 0.
          mSeq = CdrSeqManager.getSeq();
        } else {
          mSeq = list.get(0).getSeqId();
        }

        UCMLog.i(TAG, "onRequestSuccess: set seq=" + mSeq);

        mResult = CallsPreloadResult.newBuilder()
            .success(true)
            .model(model)
            .code(code)
            .build();
        mLoadStatus = LoadStatus.FINISHED;

        callback();

      }
    });
  }

  @Override
  public void onContactLoaded() {

    UCMLog.i(TAG, "onContactLoaded: ");

    mContactLoaded = true;

    callback();
  }

  private void callback() {
    UCMLog.i(TAG, "callback: mListener: " + (mListener != null)
        + ", contactLoaded: " + mContactLoaded + ", loadStatus: " + mLoadStatus);

    if (mListener == null) {
      return;
    }

    // Example: if the response lands before contacts load, this returns, and the later
    // onContactLoaded call delivers the result.
    if (!mContactLoaded) {
      return;
    }

    if (mLoadStatus != LoadStatus.FINISHED) {
      return;
    }

    // Unregistering before delivery stops pushes from changing the model the listener now holds.
    CallsListenerManager.getInstance().unregister(this);

    if (mResult.isSuccess()) {
      mListener.onLoadSuccess(mResult.getModel(), mResult.getCode());
    } else {
      mListener.onLoadFailed(mResult.getError());
    }

    // mDestroyed is never reset, so this instance ignores every later startLoad and push.
    mDestroyed = true;
    mListener = null;
  }

  private void needWaitingPingOk() {
    PingManage.instance(mContext).addRefreshLogin(this);
  }

  @Override
  public void refreshLogin(int status) {
    UCMLog.i(TAG, "refreshLogin: ");
    // Removed first so that one login refresh gives exactly one retry.
    PingManage.instance(mContext).removeRefreshLogin(this);

    doLoad();
  }

  private boolean isResultIllegal() {
    // Pushes only apply while a seq is known, the result has not been delivered, and the request
    // has finished.
    return mSeq < 0 || mDestroyed || mLoadStatus != LoadStatus.FINISHED;
  }

  @Override
  public void onGetUserConfigOnCalls(long currSeq, long newSeq) {
    CallsListenerManager.InnerListener.super.onGetUserConfigOnCalls(currSeq, newSeq);

    boolean illegal = isResultIllegal();
    UCMLog.i(TAG, "onGetUserConfigOnCalls: illegal: " + illegal + ", currSeq: " + mSeq
        + ", newSeq: " + currSeq);

    if (illegal) {
      return;
    }

    // Only currSeq is compared with the stored seq; newSeq plays no part here.
    if (mSeq == currSeq) {
      return;
    }

    startReload();

  }

  @Override
  public void onReceiveCallsAdd(long newSeq, List<CdrModel> list) {
    CallsListenerManager.InnerListener.super.onReceiveCallsAdd(newSeq, list);

    boolean illegal = isResultIllegal();
    UCMLog.i(TAG, "onGetUserConfigOnCalls: illegal: " + illegal + ", currSeq: " + mSeq
        + ", newSeq: " + newSeq + ", len: " + list.size());

    if (illegal) {
      return;
    }

    // seq not continuous
    if (mSeq + 1 != newSeq) {
      startReload();
      return;
    }

    // Example: with seq 10, a push at newSeq 11 is applied and seq becomes 11. A push at 12 means
    // one was missed, so the branch above reloads instead.
    mSeq = newSeq;

    // Prepending keeps the list head as the newest record, matching how mSeq was first taken.
    mResult.getModel().getList().addAll(0, list);

  }

  @Override
  public void onReceiveCallsDelete(long newSeq, Set<Long> set) {
    CallsListenerManager.InnerListener.super.onReceiveCallsDelete(newSeq, set);

    boolean illegal = isResultIllegal();
    UCMLog.i(TAG, "onGetUserConfigOnCalls: illegal: " + illegal + ", currSeq: " + mSeq
        + ", newSeq: " + newSeq + ", len: " + set.size());

    if (illegal) {
      return;
    }

    // seq not continuous
    if (mSeq + 1 != newSeq) {
      startReload();
      return;
    }

    mSeq = newSeq;

    // Records are removed by their id, not by seq.
    mResult.getModel().getList().removeIf(model -> set.contains(model.getId()));
  }

  @Override
  public void onMaybeUpdateCallsSeq(long newSeq) {
    CallsListenerManager.InnerListener.super.onMaybeUpdateCallsSeq(newSeq);

    boolean illegal = isResultIllegal();
    UCMLog.i(TAG, "onGetUserConfigOnCalls: illegal: " + illegal + ", currSeq: " + mSeq
        + ", newSeq: " + newSeq);

    if (illegal) {
      return;
    }

    // Any difference, higher or lower, triggers a full reload.
    if (mSeq == newSeq) {
      return;
    }

    startReload();
  }

  /**
   * IDLE before a load or after a reset, LOADING while the request or relogin is pending, FINISHED
   * once mResult is stored.
   */
  private enum LoadStatus {
    IDLE,
    LOADING,
    FINISHED,
  }

  public interface InnerListener {

    void onLoadSuccess(CallsApiModel model, int code);

    void onLoadFailed(String error);
  }
}
