/*
 * A bottom-sheet dialog asking whether to join a group meeting. Cancel only closes it, and Join
 * closes it and then calls the listener set through the setter. The listener is held in a plain
 * field, not in the arguments.
 */
package com.cynonex.wave.ucm.ui.chat.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynonex.wave.ucm.ui.chat.ui.fragment.BaseBottomDialogFragment;
import com.cynonex.wavesdk.R;

public class ChatJoinGroupMeetingDialog extends BaseBottomDialogFragment {

    OnJoinGroupMeetingListener onJoinGroupMeetingListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_join_group_meeting, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        immersionMode();
        findView(view);
    }

    private void findView(View view) {
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
        // The dialog is dismissed before the listener runs, so the callback sees it already
        // closing.
        view.findViewById(R.id.btn_join).setOnClickListener(v -> {
            dismiss();
            if (onJoinGroupMeetingListener != null) {
                onJoinGroupMeetingListener.onJoin(v);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Window sizing is redone on every resume through the base class.
        measureWindow(getActivity());
    }

    public interface OnJoinGroupMeetingListener {
        void onJoin(View view);
    }

    public void setOnJoinGroupMeetingListener(OnJoinGroupMeetingListener onJoinGroupMeetingListener) {
        this.onJoinGroupMeetingListener = onJoinGroupMeetingListener;
    }
}
