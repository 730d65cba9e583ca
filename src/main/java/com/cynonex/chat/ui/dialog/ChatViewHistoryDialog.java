/*
 * Dialog offering four choices that each pass a fixed integer to a listener set by the caller,
 * then close. The codes are 0 for btn_not_allowed, -1 for btn_all_allowed, 1 for btn_one_allowed
 * and 7 for btn_seven_allowed. A tap on the empty area only closes the dialog.
 */
package com.cynonex.chat.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynonex.chat.ui.R;
import com.cynonex.chat.ui.fragment.BaseDialogFragment;

public class ChatViewHistoryDialog extends BaseDialogFragment implements View.OnClickListener {
    public static final String TAG = "ChatViewHistoryDialog";

    public static ChatViewHistoryDialog newInstance() {
        ChatViewHistoryDialog dialog = new ChatViewHistoryDialog();
        return dialog;
    }

    /**
     * The listener can be set before or after showing; it is read only when a button is clicked.
     */
    public void setOnChatViewHistoryListener(OnChatViewHistoryListener listener) {
        onChatViewHistoryListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_chat_view_history, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setStyle(BaseDialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(view);
    }

    private void findView(View view) {
        view.findViewById(R.id.btn_not_allowed).setOnClickListener(this);
        view.findViewById(R.id.btn_all_allowed).setOnClickListener(this);
        view.findViewById(R.id.btn_one_allowed).setOnClickListener(this);
        view.findViewById(R.id.btn_seven_allowed).setOnClickListener(this);
        // The empty area is registered so a tap outside the buttons reaches onClick and closes the
        // dialog.
        view.findViewById(R.id.empty).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_not_allowed) {
            onCallViewHistory(0);
        } else if (id == R.id.btn_all_allowed) {
            onCallViewHistory(-1);
        } else if (id == R.id.btn_one_allowed) {
            onCallViewHistory(1);
        } else if (id == R.id.btn_seven_allowed) {
            onCallViewHistory(7);
        }
        // Dismissal happens after the listener returns, for every registered view.
        dismiss();
    }

    /**
     * When no listener is set the choice is dropped and the dialog still closes.
     */
    private void onCallViewHistory(int duration) {
        if (onChatViewHistoryListener != null) {
            onChatViewHistoryListener.onChatViewHistory(duration);
        }
    }

    public interface OnChatViewHistoryListener {
        void onChatViewHistory(int duration);
    }

    OnChatViewHistoryListener onChatViewHistoryListener;
}
