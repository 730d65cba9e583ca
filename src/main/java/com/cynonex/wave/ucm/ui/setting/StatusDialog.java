/*
 * Bottom-sheet dialog that lets the user pick an account status or a work status. newInstance
 * stores the mode in the arguments, and onViewCreated then runs setup, which builds rows from a
 * string-array resource and the matching ContactHelper id array. Check marks and the custom work
 * name are prefilled from SharePreferenceUtil. A tap reaches onItemClick, which needs network,
 * moves the check mark and sends modifyUserConfig with the chosen status plus the other stored
 * one. The dialog then dismisses itself. Tapping the last work row opens AddWorkStatusFragment
 * instead, and its onAddWorkStatus callback sends the custom work status.
 */
package com.cynonex.wave.ucm.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.entity.UserConfigEntity;
import com.cynonex.wave.ucm.bean.json.StatusEntity;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.base.AbstractChatMessageListenerImpl;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.BaseBottomDialogFragment;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wavesdk.R;
import com.garnelio.common.NetWorkStatusHelper;

import java.util.ArrayList;
import java.util.List;

public class StatusDialog extends BaseBottomDialogFragment implements StatusAdapter.OnItemClickListener,
        AddWorkStatusFragment.OnAddWorkStatusListener {

    public static final String TAG = "StatusDialog";

    /**
     * Mode values for newInstance; the adapter receives the same value through setStatus.
     */
    public static final int STATUS_ACCOUNT = 0;

    public static final int STATUS_WORK = 1;


    Activity mActivity;

    RecyclerView recyclerView;

    StatusAdapter adapter;

    List<StatusEntity> entities = new ArrayList<>();


    AddWorkStatusFragment workDialog;


    AbstractChatMessageListenerImpl chatMessageListener = new AbstractChatMessageListenerImpl() {
        @Override
        public void onUpdateModifyUserConfig(int resultCode, UserConfigEntity resultObject) {
            super.onUpdateModifyUserConfig(resultCode, resultObject);
        }
    };

    /**
     * status must be STATUS_ACCOUNT or STATUS_WORK; any other value makes setup dismiss at once.
     */
    public static StatusDialog newInstance(int status) {

        Bundle args = new Bundle();
        args.putInt("status", status);

        StatusDialog fragment = new StatusDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title feature must be requested before the content view is attached, so it is done
        // here rather than in onViewCreated.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        return inflater.inflate(R.layout.activity_me_status, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        immersionMode();
        findView(view);
        setup();
    }

    private void findView(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        // Tapping the view with id empty closes the dialog without changing anything.
        view.findViewById(R.id.empty).setOnClickListener(v -> dismiss());
    }

    private void setup() {
        mActivity = getActivity();

        // With no arguments, or no "status" key, the dialog falls back to account mode.
        int status = STATUS_ACCOUNT;
        Bundle arguments = getArguments();
        if (arguments != null) {
            status = arguments.getInt("status", STATUS_ACCOUNT);
        }

        String[] lists = null;
        String[] ids = null;
        if (status == STATUS_ACCOUNT) {
            lists = getResources().getStringArray(R.array.all_account_status);
            ids = ContactHelper.accountStatusIds;
        } else if (status == STATUS_WORK) {
            lists = getResources().getStringArray(R.array.all_work_status);
            ids = ContactHelper.workStatusIds;
        }

        if (lists == null) {
            dismiss();
            return;
        }

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        // Account and work mode use different divider drawables; if the lookup returns null, the
        // decoration keeps its default divider.
        Drawable drawable = ActivityCompat.getDrawable(mActivity, status == STATUS_ACCOUNT ? R.drawable.divider_account_status : R.drawable.divider_work_status);
        if (drawable != null) {
            dividerItemDecoration.setDrawable(drawable);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(dividerItemDecoration);

        // The adapter holds this same list, so the rows added below show up only after the
        // notifyDataSetChanged at the end of setup.
        entities.clear();
        adapter = new StatusAdapter(mActivity, entities);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);

        entities.clear();
        // Rows are index-aligned: lists[i] is the label for ids[i], so the id array must be at
        // least as long as the string array. Row positions later index the same ContactHelper
        // arrays in onItemClick.
        for (int i = 0; i < lists.length; i++) {
            StatusEntity statusEntity = new StatusEntity();
            statusEntity.id = ids[i];
            statusEntity.displayName = lists[i];
            statusEntity.customName = customName(ids[i], status);
            statusEntity.isChecked = defaultChecked(ids[i], status);

            entities.add(statusEntity);
        }
        // The mode is set before the refresh so the first bind already uses the right icons and
        // divider.
        adapter.setStatus(status);
        adapter.notifyDataSetChanged();
    }

    /**
     * Only the work-mode row with id "6" carries a custom name, read from preferences; every other
     * row gets "".
     */
    private String customName(String id, int status) {
        if (isAccountStatus(status))
            return "";

        String customWorkStatus = "";
        if ("6".equals(id)) {
            customWorkStatus = SharePreferenceUtil.getCustomWorkStatus(mActivity);
        }
        return customWorkStatus;
    }

    /**
     * A row is checked when its id equals the stored account or work status for the current mode,
     * so at most one row per id value starts checked.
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
        // Re-measures the window on every resume, which covers returning from another screen.
        measureWindow(mActivity);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onItemClick(View v, int position, int status) {
        L.d(TAG, "onItemClick status: %d", status);
        // Without network, the dialog shows a failure toast and closes before any check mark or
        // stored status changes.
        if(!NetWorkStatusHelper.isNetAvailable(mActivity)) {
            Toast.makeText(mActivity, mActivity.getString(R.string.me_change_account_status_failed), Toast.LENGTH_SHORT).show();
            dismiss();
            return;
        }

        // Single selection: only the tapped position stays checked.
        for (int i = 0; i < entities.size(); i++) {
            entities.get(i).isChecked = i == position;
        }
        adapter.notifyDataSetChanged();

        if (isAccountStatus(status)) {
            // The position indexes accountStatusIds, the same array that built the rows in setup.
            // Any id other than "3" turns DND off before the request is sent.
            String userStatus = ContactHelper.accountStatusIds[position];
            if (!"3".equals(userStatus)) {
                UCMConfig.instance().updateDND(mActivity, false);
            }

            // Sends the new account status while keeping the stored work status and custom text.
            UserConfigEntity entity = IMSDK.instance(mActivity).modifyUserConfig(
                    0,
                    userStatus,
                    SharePreferenceUtil.getMeWorkStatus(mActivity),
                    SharePreferenceUtil.getCustomWorkStatus(mActivity)
            );

            // When the returned entity reports isRequested as false, the user sees an error toast;
            // the check marks stay changed either way.
            if (!entity.isRequested) {
                Toast.makeText(getActivity(), getResources().getString(R.string.error_im_422), Toast.LENGTH_SHORT).show();
            }
        } else {
            L.d(TAG,"onItemClick position: %d, options size: %d", position, entities.size());
            // The last work row is the add entry; it opens the custom-status dialog pre-filled
            // with the current custom name instead of sending a request.
            if (position == entities.size() - 1) { //add work status
                showAddWorkDialog(entities.get(position).getCustomName());
            } else {
                String userStatus = ContactHelper.workStatusIds[position];
                // Choosing a preset work status sends "" as the custom text, clearing any custom
                // status, and keeps the stored account status.
                UserConfigEntity entity = IMSDK.instance(mActivity).modifyUserConfig(
                        0,
                        SharePreferenceUtil.getMeAccountStatus(mActivity),
                        userStatus,
                        ""
                );
                if (!entity.isRequested) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.error_im_422), Toast.LENGTH_SHORT).show();
                }
            }
        }

        // Every path that passed the network check ends here, including the one that just opened
        // the add dialog.
        this.dismiss();
    }

    private void showAddWorkDialog(String statusText) {
        L.d(TAG,"customName: %s", statusText);
        workDialog = AddWorkStatusFragment.newInstance(statusText);
        workDialog.setOnAddWorkStatusListener(this);
        workDialog.show(getFragmentManager(), TAG);
    }

    @Override
    public void onAddWorkStatus(DialogInterface dialog, String customName) {
        // An empty name sends work status "0" with no text. Otherwise it sends "6", so "Meeting"
        // goes out as "6" with "Meeting".
        boolean setDefault = TextUtils.isEmpty(customName);
        UserConfigEntity entity = IMSDK.instance(mActivity).modifyUserConfig(
                0,
                SharePreferenceUtil.getMeAccountStatus(mActivity),
                setDefault ? "0" : "6",
                customName);
        // Updates the last row's custom name locally whatever the request returned; the bounds
        // check skips this when the list is empty.
        int index = entities.size() - 1;
        if (index >= 0 && index < entities.size()) {
            entities.get(index).setCustomName(customName);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void cancelDialog() {
        this.dismiss();
    }

    private void registerChatMessageListener(){
        ChatManager.newInstance().registerChatMessageListener(chatMessageListener);
    }

    private void unregisterChatMessageListener(){
        ChatManager.newInstance().unregisterChatMessageListener(chatMessageListener);
    }


    /**
     * Also used by StatusAdapter, so both classes agree on which value means account mode.
     */
    public static boolean isAccountStatus(int status) {
        return status == STATUS_ACCOUNT;
    }
}
