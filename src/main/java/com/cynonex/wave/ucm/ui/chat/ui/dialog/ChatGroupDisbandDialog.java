/*
 * Shows a tip dialog saying a group was disbanded, with the group name filled into a string
 * resource; tapping the OK button or anywhere on the root view dismisses it.
 */
package com.cynonex.wave.ucm.ui.chat.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynonex.wave.ucm.ui.chat.ui.fragment.BaseDialogFragment;
import com.cynonex.wavesdk.R;

public class ChatGroupDisbandDialog extends BaseDialogFragment {

    /**
     * The name travels in the arguments bundle, so it is still there after the fragment is
     * recreated.
     */
    public static ChatGroupDisbandDialog newInstance(String groupName) {
        ChatGroupDisbandDialog disbandDialog = new ChatGroupDisbandDialog();
        Bundle bundle = new Bundle();
        bundle.putString("groupName", groupName);
        disbandDialog.setArguments(bundle);
        return disbandDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_chat_know, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        immersionMode();

        TextView tvTipMessage = view.findViewById(R.id.tv_tip_message);
        view.setOnClickListener(v -> dismiss());
        view.findViewById(R.id.btn_ok).setOnClickListener(v -> dismiss());

        Bundle bundle = getArguments();
        // Falls back to an empty name when there are no arguments or no key, so the formatted tip
        // never shows "null".
        String groupName = "";
        if (bundle != null) {
            groupName = bundle.getString("groupName", "");
        }
        tvTipMessage.setText(String.format(getResources().getString(R.string.chat_tip_disband_group), groupName));
    }

    @Override public void onResume() {
        super.onResume();
        measureWindow(getContext());
    }
}
