/*
 * Screen for joining a meeting by URL, display name and optional password; a JoinMeetingController
 * does the link parsing, login and join work. The view is inflated once in onCreate. initView
 * wires the fields, then passes the launching Intent (stored in the arguments under "data") to the
 * controller, and onNewIntent does the same for later Intents. The controller reports back through
 * mCallBack: it fills the URL and password fields, shows an update or login dialog, and re-checks
 * the Join button. Whether a login cookie is stored decides if the name field is shown and where
 * the back action leads.
 */
package com.cynonex.wave.ucm.ui.meeting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.cynonex.wave.ucm.bean.json.VersionInfo;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.EditPasswordSwitchListener;
import com.cynonex.wave.ucm.common.PermissionManage;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.listener.IJoinMeetingView;
import com.cynonex.wave.ucm.listener.JoinMeetingByLinkImpl;
import com.cynonex.wave.ucm.model.JoinMeetingByLinkCallBack;
import com.cynonex.wave.ucm.model.JoinMeetingController;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.base.UCMBaseFragment;
import com.cynonex.wave.ucm.ui.setting.gds.base.AbstractTextWatcher;
import com.cynonex.wave.ucm.ui.welcome.scan.MipcaCaptureActivity;
import com.cynonex.wave.ucm.view.UCMActionBar;
import com.cynonex.wave.ucm.view.dialog.NeedLoginDialog;
import com.cynonex.wave.ucm.view.dialog.UpdateVersionDialog;
import com.cynonex.wavesdk.R;

import java.net.URLDecoder;

public class JoinFragment extends UCMBaseFragment {
   private static final String TAG = "JoinFragment";

   private Context mContext;
   private View mView;

   private EditText mURL;
   private EditText mFullName;
   private EditText mMeetingPsd;
   private Button mJoinBtn;

   private JoinMeetingController mModel;
   private UpdateVersionDialog mUpdatePop;
   private NeedLoginDialog mNeedLoginDialog;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
         Bundle savedInstanceState) {
      // The view is built in onCreate, so this just returns that same instance instead of
      // inflating a new one.
      return mView;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      UCMLog.d(TAG, "onCreate");
      mContext = getActivity();
      // Must run before initView, which looks up all widgets from mView.
      mView = LayoutInflater.from(mContext).inflate(R.layout.ucm_new_join, null);
      setSpace(mView);
      initView();
   }

   private void initView() {
      // Created before the listeners and before onCreateIntent, because both the Join button and
      // the initial Intent go straight to this controller.
      mModel = new JoinMeetingController(mContext,
            new JoinMeetingByLinkImpl(new JoinMeetingByLinkCallBack()), mCallBack);
      UCMActionBar bar = mView.findViewById(R.id.login_action_bar);
      mURL = mView.findViewById(R.id.login_url);
      mFullName = mView.findViewById(R.id.login_fullname);
      mMeetingPsd = mView.findViewById(R.id.login_meeting_password);
      mJoinBtn = mView.findViewById(R.id.login_bt_join);
      ImageView imgPwd = mView.findViewById(R.id.psd_switch);
      imgPwd.setOnClickListener(new EditPasswordSwitchListener(imgPwd, mMeetingPsd));
      bar.setLeftOption(R.mipmap.icon_back_black, v -> onBackPressed());
      mURL.addTextChangedListener(mTextWatcher);
      mFullName.addTextChangedListener(mTextWatcher);
      // Restores the last saved join name; setting the text fires mTextWatcher, so the Join button
      // state is updated here too.
      mFullName.setText(SharePreferenceUtil.getUCMJoinName(mContext));
      mJoinBtn.setOnClickListener(view -> doJoin());
      updateFullName();
      bar.setRightOption(R.mipmap.top_scan, v -> {
         // If hasCameraPermission returns false, scanning is left to the callback, which opens the
         // scanner only when the list it receives is non-empty.
         if (!PermissionManage.instance().hasCameraPermission(mContext, strings -> {
            if (strings.size() > 0) {
               toScanQR();
            }
         })) {
            return;
         }
         toScanQR();
      });
      onCreateIntent();
   }

   public void onCreateIntent() {
      // Reads the Intent that JoinUrlActivity put into this fragment's arguments under "data" and
      // lets the controller handle any meeting link in it.
      Intent intent = getArguments().getParcelable("data");
      mModel.onclickLink(intent);
   }

   private void toScanQR() {
      Intent intent = new Intent(mContext, MipcaCaptureActivity.class);
      intent.putExtra("isFrom_meeting", true);
      intent.putExtra("is_join", true);
      startActivity(intent);
      // The hosting activity is closed once the scanner is launched, so returning from the scanner
      // does not land back on this screen.
      getActivity().finish();
   }

   private void updateFullName() {
      // With a stored login cookie the name comes from the signed-in account. The field is hidden
      // but still filled, so the Join button check, which needs a non-empty name, still passes.
      if (!TextUtils.isEmpty(SharePreferenceUtil.getUCMCookie(mContext))) {
         mFullName.setVisibility(View.GONE);
         mFullName.setText(ContactHelper.fullName(mContext, ContactCache.newCache().getMeAccount()));
      }
   }

   private void updateJoinBtn() {
      // The Join button is enabled only when both the URL and the name are non-blank after
      // trimming.
      boolean canOperate = TextUtils.isEmpty(getEditString(mURL)) || TextUtils.isEmpty(
            getEditString(mFullName));
      mJoinBtn.setEnabled(!canOperate);
   }

   private final TextWatcher mTextWatcher = new AbstractTextWatcher() {
      @Override
      public void afterTextChanged(Editable editable) {
         updateJoinBtn();
      }
   };

   public void onNewIntent(Intent intent) {
      mModel.onclickLink(intent);
      updateFullName();
   }

   private final IJoinMeetingView mCallBack = new IJoinMeetingView() {
      @Override
      public void updateJoinBtn() {
         boolean canOperate = TextUtils.isEmpty(getEditString(mURL)) || TextUtils.isEmpty(
               getEditString(mFullName));
         UCMLog.d(TAG, "updateJoinBtn :" + canOperate);
         mJoinBtn.setEnabled(!canOperate);
      }

      @Override
      public void showUpdate(VersionInfo versionInfo) {
         mUpdatePop = new UpdateVersionDialog.Builder(getActivity()).setVersionInfo(
               versionInfo).setHome(false).build();
         mUpdatePop.show();
      }

      @Override
      public void showLoginDialog() {
         // The login dialog is created on first use and then reused.
         if (mNeedLoginDialog == null) {
            mNeedLoginDialog = new NeedLoginDialog(mContext, v -> doLoginClick());
         }

         mNeedLoginDialog.showAtLocation(mJoinBtn, Gravity.BOTTOM, 0, 0);
      }

      @Override
      public void setPassword(String psd) {
         mMeetingPsd.setText(psd);
      }

      @Override
      public void setURL(String url) {
         mURL.setText(getDecoderUrl(url));
      }

      private String getDecoderUrl(String url) {
         UCMLog.d(TAG, "getDecoderUrl :" + url);
         try {
            if (!TextUtils.isEmpty(url)) {
               // Turns percent-encoding into plain text, e.g. "a%20b" becomes "a b". If decoding
               // throws, the original string is returned unchanged.
               url = URLDecoder.decode(url, "UTF-8");
            }
         }
         catch (Exception e) {
            e.printStackTrace();
         }
         return url;
      }

      @Override
      public boolean isFromJoin() {
         // Tells the controller the request comes from this join screen and not from a login link.
         return true;
      }

      @Override
      public boolean isLoginLink() {
         return false;
      }
   };

   private String getEditString(EditText editText) {
      // All field reads are trimmed, so input made only of spaces counts as empty.
      return editText.getText().toString().trim();
   }

   private void doJoin() {
      // Hides the soft keyboard before handing the trimmed URL, name and password to the
      // controller.
      Common.hideSoft(getActivity());
      String fullName = getEditString(mFullName);
      String psd = getEditString(mMeetingPsd);
      String url = getEditString(mURL);
      mModel.joinMeeting(url, fullName, psd, false);
   }

   private void doLoginClick() {
      mNeedLoginDialog.dismiss();
      mModel.login();
   }

   public void onBackPressed() {
      // An open login dialog takes the back press first and the screen stays.
      if (mNeedLoginDialog != null && mNeedLoginDialog.isShowing()) {
         mNeedLoginDialog.dismiss();
         return;
      }
      // A signed-in user is sent to HomeActivity before this activity closes; otherwise it just
      // closes.
      if (!TextUtils.isEmpty(SharePreferenceUtil.getUCMCookie(mContext))) {
         startActivity(new Intent(mContext, HomeActivity.class));
         getActivity().finish();
      }
      else {
         getActivity().finish();
      }
   }

   @Override public void onDestroyView() {
      super.onDestroyView();
      // Releases the controller together with the view.
      mModel.onDestroy();
      UCMLog.d(TAG, "onDestroyView");
   }
}
