/*
 * Shows a full-screen picker for either the user's account status or work status, chosen by the
 * "status" argument given to newInstance. When the view is created it fills a StatusAdapter from
 * string arrays paired with the ContactHelper id arrays. It checks the entry that matches the
 * stored preference and registers a chat listener, which is removed when the view is destroyed. A
 * row click sends a modifyUserConfig request that keeps the other status kind unchanged, and the
 * listener writes the server's confirmed values back through SharePreferenceUtil. The last work
 * row opens AddWorkStatusFragment, whose result comes back through onAddWorkStatus.
 */
package com.cynonex.wave.ucm.ui.me;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.chat.base.AbstractChatMessageListenerImpl;
import com.cynonex.chat.manager.ChatManager;
import com.cynonex.chat.ui.fragment.BaseDialogFragment;
import com.cynonex.chat.util.L;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.entity.UserConfigEntity;
import com.cynonex.wave.R;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.entity.json.StatusEntity;
import com.cynonex.wave.ucm.push.UCMPushManager;
import com.garnelio.common.NetWorkStatusHelper;

import java.util.ArrayList;
import java.util.List;

public class StatusDialog extends BaseDialogFragment implements StatusAdapter.OnItemClickListener,
    AddWorkStatusFragment.OnAddWorkStatusListener {
  /**
   * These are the values of the "status" argument and of the adapter mode; any other value makes
   * setup close the dialog.
   */
  public static final int STATUS_ACCOUNT = 0;
  public static final int STATUS_WORK = 1;
  public final static String TAG = StatusDialog.class.getSimpleName();
  Activity mActivity;
  RecyclerView recyclerView;
  StatusAdapter adapter;
  List<StatusEntity> entities = new ArrayList<>();
  AddWorkStatusFragment workDialog;
  /**
   * Registered in onViewCreated and removed in onDestroyView, so server confirmations are stored
   * only while the view exists.
   */
  AbstractChatMessageListenerImpl chatMessageListener = new AbstractChatMessageListenerImpl() {

    @Override
    public void onUpdateModifyUserConfig(int ret, UserConfigEntity entity) {
      super.onUpdateModifyUserConfig(ret, entity);
      // A nonzero errorCode is logged and leaves every stored preference untouched.
      if (entity.errorCode != 0) {
        L.e(TAG, "error message； %s", entity.errorInfo);
        return;
      }
      // Stores the server's custom work name, account status and work status, so the next time the
      // dialog opens it checks the confirmed entries.
      SharePreferenceUtil.setCustomMeWorkStatus(mActivity, entity.getWb());
      SharePreferenceUtil.setMeAccountStatus(mActivity, entity.getAs());
      SharePreferenceUtil.setMeWorkStatus(mActivity, entity.getWs());
    }
  };

  /**
   * The status should be STATUS_ACCOUNT or STATUS_WORK; setup reads it back from the arguments.
   */
  public static StatusDialog newInstance(int status) {
    Bundle bundle = new Bundle();
    bundle.putInt("status", status);
    StatusDialog myFragment = new StatusDialog();
    myFragment.setArguments(bundle);
    return myFragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    mActivity = getActivity();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Drops the title bar before the content is inflated, which is only possible while a dialog
    // exists.
    if (getDialog() != null) {
      getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
    return inflater.inflate(R.layout.activity_me_status, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    findView(view);
    setup();
    registerChatMessageListener();
  }

  private void findView(View view) {
    recyclerView = view.findViewById(R.id.recyclerView);
    // A tap on the view with id empty, outside the list, closes the dialog.
    view.findViewById(R.id.empty).setOnClickListener(v -> dismiss());
  }

  private void setup() {
    mActivity = getActivity();
    String[] name;
    String[] ids;
    // Missing arguments fall back to 0, which is STATUS_ACCOUNT.
    int status = 0;
    Bundle data = getArguments();
    if (data != null) {
      status = data.getInt("status");
    }
    if (status == STATUS_ACCOUNT) {
      name = getResources().getStringArray(R.array.all_account_status);
      ids = ContactHelper.accountStatusIds;
    } else if (status == STATUS_WORK) {
      name = getResources().getStringArray(R.array.all_work_status);
      ids = ContactHelper.workStatusIds;
    } else {
      name = null;
      ids = null;
    }
    // An unknown status leaves nothing to show, so the dialog closes before any view setup.
    if (name == null) {
      dismiss();
      return;
    }
    DividerItemDecoration dividerDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
    // Each mode has its own divider drawable; if it cannot be loaded, the decoration keeps its
    // default divider.
    Drawable drawable = ActivityCompat.getDrawable(mActivity,
        status == STATUS_ACCOUNT ? R.drawable.divider_account_status : R.drawable.divider_work_status);
    if (drawable != null) {
      dividerDecoration.setDrawable(drawable);
    }

    LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.addItemDecoration(dividerDecoration);
    entities.clear();
    // The adapter keeps a reference to entities, so the rows added below appear once
    // notifyDataSetChanged runs.
    adapter = new StatusAdapter(mActivity, entities);
    adapter.setOnItemClickListener(this);
    recyclerView.setAdapter(adapter);
    entities.clear();
    // Names and ids are paired by index, so the id array must be at least as long as the string
    // array.
    for (int i = 0; i < name.length; i++) {
      StatusEntity entity = new StatusEntity();
      entity.id = ids[i];
      entity.displayName = name[i];
      entity.customName = customName(ids[i], status);
      entity.isChecked = defaultChecked(ids[i], status);
      entities.add(entity);
    }
    // The mode is set before the refresh, so the first bind draws the right icons, dividers and
    // colours.
    adapter.setStatus(status);
    adapter.notifyDataSetChanged();
  }

  /**
   * Only the work entry with id "6" gets the stored custom name; account rows and other work rows
   * get an empty string.
   */
  private String customName(String id, int status) {
    String workDetail = "";
    if (isAccountStatus(status)) {
      return workDetail;
    }

    boolean isWorkStatus = "6".equals(id);
    if (isWorkStatus) {
      workDetail = SharePreferenceUtil.getCustomWorkStatus(mActivity);
    }
    return workDetail;
  }

  /**
   * A row starts checked when its id equals the stored status for the current mode.
   */
  private boolean defaultChecked(String id, int status) {
    if (status == STATUS_ACCOUNT) {
      return id.equals(SharePreferenceUtil.getMeAccountStatus(mActivity));
    }

    if (status == STATUS_WORK) {
      return id.equals(SharePreferenceUtil.getMeWorkStatus(mActivity));
    }
    return false;
  }

  @Override
  public void onResume() {
    super.onResume();
    if (getDialog() != null) {
      immersionMode();
      Window window = getDialog().getWindow();
      if (window != null) {
        WindowManager.LayoutParams params = window.getAttributes();
        // Sizes the window to the full display and clears its background, so only the inflated
        // layout is drawn.
        params.width = getResources().getDisplayMetrics().widthPixels;
        params.height = getResources().getDisplayMetrics().heightPixels;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      }
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    unregisterChatMessageListener();
  }

  @Override
  public void onItemClick(View view, int position, int status) {
    // Without a network nothing is sent: a failure toast is shown and the dialog closes.
    if (!NetWorkStatusHelper.isNetAvailable(mActivity)) {
      Toast.makeText(mActivity, mActivity.getString(R.string.me_change_account_status_failed), 0).show();
      dismiss();
      return;
    }
    //set checked
    for (int i = 0; i < entities.size(); i++) {
      entities.get(i).isChecked = (i == position);
    }
    adapter.notifyDataSetChanged();
    IMSDK imsdk = IMSDK.instance(mActivity);
    UserConfigEntity entity;
    if (isAccountStatus(status)) {
      String id = ContactHelper.accountStatusIds[position];
      // Any account status other than "3" turns push DND off
      if (!"3".equals(id)) {
        UCMPushManager.updateDND(mActivity, false);
      }
      // Sends the new account status together with the stored work status and custom name, so only
      // the account part changes.
      entity = imsdk.modifyUserConfig(0,
          id, SharePreferenceUtil.getMeWorkStatus(mActivity),
          SharePreferenceUtil.getCustomWorkStatus(mActivity));
    } else {
      // The last work row sends no request; it opens the custom status editor with its current
      // custom name, and this dialog closes right away.
      if (position == entities.size() - 1) {
        String data = entities.get(position).getCustomName();
        showAddWorkDialog(data);
        dismiss();
        return;
      } else {
        String id = ContactHelper.workStatusIds[position];
        // A preset work status is sent with an empty custom name, which replaces any previous
        // custom text.
        entity = imsdk.modifyUserConfig(0,
            SharePreferenceUtil.getMeAccountStatus(mActivity), id, "");
      }
    }
    // A false isRequested only raises an error toast; either way the dialog closes, and the stored
    // values change only through the listener callback.
    if (!entity.isRequested) {
      Toast.makeText(getActivity(), getResources().getString(R.string.error_im_422), 0).show();
    }
    dismiss();
  }

  private void showAddWorkDialog(String customName) {
    workDialog = AddWorkStatusFragment.newInstance(customName);
    workDialog.setOnAddWorkStatusListener(this);
    workDialog.show(getFragmentManager(), TAG);
  }

  @Override
  public void onAddWorkStatus(DialogInterface dialog, String data) {
    // Empty or null text sends work status "0"; any other text sends "6" with the text. For
    // example, "Meeting" sends ("6", "Meeting") and "" sends ("0", "").
    boolean isEmpty = TextUtils.isEmpty(data);
    IMSDK.instance(mActivity).modifyUserConfig(0,
        SharePreferenceUtil.getMeAccountStatus(mActivity),
        isEmpty ? "0" : "6", data);
    // Updates the last row, the custom one, so its label shows the new name; the range check skips
    // an empty list.
    int position = entities.size() - 1;
    if (position >= 0 && position < entities.size()) {
      entities.get(position).setCustomName(data);
    }
    adapter.notifyDataSetChanged();
  }

  @Override
  public void cancelDialog() {
    dismiss();
  }

  private void registerChatMessageListener() {
    ChatManager chatManager = ChatManager.newInstance();
    chatManager.registerChatMessageListener(chatMessageListener);
  }

  private void unregisterChatMessageListener() {
    ChatManager chatManager = ChatManager.newInstance();
    chatManager.unregisterChatMessageListener(chatMessageListener);
  }

  /**
   * Shared with StatusAdapter so both classes decide the mode in the same way.
   */
  public static boolean isAccountStatus(int status) {
    return status == STATUS_ACCOUNT;
  }
}
