/*
 * Settings screen for biometric login, password change and logged-in devices. onCreate wires the
 * views, shows the biometric row only when BiometricUtils reports support, and mirrors the stored
 * enable flag on a switch the user cannot toggle directly. Tapping the row either asks to disable
 * biometrics or runs a BiometricPrompt whose success stores the flag. The device entry follows one
 * of two paths chosen by isFP14B: fetch a count through HttpManager and open
 * LoginDeviceListFragment, or check the stored device list and ask IMSDK for the QR device list,
 * whose reply reaches chatMessageListener. The chat listener and MessageBus registration made in
 * onCreate are removed in onDestroy.
 */
package com.cynonex.wave.ucm.ui.setting.securecenter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.cynonex.base.dialog.DefaultDialog;
import com.cynonex.bus.MessageBus;
import com.cynonex.bus.annotation.Subscribe;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.common.IMJSONHelper;
import com.cynonex.im.sdk.entity.QrIdDeviceList;
import com.cynonex.wave.ucm.common.ActivityUtils;
import com.cynonex.wave.ucm.common.DBCommon;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.db.entity.QrIdEntity;
import com.cynonex.wave.ucm.model.WavePrivilegeHelper;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.base.BaseActivity;
import com.cynonex.wave.ucm.ui.chat.base.AbstractChatMessageListenerImpl;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.setting.LoginDeviceListFragment;
import com.cynonex.wave.ucm.ui.setting.changepwd.ChangePwdFragment;
import com.cynonex.wave.ucm.view.AppSwitch;
import com.cynonex.wave.ucm.view.UCMActionBar;
import com.cynonex.wavesdk.R;
import com.garnelio.common.Utils;

import java.util.List;
import java.util.concurrent.Executor;

public class SecureCenterActivity extends BaseActivity implements View.OnClickListener {

  public static final String TAG = SecureCenterActivity.class.getSimpleName() + "Log";

  /**
   * Intent extra. When true, the next onResume starts biometric enrollment once, unless it is
   * already enabled.
   */
  public static final String BUNDLE_SHOW_BIOMETRIC_AUTH = "show_biometric_auth";

  private AppSwitch mBiometricSwitch;
  /**
   * Used by startBiometricAuth to recheck capability just before prompting.
   */
  private BiometricManager mManager;
  private LinearLayout mLoginDevicesButton;
  private TextView mLoginDevicesTextView;
  private TextView mLoginDevicesCountTextView;
  /**
   * Copy of the extra, consumed and cleared in onResume.
   */
  private boolean mShowBiometricAuth;

  /**
   * Set once in onCreate from HttpManager. It picks which login-device flow runs in
   * listLoginDevice, inquirePcLoginStatus and updatePcLoginStatus.
   */
  private boolean isFP14B;

  /**
   * Starts the screen without the extra, so onResume does not prompt on its own.
   */
  public static void toSwitch(Context context) {
    UCMLog.i(TAG, "toBiometric: ");
    Intent switchIntent = new Intent(context, SecureCenterActivity.class);
    context.startActivity(switchIntent);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.secure_center_activity);
    setSpace(false);
    UCMActionBar actionBar = findViewById(R.id.action_bar);
    actionBar.setDividerVisible(true);
    actionBar.setBrightTheme();
    actionBar.setTitleTextSizePx(getResources().getDimensionPixelSize(R.dimen.secure_center_action_bar_text_size_16));
    actionBar.setTitle(R.string.account_secure_center);
    actionBar.setLeftOption(Integer.valueOf(R.mipmap.icon_back_black),
        (view) -> {
      UCMLog.i(TAG, "action bar left button click");
      onBackPressed();
    });

    // Must be set before inquirePcLoginStatus below, which branches on it.
    isFP14B = HttpManager.instance(this).isUCMFp14();
    parseIntent(getIntent());
    View biometricLoginTipTextView = findViewById(R.id.biometric_login_tip_text_view);
    View biometricDivider = findViewById(R.id.biometric_login_divider);
    View biometricButton = findViewById(R.id.biometric_login_button);
    biometricButton.setOnClickListener(this);
    mManager = BiometricManager.from(this);
    // The button, tip and divider are shown or hidden together.
    if (BiometricUtils.isSupportBiometric(this)) {
      biometricButton.setVisibility(View.VISIBLE);
      biometricLoginTipTextView.setVisibility(View.VISIBLE);
      biometricDivider.setVisibility(View.VISIBLE);
    } else {
      biometricButton.setVisibility(View.GONE);
      biometricLoginTipTextView.setVisibility(View.GONE);
      biometricDivider.setVisibility(View.GONE);
    }
    mBiometricSwitch = findViewById(R.id.biometric_login_switch);
    boolean enableBiometricAuth = SharePreferenceUtil.isEnableBiometricLogin(this);
    mBiometricSwitch.setChecked(enableBiometricAuth);
    // The switch only displays state. Its value changes only through setChecked in the disable
    // dialog and in the prompt's success callback.
    mBiometricSwitch.setFocusable(false);
    mBiometricSwitch.setClickable(false);

    View changePwd = findViewById(R.id.change_pwd_button);
    changePwd.setOnClickListener(this);
    // The change-password entry appears only when WavePrivilegeHelper.enableAccountSetting(0) is
    // true.
    changePwd.setVisibility(WavePrivilegeHelper.enableAccountSetting(0)
        ? View.VISIBLE : View.GONE);

    mLoginDevicesButton = findViewById(R.id.login_devices_button);
    mLoginDevicesTextView = findViewById(R.id.login_devices_text_view);
    mLoginDevicesCountTextView = findViewById(R.id.login_devices_count_text_view);
    ChatManager.newInstance().registerChatMessageListener(chatMessageListener);
    inquirePcLoginStatus();

    // When the back stack empties, for example after a pushed fragment is popped, the device count
    // is refreshed. listLoginDevice returns at once unless isFP14B.
    getFragmentManager().addOnBackStackChangedListener(() -> {
      if (getFragmentManager().getBackStackEntryCount() <= 0) {
        listLoginDevice();
      }
    });
    MessageBus.getDefault().register(this);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    parseIntent(intent);
  }

  /**
   * Reads the extra, then clears it on the same Intent object, so a later parse of that object
   * reads false.
   */
  private void parseIntent(Intent intent) {
    if (intent == null) {
      return;
    }
    mShowBiometricAuth = intent.getBooleanExtra(BUNDLE_SHOW_BIOMETRIC_AUTH, false);
    intent.putExtra(BUNDLE_SHOW_BIOMETRIC_AUTH, false);
  }

  /**
   * Finishes the screen on the "logout" action from MessageBus, registered in onCreate.
   */
  @Subscribe(action = "logout") @Override public void onReceiveSystemExit() {
    finish();
  }

  @Override
  protected void onResume() {
    super.onResume();
    listLoginDevice();
    // startBiometricAuth
    if (mShowBiometricAuth) {
      // Cleared before the checks, so one request gives at most one prompt. The prompt is skipped
      // if biometric login is already enabled.
      mShowBiometricAuth = false;
      if (SharePreferenceUtil.isEnableBiometricLogin(this)) {
        return;
      }
      startBiometricAuth();
    }
  }

  @Override
  protected void onDestroy() {
    ChatManager.newInstance().unregisterChatMessageListener(chatMessageListener);
    MessageBus.getDefault().unregister(this);
    super.onDestroy();
  }

  /**
   * onLoginPlatform reruns the login-status check. onQrIdLoginDeviceList passes the QR device list
   * to updatePcLoginStatus.
   */
  private final AbstractChatMessageListenerImpl chatMessageListener = new AbstractChatMessageListenerImpl() {
    @Override
    public void onLoginPlatform(int accountId, List<String> data) {
      super.onLoginPlatform(accountId, data);
      inquirePcLoginStatus();
    }

    @Override
    public void onQrIdLoginDeviceList(int requestId, List<QrIdDeviceList.Device> data) {
      updatePcLoginStatus(data);
    }
  };

  /**
   * On FP14 servers, requests the login device list and shows its count
   */
  private void listLoginDevice() {
    UCMLog.i(TAG, "listLoginDevice: ");
    if (!isFP14B) {
      return;
    }
    // The request uses id 0, and the success handler accepts only id 0. A result that arrives
    // after the activity is destroyed is ignored.
    HttpManager.instance(this).listLoginDevice(0, new HttpManager.ObjectRequestResult() {
      @Override public void onRequestError(String error) {
        UCMLog.d(TAG, "listLoginDevice failed :" + error);
      }

      @Override public void onRequestSuccess(Object result, int id) {
        if (!ActivityUtils.isDestroyed(SecureCenterActivity.this) && mLoginDevicesCountTextView != null && id == 0) {
          List<?> listLoginDevice = (List<?>) result;
          mLoginDevicesCountTextView.setText(String.valueOf(listLoginDevice.size()));
        }
      }
    });
  }

  /**
   * Runs only on the non-FP14 path. An empty list hides the entry. Otherwise only the first
   * device's qrId is looked up locally.
   */
  private void updatePcLoginStatus(List<QrIdDeviceList.Device> dataList) {
    if (isFP14B) {
      return;
    }
    if (dataList.isEmpty()) {
      mLoginDevicesButton.setVisibility(View.GONE);
    } else {
      QrIdDeviceList.Device device = dataList.get(0);
      final String qrId = device.getQrid();
      UCMLog.d(TAG, "device.getQrId() :" + qrId);
      List<QrIdEntity> qrIdEntityList = DBCommon.queryLocalQrId(qrId);
      String serverId = IMSDK.instance(this).getInfo(0).getServerId();
      boolean equal = false;
      for (QrIdEntity qrIdEntity : qrIdEntityList) {
        // The entry is shown only if some local record matches both the current user id and IMSDK
        // account 0's server id.
        if (qrIdEntity.getUserId() == ContactCache.newCache().getMeAccount().getUserId()
            && serverId.equals(qrIdEntity.getServerId())) {
          equal = true;
          break;
        }
      }
      UCMLog.d(TAG, "equal :" + equal);
      if (equal) {
        mLoginDevicesTextView.setText(R.string.me_already_login_desktop);
        mLoginDevicesButton.setVisibility(View.VISIBLE);
        // Tapping the entry opens the confirmation screen to log that qrId out.
        mLoginDevicesButton.setOnClickListener(v -> {
          doLogoutPc(qrId);
        });
      } else {
        mLoginDevicesButton.setVisibility(View.GONE);
      }
    }
  }

  private void inquirePcLoginStatus() {

    // On FP14 servers the entry is always visible and opens the device list fragment.
    if (isFP14B) {
      mLoginDevicesButton.setVisibility(View.VISIBLE);
      mLoginDevicesButton.setOnClickListener(v -> {
        doLoginDeviceList();
      });
      return;
    }

    boolean isLogin = false;
    String deviceListStr = SharePreferenceUtil.getDeviceList(this);
    List<String> deviceList = IMJSONHelper.toList(deviceListStr, String.class);
    if (deviceList != null) {
      UCMLog.d(TAG, "deviceList :" + deviceListStr);
      // The stored JSON string list must contain "web" or "desktop" to trigger the IMSDK request.
      // Otherwise, including when parsing gives null, the entry is hidden.
      if (deviceList.contains("web") || deviceList.contains("desktop")) {
        isLogin = true;
      }
    }
    UCMLog.d(TAG, "isWebLogin :" + isLogin);
    if (isLogin) {
      IMSDK.instance(this)
          .getDeviceList(0);
    } else {
      mLoginDevicesButton.setVisibility(View.GONE);
    }
  }

  private void doLoginDeviceList() {
    startFragment(new LoginDeviceListFragment());
  }

  private void doLogoutPc(String qrId) {
    try {
      // The class is loaded by name. isLogin false asks for logout. A missing class is only
      // logged.
      Intent intent = new Intent(this, Class.forName("com.cynonex.wave.ucm.ui.welcome.scan.ConfirmLoginActivity"));
      intent.putExtra("isLogin", false);
      intent.putExtra("qrId", qrId);
      startActivity(intent);
    } catch (ClassNotFoundException e) {
      UCMLog.e(TAG, "doLogoutPc", e);
    }
  }

  public boolean startFragment(Fragment fragment) {
    return startFragment(fragment, true);
  }

  /**
   * Adds the fragment to fragment_layout only if it is not yet added, then shows it.
   * commitAllowingStateLoss permits committing after state is saved, and
   * executePendingTransactions applies the change at once. With addToBackStack, back pops the
   * fragment and fires the back-stack listener set in onCreate. An IllegalStateException returns
   * false.
   */
  public boolean startFragment(Fragment fragment, boolean addToBackStack) {
    try {
      FragmentManager fragmentManager = getFragmentManager();
      FragmentTransaction ft = fragmentManager.beginTransaction();
      ft.setCustomAnimations(
          R.animator.slide_right_in,
          R.animator.slide_left_out,
          R.animator.slide_left_in,
          R.animator.slide_right_out);
      UCMLog.i(TAG, "startFragment: " + fragment);
      if (addToBackStack) {
        ft.addToBackStack(null);
      }
      if (!fragment.isAdded()) {
        ft.add(R.id.fragment_layout, fragment, "TAG");
      }

      ft.show(fragment);
      ft.commitAllowingStateLoss();
      fragmentManager.executePendingTransactions();
      return true;
    } catch (IllegalStateException e) {
      e.printStackTrace();
      UCMLog.d(TAG, "startFragment IllegalStateException : " + e);
      return false;
    }
  }

  @Override public void onClick(View view) {
    int id = view.getId();
    if (id == R.id.biometric_login_button) {
      // When biometric login is enabled, a tap asks to disable it. Confirming clears the flag and
      // unchecks the switch, and cancelling does nothing.
      if (SharePreferenceUtil.isEnableBiometricLogin(this)) {
        // show ask dialog
        UCMLog.i(TAG, "onClick: ask stop biometric");
        DefaultDialog dialog = new DefaultDialog.Builder(this)
            .setMessage(getString(R.string.biometric_disable_title))
            .setPositiveButtonText(getText(R.string.biometric_disable), (dialog1, which) -> {
              UCMLog.i(TAG, "onClick: stop biometric");
              SharePreferenceUtil.setEnableBiometricLogin(this, false);
              mBiometricSwitch.setChecked(false);
              Utils.showToast(this, R.string.biometric_disabele_success);
            })
            .setNegativeButtonText(getText(R.string.cancel), (dialog12, which) -> {

            })
            .build();
        dialog.show();
      } else {
        // start biometric auth
        startBiometricAuth();
      }
    } else if (id == R.id.change_pwd_button) {
      startFragment(new ChangePwdFragment());
    }
  }

  private void startBiometricAuth() {
    // Only BIOMETRIC_SUCCESS passes this check. A device with no enrolled biometrics, which
    // BiometricUtils still shows the row for, gets the failure dialog here.
    int result = mManager.canAuthenticate(BiometricUtils.BIOMETRIC_AUTHENTICATORS);
    UCMLog.i(TAG, "startBiometricAuth: result: " + result);
    if (result != BiometricManager.BIOMETRIC_SUCCESS) {
      DefaultDialog dialog = new DefaultDialog.Builder(this)
          .setMessage(getString(R.string.biometric_start_failed))
          .setPositiveButtonText(getText(R.string.chat_i_know), (dialog1, which) -> {

          })
          .setSingle(true)
          .build();
      dialog.show();
      return;
    }
    BiometricPrompt.PromptInfo.Builder promptInfoBuilder = new BiometricPrompt.PromptInfo.Builder()
        .setTitle(getString(R.string.biometric_auth_title))
        .setSubtitle("")
        .setDescription(getString(R.string.biometric_auth_subtitle))
        .setAllowedAuthenticators(BiometricUtils.BIOMETRIC_AUTHENTICATORS)
        .setConfirmationRequired(false);
    // The androidx PromptInfo builder requires negative button text when device credential is not
    // among the allowed authenticators.
    promptInfoBuilder.setNegativeButtonText(getString(R.string.cancel));
    BiometricPrompt.PromptInfo promptInfo = promptInfoBuilder.build();
    Executor mainExecutor = ContextCompat.getMainExecutor(this);
    // Only success changes state: it stores the flag and checks the switch. Errors and failed
    // attempts are only logged, and onAuthenticationFailed fires for each unrecognized attempt
    // while the prompt stays open.
    new BiometricPrompt(this, mainExecutor, new BiometricPrompt.AuthenticationCallback() {
      @Override
      public void onAuthenticationError(int errorCode, CharSequence errString) {
        super.onAuthenticationError(errorCode, errString);
        UCMLog.i(TAG, "onAuthenticationError: errorCode: " + errorCode + ", errString: " + errString);
      }

      @Override
      public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        UCMLog.i(TAG, "onAuthenticationSucceeded: ");
        Utils.showToast(SecureCenterActivity.this, R.string.biometric_enabled_success);
        SharePreferenceUtil.setEnableBiometricLogin(SecureCenterActivity.this, true);
        mBiometricSwitch.setChecked(true);
      }

      @Override public void onAuthenticationFailed() {
        super.onAuthenticationFailed();
        UCMLog.i(TAG, "onAuthenticationFailed: ");
      }
    }).authenticate(promptInfo);
  }

}
