/*
 * Throttles and routes re-login attempts per account index, and either logs in again directly or
 * pings the server first to decide what to do. handleReLogin and the handler's delayed message
 * both lead to reLogin, which needs a stored cookie. Ping results go through pingRequestSuccess,
 * which maps status codes to re-login, HA info refresh, logout, or success; success refreshes the
 * IM login and notifies IRefreshLogin listeners. When HA is present and the server can't be pinged
 * directly, haPingError runs a ping and an inactive-node info query at once and uses two
 * AtomicInteger states to settle which result counts. mCanLoginMap, mCurrentTime and mHAPingError
 * are shared by all these paths.
 */
package com.cynonex.wave.ucm.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cynonex.im.sdk.common.IMJSONHelper;
import com.cynonex.wave.ucm.bean.CGILoginBean;
import com.cynonex.wave.ucm.common.LoginIMCommon;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.common.UcmTimeSettingsHelper;
import com.cynonex.wave.ucm.common.pwdenc.UcmPwdUtils;
import com.cynonex.wave.ucm.ha.HAHelper;
import com.cynonex.wave.ucm.ha.listener.IInfoCallBack;
import com.cynonex.wave.ucm.network.entity.HAInfoBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class PingManage {
  private static final String TAG = "httpPingManage";

  /**
   * Minimum gap in milliseconds between two re-logins, and also the delay of every retry message.
   */
  private static final int INTERVAL_RE_LOGIN_TIME = 1500;

  private final static int MSG_DELAY_RELOGIN = 0;

  private static volatile PingManage mInstance;

  private final Context mContext;

  /**
   * Per-account gate keyed by account index: a missing entry (null) counts as allowed, while false
   * defers attempts into 1500 ms retries.
   */
  private final Map<Integer, Boolean> mCanLoginMap = new HashMap<>();

  private final List<IRefreshLogin> mRefreshLogin = new ArrayList<>();

  /**
   * Start time of the last re-login; it is one value for all accounts, so the 1500 ms gap is not
   * tracked per account.
   */
  private long mCurrentTime;

  private final Object mHAPingErrorLock = new Object();

  private boolean mHAPingError = false;

  /**
   * A retry re-checks the gate, and if it is still false it queues itself again, so a false entry
   * keeps polling every 1500 ms until it turns true or logout removes the message.
   */
  private final Handler mHandler = new Handler() {
    @Override
    public void dispatchMessage(Message msg) {
      super.dispatchMessage(msg);
      if (msg.what == MSG_DELAY_RELOGIN) {
        int account = msg.arg1;
        Boolean canLogin = canReLogin(account);
        if (canLogin == null || canLogin) {
          reLogin(account, (Boolean) msg.obj);
          mCurrentTime = System.currentTimeMillis();
        } else {
          sendLoginMessage(account, (Boolean) msg.obj);
        }
      }
    }
  };

  private PingManage(Context context) {
    // The application context is kept so the singleton holds no Activity.
    mContext = context.getApplicationContext();
  }

  /**
   * Double-checked locking on a volatile field; only the context of the first call is used.
   */
  public static PingManage instance(Context context) {
    if (mInstance == null) {
      synchronized (PingManage.class) {
        if (mInstance == null) {
          mInstance = new PingManage(context);
        }
      }
    }
    return mInstance;
  }

  public void addRefreshLogin(IRefreshLogin login) {
    if (mRefreshLogin.contains(login)) {
      return;
    }
    mRefreshLogin.add(login);
  }

  public void removeRefreshLogin(IRefreshLogin login) {
    mRefreshLogin.remove(login);
  }

  /**
   * Only account 0 runs the time-settings helper and notifies listeners; other indexes just log.
   * Listeners are called on a copy, so one may remove itself during the callback without breaking
   * the loop.
   */
  public void refreshLogin(int account) {
    UCMLog.d(TAG, "refreshLogin account:" + account);
    if (account == 0) {
      new UcmTimeSettingsHelper(mContext, true);
      List<IRefreshLogin> temp = new ArrayList<>(mRefreshLogin);
      for (IRefreshLogin login : temp) {
        login.refreshLogin(account);
      }
    }
  }

  public void setCanReLogin(int account, boolean canReLogin) {
    mCanLoginMap.put(account, canReLogin);
  }

  /**
   * Returns null when no value was ever set, which callers treat as allowed.
   */
  public Boolean canReLogin(int account) {
    return mCanLoginMap.get(account);
  }

  /**
   * Example: a re-login started at t=10000 and another call at t=11000 gives elapsed 1000 < 1500,
   * so it is deferred by 1500 ms; a call at t=12000 gives 2000 and goes on to check the gate.
   */
  public void handleReLogin(int account, boolean isNeedPing) {
    long now = System.currentTimeMillis();
    Boolean canLogin = mCanLoginMap.get(account);
    long elapsed = now - mCurrentTime;
    UCMLog.d(TAG,
        "handleReLogin canReLogin : " + canLogin + ", isNeedPing :" + isNeedPing + " ," + " l :" + elapsed);
    if (elapsed < INTERVAL_RE_LOGIN_TIME) {
      sendLoginMessage(account, isNeedPing);
    } else {
      // 同一账号两次登录时间间隔不能小于1500ms
      if (canLogin == null || canLogin) {
        mCurrentTime = now;
        reLogin(account, isNeedPing);
      } else {
        sendLoginMessage(account, isNeedPing);
      }
    }
  }

  /**
   * Pending retries are removed by message type only, so queued retries for every account are
   * dropped; the HA ping error flag is cleared only for account 0.
   */
  public void logout(int account) {
    mHandler.removeMessages(MSG_DELAY_RELOGIN);
    if (account == 0) {
      mHAPingError = false;
    }
  }

  /**
   * Any queued retry is replaced, so at most one is pending and it carries the latest account and
   * ping flag.
   */
  private void sendLoginMessage(int account, boolean isNeedPing) {
    mHandler.removeMessages(MSG_DELAY_RELOGIN);
    Message msg = new Message();
    msg.what = MSG_DELAY_RELOGIN;
    msg.arg1 = account;
    msg.obj = isNeedPing;
    mHandler.sendMessageDelayed(msg, INTERVAL_RE_LOGIN_TIME);
  }

  /**
   * With no stored cookie nothing happens and a queued retry stays queued. A re-login still in
   * flight is cancelled before the new attempt. Without ping it logs in directly; with ping it
   * uses the HA path only when an earlier HA probe failed, HA exists and this server can't be
   * pinged directly.
   */
  private void reLogin(int account, boolean isNeedPing) {
    UCMLog.d(TAG, "reLogin aaa!");
    String cookie = SharePreferenceUtil.getUCMCookie(mContext);
    if (TextUtils.isEmpty(cookie)) {
      return;
    }
    mHandler.removeMessages(MSG_DELAY_RELOGIN);
    UCMLog.d(TAG, "reLogin http with ping ++++++++++++++++++++");
    HttpManager.instance(mContext).cancelReLogin();
    if (!isNeedPing) {
      HttpManager.instance(mContext).reLogin(account);
    } else {
      boolean hasHA = HAHelper.hasHA();
      boolean canRCServerDirectPing =
          HAHelper.canRCServerDirectPing(HttpManager.instance(mContext).getServer(account));
      UCMLog.d(TAG,
          "ping onRequestError hasHA :" + hasHA + ", canRCServerDirectPing :" + canRCServerDirectPing
              + ", mHAPingError :" + mHAPingError);
      if (mHAPingError && hasHA && !canRCServerDirectPing) {
        haPingError(account);
      } else {
        ping(account);
      }
    }
  }

  private void haPingError(int accountIndex) {
    UCMLog.d(TAG, "haPingError");

    // pingState: 0 pending, 1 success, 2 error; getInfoState: 0 pending, 2 null info, 3 error.
    // Error flag and open gate are set only when both requests have failed, by whichever callback
    // sees the other already failed.
    AtomicInteger pingState = new AtomicInteger(0);
    AtomicInteger getInfoState = new AtomicInteger(0);

    // ping
    HttpManager.instance(mContext).ping(accountIndex, new HttpManager.IRequestResult() {
      @Override
      public void onRequestError(String msg) {
        UCMLog.d(TAG, "haPingError onRequestError ping error :" + msg);
        // Info query still pending: record the failure and leave the decision to the info
        // callback.
        if (getInfoState.get() == 0) {
          pingState.set(2);
          return;
        }
        if (getInfoState.get() == 2 || getInfoState.get() == 3) {
          setPingError(true);
          PingManage.instance(mContext).setCanReLogin(accountIndex, true);
        }
      }

      @Override
      public void onRequestSuccess(JSONObject response, int code) {
        UCMLog.d(TAG, "haPingError code :" + code);
        // Shares the lock with the info success callback, so one side's check of the other's state
        // and its own action are not interleaved.
        synchronized (mHAPingErrorLock) {
          if (getInfoState.get() == 1) {
            return;
          }
          setPingError(false);
          pingState.set(1);
          pingRequestSuccess(accountIndex, code);
        }
      }
    });

    // get ha info
    String userHAInfo = SharePreferenceUtil.getUserHAInfo(mContext);
    // Without stored HA info no query is made, so a failing ping only records pingState 2 and
    // changes neither the flag nor the gate.
    HAInfoBean entity = IMJSONHelper.parseGson(userHAInfo, HAInfoBean.class);
    if (entity == null) {
      UCMLog.d(TAG, "haPingError entity is null!");
      return;
    }
    Map nextServerMap;
    // Queries the node opposite the one last used: "primary" picks the secondary map; any other
    // value, empty included, picks the primary map.
    if ("primary".equals(SharePreferenceUtil.getUserLastServerPos(mContext))) {
      nextServerMap = entity.getSecondaryMap();
    } else {
      nextServerMap = entity.getPrimaryMap();
    }
    UCMLog.d(TAG, "haPingError getInfoWithInActiveServer :" + nextServerMap);
    HAHelper.getInfoWithInActiveServer(mContext, accountIndex, nextServerMap, new IInfoCallBack() {
      @Override
      public void error(String msg) {
        getInfoState.set(3);
        if (pingState.get() == 2) {
          setPingError(true);
          PingManage.this.setCanReLogin(accountIndex, true);
        }
      }

      @Override
      public void onSuccess(String server, HAInfoBean infoBean) {
        synchronized (mHAPingErrorLock) {
          if (pingState.get() == 1) {
            return;
          }
          if (infoBean == null) {
            UCMLog.d(TAG, "haPingError infoBean is null!");
            getInfoState.set(2);
            if (pingState.get() == 2) {
              setPingError(true);
              PingManage.this.setCanReLogin(accountIndex, true);
            }
            return;
          }

          // The fresh info is stored before the role check, so the next haPingError reads the
          // updated node maps.
          SharePreferenceUtil.setUserHAInfo(mContext, IMJSONHelper.toJson(infoBean));

          // reLogin
          if (isActiveServer(infoBean.getHaRole())) {
            // 当前为主节点，认为登录失效，直接登录
            setPingError(false);
            // The other node is now active, so the error is cleared and login restarts there
            // through the challenge flow.
            reLoginWithActiveServer(server, infoBean);
          } else {
            UCMLog.d(TAG, "haPingError role is standby no need reLogin ！");
            // A standby node alone doesn't set the error; only when the ping has also failed.
            if (pingState.get() == 2) {
              setPingError(true);
              PingManage.this.setCanReLogin(accountIndex, true);
            }
          }
        }
      }
    });
  }

  private boolean isActiveServer(String role) {
    // Role "1" marks the active HA node.
    return "1".equals(role);
  }

  private void setPingError(boolean error) {
    mHAPingError = error;
  }

  /**
   * Builds a re-login bean from the stored account and password aimed at the server the info query
   * answered from; the result is only logged.
   */
  private void reLoginWithActiveServer(String server, HAInfoBean infoBean) {
    UCMLog.d(TAG, "reLoginWithPrimary role is active need reLogin ！" + infoBean);
    CGILoginBean cgiLoginBean = new CGILoginBean();
    cgiLoginBean.haInfoBean = infoBean;
    cgiLoginBean.server = server;
    cgiLoginBean.user = SharePreferenceUtil.getUCMAccount(mContext);
    cgiLoginBean.password = UcmPwdUtils.getPwd(mContext);
    cgiLoginBean.isReLogin = true;
    UCMLog.d(TAG, "reLoginWithPrimary getChallenge :" + server);
    HttpManager.instance(mContext)
        .getChallenge(cgiLoginBean, new HttpManager.ObjectRequestResult() {

          @Override
          public void onRequestSuccess(Object obj, int code) {
            UCMLog.d(TAG, "reLoginWithPrimary code :" + code);
          }

          @Override
          public void onRequestError(String msg) {
          }
        });
  }

  /**
   * Code 0 is success; -116, -152 and -8 re-login, -152 also refreshing HA info; -149 re-fetches
   * HA info; anything else opens the gate and logs out, with isCEINeedLogout choosing the reason
   * for -6, -7, -156, -264 and -151 and 100002 used otherwise.
   */
  private void pingRequestSuccess(int account, int code) {
    if (code == 0) {
      // isAppUpdateNeedReLogin has already started a re-login of account 0, so the gate and
      // listeners are left untouched.
      if (isAppUpdateNeedReLogin()) {
        UCMLog.d(TAG, "pingRequestSuccess isAppUpdateNeedReLogin");
        return;
      }
      setCanReLogin(account, true);
      if (account == 0) {
        LoginIMCommon.loginIM(mContext);
      }
      refreshLogin(account);
    } else {
      if (isNeedReLogin(code)) {
        if (code == -152) {
          reLoginByCode152(account);
        } else {
          HttpManager.instance(mContext).reLogin(account);
        }
      } else {
        if (icNeedGetInfoReLogin(code)) {
          HAHelper.loginGetHAInfo(mContext, account);
        } else {
          setCanReLogin(account, true);
          if (!isCEINeedLogout(account, code)) {
            HttpManager.instance(mContext).sendLogout(account, 100002);
          }
        }
      }
    }
  }

  public static boolean icNeedGetInfoReLogin(int code) {
    return code == -149;
  }

  public static boolean isNeedReLogin(int code) {
    return code == -116 || code == -152 || code == -8;
  }

  /**
   * On failure with HA and no direct ping the HA probe takes over; otherwise only the gate is
   * opened and mHAPingError is not set here.
   */
  private void ping(int account) {
    HttpManager.instance(mContext).ping(account, new HttpManager.IRequestResult() {
      @Override
      public void onRequestError(String msg) {
        UCMLog.d(TAG, "ping onRequestError ping error :" + msg);
        boolean hasHA = HAHelper.hasHA();
        boolean canRCServerDirectPing =
            HAHelper.canRCServerDirectPing(HttpManager.instance(mContext).getServer(account));
        UCMLog.d(TAG,
            "ping onRequestError hasHA :" + hasHA + ", canRCServerDirectPing :" + canRCServerDirectPing);
        if (hasHA && !canRCServerDirectPing) {
          haPingError(account);
        } else {
          PingManage.instance(mContext).setCanReLogin(account, true);
        }
      }

      @Override
      public void onRequestSuccess(JSONObject response, int code) {
        UCMLog.d(TAG, "ping code :" + code);
        pingRequestSuccess(account, code);
      }
    });
  }

  /**
   * Re-login with the flag set to true, then HA info is refreshed only when the re-login returns
   * code 0.
   */
  private void reLoginByCode152(int account) {
    HttpManager.instance(mContext).reLogin(account, true, new HttpManager.ObjectRequestResult() {
      @Override
      public void onRequestError(String msg) {
        UCMLog.d(TAG, "reLoginGetInfo onRequestError :" + msg);
      }

      @Override
      public void onRequestSuccess(Object obj, int code) {
        if (code == 0) {
          getHAInfo(account);
        }
      }
    });
  }

  /**
   * Stores the active position, and saves the info only when both node maps are non-empty,
   * otherwise clears it to an empty string.
   */
  private void getHAInfo(int accountIndex) {
    String rootAddr = HttpManager.instance(mContext).getRootAddr(accountIndex);
    HttpManager.instance(mContext).getHAInfo(accountIndex, rootAddr,
        new HttpManager.ObjectRequestResult() {
          @Override
          public void onRequestError(String msg) {
            UCMLog.d(TAG, "getInfo onRequestError:" + msg);
          }

          @Override
          public void onRequestSuccess(Object o, int code) {
            UCMLog.d(TAG, "getInfo onRequestSuccess code:" + code);
            if (o == null) {
              UCMLog.d(TAG, "getInfo object is null");
              return;
            }
            HAInfoBean infoBean = (HAInfoBean) o;
            SharePreferenceUtil.setUserLastServerPos(mContext,
                HAHelper.getLoginActivePos(infoBean));
            if (infoBean.getPrimaryMap().isEmpty() || infoBean.getSecondaryMap().isEmpty()) {
              SharePreferenceUtil.setUserHAInfo(mContext, "");
            } else {
              SharePreferenceUtil.setUserHAInfo(mContext, IMJSONHelper.toJson(infoBean));
            }
          }
        });
  }

  /**
   * Returns true only when it has itself sent a logout, with a reason code per status. For -6 or
   * -7 on account 0 without a cookie the logout passes false as third argument.
   */
  public boolean isCEINeedLogout(int account, int code) {
    UCMLog.d(TAG, "isCEINeedLogout :" + code);
    if (code == -6 || code == -7) {
      if (account == 0 && TextUtils.isEmpty(
          SharePreferenceUtil.getUCMCookie(mContext))) {
        // 登录界面的注销，不需要toast
        UCMLog.d(TAG, "isCEINeedLogout not need toast");
        HttpManager.instance(mContext).sendLogout(account, -1, false);
      } else {
        HttpManager.instance(mContext).sendLogout(account, -1);
      }
      return true;
    }
    if (code == -156) {
      HttpManager.instance(mContext).sendLogout(account, 100002);
      return true;
    }
    if (code == -264) {
      HttpManager.instance(mContext).sendLogout(account, 100003);
      return true;
    }
    if (code == -151) {
      HttpManager.instance(mContext).sendLogout(account, 471);
      return true;
    }
    return false;
  }

  /**
   * When true, a re-login of account 0 has already been started here, whatever account the caller
   * was handling.
   */
  public boolean isAppUpdateNeedReLogin() {
    if (HttpManager.instance(mContext).isUCMFp14() && !SharePreferenceUtil.haseUserSupportDuplicateLogin(
        mContext)) {
      HttpManager.instance(mContext).reLogin(0);
      return true;
    }
    return false;
  }

  public interface IRefreshLogin {
    void refreshLogin(int account);
  }
}
